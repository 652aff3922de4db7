/*
 * Drives a Bluetooth hands-free call screen: it turns call, audio, microphone and number events
 * from the service wrapper mBTServiceManagerDP into updates for every registered call view, and
 * turns user actions into service requests. Event callbacks mostly just queue messages on
 * mHandler, and handleMessage re-reads live call state from the service before fanning results out
 * to each view in mCallViews. User actions such as answer, hang up, mute, DTMF and call switching
 * check the current call state first, and some of them queue a delayed follow-up check. init
 * registers the listeners and the mic-setting observer. update or onServiceConnected loads the
 * current call picture. Removing the last view tears all of this down again.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.contracts.ICallContract;
import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.component.log.Trace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One presenter instance serves every view added through setView. Views share the state below, so
 * a change made for one view, such as the typed digits or the switching flag, shows in all of
 * them.
 */
public class CallPresenter extends HfpBasePresenter<ICallContract.ICallView> implements ICallContract.ICallPresenter {
    private final String TAG = CallPresenter.class.getSimpleName();
    
    /**
     * Message codes for mHandler; each one matches exactly one case in handleMessage, so a new
     * code needs a new case there or it falls into the empty default.
     */
    private final int MSG_ID_UPDATE_NUMBER = 1;
    private final int MSG_ID_UPDATE_MUTI_NUMBER = 2;
    private final int MSG_ID_UPDATE_TIME = 3;
    private final int MSG_ID_UPDATE_MIC = 4;
    private final int MSG_ID_UPDATE_AUDIO = 5;
    private final int MSG_ID_UPDATE_CALLSTATE = 6;
    private final int MSG_ID_UPDATE_ACTIVE_CALL = 7;
    private final int MSG_ID_UPDATE_CALL_INFO = 8;
    /**
     * Length onKeyboardClick falls back to when setInputNumberMaxLength was never called or was
     * given zero or a negative value.
     */
    private final int DEFAULT_MAX_LENGTH = 15;
    private final int MSG_ID_UPDATE_MUTI_INCOMING_NUMBER = 9;
    private final int MSG_ID_SWITCH_CALL = 10;

    /**
     * Removed from the queue when the call state becomes 155; when handled, it auto-answers a lone
     * call that is on hold.
     */
    private final int MSG_ID_ACCEPT_HOLD_CALL = 111;

    /**
     * Zero until setInputNumberMaxLength runs; a value of zero or below is replaced by
     * DEFAULT_MAX_LENGTH on the first keypress.
     */
    private int mMaxLength;
    /**
     * Digits typed on the in-call keypad, shown back to the views; reset to empty by the
     * constructor and by every update().
     */
    private String mDigitsStr;
    private Context mContext;
    /**
     * Set by switchCall and cleared 1500 ms later by MSG_ID_SWITCH_CALL or by onViewRemove; while
     * it is set, call-time updates are dropped.
     */
    private boolean mSwitchingCall = false;
    /**
     * Tracks whether the active-call view has been shown, so state 190 shows it only once; cleared
     * whenever state 155 is seen.
     */
    private boolean isShowActive = false;
    
    /**
     * A HashSet, so adding the same view twice has no effect; the fan-out helpers lock on this set
     * while they iterate.
     */
    private Set<ICallContract.ICallView> mCallViews;
    /**
     * Guards against loading call info twice: onServiceConnected queues the load only while this
     * is false, and update() sets it from the service's connection state.
     */
    private boolean isConnectedService;

    /**
     * Built together with the presenter, but it sees changes to the BLUETOOTH_MIC_STATE system
     * setting only after startObserving registers it.
     */
    private ContentObserver mMicObserver = new MicMuteContentObserver();


    /**
     * Handle messages
     * @param msg msg
     */
    @Override
    protected void handleMessage(Message msg){
        Trace.i("BT:BP:Call:"+TAG, "handleMessage(), msg.what : " + msg.what);
        // Each case reads state from mBTServiceManagerDP at handling time, so a delayed message
        // reflects the latest state rather than the state at send time; only msg.obj (number or
        // time) and arg2 (call state) carry values into the cases.
        switch(msg.what){
            case MSG_ID_UPDATE_NUMBER:{
                Trace.i("BT:BP:Call:"+TAG, "handleMessage(MSG_ID_UPDATE_NUMBER), HfpCallState : " + mBTServiceManagerDP.getHfpCallState());
                // At state 214 both rows are refreshed: the second-call row gets the third-way
                // call number, and the main row gets the current call number, each with a PBAP
                // name and image looked up against the active call's device address.
                if(mBTServiceManagerDP.getHfpCallState() == 214){
                    updateMutiCallerNumber(mBTServiceManagerDP.getThirdWayCallNumber());
                    updateMutiCallerName(mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), mBTServiceManagerDP.getThirdWayCallNumber()));
                    updateMutiCallerImage(mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), mBTServiceManagerDP.getThirdWayCallNumber()));

