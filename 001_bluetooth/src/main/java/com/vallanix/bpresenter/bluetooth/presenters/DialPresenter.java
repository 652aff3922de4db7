/*
 * Backs a phone dial pad: typed digits build up in a buffer, and the current number, search mode,
 * contact matches and connected hands-free devices are pushed to every registered view. Key
 * presses and searches schedule a debounced contact query on mHandler; the result comes back
 * through onFatchSuccessed, is stored in mQueryContacts and reaches the views through a later
 * handler message. HFP state and active-device callbacks refresh the device shown and the
 * connected-device list. A requested switch of the active device blocks further switches until a
 * callback or a 4-second timeout unblocks them. init registers the listeners, and removing the
 * last view clears the buffer and unregisters them.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.contracts.IDialContract;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dial模块 Presenter
 */
public class DialPresenter extends HfpBasePresenter<IDialContract.IDialView> implements IOperationListener<PeopleInfo>, IDialContract.IDialPresenter {
    private final String TAG = DialPresenter.class.getSimpleName();
    private Context mContext;
    /**
     * Views that receive every notification; being a set, a view added twice is notified once.
     * Created in the constructor and never replaced, so the notify methods can lock on it.
     */
    private Set<IDialContract.IDialView> mDialViews;
    /**
     * Digits typed or loaded so far, shared by key presses, backspace, search, redial recall and
     * clear. It is also emptied without notifying views when the last HFP device disconnects.
     */
    private StringBuilder mInputChars;
    /**
     * Latest contact query result. onFatchSuccessed replaces it and exitSearchMode resets it to an
     * empty list; MSG_ID_UPDATE_CONTACTS delivers whatever it holds when that message is handled.
     */
    private List<PeopleInfo> mQueryContacts;
    /**
     * Fallback cap, used when mMaxLength is still 0 or was set to a non-positive value.
     */
    private final int DEFAULT_MAX_LENGTH = 21; // 输入的号码最大位数

    /**
     * Local message ids; MSG_ID_CONNECTD_STATE_CHANGED and MSG_ID_UPDATE_ACTIVE_DEVICE, also
     * handled below, belong to the base presenter.
     */
    private final int MSG_ID_QUERY_CONTACTS = 101;
    private final int MSG_ID_UPDATE_CONTACTS = 102;
    private final int MSG_ID_ACTIVE_CHANGED_MSG = 103;

    /**
     * Cleared by notifyActiveDeviceState(1) while a device switch is pending, and set again by any
     * other state value or when the last view is removed.
     */
    private boolean isCanSwitchActive = true;//当前是否可以切换设备
    private boolean mIsSearchMode;
    /**
     * Stays 0 until setInputNumberMaxLength is called; onKeyboardClick then falls back to the
     * default.
     */
    private int mMaxLength;

