/*
 * Loads Bluetooth call log records through the service manager, filtered by a type code, and
 * pushes them to every bound view, along with the download sync state and an empty-list alert.
 * Each load or get method stores the requested type in mCallLogType and then asks the service
 * manager. Results come back through onFatchSuccessed, are parked in mCallLogDataSet, handed over
 * through mHandler, and delivered by handleMessage using whatever type is current at that moment.
 * PBAP state callbacks, content observer changes, delete completions and active device changes all
 * become handler messages, most of them coalesced by removing any pending message with the same id
 * first. init registers every listener and the observer, and the removeView call that empties the
 * view set undoes all of it and drops pending messages.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.ICallLogContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothPbapCallbackListener;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Function: 蓝牙的calllog presenter <br>
 */
public class CallLogPresenter extends HfpBasePresenter<ICallLogContract.ICallLogView> implements ICallLogContract.ICallLogPresenter, IOperationListener<PeopleInfo> {

    /**
     * 日志打印对象
     */
    private static final String TAG = CallLogPresenter.class.getSimpleName();

    /**
     * mHandler 删除通话记录
     */
    private final int MSG_ID_DELETE_CALLLOG = 101;
    /**
     * mHandler 加载更新通话记录
     */
    private final int MSG_ID_LOAD_CALLLOG = 102;
    /**
     * mHandler 更新同步状态
     */
    private final int MSG_ID_SYNC_STATE = 103;
    /**
     * 加载的通话记录类型
     */
    private int mCallLogType;
    /**
     * 设定应支持的蓝牙通话函数功能
     */
    private int mCalllogFunc;
    /**
     * 通话记录数据
     */
    private List<PeopleInfo> mCallLogDataSet = new ArrayList<>();
    /**
     * 通话记录读取类型
     */
    private int mContactRecType = 1;
    /**
     * context
     */
    private Context mContext;
    /**
     * 绑定的视图
     */
    private Set<ICallLogContract.ICallLogView> mCallLogViews;


    /**
     * 处理定时器任务 .
     *
     * @param msg The msg
     */
    @Override
    protected void handleMessage(Message msg) {

        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);