                    updateCallerNumber(mBTServiceManagerDP.getCurrentCallNumber());
                    updateCallerName(mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), mBTServiceManagerDP.getCurrentCallNumber()));
                    updateCallingImage(mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), mBTServiceManagerDP.getCurrentCallNumber()));
                }else {
                    // With any other state only the main row is updated, and the number is re-read
                    // from the service; the number placed in msg.obj by sendUpdateCallNumberMsg is
                    // not used in this case.
                    String curNum = mBTServiceManagerDP.getCurrentCallNumber();
                    Trace.i("BT:BP:Call:"+TAG, "handleMessage(MSG_ID_UPDATE_NUMBER), curNum : " + curNum);
                    updateCallerNumber(curNum);
                    updateCallerName(mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), curNum));
                    updateCallingImage(mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), curNum));
                }
                break;
            }

            case MSG_ID_UPDATE_MUTI_NUMBER:{
                // String.valueOf turns a null msg.obj into the text "null", which is then both
                // displayed and used for the PBAP lookups.
                updateMutiCallerNumber(String.valueOf(msg.obj));
                updateMutiCallerName(mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), String.valueOf(msg.obj)));
                updateMutiCallerImage(mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), String.valueOf(msg.obj)));
                break;
            }
            case MSG_ID_UPDATE_TIME:{
                int thirdState = mBTServiceManagerDP.getHfpCallState(mBTServiceManagerDP.getThirdWayCallNumber());
                Trace.i("BT:BP:Call:"+TAG, "---get current call isThirdWayCallActive = " + mBTServiceManagerDP.isThirdWayCallActive() + " ; mSwitchingCall=" + mSwitchingCall +" ;thirdState="+ thirdState);
                // For the 1500 ms after switchCall, time ticks are discarded so they are not
                // written to either row while the two calls change places.
                if(mSwitchingCall){
                    break;
                }
                //if the third call is in outgoing state, no need to update time
                if(thirdState == 2 || thirdState == 3){
                    Trace.e(TAG,"----handleMessage(MSG_ID_UPDATE_TIME) Third Call Outgoing No Need Update Time----");
                    break;
                }
                // While the third-way call is active the time goes to the second-call row;
                // otherwise it goes to the main row.
                if(mBTServiceManagerDP.isThirdWayCallActive()){
                    updateMutiCallingTime(String.valueOf(msg.obj));
                }else{
                    updateCallingTime(String.valueOf(msg.obj));
                }
                break;
            }
            case MSG_ID_UPDATE_MIC:{
                Trace.i("BT:BP:Call:"+TAG, "----MSG_ID_UPDATE_MIC is Mic mute ? " + mBTServiceManagerDP.getHfpMicMuteState());
                // The mute state is read when the message is handled; the senders delay this
                // message by 50, 100 or 500 ms so the service has time to reflect a change first.
                if(mBTServiceManagerDP.getHfpMicMuteState()){
                    notifyMicStateChanged(true);
                }else{
                    notifyMicStateChanged(false);
                }
                break;
            }
            case MSG_ID_UPDATE_AUDIO:{
                // Nothing is shown when there is no call. msg.arg1 is ignored, and the SCO state
                // is queried again; a value of 140 or more means audio on the car, below that
                // means audio on the phone.
                if(mBTServiceManagerDP.getHfpCallCounts() > 0){
                    int scoConState = mBTServiceManagerDP.getHfpCurrentScoState(null);

                    Trace.i(TAG, "----MSG_ID_UPDATE_AUDIO scoConState : "+ scoConState);
                    if(scoConState >= 140){
                        notifyAudioStateChanged(true);
                    }else{
                        notifyAudioStateChanged(false);
                        // when SCO disconnect->connect, need send delay message to update mic state
                        Trace.i(TAG, "----MSG_ID_UPDATE_AUDIO call state : "+ mBTServiceManagerDP.getHfpCallState());
                        // When audio has moved to the phone and the call state is 180 or more, a
                        // mic check follows 50 ms later, unless one is already pending.
                        if(mBTServiceManagerDP.getHfpCallState() >= 180){
                            sendUpdateMicStateMsg(50);
                        }
                    }
                }
                break;
            }
            case MSG_ID_UPDATE_CALLSTATE:{
                // The state travels in arg2 because notifyCallStateChanged puts 0 in arg1.
                handlerCallStateChanged(msg.arg2);
                break;
            }
            case MSG_ID_UPDATE_ACTIVE_CALL:{
                // The views receive the raw state of the third-way call, not a boolean, even
                // though the helper is named for the active-call change.
                int state = mBTServiceManagerDP.getHfpCallState(mBTServiceManagerDP.getThirdWayCallNumber());
                Trace.i("BT:BP:Call:"+TAG, "----handleMessage() state = "+ state +"; ThirdWayCallNumber="+mBTServiceManagerDP.getThirdWayCallNumber());
                on3WayCallActiveChanged(state);
                break;
            }
            
            case MSG_ID_UPDATE_CALL_INFO:{
                // Full reload of call info, queued once by onServiceConnected after the service
                // becomes available.
                initCallInfo();
                break;
            }
            
            case MSG_ID_UPDATE_MUTI_INCOMING_NUMBER:{
                // The waiting second call gets a number and a name only; no image is looked up for
                // this row.
                updateMutiIncomingCallerNumber(String.valueOf(msg.obj));
                updateMutiIncomingCallerName(mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), String.valueOf(msg.obj)));
                break;
            }

            case MSG_ID_SWITCH_CALL:
                // Ends the switching window opened by switchCall, so time updates resume.
                mSwitchingCall = false;
                break;

            case MSG_ID_ACCEPT_HOLD_CALL:{
                int curCallState = mBTServiceManagerDP.getHfpCallState(mBTServiceManagerDP.getCurrentCallNumber());
                //When there is only one call and it is on hold, answer it automatically
                Trace.i("BT:BP:Call:"+TAG, "----MSG_ID_ACCEPT_HOLD_CALL HfpCallCounts = "
                        + mBTServiceManagerDP.getHfpCallCounts() + " ; curCallState=" + curCallState);
                // Auto-answer fires only when exactly one call exists and the current call's state
                // is 1, 5 or 6; it sends the same control code 1 that switchCall and
                // holdActiveCallAndAnwserCall use.
                if(mBTServiceManagerDP.getHfpCallCounts() == 1
                        && (curCallState == 1
                        || curCallState == 5
                        || curCallState == 6)){
                    Trace.w(TAG,"----MSG_ID_ACCEPT_HOLD_CALL There is one call hold auto answer----");
                    mBTServiceManagerDP.reqHfpMultiCallControl(null, 1);
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void onHfpStateChanged(String mac, int prevState, int state) {
    }

    @Override
    public void onHfpScoStateChanged(String mac, int prevState, int state) {
        Trace.i(TAG, "----onHfpScoStateChanged() getHfpCallState=" +mBTServiceManagerDP.getHfpCallState());
        // SCO changes are ignored while the call state is 155. Otherwise a refresh is queued,
        // replacing any pending one, and handleMessage re-reads the SCO state itself.
        if (mBTServiceManagerDP.getHfpCallState() != 155) {
            sendUpdateScoStateMsg(state);
        }
    }

    @Override
    public void onHfpCallStateChanged(String mac, int prevState, int state) {
        Trace.i("BT:BP:Receive:"+TAG, "onHfpCallStateChanged State : " + prevState + " -> " + state);
        // Reaching state 155 cancels the delayed terminate posted by handupCall and any pending
        // auto-answer, so neither acts on a call that has already ended.
        if(state == 155) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeMessages(MSG_ID_ACCEPT_HOLD_CALL);
            isShowActive = false;
        }


        // Queued for every transition; notifyCallStateChanged drops any still-pending older state,
        // so a quick burst of changes ends on the last one.
        notifyCallStateChanged(state);

        // Returning from a state of 180 or above to 160/165 with a single call re-announces the
        // number as outgoing; returning from 190 or above to 170 re-announces it as incoming.
        // Example: 214 -> 165 with one call left calls onHfpOutgoingCallNumber, which queues a
        // main-row number refresh.
        if(prevState >= 180 && (state == 160 || state == 165)){
            Trace.i("BT:BP:Receive:"+TAG, "onHfpCallStateChanged 1 HfpCallCounts : " + mBTServiceManagerDP.getHfpCallCounts());
            if(mBTServiceManagerDP.getHfpCallCounts() == 1 ){
                onHfpOutgoingCallNumber(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), mBTServiceManagerDP.getCurrentCallNumber());
            }
        }else if(prevState >= 190 && state == 170){
            Trace.i("BT:BP:Receive:"+TAG, "onHfpCallStateChanged 2 HfpCallCounts : " + mBTServiceManagerDP.getHfpCallCounts());
            if(mBTServiceManagerDP.getHfpCallCounts() == 1 ){
                onHfpIncomingCallNumber(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), mBTServiceManagerDP.getCurrentCallNumber());
            }
        }
        // Drops only time ticks that are already queued; a tick delivered later through
        // onHfpCallingTimeChanged is still posted.
        if ( state == 155 ) {
            mHandler.removeMessages(MSG_ID_UPDATE_TIME);
        }
    };

    @Override
    public void onHfpCallStateChanged2(String mac, int prevState, int state) {
        Trace.i("BT:BP:Receive:"+TAG, "onHfpCallStateChanged2 State : " + prevState + " -> " + state);
        //Invalid device call state processing
        if(mBTServiceManagerDP.getHfpInvalidDeviceCalls() == null
                || (mBTServiceManagerDP.getHfpInvalidDeviceCalls() != null
                && mBTServiceManagerDP.getHfpInvalidDeviceCalls().size() <= 0)){
            synchronized (mCallViews) {
                for (ICallContract.ICallView view : mCallViews) {
                    view.hideInvalidCallView();
                    view.updateInvalidCallInfo("","", 155);
                }
            }
        }else{
            HfpPhoneNumberInfo info = mBTServiceManagerDP.getHfpInvalidDeviceCalls().get(0);
            if(info.getStatus() == 155){
                synchronized (mCallViews) {
                    for (ICallContract.ICallView view : mCallViews) {
                        view.hideInvalidCallView();
                        view.updateInvalidCallInfo("","", 155);
                    }
                }
            }else{
                synchronized (mCallViews) {
                    for (ICallContract.ICallView view : mCallViews) {
                        view.showInvalidCallView();
                        // The name lookup runs once per view, inside the loop.
                        String name = mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpInvalidDeviceAddress(), info.getNumber());
                        view.updateInvalidCallInfo(info.getNumber(),name, info.getStatus());
                    }
                }
            }
        }
    }

    @Override
    public void onHfpActiveNumberChanged(String mac, String activeCallNumber, String heldNumber){
        Trace.i("BT:BP:Receive:"+TAG, "onHfpActiveNumberChanged(), activeNumber : " + activeCallNumber+" ; holdNumber="+heldNumber);
        // With more than one call this queues an active-call refresh, and updateCallInfo queues
        // another; sendActiveCallChangedMsg removes the pending one first, so only one runs. With
        // a single call only the main number is refreshed, and handleMessage re-reads that number
        // anyway.
        if(mBTServiceManagerDP.getHfpCallCounts() > 1) {
            Trace.i(TAG, "getCurrentCallNumber = " + mBTServiceManagerDP.getCurrentCallNumber());
            sendActiveCallChangedMsg();
            updateCallInfo();
        }else{
            sendUpdateCallNumberMsg(activeCallNumber);
        }
    }

    @Override
    public void onHfpIncomingCallNumber(String mac, String number) {
        Trace.i("BT:BP:Receive:"+TAG, "onHfpIncomingCallNumber(), callNumber : " + number);
        // With exactly two calls both second-call rows are updated; with three or more only the
        // waiting incoming row is updated. Example: count 3 queues only
        // MSG_ID_UPDATE_MUTI_INCOMING_NUMBER.
        if(mBTServiceManagerDP.getHfpCallCounts() > 1) {
            if(mBTServiceManagerDP.getHfpCallCounts() == 2){
                sendUpdateMutiCallNumberMsg(number);
            }
            sendUpdateMutiIncomingCallNumberMsg(number);
        }else{
            sendUpdateCallNumberMsg(number);
        }
    }

    @Override
    public void onHfpOutgoingCallNumber(String mac, String callNum) {
        Trace.i("BT:BP:Receive:"+TAG, "onHfpOutgoingCallNumber(), callNumber : " + callNum);
        // Outgoing numbers always refresh the main row, whatever the call count.
        sendUpdateCallNumberMsg(callNum);
    }

    @Override
    public void onHfpCallingTimeChanged(String time) {
       Trace.i("BT:BP:Receive:"+TAG, "onHfpCallingTimeChanged(), time : " + time);
       // Every tick is queued; sendUpdateCallTimeMsg does not replace pending ticks.
       sendUpdateCallTimeMsg(time);
    }

    @Override
    public void retBluetoothPairedDevices(int size, String[] mac, String[] name, int[] supportProfiles, byte[] category) {

    }

    @Override
    public void onActiveDeviceChanged(String mac, String name) {

    }

    @Override
    public void onServiceConnected(boolean isConnected) {
        Trace.i("BT:BP:Call:"+TAG, "---onServiceConnected() connected="+isConnected);
        // A disconnect (false) does not clear isConnectedService here; only update() resets it
        // when the service is found unbound.
        if(isConnected){
            Trace.i("BT:BP:Receive:"+TAG, "---onServiceReady() isConnectedService : " + isConnectedService);
            // The flag and the hasMessages check together stop a second reload when update() has
            // already loaded the info or a load is already queued.
            if(!isConnectedService && !mHandler.hasMessages(MSG_ID_UPDATE_CALL_INFO)){
                 mHandler.sendEmptyMessage(MSG_ID_UPDATE_CALL_INFO);
            }
            isConnectedService = true;
        }
    }

    @Override
    public void onMapStateChanged(String mac, int prevState, int state) {

    }

    public CallPresenter(Context context){
        super(context);
        Trace.i("BT:BP:Call:"+TAG, "---CallPresenter()---");
        mContext = context;
        mDigitsStr = "";
        isConnectedService = false;
        // The view set exists from construction, so setView may be called before init.
        mCallViews = new HashSet<>();
    }
    
    @Override
    public void init(){
        Trace.i("BT:BP:Call:"+TAG, "---init()---");
        // The HFP listener is registered before super.init() and the mic observer after it;
        // onViewRemove undoes both.
        onViewInit();
        super.init();
        startObserving();
    }

    @Override
    public void update(){
        Trace.i("BT:BP:Call:"+TAG, "---update()---");
        // Clears the typed digits even when the service is not bound. When it is unbound, the flag
        // stays false so a later onServiceConnected still loads the call info.
        mDigitsStr = "";
        if(!mBTServiceManagerDP.isConnected()) {
            isConnectedService = false;
            Trace.e("BT:BP:Call:"+TAG, "----update() Not Bind Nfore Service----");
            return;
        }
        isConnectedService = true;
        initCallInfo();
    }

    /**
     * Does nothing without calls. Otherwise it queues the call state and SCO state at once, the
     * main number after 30 ms, and, when two or more calls exist, the waiting number after 50 ms
     * (only in state 190) and the second-call row after 60 ms. In states of 180 and above it also
     * queues a mic check after 50 ms and the current call time.
     */
    private void initCallInfo(){
        Trace.i("BT:BP:Call:"+TAG, "-----initCallInfo()-----");
        if(mBTServiceManagerDP.getHfpCallCounts() > 0){
            String curNum =  mBTServiceManagerDP.getCurrentCallNumber();
            Trace.i("BT:BP:Call:"+TAG, "initCallInfo() getHfpCallState="+mBTServiceManagerDP.getHfpCallState()+" ; getHfpCurrentScoState="+mBTServiceManagerDP.getHfpCurrentScoState(null)+"; curNum="+curNum);
            notifyCallStateChanged(mBTServiceManagerDP.getHfpCallState());
            if(mBTServiceManagerDP.getHfpCallCounts() > 1) {

                sendActiveCallChangedMsg();
            }
            sendUpdateCallNumberMsg(curNum);
            sendUpdateScoStateMsg(mBTServiceManagerDP.getHfpCurrentScoState(null));

            if(mBTServiceManagerDP.getHfpCallState() >= 180){
                sendUpdateMicStateMsg(50);
                sendUpdateCallTimeMsg(mBTServiceManagerDP.getCallTime(curNum));
            }

            if(mBTServiceManagerDP.getHfpCallCounts() > 1){
                if(mBTServiceManagerDP.getHfpCallState() == 190){
                    sendUpdateMutiIncomingCallNumberMsg(mBTServiceManagerDP.getThirdWayCallNumber());
                }
                sendUpdateMutiCallNumberMsg(mBTServiceManagerDP.getThirdWayCallNumber());
            }
        }
    }
    
    /**
     * A lighter refresh than initCallInfo: it covers only the active-call and number rows, with no
     * state, audio, mic or time updates.
     */
    private void updateCallInfo(){
        Trace.i("BT:BP:Call:"+TAG, "-----updateCallInfo() HfpCallCount=" + mBTServiceManagerDP.getHfpCallCounts());
        if(mBTServiceManagerDP.getHfpCallCounts() > 0){
			if(mBTServiceManagerDP.getHfpCallCounts() > 1) {
				sendActiveCallChangedMsg();
            }

            String curNum =  mBTServiceManagerDP.getCurrentCallNumber();
            Trace.i("BT:BP:Call:"+TAG, "updateCallInfo() getHfpCallState="+mBTServiceManagerDP.getHfpCallState()+" ; getHfpCurrentScoState="+mBTServiceManagerDP.getHfpCurrentScoState(null)+"; curNum="+curNum);
            sendUpdateCallNumberMsg(curNum);
            if(mBTServiceManagerDP.getHfpCallCounts() > 1){
                sendUpdateMutiCallNumberMsg(mBTServiceManagerDP.getThirdWayCallNumber());
            }
        }
    }
    
    private void onViewInit(){
        registerHfpCallbackListener();
    }
    
    private void onViewRemove(){
        // Clearing every message and callback on mHandler also drops the pending delayed
        // terminate, the auto-answer and the switch-window reset, which is why mSwitchingCall is
        // cleared by hand.
        unRegisterHfpCallbackListener();
        mSwitchingCall = false;
        mHandler.removeCallbacksAndMessages(null);
        stopObserving();
    }
    
    /**
     * Synchronized and replacing, so at most one state change waits in the queue; the state goes
     * in arg2 and arg1 is 0.
     */
    private synchronized void notifyCallStateChanged(int state){
        mHandler.removeMessages(MSG_ID_UPDATE_CALLSTATE);
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_CALLSTATE, 0, state);
        mHandler.sendMessage(msg);
    }

    @Override
    public void setView(ICallContract.ICallView view){
        Trace.i("BT:BP:Call:"+TAG, "---setView()---");
        // Null and already-registered views are ignored.
        if (null != view && !mCallViews.contains(view)) {
            mCallViews.add(view);
        }
    }
    
    @Override
    public void removeView(ICallContract.ICallView view){
        Trace.i("BT:BP:Call:"+TAG, "---removeView()---");
        // The base class removes the view first; then the first matching entry is dropped from the
        // set. Once the set is empty, teardown runs, even when the view passed in was null or was
        // never added.
        super.removeView(view);
        if(view != null && null != mCallViews) {
            Iterator<ICallContract.ICallView> it = mCallViews.iterator();
            while (it.hasNext()) {
                ICallContract.ICallView item = it.next();
                if (item.equals(view)){
                    it.remove();
                    break;
                }
            }
        }
        if(mCallViews == null || mCallViews.size() == 0){
            onViewRemove();
        }
    }
    
    /**
     * arg1 carries the new state, but MSG_ID_UPDATE_AUDIO re-queries the SCO state and ignores it.
     */
    private void sendUpdateScoStateMsg(int state){
        mHandler.removeMessages(MSG_ID_UPDATE_AUDIO);
        Message msg = Message.obtain();
        msg.what = MSG_ID_UPDATE_AUDIO;
        msg.arg1 = state;
        mHandler.sendMessage(msg);
    }
    
    private void sendUpdateMicStateMsg(int delay){
        // Keeps an already-pending mic check rather than rescheduling it; in contrast,
        // switchMicMute and the observer replace it with a 500 ms check.
        if(!mHandler.hasMessages(MSG_ID_UPDATE_MIC)){
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_MIC, delay);
        }
    }

    /**
     * Replaces any pending active-call refresh, so repeated calls produce a single update.
     */
    private void sendActiveCallChangedMsg(){
        mHandler.removeMessages(MSG_ID_UPDATE_ACTIVE_CALL);
        mHandler.sendEmptyMessage(MSG_ID_UPDATE_ACTIVE_CALL);
    }
    
    private void sendUpdateCallTimeMsg(String time) {
        Message message = Message.obtain();
        message.what = MSG_ID_UPDATE_TIME;
        message.obj = time;
        mHandler.sendMessage(message);
    }
    
    /**
     * Replaces the pending number refresh. Together with the 50 ms and 60 ms delays below, this
     * orders the main row before the waiting row and the second-call row when all are queued
     * together.
     */
    private void sendUpdateCallNumberMsg(String number){
        mHandler.removeMessages(MSG_ID_UPDATE_NUMBER);
        Message message = Message.obtain();
        message.what = MSG_ID_UPDATE_NUMBER;
        message.obj = number;
        mHandler.sendMessageDelayed(message, 30);
    }
    
    private void sendUpdateMutiCallNumberMsg(String number){
        mHandler.removeMessages(MSG_ID_UPDATE_MUTI_NUMBER);
        Message message = Message.obtain();
        message.what = MSG_ID_UPDATE_MUTI_NUMBER;
        message.obj = number;
        mHandler.sendMessageDelayed(message, 60);
    }
    
    private void sendUpdateMutiIncomingCallNumberMsg(String number){
        mHandler.removeMessages(MSG_ID_UPDATE_MUTI_INCOMING_NUMBER);
        Message message = Message.obtain();
        message.what = MSG_ID_UPDATE_MUTI_INCOMING_NUMBER;
        message.obj = number;
        mHandler.sendMessageDelayed(message, 50);
    }
    
    @Override
    public void answerCall() {
        Trace.i("BT:BP:Call:"+TAG, "answerCall()");
        // Answering is requested only when the call state is above 155.
        if(mBTServiceManagerDP.getHfpCallState() > 155) {
            mBTServiceManagerDP.reqHfpAnswerCall(null);
        }
    }

    @Override
    public void handupCall() {
        Trace.i("BT:BP:Call:"+TAG, "handupCall(1) Current Call State = " + mBTServiceManagerDP.getHfpCallState());
        // Pending time ticks are removed before the hang-up, so the timer display does not update
        // after the user has hung up.
        mHandler.removeMessages(MSG_ID_UPDATE_TIME);
        //Reject first, then terminate after 800ms if the call is still in this state
        if (mBTServiceManagerDP.getHfpCallState() == 175){
            mBTServiceManagerDP.reqHfpRejectIncomingCall(null);
            // The delayed terminate is cancelled if state 155 arrives first (see
            // onHfpCallStateChanged) or when the last view is removed.
            mHandler.postDelayed(mRunnable,800);
        } else if(170 == mBTServiceManagerDP.getHfpCallState()
                || 190 == mBTServiceManagerDP.getHfpCallState()){
            mBTServiceManagerDP.reqHfpRejectIncomingCall(null);
        } else {
            mBTServiceManagerDP.reqHfpTerminateOngoingCall(null);
        }
    }

    @Override
    public void switchMicMute() {
        if(mBTServiceManagerDP.getHfpCallState() <= 155){
            Trace.e("BT:BP:Call:"+TAG, "switchMuteMic(), NOT IN CALL, so return!!!");
            return;
        }

        //When the sco is not connected, Mic Mute is not allowed.
        if(mBTServiceManagerDP.getHfpCurrentScoState(null) < 140){
            Trace.e("BT:BP:Call:"+TAG, "switchMuteMic(), SCO Not Connected, so return!!!");
            return;
        }

        Trace.i("BT:BP:Call:"+TAG, "switchMicMute(), mic ? " + mBTServiceManagerDP.getHfpMicMuteState());
        // The toggle is requested without waiting for a reply; the real mute state is read 500 ms
        // later, and each new tap replaces the pending check.
        mBTServiceManagerDP.reqHfpMicMute();
        mHandler.removeMessages(MSG_ID_UPDATE_MIC);
        mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_MIC, 500);
    }

    @Override
    public void sendDtmf(String number) {
        Trace.i("BT:BP:Call:"+TAG, "sendDtmf() : "+number);
        // Empty input is ignored; tones are sent only when the call state is above 170.
        if(TextUtils.isEmpty(number)){
            Trace.w("BT:BP:Call:"+TAG, "sendDtmf(), the number is Null, so return!!!");
            return;
        }
        Trace.i("BT:BP:Call:"+TAG, "sendDtmf() HfpCallState="+mBTServiceManagerDP.getHfpCallState());
        if(mBTServiceManagerDP.getHfpCallState() > 170) {
            mBTServiceManagerDP.reqHfpSendDtmf(null, number);
        }
    }

    @Override
    public void switchAudioChannel() {
        // Audio transfer is requested only when the call state is above 155; the resulting SCO
        // change comes back through onHfpScoStateChanged.
        if(mBTServiceManagerDP.getHfpCallState() <= 155){
            Trace.w("BT:BP:Call:"+TAG, "switchAudioChannel(), not in call ACTIVE, so return!");
            return;
        }

        Trace.i("BT:BP:Call:"+TAG, "switchAudioChannel()");
        mBTServiceManagerDP.reqHfpAudioTransfer(null);
    }

    @Override
    public void setInputNumberMaxLength(int maxLength) {
        Trace.i("BT:BP:Call:"+TAG, "setInputNumberMaxLength(), maxLength : " + maxLength);
        // Stored without validation; a value of zero or below is replaced by 15 on the next
        // keypress.
        mMaxLength = maxLength;
    }

    @Override
    public void onKeyboardClick(String number) {
        Trace.i("BT:BP:Call:"+TAG, "onKeyboardClick() : " + number);
        if(TextUtils.isEmpty(number)){
            Trace.e("BT:BP:Call:"+TAG, "onKeyboardClick() Error");
            return;
        }

        if(mMaxLength <= 0){
            mMaxLength = DEFAULT_MAX_LENGTH;
        }
        
        // Trimming happens before appending. Example with max 15: 16 stored digits are cut to
        // their last 15, and appending one more gives 16 again.
        if(null != mDigitsStr){
            if(mDigitsStr.length() > mMaxLength) {
                mDigitsStr = mDigitsStr.substring(mDigitsStr.length() - mMaxLength, mDigitsStr.length());
            }
        }

        mDigitsStr += number;
        // The digit is echoed to the views first; sendDtmf may then skip sending it if the call
        // state is 170 or less.
        notifyNumberChanged(mDigitsStr);

        sendDtmf(number);
    }
    
    @Override
    public void switchCall() {
        Trace.i("BT:BP:Call:"+TAG, "switchCall()");
        if(mBTServiceManagerDP.getHfpCallState() > 155) {
            // Opens the 1500 ms window during which handleMessage ignores call-time updates, and
            // restarts that window on each switch.
            mSwitchingCall = true;
            mBTServiceManagerDP.reqHfpMultiCallControl(null, 1);
            mHandler.removeMessages(MSG_ID_SWITCH_CALL);
            mHandler.sendEmptyMessageDelayed(MSG_ID_SWITCH_CALL, 1500);
        }
    }
    
    @Override
    public void handupActiveCallAndAnwserCall() {
        Trace.i("BT:BP:Call:"+TAG, "handupActiveCallAndAnwserCall()");
        if(mBTServiceManagerDP.getHfpCallState() > 155) {
            // Uses control code 2, unlike the hold and switch actions, which use 1.
            mBTServiceManagerDP.reqHfpMultiCallControl(null, 2);
        }
    }
    
    @Override
    public void holdActiveCallAndAnwserCall() {
        Trace.i("BT:BP:Call:"+TAG, "holdActiveCallAndAnwserCall()");
        if(mBTServiceManagerDP.getHfpCallState() > 155) {
            mBTServiceManagerDP.reqHfpMultiCallControl(null, 1);
        }
    }
    
    @Override
    public void handupWaitingCall() {

    }

    @Override
    public void reqHfpRejectIncomingCall() {
        Trace.i("BT:BP:Call:"+TAG, "reqHfpRejectIncomingCall() Current Call State = " + mBTServiceManagerDP.getHfpCallState());
        // Invalid-device requests target the invalid device's address instead of null.
        mBTServiceManagerDP.reqHfpRejectIncomingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
    }

    @Override
    public void reqHfpTerminateOngoingCall() {
        Trace.i("BT:BP:Call:"+TAG, "reqHfpTerminateOngoingCall() Current Call State = " + mBTServiceManagerDP.getHfpCallState());
        mBTServiceManagerDP.reqHfpTerminateOngoingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
    }

    @Override
    public void handupCallInvalid() {
        // Uses the invalid device's own call state: 170 or 190 is rejected, anything else is
        // terminated.
        int invalidCallState =  mBTServiceManagerDP.getHfpCallStat2();
        Trace.i("BT:BP:Call:"+TAG, "handupCallInvalid() Current Call State = " + invalidCallState);
        if(170 == invalidCallState
                || 190 == invalidCallState){
            mBTServiceManagerDP.reqHfpRejectIncomingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
        } else {
            mBTServiceManagerDP.reqHfpTerminateOngoingCall(mBTServiceManagerDP.getHfpInvalidDeviceAddress());
        }
    }

    @Override
    public String getContactImagePath(String number) {
        Trace.i(TAG, "----getContactImagePath() number="+number);
        // Image and name lookups in this class all query PBAP with the active call's device
        // address.
        return mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), number);
    }

    @Override
    public boolean isThreePartyCallEnable() {
        boolean isThreePartyCallEnable = mBTServiceManagerDP.isThreePartyCallEnable();
        Trace.i("BT:BP:Call:"+TAG, "isThreePartyCallEnable() isThreePartyCallEnable="+isThreePartyCallEnable);
        return isThreePartyCallEnable;
    }

    @Override
    public boolean isCurrentWeChatCall(){
        boolean isCurrentWeChatCall = mBTServiceManagerDP.isCurrentWeChatCall();
        Trace.i("BT:BP:Call:"+TAG, "isThreePartyCallEnable() isCurrentWeChatCall="+isCurrentWeChatCall);
        return isCurrentWeChatCall;
    }

    @Override
    public boolean isCurrentThreePartyCall() {
        return false;
    }

    @Override
    public String getCallerName(String number){
        Trace.i(TAG, "----getCallerName() number="+number);
        return mBTServiceManagerDP.reqPbapQueryName(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), number);
    }

    @Override
    public void switchHoldCall() {
        Trace.i(TAG, "----switchHoldCall()----");
        // Sends the same control code 1 as switchCall but does not open the time-suppression
        // window.
        if(mBTServiceManagerDP.getHfpCallState() > 155) {
            mBTServiceManagerDP.reqHfpMultiCallControl(null,1);
        }
    }

    private void notifyNumberChanged(String number){
        // Same locked fan-out pattern as the update helpers below.
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateInputNumber(number);
            }
        }
    }

    /**
     * Second step of hanging up in state 175: it terminates only if the call is still at 175 after
     * 800 ms, and does nothing otherwise.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Trace.i("BT:BP:Call:"+TAG, "handupCall(2) Current Call State = " + mBTServiceManagerDP.getHfpCallState());
            if (mBTServiceManagerDP.getHfpCallState() == 175){
                mBTServiceManagerDP.reqHfpTerminateOngoingCall(null);
            }
        }
    };

    /**
     * According to different telephone status to different processing
     * @param state
     */
    private void handlerCallStateChanged(int state) {
        Trace.i("BT:BP:Receive:"+TAG, "notifyCallStateChanged(), state : " + state + " ; isShowActive=" + isShowActive);
        // Maps a call state to view changes. States not listed have no case and no default, so
        // they change nothing.
        switch (state) {
            case 155: {
                // State 155 hides the invalid-call view and shows the end-call view.
                isShowActive = false;
                for (ICallContract.ICallView view : mCallViews) {
                    view.hideInvalidCallView();
                    view.showEndCallView();
                }
                break;
            }

            case 160:
            case 165: {
                for (ICallContract.ICallView view : mCallViews) {
                    view.showOutgoingCallView();
                }
                break;
            }

            case 170: {
                // The invalid-call view is hidden only when getHfpCallCounts2 reports no calls.
                for (ICallContract.ICallView view : mCallViews) {
                    view.showIncomingCallView();
                }
                if(mBTServiceManagerDP.getHfpCallCounts2()<=0)
                {
                    for (ICallContract.ICallView view : mCallViews) {
                        view.hideInvalidCallView();
                    }
                }
                break;
            }

            case 180: {
                // A mic check follows after 100 ms, and the switch button is hidden because only
                // one active call is shown.
                sendUpdateMicStateMsg(100);
                isShowActive = true;
                for (ICallContract.ICallView view : mCallViews) {
                    view.showActiveCallView();
                }
                notify3WayCallState(false);
                break;
            }

            case 190: {
                // The active view is shown first only if it is not already showing; the
                // waiting-call view then overlays it.
                if (!isShowActive){
                    isShowActive = true;
                    for (ICallContract.ICallView view : mCallViews) {
                        view.showActiveCallView();
                    }
                }
                for (ICallContract.ICallView view : mCallViews) {
                    view.showMutiIncomingCallView();
                }
                break;
            }

            case 214: {
                // Both calls are shown, the switch button appears, and a mic check follows after
                // 50 ms.
                for (ICallContract.ICallView view : mCallViews) {
                    view.showMutiCallView();
                }
                notify3WayCallState(true);
                sendUpdateMicStateMsg(50);
                break;
            }

            case 175: {
                // With fewer than two calls the active view is shown and the switch button is
                // hidden before the hold view; with two or more, only the hold view is shown.
                if(mBTServiceManagerDP.getHfpCallCounts() < 2){
                    Trace.i("BT:BP:Receive:"+TAG, "notifyCallStateChanged() notify3WayCallState false");
                    isShowActive = true;
                    for (ICallContract.ICallView view : mCallViews) {
                        view.showActiveCallView();
                    }
                    notify3WayCallState(false);
                }

                for (ICallContract.ICallView view : mCallViews) {
                    view.showHoldCallView();
                }
                break;
            }
        }
    }
    
    private void updateCallerName(String name){
        // These helpers each push one value to every registered view while holding the set's lock,
        // so setView or removeView on another thread waits until the loop ends.
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateCallerName(name);
            }
        }
    }
    
    private void updateCallerNumber(String number){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateCallerNumber(number);
            }
        }
    }

    private void updateCallingTime(String time){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateCallingTime(time);
            }
        }
    }

    private void updateCallingImage(String path){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateCallerImage(path);
            }
        }
    }

    private void updateMutiCallerName(String name){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiCallerName(name);
            }
        }
    }

    private void updateMutiIncomingCallerName(String name){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiIncomingCallerName(name);
            }
        }
    }
    
    private void updateMutiCallerImage(String path){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiCallerImage(path);
            }
        }
    }
    
    private void updateMutiCallerNumber(String number){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiCallerNumber(number);
            }
        }
    }

    private void updateMutiIncomingCallerNumber(String number){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiIncomingCallerNumber(number);
            }
        }
    }
    
    private void updateMutiCallingTime(String time){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                view.updateMutiCallingTime(time);
            }
        }
    }
    
    private void on3WayCallActiveChanged(int active){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                // Passes the third-way call's raw state, as read in MSG_ID_UPDATE_ACTIVE_CALL.
                view.on3WayCallActiveChanged(active);
            }
        }
    }
    
    private void notifyMicStateChanged(boolean isMuted){
        // Maps the boolean to one of two view calls; the mute state itself comes from
        // MSG_ID_UPDATE_MIC.
        synchronized (mCallViews) {
            for(ICallContract.ICallView view : mCallViews){
                if(isMuted){
                    view.showMicMuteState();
                }else {
                    view.showMicUnmuteState();
                }
            }
        }
    }

    private void notify3WayCallState(boolean enable){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                if(enable){
                    view.showSwitchCallButton();
                }else {
                    view.hideSwitchCallButton();
                }
            }
        }
    }
    
    /**
     * true (SCO state 140 or more) shows the car-audio state; false shows the phone-audio state.
     */
    private void notifyAudioStateChanged(boolean isOnCarkit){
        synchronized (mCallViews) {
            for (ICallContract.ICallView view : mCallViews) {
                if(isOnCarkit) {
                    view.showAudioOnCarState();
                }else{
                    view.showAudioOnPhoneState();
                }
            }
        }
    }

    /**
     * Delivers onChange on mHandler's thread and replaces any pending mic check with one 500 ms
     * later, so a burst of setting changes yields a single read.
     */
    class MicMuteContentObserver extends ContentObserver {

        public MicMuteContentObserver(){
            super(mHandler);
        }

        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----MicMuteContentObserver.onChange() selfChange="+selfChange);

            mHandler.removeMessages(MSG_ID_UPDATE_MIC);
            mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_MIC, 500);
        }
    }

    void startObserving(){
        ContentResolver cr = mContext.getContentResolver();
        // Watches only the exact URI (notifyForDescendants is false) and must be paired with
        // stopObserving, which onViewRemove calls.
        cr.registerContentObserver(Settings.System.getUriFor("BLUETOOTH_MIC_STATE"), false, mMicObserver);
    }

    void stopObserving(){
        mContext.getContentResolver().unregisterContentObserver(mMicObserver);
    }

}