    /**
     * Local copy of the value last sent to setDialContactRecordType, so the getter needs no
     * service call.
     */
    private int mContactRecType = 1;//当前拨号界面联系人的显示类型


    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_ID_QUERY_CONTACTS:
                // Both senders in this class put the query text in obj; the fallback keeps the
                // query going with an empty string if conversion throws.
                String queryStr = "";
                try {
                    queryStr = String.valueOf(msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reqQueryContactName(queryStr);
                break;

            case MSG_ID_UPDATE_CONTACTS:
                // Reads the field at handling time, so several results that arrive before the
                // message runs end up as one view update.
                notifyContactsChanged(mQueryContacts);
                break;

            case MSG_ID_ACTIVE_CHANGED_MSG:
                // Reached only when the 4000 ms timeout set for a switch request expires; any
                // state other than 1 unblocks switching again.
                notifyActiveDeviceState(-1);
                break;

            case MSG_ID_CONNECTD_STATE_CHANGED:
                // HFP state is read for the active device when the message runs, not when it was
                // posted.
                notifyHfpConnectedState(mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress()));
                break;

            case MSG_ID_UPDATE_ACTIVE_DEVICE:
                clear();
                break;
        }
    }

    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "----update()----");
        mIsSearchMode = false;
        String queryStr = "";
        if (mInputChars != null) {
            queryStr = mInputChars.toString();
        }
        notifyNumberChanged(queryStr);
        if(mBTServiceManagerDP.isConnected()){
            initValue(queryStr);
        }
    }

    /**
     * Resyncs views after a reconnect or refresh: HFP state, pending query, active device and
     * connected-device list.
     */
    private void initValue(String queryStr) {
        // Removing first keeps at most one refresh queued.
        mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
        mHandler.sendEmptyMessage(MSG_ID_CONNECTD_STATE_CHANGED);
        // An empty buffer has nothing to match, so no query is scheduled.
        if (!TextUtils.isEmpty(queryStr)) {
            sendMsgToQueryContacts(queryStr);
        }
        // The multi flag tells views whether more than one HFP device is connected, for example 2
        // connected devices gives true.
        updateActiveDevice(mBTServiceManagerDP.getActiveDeviceAddress(),
                mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress()),
                mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1);
        // The answer arrives later in retBluetoothPairedDevices.
        reqHfpConnectedDevices();
    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged mBTServiceManagerDP.getHfpConnectedDevicesCount() : "
                + mBTServiceManagerDP.getConnectedHfpDeviceCount() + " ;newState: " + newState);
        // States numbered 140 or more take this branch and the rest take the else branch; device
        // counts are read again at each check.
        if (newState >= 140) {
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
                // Removing the pending message before the 200 ms post merges a burst of state
                // callbacks into one refresh.
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED,200);
            }
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1){
                updateActiveDevice(mBTServiceManagerDP.getActiveDeviceAddress(),
                        mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress()), true);
            }
        }else {
            // With no HFP device left, the typed number is discarded without updating the views;
            // the delayed refresh follows.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0){
                if (null != mInputChars && mInputChars.length()>0) {
                    mInputChars.delete(0, mInputChars.length());
                }
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED,200);
            }
            // One device left after a drop, so the view leaves multi-device mode.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1){
                updateActiveDevice(mBTServiceManagerDP.getActiveDeviceAddress(),
                        mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress()), false);
            }
        }
    }

    @Override
    public void onHfpScoStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpCallStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpCallStateChanged2(String address, int prevState, int newState) {

    }

    @Override
    public void onHfpActiveNumberChanged(String address, String activeNumber, String holdNumber) {

    }

    @Override
    public void onHfpIncomingCallNumber(String address, String callNumber) {

    }

    @Override
    public void onHfpOutgoingCallNumber(String address, String callNumber) {

    }

    @Override
    public void onHfpCallingTimeChanged(String time) {

    }

    @Override
    public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
        Trace.i("BT:BP:Receive:" + TAG, "retBluetoothPairedDevices(), elements : " + elements);
        addPairedDevicesExtend(elements, address, name, supportProfiles, category);
    }

    @Override
    public void onActiveDeviceChanged(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "onActiveDeviceChanged(), address : " + address + " ; name=" + name);
        updateActiveDevice(address, name, mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1);
        clear();//切换主设备，清除输入号码
        reqHfpConnectedDevices();
        notifyActiveDeviceState(0);
    }

    @Override
    public void onServiceConnected(boolean connected) {
        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);
        if (connected) {
            String queryStr = "";
            if (mInputChars != null) {
                queryStr = mInputChars.toString();
            }
            initValue(queryStr);
        }
    }

    @Override
    public void onMapStateChanged(String address, int prevState, int newState) {

    }

    /**
     * The view set and buffer are created here, before init, and later code assumes both are
     * non-null.
     */
    public DialPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---DialPresenter()---");
        mContext = context;
        mDialViews = new HashSet<>();
        mInputChars = new StringBuilder();
    }

    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        mBTServiceManagerDP.setNumberSearchListener(this);
        mBTServiceManagerDP.setLoadAllForiContactListener(favoListener);
        registerHfpCallbackListener();
        super.init();
    }

    /**
     * Runs when the last view leaves; it also unblocks switching and drops every pending handler
     * message, so no delayed query or timeout reaches a missing view.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        if (null != mInputChars && mInputChars.length()>0) {
            mInputChars.delete(0, mInputChars.length());
        }
        isCanSwitchActive = true;
        mHandler.removeCallbacksAndMessages(null);
        mBTServiceManagerDP.removeNumberSearchListener(this);
        mBTServiceManagerDP.removeLoadAllForiContactListener(favoListener);
        unRegisterHfpCallbackListener();
    }

    @Override
    public void setView(IDialContract.IDialView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        if (null != view && !mDialViews.contains(view)) {
            mDialViews.add(view);
        }
    }

    @Override
    public void removeView(IDialContract.IDialView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        super.removeView(view);
        if (null != mDialViews && mDialViews.contains(view)) {
            mDialViews.remove(view);
        }
        if (null == mDialViews || mDialViews.size() == 0 ) {
            onViewRemove();
        }
    }

    @Override
    public void dialCall(String number) {
        Trace.i("BT:BP:Call:" + TAG, "dialCall() : " + number);
        if (!TextUtils.isEmpty(number)) {
            if (isHfpConnected()) {
                mBTServiceManagerDP.reqHfpDialCall(number);
                clear();
            } else {
                Trace.e("BT:BP:Call:" + TAG, "dialCall() Hfp Not Connected");
            }
        } else {
            if (!TextUtils.isEmpty(mBTServiceManagerDP.getLastDialNumber())) {
                if (null != mInputChars && mInputChars.length()>0) {
                    mInputChars.delete(0, mInputChars.length());
                }
                if (mInputChars != null) {
                    mInputChars.append(mBTServiceManagerDP.getLastDialNumber());
                    sendMsgToQueryContacts(mBTServiceManagerDP.getLastDialNumber());
                    notifySearchMode(true);
                }
                notifyNumberChanged(mBTServiceManagerDP.getLastDialNumber());
            }
        }
    }

    @Override
    public void onKeyboardClick(String keyVal) {
        Trace.i("BT:BP:Call:" + TAG, "onKeyboardClick() : " + keyVal);
        if (mMaxLength <= 0) {
            mMaxLength = DEFAULT_MAX_LENGTH;
        }
        if (mInputChars.length() < mMaxLength) {
            notifyInputNumberOverMax(false);
            mInputChars.append(keyVal);
            notifyNumberChanged(mInputChars.toString());
            // Each press restarts the 500 ms delay, so only the text present after typing pauses
            // gets queried.
            sendMsgToQueryContacts(mInputChars.toString());
            notifySearchMode(true);
        } else {
            Trace.e("BT:BP:Call:" + TAG, "over the Max length, need return!!!");
            notifyInputNumberOverMax(true);
            notifyNumberChanged(mInputChars.toString());
        }
    }

    @Override
    public void backSpace() {
        Trace.i("BT:BP:Call:" + TAG, "backSpacce()");
        if (null != mInputChars && mInputChars.length() > 0) {
            // Cancels a queued query for the longer text, so it cannot overwrite results for the
            // shortened one.
            mHandler.removeMessages(MSG_ID_QUERY_CONTACTS);
            mInputChars.deleteCharAt(mInputChars.length() - 1);
            notifyNumberChanged(mInputChars.toString());
            if (mInputChars.length() > 0) {
                sendMsgToQueryContacts(mInputChars.toString());
            }
        } 
        if (null == mInputChars || mInputChars.length() == 0) {
            notifySearchMode(false);
            exitSearchMode();
        }
    }

    /**
     * If an update is already queued it is not duplicated; that message reads the field when
     * handled, so it still delivers the new empty list.
     */
    private void exitSearchMode() {
        Trace.i(TAG, "----exitSearchMode()----");
        mQueryContacts = new ArrayList<>();
        if (!mHandler.hasMessages(MSG_ID_UPDATE_CONTACTS)) {
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_CONTACTS);
        }
    }

    @Override
    public void clear() {
        Trace.i("BT:BP:Call:" + TAG, "clear()");
        if (null != mInputChars && mInputChars.length()>0) {
            mInputChars.delete(0, mInputChars.length());
        }
        notifyNumberChanged(mInputChars == null ? "" : mInputChars.toString());

        notifySearchMode(false);
        exitSearchMode();
    }

    /**
     * Debounce: each call cancels the queued query. Typing "1", "2", "3" within 500 ms of each
     * other produces a single query for "123".
     */
    private void sendMsgToQueryContacts(String queryStr) {
        mHandler.removeMessages(MSG_ID_QUERY_CONTACTS);
        Message msg = Message.obtain();
        msg.what = MSG_ID_QUERY_CONTACTS;
        msg.obj = queryStr;
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void setInputNumberMaxLength(int maxLength) {
        Trace.i("BT:BP:Call:" + TAG, "setInputNumberMaxLength(), maxLength : " + maxLength);
        mMaxLength = maxLength;
    }

    @Override
    public void reDial() {
        Trace.i("BT:BP:Call:" + TAG, "----reDial()----");
        mBTServiceManagerDP.reqHfpReDial();
    }

    @Override
    public void switchActiveDevice() {
        Trace.i("BT:BP:Call:" + TAG, "----switchActiveDevice() isCanSwitchActive=" + isCanSwitchActive);
        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() <=1) {
            Trace.e(TAG, "----switchActiveDevice() Hfp Connected Dev Count <=1----");
            return;
        }
        if (isCanSwitchActive) {
            notifyActiveDeviceState(1);
            mBTServiceManagerDP.switchActiveDevice();
        }
    }

    @Override
    public void setActiveDevice(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----setActiveDevice() address=" + address + "; isCanSwitchActive=" + isCanSwitchActive);
        if (TextUtils.isEmpty(address)){
            Trace.e(TAG, "----setActiveDevice() address = null----");
            return;
        }
        if (!mBTServiceManagerDP.isHfpConnected(address)) {
            Trace.e(TAG, "----setActiveDevice() Select Device Hfp Not Connected----");
            return;
        }
        if (!address.equals(mBTServiceManagerDP.getActiveDeviceAddress())) {
            if (isCanSwitchActive) {
                notifyActiveDeviceState(1);
                mBTServiceManagerDP.setActiveDevice(address);
            }
        }
    }

    @Override
    public void searchContacts(String queryStr) {
        Trace.i("BT:BP:Call:" + TAG, "searchContacts(), queryStr : " + queryStr);
        if (queryStr == null) {
            queryStr = "";
        }
        if (null != mInputChars && mInputChars.length()>0) {
            mInputChars.delete(0, mInputChars.length());
        }
        mInputChars.append(queryStr);
        notifyNumberChanged(mInputChars.toString());
        sendMsgToQueryContacts(mInputChars.toString());
        notifySearchMode(true);
    }

    @Override
    public void setResumeActivity(Activity activity) {
        Trace.i("BT:BP:Call:" + TAG, "setResumeActivity() activity="+activity+" ; isConnected="+mBTServiceManagerDP.isConnected());
        mBTServiceManagerDP.setView(activity);
    }

    @Override
    public boolean isConnectedLastDevice() {
        Trace.i("BT:BP:Call:" + TAG, "isConnectedLastDevice()");
        return mBTServiceManagerDP.isConnectedLastDevice();
    }

    @Override
    public void setContactRecordType(int type) {
        Trace.i("BT:BP:Call:" + TAG, "setContactRecordType() type=" + type);
        mContactRecType = type;
        mBTServiceManagerDP.setDialContactRecordType(type);
    }

    @Override
    public int getContactRecordType() {
        Trace.i("BT:BP:Call:" + TAG, "getContactRecordType() mContactRecType=" + mContactRecType);
        return mContactRecType;
    }

    /**
     * 请求查询contact name
     */
    private void reqQueryContactName(String queryStr) {
        Trace.i("BT:BP:Call:" + TAG, "reqQueryContactName(), queryStr : " + queryStr);
        if (null == mQueryContacts) {
            mQueryContacts = new ArrayList<>();
        }

        mBTServiceManagerDP.reqQueryContactByNumber(queryStr);
    }

    /**
     * 通知 界面更新 数字内容
     *
     * @param number
     */
    private void notifyNumberChanged(String number) {
        // Each notify method iterates under the set's lock and sends every view the same value.
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                view.updateInputNumber(number);
            }
        }
    }

    /**
     * 通知 界面是否正在搜索联系人号码
     *
     * @param isSearch
     */
    private void notifySearchMode(boolean isSearch) {
        // The flag is updated before the views hear of the change.
        mIsSearchMode = isSearch;
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                view.updateSearchMode(isSearch);
            }
        }
    }

    /**
     * 通知 联系人数据更新
     *
     * @param list
     */
    private void notifyContactsChanged(List<PeopleInfo> list) {
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                view.updateContacts(list);
            }
        }
    }

    /**
     * 通知界面输入的号码是否已经超过最大值
     *
     * @param isOverMax
     */
    private void notifyInputNumberOverMax(boolean isOverMax) {
        // Every view gets either the show or the hide call, depending on the flag.
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                if (isOverMax) {
                    view.showInputMaxWarning();
                } else {
                    view.hideInputMaxWarning();
                }
            }
        }
    }

    /**
     * 通知界面HFP连接状态
     *
     * @param isConn
     */
    private void notifyHfpConnectedState(boolean isConn) {
    }

    /**
     * 通知界面被连设备选择按钮的状态改变
     *
     * @param state
     */
    private void notifyActiveDeviceState(int state) {
        synchronized (mDialViews) {
            mHandler.removeMessages(MSG_ID_ACTIVE_CHANGED_MSG);
            if (state == 1) {
                isCanSwitchActive = false;
                mHandler.sendEmptyMessageDelayed(MSG_ID_ACTIVE_CHANGED_MSG, 4000);
            } else {
                isCanSwitchActive = true;
            }
            for (IDialContract.IDialView view : mDialViews) {
                view.onActiveDeviceStateChanged(state);
            }
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onProcesing() {

    }

    @Override
    public void onPostExecute() {

    }

    @Override
    public void onFatchSuccessed(List<PeopleInfo> result) {
        mQueryContacts = result;
        if (!mHandler.hasMessages(MSG_ID_UPDATE_CONTACTS)) {
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_CONTACTS);
        }
    }

    @Override
    public void onFatchSuccessed(List<PeopleInfo> result, List<String> firstLatter) {

    }

    @Override
    public void onDeleteSuccessed() {

    }

    @Override
    public void onFailed(String errStr) {

    }

    /**
     * 请求配对设备列表
     */
    private void reqHfpConnectedDevices() {
        Trace.i(TAG, "----reqHfpConnectedDevices()----");
        mBTServiceManagerDP.reqBluetoothPairedDevices();
    }

    /**
     * 解析并通知HFP已连接设备列表
     *
     * @param elements
     * @param address
     * @param name
     * @param supportProfiles
     * @param category
     */
    private void addPairedDevicesExtend(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
        Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend(),elements : " + elements);
        List<BluetoothDevice> pairedDevices = new ArrayList<>(elements);
        if (elements > 0) {
            for (int i = 0; i < elements; i++) {
                if (mBTServiceManagerDP.isHfpConnected(address[i])) {
                    BluetoothDevice dev = new BluetoothDevice();
                    dev.setAddress(address[i]);
                    dev.setRemoteDevName(name[i]);
                    dev.setPaired(true);
                    dev.setHfpConnected(mBTServiceManagerDP.isHfpConnected(address[i]));
                    // The master flag marks the entry whose address equals the service's active
                    // device address.
                    if (address[i].equals(mBTServiceManagerDP.getActiveDeviceAddress())) {
                        dev.setMaster(true);
                    } else {
                        dev.setMaster(false);
                    }
                    pairedDevices.add(dev);
                }
            }
        }

        notifyPairedDeviceFounded(pairedDevices);
    }
    /**
     * 通知主设备改变
     *
     * @param address
     * @param name
     * @param isMulti 是否有多设备连接
     */
    private void updateActiveDevice(String address, String name, boolean isMulti) {
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                view.updateActiveDeviceChanged(address, name, isMulti);
            }
        }
    }

    private void notifyPairedDeviceFounded(List<BluetoothDevice> list) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyPairedDeviceFounded(), list : " + list.size());
        synchronized (mDialViews) {
            for (IDialContract.IDialView view : mDialViews) {
                view.updateHfpConnectedDevices(list);
            }
        }
    }
    /**
     * True while at least one view is registered.
     */
    private boolean isAttchToView() {
        return null != mDialViews && mDialViews.size() > 0;
    }

    /**
     * Unlike sendMsgToQueryContacts it does not cancel a queued query, so callers check
     * hasMessages first to avoid duplicates.
     */
    private void sendUpdateMsg(int time) {
        Message msg = Message.obtain();
        msg.what = MSG_ID_QUERY_CONTACTS;
        String queryStr = "";
        if (mInputChars != null) {
            queryStr = mInputChars.toString();
        }
        msg.obj = queryStr;
        mHandler.sendMessageDelayed(msg, time);
    }

    /**
     * 我的最爱联系人数据变化回调
     */
    private IOperationListener favoListener = new IOperationListener() {
        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProcesing() {

        }

        // When favourites finish loading while a number is typed and a view is shown, the search
        // is re-run after 300 ms so matches reflect the change; an already queued query is left to
        // do that.
        @Override
        public void onPostExecute() {
            Trace.i(TAG, "----onPostExecute()-----");
            if (!isAttchToView()) {
                Trace.e(TAG, "----onPostExecute() No View To Show So No Need To Refash Data----");
                return;
            }
            if (null != mInputChars && mInputChars.length() > 0) {
                if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                    sendUpdateMsg(300);
                }
            }
        }

        @Override
        public void onFatchSuccessed(List result) {
            Trace.i("BT:BP:Callback:" + TAG,"----onFatchSuccessed(Favo)----");
        }

        @Override
        public void onFatchSuccessed(List result, List firstLatter) {
        }

        // Same refresh after a favourite is deleted, with a 200 ms delay.
        @Override
        public void onDeleteSuccessed() {
            Trace.i(TAG, "----onDeleteSuccessed()-----");
            if (!isAttchToView()) {
                Trace.e(TAG, "----onDeleteSuccessed() No View To Show So No Need To Refash Data----");
                return;
            }
            if (null != mInputChars && mInputChars.length() > 0) {
                if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                    sendUpdateMsg(200);
                }
            }
        }

        @Override
        public void onFailed(String errStr) {

        }
    };
}