        // The ids 101 to 103 declared above must stay distinct from MSG_ID_UPDATE_ACTIVE_DEVICE
        // and MSG_ID_CONNECTD_STATE_CHANGED, since one switch dispatches them all.
        switch (msg.what) {
            // A delete completion or a change seen by the content observer lands here and
            // re-queries the list for the current type.
            case MSG_ID_DELETE_CALLLOG:
                loadCalllog();
                break;
            case MSG_ID_LOAD_CALLLOG:
                // While a download is running, the stored result stays in mCallLogDataSet and is
                // not shown; it is delivered only by a later load message that arrives once the
                // download has ended.
                if (mBTServiceManagerDP.isCalllogDownloading()) {
                    Trace.e(TAG, "handleMessage(MSG_ID_LOAD_CALLLOG) Current Downloading No Need Update List----");
                    break;
                }
                onUpdateCalllog(mCallLogDataSet);
                // Clearing the field after delivery releases the list; onFatchSuccessed sets it
                // again before it sends this message.
                mCallLogDataSet = null;
                break;
            // Reached 500 ms after the last onActiveDeviceChanged, this reloads the list for the
            // current type.
            case MSG_ID_UPDATE_ACTIVE_DEVICE:
                loadCalllog();
                break;
            case MSG_ID_CONNECTD_STATE_CHANGED:
                notifyHfpConnectedState(mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress()));
                break;
            case MSG_ID_SYNC_STATE:
                // arg1 carries the ordinal written by sendSyncStateHandler; an index outside
                // values() throws, the exception is printed, and READY is used instead.
                BusinessConstants.SyncState syncState = BusinessConstants.SyncState.READY;
                try {
                    syncState = BusinessConstants.SyncState.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifySyncStateChanged(syncState);
                break;
            default:
                break;
        }
    }

    /**
     * 构造函数.
     *
     * @param context     上下文
     * @param calllogfunc 支持的功能calllog
     * @param calllogtype the type
     */
    public CallLogPresenter(Context context, int calllogfunc, int calllogtype) {
        // Instance field initializers, including the content observer built on mHandler and the
        // PBAP listener, run after this super call returns and before the assignments below.
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---CallLogPresenter()---");
        mContext = context;
        mCalllogFunc = calllogfunc;
        mCallLogType = calllogtype;
        mCallLogViews = new HashSet<>();
    }

    /**
     * 初始化.
     */
    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        // Registers for fetch and delete results first, then the HFP and PBAP callbacks, then runs
        // super.init(), and finally starts watching the call log URI; onViewRemove reverses each
        // of these steps.
        mBTServiceManagerDP.setLoadCallLogListener(this);


        registerHfpCallbackListener();
        registerPbapCallbackListener();

        super.init();
        startObserving();
    }

    /**
     * View 解绑.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        mBTServiceManagerDP.removeLoadCallLogListener(this);
        // A null token removes every pending message of any id, so no refresh, sync state or
        // connection message reaches a view after teardown.
        mHandler.removeCallbacksAndMessages(null);
        unRegisterHfpCallbackListener();
        unRegisterPbapCallbackListener();
        stopObserving();
    }

    @Override
    public void setView(ICallLogContract.ICallLogView view) {
        // Null views are ignored and an already bound view is not added twice, so each view gets
        // each notification once; the set's own monitor is the lock every notify method holds
        // while iterating.
        Trace.d("BT:BP:Call:" + TAG, "setView(), view : " + view);
        synchronized (mCallLogViews) {
            if ((null != view) && (!mCallLogViews.contains(view))) {
                mCallLogViews.add(view);
            }
        }
    }

    @Override
    public void removeView(ICallLogContract.ICallLogView view) {
        Trace.d("BT:BP:Call:" + TAG, "removeView(), view : " + view);
        // super.removeView sees the removal first. Teardown runs whenever the set is empty after
        // this call, even if the given view was null or never bound, so calling it on an already
        // empty set tears down again.
        super.removeView(view);
        synchronized (mCallLogViews) {
            if ((null != view) && (mCallLogViews.contains(view))) {
                mCallLogViews.remove(view);
            }
            if (mCallLogViews.size() == 0) {
                onViewRemove();
            }
        }
    }

    /**
     * Maps the stored type code to a load method: 8 loads all, 5 missed, 6 received and 7
     * outgoing. Any other code falls through to loadAllCallLog, which overwrites the type with 8;
     * for example, setDefaultCallLogType(3) followed by a reload leaves mCallLogType at 8.
     */
    private void loadCalllog() {
        Trace.i("BT:BP:Call:" + TAG, "----loadCalllog() mCallLogType=" + mCallLogType);
        switch (mCallLogType) {
            case 8:
                loadAllCallLog();
                break;
            case 5:
                loadMissCallCallLog();
                break;
            case 6:
                loadReceivedCallCallLog();
                break;
            case 7:
                loadOutgoingCallCallLog();
                break;
            default:
                loadAllCallLog();
                break;
        }
    }

    /**
     * 更新通话记录及刷新View.
     *
     * @param peopleInfos the peopleInfos
     */
    private void onUpdateCalllog(List<PeopleInfo> peopleInfos) {

        // A null result is replaced by an empty list, so views never receive null.
        if (null == peopleInfos) {
            // 确保上抛到UI的数据不为null
            peopleInfos = new ArrayList<>();
        }

        // An empty list shows the no-data alert on every view and a non-empty one hides it, before
        // the list itself is delivered.
        if (peopleInfos.size() <= 0) {
            notifyHasData(false);
        } else {
            notifyHasData(true);
        }

        // 更新通话记录
        notifyCalllogUpdate(mCallLogType, peopleInfos);
    }

    /**
     * Download calllog.下载所有通话记录
     */
    @Override
    public void downloadCallog() {
        Trace.i("BT:BP:Call:" + TAG, "----downloadCallog()----");
        // Requests a PBAP download of all vCards from the device that getHfpConnectedDeviceAddress
        // returns; progress comes back through mPbapCallbackListener, which reacts only when
        // itemCounts is 8.
        mBTServiceManagerDP.reqPbapDownloadAllVcards(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), 8);

    }

    @Override
    public void cancelDownloadCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "----cancelDownloadCallLog()----");

        // When no download is running there is nothing to stop, so views are reset to READY
        // straight away; otherwise the state change is left to the PBAP callbacks. The cancel
        // request is sent in both cases.
        if (!mBTServiceManagerDP.isCalllogDownloading()) {
            sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
            Trace.e("BT:BP:Call:" + TAG, "----cancelDownloadContacts() Current Is Not Syncing PB----");
        }
        mBTServiceManagerDP.reqCancelSyncContacts();
    }

    /**
     * Load all call log.查询所有记录
     */
    @Override
    public void loadAllCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "----loadAllCallLog()----");
        // The load methods pass a null key and the get variants below pass the caller's key. Each
        // stores its type code before requesting, so the later result is routed to the matching
        // view method.
        mCallLogType = 8;
        mBTServiceManagerDP.reqLoadAllCallLog(null);
    }

    /**
     * Load miss call call log.查询未接来电
     */
    @Override
    public void loadMissCallCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "----loadMissCallCallLog()----");
        mCallLogType = 5;
        mBTServiceManagerDP.reqLoadMissingCallLog(null);

    }

    /**
     * Load received call call log.查询接听记录
     */
    @Override
    public void loadReceivedCallCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "----loadReceivedCallCallLog()----");
        mCallLogType = 6;
        mBTServiceManagerDP.reqLoadReceivedCallLog(null);

    }

    /**
     * Load outgoing call call log.查询拨出记录
     */
    @Override
    public void loadOutgoingCallCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "----loadOutgoingCallCallLog()----");
        mCallLogType = 7;
        mBTServiceManagerDP.reqLoadOutGoingCallLog(null);

    }

    /**
     * Dail this number.拨号
     *
     * @param number the number
     */
    @Override
    public void dialCall(String number) {
        Trace.i("BT:BP:Call:" + TAG, "dialCall() number=" + number);

        // Dialing is refused once the service manager reports two or more calls.
        if (mBTServiceManagerDP.getHfpCallCounts() >= 2) {
            Trace.e("BT:BP:Call:" + TAG, "Only three party calls are supported !");
            return;
        }

        // A null or empty number, or isHfpConnected() returning false, makes the call do nothing
        // without any report.
        if (!TextUtils.isEmpty(number) && isHfpConnected()) {
            mBTServiceManagerDP.dialCall(number);
        }
    }

    /**
     * Delete one call log.
     *
     * @param id the id
     * @return true, if successful
     */
    @Override
    public boolean deleteOneCallLog(long id) {
        Trace.i("BT:BP:Call:" + TAG, "deleteOneCallLog() id=" + id);
        // Returns the service manager's result as is; the list refresh arrives separately through
        // onDeleteSuccessed or the content observer.
        return mBTServiceManagerDP.reqDeleteSingleCallLog(id);
    }

    /**
     * Delete all call log.删除所有记录
     *
     * @return true, if successful
     */
    @Override
    public boolean deleteAllCallLog() {
        Trace.i("BT:BP:Call:" + TAG, "deleteAllCallLog()");
        return mBTServiceManagerDP.reqDeleteAllCallLog();
    }

    /**
     * 复位未接来电记录.
     */
    @Override
    public void resetMissedCallCount() {
        Trace.i("BT:BP:Call:" + TAG, "resetMissedCallCount()");
        mBTServiceManagerDP.resetMissedCallCount();
    }

    /**
     * Sets the default call log type.
     *
     * @param type the new default call log type
     */
    @Override
    public void setDefaultCallLogType(int type) {
        Trace.i(TAG, "----setDefaultCallLogType() type=" + type);
        // Only stores the type; nothing is loaded until loadCalllog runs, for example from
        // initValue or a delete refresh.
        mCallLogType = type;
    }

    /**
     * Sets the call log record type.
     *
     * @param type the new call log record type
     */
    @Override
    public void setCallLogRecordType(int type) {
        Trace.i("BT:BP:Call:" + TAG, "setCallLogRecordType() type=" + type);
        // The value is kept locally as well as forwarded, and getCallLogRecordType returns the
        // local copy, which is 1 until this method is first called.
        mContactRecType = type;
        mBTServiceManagerDP.setCallLogRecordType(type);
    }

    /**
     * Gets the call log record type.
     *
     * @return the call log record type
     */
    @Override
    public int getCallLogRecordType() {
        Trace.i("BT:BP:Call:" + TAG, "getCallLogRecordType() mContactRecType=" + mContactRecType);
        return mContactRecType;
    }

    /**
     * Gets the all call log.
     *
     * @param key the key
     */
    @Override
    public void getAllCallLog(String key) {
        Trace.i("BT:BP:Call:" + TAG, "----getAllCallLog()----");
        mCallLogType = 8;
        // The key is passed through unchanged, so a null key gives the same request as
        // loadAllCallLog.
        mBTServiceManagerDP.reqLoadAllCallLog(key);

    }

    /**
     * Gets the miss call call log.
     *
     * @param key the key
     */
    @Override
    public void getMissCallCallLog(String key) {
        Trace.i("BT:BP:Call:" + TAG, "----getMissCallCallLog()----");
        mCallLogType = 5;
        mBTServiceManagerDP.reqLoadMissingCallLog(key);

    }

    /**
     * Gets the received call call log.
     *
     * @param key the key
     */
    @Override
    public void getReceivedCallCallLog(String key) {
        Trace.i("BT:BP:Call:" + TAG, "----getReceivedCallCallLog()----");
        mCallLogType = 6;
        mBTServiceManagerDP.reqLoadReceivedCallLog(key);

    }

    /**
     * Gets the outgoing call call log.
     *
     * @param key the key
     */
    @Override
    public void getOutgoingCallCallLog(String key) {
        Trace.i("BT:BP:Call:" + TAG, "----getOutgoingCallCallLog()----");
        mCallLogType = 7;
        mBTServiceManagerDP.reqLoadOutGoingCallLog(key);

    }

    /**
     * 获取图片路径
     *
     * @param number the number
     * @return the string
     */
    @Override
    public String getContactImagePath(String number) {
        // The lookup uses the address of the device with the active HFP call, while downloadCallog
        // uses the HFP connected device address.
        return mBTServiceManagerDP.reqPbapQueryImagePath(mBTServiceManagerDP.getHfpActiveCallDeviceAddress(), number);
    }

    /**
     * Register Pbap 回调接口.
     */
    private void registerPbapCallbackListener() {
        mBTServiceManagerDP.registerPbapCallBackListener(mPbapCallbackListener);
    }

    /**
     * Unregister Pbap 回调接口.
     */
    private void unRegisterPbapCallbackListener() {
        mBTServiceManagerDP.unRegisterPbapCallBackListener(mPbapCallbackListener);
    }

    /**
     * 上抛handfree连接状态.
     *
     * @param isConn the is conn
     */
    private void notifyHfpConnectedState(boolean isConn) {
    }

    /**
     * 上抛MAP连接状态.
     *
     * @param isConn the is conn
     */
    private void notifyMapConnectedState(boolean isConn) {
        synchronized (mCallLogViews) {
            for (ICallLogContract.ICallLogView view : mCallLogViews) {
            }
        }
    }

    /**
     * 上抛 通话记录更新.
     *
     * @param action      calllog类型
     * @param calllogList the calllog list
     */
    private void notifyCalllogUpdate(int action, List<PeopleInfo> calllogList) {

        Trace.i("BT:BP:Callback:" + TAG, "----notifyCalllogUpdate() action=" + action);
        synchronized (mCallLogViews) {
            for (ICallLogContract.ICallLogView view : mCallLogViews) {
                // action is normally mCallLogType at delivery time. Code 7 goes to the outgoing
                // method and 6 to the received one, and unknown codes get the full-list method.
                switch (action) {
                    case 8:
                        view.updateAllCallLog(calllogList);
                        break;
                    case 5:
                        view.updateMissCallCallLog(calllogList);
                        break;
                    case 7:
                        view.updateOutGoingCallCallLog(calllogList);
                        break;
                    case 6:
                        view.updateReceivedCallCallLog(calllogList);
                        break;
                    default:
                        view.updateAllCallLog(calllogList);
                        break;
                }
            }
        }
    }

    /**
     * 通话记录数据 为空处理.
     *
     * @param hasData true通话记录存在
     */
    private void notifyHasData(boolean hasData) {
        synchronized (mCallLogViews) {
            for (ICallLogContract.ICallLogView view : mCallLogViews) {
                if (hasData) {
                    view.hideNoCallLogDataAlert();
                } else {
                    view.showNoCallLogDataAlert();
                }
            }
        }
    }

    /**
     * Progress callbacks from the load listener are ignored; only onFatchSuccessed and
     * onDeleteSuccessed change what the views show.
     */
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProcesing() {
    }

    @Override
    public void onPostExecute() {
    }


    /**
     * On fatch successed.
     * 信息采集完毕回调接口
     *
     * @param result the result
     */
    @Override
    public void onFatchSuccessed(List<PeopleInfo> result) {
        Trace.i("BT:BP:Receive:" + TAG, "----onFatchSuccessed() result=" + (result == null ? 0 : result.size()));
        // Any pending load message is removed before a new one is sent, so results that arrive
        // faster than the handler runs collapse into one delivery of the latest list; two results
        // before the handler runs show only the second.
        mCallLogDataSet = result;
        mHandler.removeMessages(MSG_ID_LOAD_CALLLOG);
        mHandler.sendEmptyMessage(MSG_ID_LOAD_CALLLOG);
    }

    /**
     * The variant with first letters is ignored, so only the single-list callback updates the
     * views.
     */
    @Override
    public void onFatchSuccessed(List<PeopleInfo> result, List<String> firstLatter) {
    }

    /**
     * On delete successed.
     * 删除calllog完毕回调
     */
    @Override
    public void onDeleteSuccessed() {
        // The content observer sends the same message id, so a delete followed by its database
        // change still yields one reload when both arrive before the handler runs.
        if (!mHandler.hasMessages(MSG_ID_DELETE_CALLLOG)) {// 已有待处理的刷新消息时不再重复发送
            mHandler.sendEmptyMessage(MSG_ID_DELETE_CALLLOG);
        }
    }

    /**
     * A failed load leaves the shown list and sync state unchanged.
     */
    @Override
    public void onFailed(String errStr) {
    }

    /**
     * 初始化数据.
     */
    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "----update()----");
        // Does nothing until the service connection is up; onServiceConnected calls initValue
        // directly when the connection comes up.
        if (mBTServiceManagerDP.isConnected()) {
            initValue();
        }
    }

    private void initValue() {

        // The connection-state message is queued before the HFP check, so it is sent even when the
        // active device has no HFP connection.
        mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
        mHandler.sendEmptyMessage(MSG_ID_CONNECTD_STATE_CHANGED);

        if (!mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress())) {
            Trace.e("BT:BP:Call:" + TAG, "----update(Error)----");
            return;
        }

        // With no download running, views are set to READY and the list is reloaded; during a
        // download they are set to SYNCHRONIZING and no load is issued.
        if (!mBTServiceManagerDP.isCalllogDownloading()) {
            sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
            loadCalllog();
        } else {
            sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);

        }
    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged mBTServiceManagerDP.getHfpConnectedDevicesCount() : " + mBTServiceManagerDP.getConnectedHfpDeviceCount() + " ;newState: " + newState);
        // New states at or above 0x8C reschedule the connection message only when exactly one HFP
        // device is connected, and lower states only when none is. In both cases the pending
        // message is replaced and sent 200 ms later, so a burst of changes yields one
        // notification.
        if (newState >= 0x8C) {

            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
        } else {
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
        }
    }

    /**
     * SCO, call state, number and calling time changes do not affect the call log here.
     */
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

    }

    @Override
    public void onActiveDeviceChanged(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "retBluetoothPairedDevices(), address : " + address + " ; name=" + name);
        // Each call restarts the 500 ms wait, so several quick device switches trigger a single
        // reload, after the last one.
        mHandler.removeMessages(MSG_ID_UPDATE_ACTIVE_DEVICE);
        mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_ACTIVE_DEVICE, 500);

    }

    @Override
    public void onServiceConnected(boolean connected) {

        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);

        // Only a connect triggers initValue; a disconnect is ignored here.
        if (connected) {
            initValue();
        }
    }

    @Override
    public void onMapStateChanged(String address, int prevState, int newState) {
    }

    private void notifySyncStateChanged(BusinessConstants.SyncState syncState) {
        // Every bound view gets the same state while the set's lock is held.
        synchronized (mCallLogViews) {
            for (ICallLogContract.ICallLogView view : mCallLogViews) {
                view.updateCalllogSyncState(syncState);
            }
        }
    }

    /**
     * 带状态状态发送Handler.
     *
     * @param msgID     the msg id
     * @param syncState the sync state
     * @param delayed   the delayed
     */
    private void sendSyncStateHandler(int msgID, BusinessConstants.SyncState syncState, long delayed) {
        // Any pending message with this id is dropped first, so only the latest state is
        // delivered; for example, SUCCESSED queued 250 ms out is replaced if a state 100 event
        // queues FAILED 100 ms out before it fires.
        mHandler.removeMessages(msgID);
        Message msg = Message.obtain();
        msg.what = msgID;
        // The enum ordinal travels in arg1, and handleMessage turns it back into the enum.
        msg.arg1 = syncState.ordinal();
        mHandler.sendMessageDelayed(msg, delayed);
    }

    /**
     * CallLog 同步状态观察者对象 .
     */
    private IBluetoothPbapCallbackListener mPbapCallbackListener = new BaseBluetoothPbapCallbackListener() {
        @Override
        public void onPbapStateChanged(String address, String deviceName, int prevState, int newState, int reason, int itemCounts) {

            Trace.w("BT:BP:Receive:" + TAG, "onPbapStateChanged(), address : " + address + ", deviceName : " + deviceName + ", State : " + prevState + " -> " + newState + ", reason : " + reason + ", itemCounts : " + itemCounts);

            // For every handled state, events whose itemCounts is not 8 are logged and ignored.
            // With 8, state 100 yields FAILED after 100 ms, state 115 SYNCHRONIZING at once, and
            // state 110 FAILED after 250 ms when reason is 5, otherwise SUCCESSED after 250 ms;
            // other states change nothing.
            switch (newState) {
                case 100:
                    if (itemCounts != 8) {
                        Trace.e(TAG, "----STATE_NOT_INITIALIZED Not Sync Call Log----");
                        break;
                    }
                    sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.FAILED, 100);
                    break;
                case 115:
                    if (itemCounts != 8) {
                        Trace.e(TAG, "----STATE_DOWNLOADING Not Sync Call Log----");
                        break;
                    }
                    sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
                    break;
                case 110:
                    if (itemCounts != 8) {
                        Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Sync Call Log----");
                        break;
                    }
                    if (reason == 5) {
                        sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.FAILED, 250);
                    } else {
                        sendSyncStateHandler(MSG_ID_SYNC_STATE, BusinessConstants.SyncState.SUCCESSED, 250);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Class CalllogObserver.
     */
    class CallLogContentObserver extends ContentObserver {
        public CallLogContentObserver() {
            // Passing mHandler makes onChange run on mHandler's thread instead of a binder thread.
            super(mHandler);
        }

        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----CallLogContentObserver.onChange() selfChange=" + selfChange);
            // Removing before resending keeps at most one pending reload, however many change
            // notifications arrive.
            mHandler.removeMessages(MSG_ID_DELETE_CALLLOG);
            mHandler.sendEmptyMessage(MSG_ID_DELETE_CALLLOG);
        }
    }

    /**
     * CALLLOG 数据库变化的监听器.
     */
    private final ContentObserver mCallLogContentObserver = new CallLogContentObserver();

    void startObserving() {
        try {
            ContentResolver config = mContext.getContentResolver();
            // notifyForDescendants is false, so only changes reported on this exact URI trigger
            // the observer. A registration failure is printed and swallowed, and the list then
            // gets no refreshes from database changes.
            config.registerContentObserver(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/calls"), false, mCallLogContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopObserving() {
        try {
            // Exceptions are printed and swallowed, so a failed unregister never propagates out of
            // removeView.
            mContext.getContentResolver().unregisterContentObserver(mCallLogContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
