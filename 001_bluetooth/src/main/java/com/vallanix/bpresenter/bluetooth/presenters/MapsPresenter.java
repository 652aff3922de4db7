/*
 * Presents Bluetooth MAP text messages and PBAP contact search results to one or more registered
 * views. init registers the MAP, HFP and PBAP callbacks, the contact-query listener and three
 * content observers. Removing the last view unregisters them and drops every pending handler
 * message. Most events are turned into mHandler messages, often replacing or coalescing pending
 * ones, and handleMessage pushes states and lists out to every view. Message and contact lists are
 * rebuilt from provider cursors or edited by MAP callbacks under mLock. The storage mode decides
 * whether the list comes from the provider (1) or lives only in mMapsList (0).
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IMapsContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothPbapCallbackListener;
import com.vallanix.bpresenter.bluetooth.utils.DateTimeComparator;
import com.vallanix.common.bluetooth.bean.MessageInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.impl.model.MessageDataQueryHandler;
import com.vallanix.fpresenter.bluetooth.impl.model.MessageQueryHandler;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 短信Presenter
 */
public class MapsPresenter extends HfpBasePresenter<IMapsContract.IMapsView> implements
        IMapsContract.IMapsPresenter, IOperationListener<PeopleInfo> {


    public static final String TAG = MapsPresenter.class.getSimpleName();
    /**
     * Every handler message of this presenter is told apart by msg.what alone, so a new ID must
     * differ from these eight and from MSG_ID_CONNECTD_STATE_CHANGED.
     */
    private final int MSG_ID_MAP_SYNC_STATE = 101;
    private final int MSG_ID_QUERY_MAPS = 102;
    private final int MSG_ID_ACTIVE_DEVICE_CHANGED = 103;
    private final int MSG_ID_SHOW_ALL_CONTACTS = 104;
    private final int MSG_ID_MESSAGE_CHANGE = 105;
    private final int MSG_ID_MESSAGE_DATA_CHANGE = 106;
    private final int MSG_ID_QUERY_CONTACTS = 107;
    private final int MSG_ID_PBAP_SYNC_STATE = 108;


    /**
     * Registered views. Every notify helper iterates this set while holding its monitor.
     * removeView tears the presenter down when the set becomes empty.
     */
    private Set<IMapsContract.IMapsView> mMapsViews;
    private Context mContext;
    /**
     * With 1, fatchAllMaps and deleteAllMapMessages go through the provider and the phone. With 0,
     * the MAP callbacks edit mMapsList directly. The constructor overwrites this initial value.
     */
    private int mMapStorage = 1;

    /**
     * Gates downloadMapMessages, cancelDownloadMapMessages and the sync-state reporting in
     * onMapStateChanged. It also gates the is-downloading checks in initValue and
     * MSG_ID_QUERY_MAPS. While it is false, those paths report READY or return false and the list
     * is queried instead.
     */
    private boolean isSupDownload = false;

    /**
     * These filter fields, from the folder down to the read status, are only stored and logged by
     * their accessors. downloadMapMessages passes them unchanged to reqMapDownloadMessages, so a
     * change affects only the next download request.
     */
    private int mMapFolder = 0;//消息文件夹
    private boolean isContentDownload = true;//是否下载短信内容，默认true
    private int mDownloadCount = -1;//一次下载多少条短信
    private int mStartPos = -1;//开始下载位置
    private String mPeriodStart = null;//短信的起始时间
    private String mPeriodEnd = null;//短信的结束时间
    private String mSender = null;//发送者
    private String mRecipient = null;//接收者
    private int mReadStatus = 0;//已读，未读
    private DateTimeComparator mDateTimeComparator;
    /**
     * Rebuilt in onMessagesFetched and edited by the MAP callbacks while mLock is held. The same
     * list object is handed to views by showMessages.
     */
    private List<MessageInfo> mMapsList;//短信列
    /**
     * Stays null until the first message-data fetch returns. After that it is cleared and refilled
     * on each fetch.
     */
    private List<MessageInfo> mMapDataList;//短信内容列表
    /**
     * Guards mMapsList, mQueryContacts and mFirstLetters across the handler thread and the
     * Bluetooth callbacks.
     */
    private Object mLock = new Object();
    /**
     * Both query handlers are created lazily on first use, bound to this presenter's callback
     * listeners, and reused afterwards.
     */
    private MessageDataQueryHandler mMessageDataQueryHandler;
    private MessageQueryHandler mMessageQueryHandler;
    /**
     * These observers are built in field initializers, which run after the superclass constructor,
     * so each captures the mHandler value current at that point. Their onChange is delivered
     * through that handler.
     */
    private MessageContentObserver mMessageContentObserver = new MessageContentObserver();
    private MessageDataContentObserver mMessageDataContentObserver = new MessageDataContentObserver();
    private final ContentObserver mContactsContentObserver = new ContactsContentObserver();
    /**
     * The message whose data reqMessageData last fetched. A change to the message-data table
     * re-fetches its data. init and onViewRemove reset it to null.
     */
    private MessageInfo mCurMsgInfo;
    /**
     * Non-null from the start of a group send until its onPostExecute, so only one group send runs
     * at a time.
     */
    private SendGroupMessageTask sendTask;
    /**
     * Replaced by each contact-query result in onFatchSuccessed and read by showContacts, both
     * under mLock.
     */
    private List<PeopleInfo> mQueryContacts;
    private static volatile List<String> mFirstLetters = new ArrayList<>();

    /**
     * 用户看到时刷新
     */
    @Override
    public void update() {
        // Reloads only when the service manager reports a connection. Otherwise the views keep
        // what they last showed.
        Trace.i("BT:BP:Call:" + TAG, "----update()----");
        if (mBTServiceManagerDP.isConnected()) {
            initValue();
        }
    }

    /**
     * 判断Map是否同步PB
     *
     * @return
     */
    private boolean isMapDeviceSyncPb() {
        // True only when the MAP address is not the all-zero string and equals the PBAP address.
        // Contact-sync progress therefore shows SYNCHRONIZING only when the phonebook download
        // comes from the device that also serves MAP; other cases show DISABLE.
        return !"00:00:00:00:00:00".equals(mBTServiceManagerDP.getMapConnectedDeviceAddress()) && mBTServiceManagerDP.getMapConnectedDeviceAddress().equals(mBTServiceManagerDP.getPbapConnectedDeviceAddress());
    }

    /**
     * 判断Map是否同步PB
     *
     * @param address
     * @return
     */
    private boolean isMapDeviceSyncPb(String address) {
        // Same test, but against the address given by a PBAP event instead of the current PBAP
        // connection.
        return !"00:00:00:00:00:00".equals(mBTServiceManagerDP.getMapConnectedDeviceAddress()) && mBTServiceManagerDP.getMapConnectedDeviceAddress().equals(address);
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        Trace.i("BT:BP:Call:" + TAG, "---initValue() isMapDownloading ? " + mBTServiceManagerDP.isMapDownloading());
        // If MAP is not connected, any pending connected-state message is replaced by one posted
        // now. The method then stops, so no device name, sync state or list is pushed.
        if (!mBTServiceManagerDP.isMapConnected(null)) {
            mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
            mHandler.sendEmptyMessage(MSG_ID_CONNECTD_STATE_CHANGED);
            return;
        }
        //MAP设备
        notifyMapDeviceName(mBTServiceManagerDP.getMapConnectedDeviceAddress(), mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getMapConnectedDeviceAddress()));

        //Map Sync State
        if (isSupDownload && mBTServiceManagerDP.isMapDownloading()) {//正在同步短信
            // While a MAP download runs (only when isSupDownload), the list query is skipped
            // because the download is still filling it. Otherwise READY is reported and the list
            // is reloaded.
            sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
        } else {
            sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
            fatchAllMaps();
        }
        //Contact Sync State
        if (mBTServiceManagerDP.isPhoneBookDownloading()) {//正在同步联系人
            // The contact-sync button is disabled for the whole phonebook download. The state
            // shown is SYNCHRONIZING or DISABLE depending on whether the downloading device is the
            // MAP device.
            notifyButtonState(false);
            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, isMapDeviceSyncPb() ? BusinessConstants.SyncState.SYNCHRONIZING : BusinessConstants.SyncState.DISABLE, 0);
        } else {
            notifyButtonState(true);
            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
        }
    }

    /**
     * The HFP callbacks and the paired-device result below are required by the base types but have
     * empty bodies here.
     */
    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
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
    }

    /**
     * 活动设备改变
     *
     * @param address 设备地址
     * @param name    设备名称
     */
    @Override
    public void onActiveDeviceChanged(String address, String name) {
        // Schedules a list reload 100 ms later unless one is already pending. A burst of device
        // changes therefore yields one reload, timed from the first event. The arg1 of 1 is not
        // read by the MSG_ID_QUERY_MAPS case.
        Trace.i("BT:BP:Receive:" + TAG, "onActiveDeviceChanged(), address : " + address + " ; name=" + name);
        if (!mHandler.hasMessages(MSG_ID_QUERY_MAPS)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_MAPS, 1, 0), 100);
        }
    }

    @Override
    public void onServiceConnected(boolean connected) {
        // Only a connect triggers a reload. A disconnect is not handled here.
        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);
        if (connected) {
            initValue();
        }
    }

    /**
     * MAP状态
     *
     * @param address
     * @param preState
     * @param curState
     */
    @Override
    public void onMapStateChanged(String address, int preState, int curState) {
    }

    /**
     * Only stores the context and storage mode and creates the view set and lists. Callbacks and
     * observers are registered later, in init.
     */
    public MapsPresenter(Context context, int storage) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---PhoneContactsPresenter()---");
        mContext = context;
        mMapStorage = storage;
        mMapsViews = new HashSet<>();
        mMapsList = new ArrayList<>();
        mQueryContacts = new ArrayList<>();
    }

    @Override
    public int getMapFolder() {
        // The accessors down to getMapsStorage only log and store or return a field. Nothing
        // validates the values, and they are used only when downloadMapMessages builds its
        // request.
        Trace.i("BT:BP:Call:" + TAG, "getMapFolder() mMapFolder=" + mMapFolder);
        return mMapFolder;
    }

    @Override
    public void setMapFolder(int folder) {
        Trace.i("BT:BP:Call:" + TAG, "setMapFolder() mMapFolder=" + folder);
        mMapFolder = folder;
    }

    @Override
    public boolean isMapsContentDownload() {
        Trace.i("BT:BP:Call:" + TAG, "isMapsContentDownload() isContentDownload=" + isContentDownload);
        return isContentDownload;
    }

    @Override
    public void setMapsContentDownload(boolean downloadable) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsContentDownload() contentDownload=" + downloadable);
        isContentDownload = downloadable;
    }

    @Override
    public int getMapsDownloadCount() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsDownloadCount() mDownloadCount=" + mDownloadCount);
        return mDownloadCount;
    }

    @Override
    public void setMapsDownloadCount(int downloadCount) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsDownloadCount() mDownloadCount=" + downloadCount);
        mDownloadCount = downloadCount;
    }

    @Override
    public int getMapsStartPos() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsStartPos() mStartPos;=" + mStartPos);
        return mStartPos;
    }

    @Override
    public void setMapsStartPos(int startPos) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsStartPos() mStartPos=" + startPos);
        mStartPos = startPos;
    }

    @Override
    public String getMapsPeriodStart() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsPeriodStart() mPeriodStart=" + mPeriodStart);
        return mPeriodStart;
    }

    @Override
    public void setMapsPeriodStart(String periodStart) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsPeriodStart() mPeriodStart=" + periodStart);
        mPeriodStart = periodStart;
    }

    @Override
    public String getMapsPeriodEnd() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsPeriodEnd() mPeriodEnd=" + mPeriodEnd);
        return mPeriodEnd;
    }

    @Override
    public void setMapsPeriodEnd(String periodEnd) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsPeriodEnd() mPeriodEnd=" + periodEnd);
        mPeriodEnd = periodEnd;
    }

    @Override
    public String getMapsSender() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsSender() mSender=" + mSender);
        return mSender;
    }

    @Override
    public void setMapsSender(String sender) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsSender() mSender=" + sender);
        mSender = sender;
    }

    @Override
    public String getMapsRecipient() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsRecipient() mRecipient=" + mRecipient);
        return mRecipient;
    }

    @Override
    public void setMapsRecipient(String recipient) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsRecipient() mRecipient=" + recipient);
        mRecipient = recipient;
    }

    @Override
    public int getMapsReadStatus() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsReadStatus() mReadStatus=" + mReadStatus);
        return mReadStatus;
    }

    @Override
    public void setMapsReadStatus(int readStatus) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsReadStatus() mReadStatus=" + readStatus);
        mReadStatus = readStatus;
    }

    @Override
    public int getMapsStorage() {
        Trace.i("BT:BP:Call:" + TAG, "getMapsStorage() storage=" + mMapStorage);
        return mMapStorage;
    }

    /**
     * 请求短信数据
     *
     * @param msgInfo
     * @return
     */
    @Override
    public boolean reqMessageData(final MessageInfo msgInfo) {
        // Marks the message read if it is unread, clears its new-message flag, then starts an
        // asynchronous fetch of its data. The data reaches onMessagesDataFetched. A null msgInfo
        // instead clears the flag on all messages and returns false.
        Trace.i("BT:BP:Call:" + TAG, "reqMessageData()");
        if (msgInfo != null) {
            // Created here as well as in MSG_ID_MESSAGE_DATA_CHANGE, whichever runs first.
            if (mMessageDataQueryHandler == null) {
                mMessageDataQueryHandler = new MessageDataQueryHandler(mContext.getContentResolver(), new MessageDataCallbackListener());
            }
            // An id of zero or less returns false without any request. It still leaves mCurMsgInfo
            // unchanged.
            if (msgInfo.getMessageId() > 0) {
                mCurMsgInfo = msgInfo;
                boolean flag = false;
                // The return value is true only when an unread message was marked read locally. An
                // already-read message returns false even though its data is still fetched.
                if (!msgInfo.isReadStatus()) {//未读短信
                    //更新短信数据
                    flag = setMessageReaded(msgInfo);
                }
                //将此短信标记为非新短信
                mBTServiceManagerDP.reqMapHandleNewMessage(String.valueOf(msgInfo.getMessageId()), false);
                mMessageDataQueryHandler.fetchMessagesData(msgInfo.getMessageId());
                return flag;
            }
        } else {
            //将所有短信标记为非新短信
            mBTServiceManagerDP.reqMapHandleNewMessage(null, true);
        }
        return false;
    }

    /**
     * 请求所有短信
     */
    @Override
    public void reqAllMessages() {
        // With storage 1 this starts a provider query. Otherwise it redisplays mMapsList as it
        // stands.
        Trace.i("BT:BP:Call:" + TAG, "reqAllMessages()");
        fatchAllMaps();
    }

    /**
     * 群发短信
     *
     * @param msg     短信内容
     * @param peoples 短信接收者
     * @return true[消息不为空，人不为空] false[消息是空的，人也是空的]
     */
    @Override
    public boolean sendGroupMessage(String msg, final List<PeopleInfo> peoples) {
        Trace.i("BT:BP:Call:" + TAG, "sendGroupMessage() msg=" + msg);
        // Both an empty text and a null or empty recipient list are rejected before any task is
        // created.
        if (TextUtils.isEmpty(msg)) {
            Trace.e("BT:BP:Call:" + TAG, "----sendGroupMessage() error msg=null----");
            return false;
        }
        if (peoples == null || (peoples != null && peoples.size() <= 0)) {
            Trace.e("BT:BP:Call:" + TAG, "----sendGroupMessage() error peoples=null ----");
            return false;
        }
        // While a task is running, a further call only logs and still returns true. The new text
        // and recipients are not queued.
        if (sendTask == null) {
            sendTask = new SendGroupMessageTask();
            sendTask.setMsg(msg);
            sendTask.setPeoples(peoples);
            // SERIAL_EXECUTOR runs tasks one after another on a background thread. The sends in
            // doInBackground therefore do not block the caller.
            sendTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            Trace.e("BT:BP:Call:" + TAG, "----sendGroupMessage() error sending now----");
        }
        return true;
    }

    @Override
    public void searchContacts(String queryStr) {
        Trace.i("BT:BP:Call:" + TAG, "searchContacts() queryStr=" + queryStr);
        // Debounces typing. Each call drops the pending query and posts a new one 500 ms out. For
        // example, calls at 0 ms with "a" and at 300 ms with "ab" produce a single query for "ab"
        // at about 800 ms.
        mHandler.removeMessages(MSG_ID_QUERY_CONTACTS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, queryStr), 500);
    }

    /**
     * 下载通讯录
     */
    @Override
    public void downloadContacts() {
        Trace.i("BT:BP:Call:" + TAG, "downloadContacts()");
        // A new download starts only when neither the phonebook nor the call log is downloading.
        // The 2 passed here is the same fileType value the PBAP callback filters on. SYNCHRONIZING
        // is sent only if the request is accepted.
        if (!mBTServiceManagerDP.isPhoneBookDownloading() && !mBTServiceManagerDP.isCalllogDownloading()) {
            boolean flag = mBTServiceManagerDP.reqPbapDownloadAllVcards(mBTServiceManagerDP.getMapConnectedDeviceAddress(), 2);
            Trace.i("BT:BP:Call:" + TAG, "downloadContacts(2) flag=" + flag);
            if (flag) {
                sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
            }
        } else {
            Trace.e("BT:BP:Call:" + TAG, "----downloadContacts() Current Is Downloading----");
            // When a download is already running, the current state is re-sent so that a view
            // pressing the button again is brought back in line.
            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, isMapDeviceSyncPb() ? BusinessConstants.SyncState.SYNCHRONIZING : BusinessConstants.SyncState.DISABLE, 0);
        }
    }

    /**
     * @return 已连接的MAP设备蓝牙地址
     */
    @Override
    public String getMapConnectedDeviceAddress() {
        Trace.i("BT:BP:Call:" + TAG, "getMapConnectedDeviceAddress()");
        return mBTServiceManagerDP.getMapConnectedDeviceAddress();
    }

    /**
     * 设置短信存储位置
     *
     * @param storage
     */
    @Override
    public void setMapsStorage(int storage) {
        Trace.i("BT:BP:Call:" + TAG, "setMapsStorage() storage=" + storage);
        // Only later queries and callbacks see the new mode. mMapsList is not cleared here.
        this.mMapStorage = storage;
    }

    /**
     * 在创建的时候调用，如果是单例会调用多次
     */
    @Override
    public void init() {
        // Resets the current message and registers all listeners and observers before the base
        // class init runs.
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        mCurMsgInfo = null;
        onViewResume();
        super.init();
    }

    /**
     * 更新短信状态
     *
     * @param id 短信在列表中的数据库id
     */
    private boolean updateMessageReadStatus(long id) {
        // Sets read to 1 in both provider tables: the data table is matched by sms_id and the
        // message table by _id. It then notifies the unread-messages URI. For example, id 42
        // updates rows where sms_id = "42" and where _id = "42". A null context or any thrown
        // exception gives false.
        boolean retFlag = false;
        if (mContext != null) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            try {
                String selection = String.format("%s = ?", "sms_id");
                mContext.getContentResolver().update(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/smsdatas"), values, selection, new String[]{String.valueOf(id)});
                selection = String.format("%s = ?", "_id");
                mContext.getContentResolver().update(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/messages"), values, selection, new String[]{String.valueOf(id)});
                mContext.getContentResolver().notifyChange(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/unreadmsgs"), null);
                retFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
                retFlag = false;
            }
        }
        return retFlag;
    }

    /**
     * 更新短信状态
     *
     * @param handle 需要更新状态的短信的handle
     * @return true-更新成功，false-更新失败
     */
    private boolean setMessageReadStatus(String handle) {
        // Like updateMessageReadStatus, but both tables are matched on their handle column. An
        // empty handle returns false without touching the provider.
        boolean retFlag = false;
        if (!TextUtils.isEmpty(handle)) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            try {
                String selection = String.format("%s = ?", "handle");
                mContext.getContentResolver().update(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/smsdatas"), values, selection, new String[]{handle});
                mContext.getContentResolver().update(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/messages"), values, selection, new String[]{handle});
                mContext.getContentResolver().notifyChange(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/unreadmsgs"), null);
                retFlag = true;
            } catch (Exception e) {
                e.printStackTrace();
                retFlag = false;
            }
        }
        return retFlag;
    }

    /**
     * 发送同步消息
     *
     * @param msgId
     * @param state
     * @param delayedMillis
     */
    private void sendMapSyncState2Handler(int msgId, BusinessConstants.SyncState state, long delayedMillis) {
        // Any pending message with the same ID is removed first, so only the latest state is
        // delivered. The state travels as its enum ordinal in arg1, and handleMessage converts it
        // back.
        mHandler.removeMessages(msgId);
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = state.ordinal();
        mHandler.sendMessageDelayed(msg, delayedMillis);
    }

    /**
     * 发送同步联系人消息
     *
     * @param msgId
     * @param state
     * @param delayedMillis
     */
    private void sendSyncContactState2Handler(int msgId, BusinessConstants.SyncState state, long delayedMillis) {
        // Same mechanism as sendMapSyncState2Handler, used for the contact-sync state under
        // MSG_ID_PBAP_SYNC_STATE.
        mHandler.removeMessages(msgId);
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = state.ordinal();
        mHandler.sendMessageDelayed(msg, delayedMillis);
    }

    /**
     * 注册callback
     */
    private void registerMapCallbackListener() {
        // The register and unregister helpers pass the same listener instances, so an unregister
        // removes exactly what onViewResume added.
        mBTServiceManagerDP.registerMapCallBackListener(mMapCallbackListener);
    }

    /**
     * 反注册callback
     */
    private void unRegisterMapCallbackListener() {
        mBTServiceManagerDP.unRegisterMapCallBackListener(mMapCallbackListener);
    }

    private void registerPbapCallbackListener() {
        mBTServiceManagerDP.registerPbapCallBackListener(mPbapCallbackListener);
    }

    private void unRegisterPbapCallbackListener() {
        mBTServiceManagerDP.unRegisterPbapCallBackListener(mPbapCallbackListener);
    }

    /**
     * presenter执行onViewResume
     */
    private void onViewResume() {
        // Called from init. It registers the three Bluetooth callback listeners, this presenter as
        // the contact-query listener, and the content observers.
        Trace.i("BT:BP:Call:" + TAG, "---onViewResume()---");
        registerHfpCallbackListener();
        registerMapCallbackListener();
        registerPbapCallbackListener();
        mBTServiceManagerDP.setQueryContactsListener(this);
        startObserving();
    }

    /**
     * presenter执行onViewRemove
     */
    private void onViewRemove() {
        // removeCallbacksAndMessages(null) discards every pending message, including debounced
        // contact queries and queued sync states. Nothing scheduled before teardown reaches the
        // views afterwards.
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        mCurMsgInfo = null;
        mHandler.removeCallbacksAndMessages(null);
        mBTServiceManagerDP.removeQueryContactsListener(this);
        //---unRegisterObserver
        unRegisterHfpCallbackListener();
        unRegisterMapCallbackListener();
        unRegisterPbapCallbackListener();
        stopObserving();
    }

    @Override
    public void setView(IMapsContract.IMapsView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        // Null and duplicate views are ignored. Adding a view registers nothing, because
        // registration happens in init.
        if (null != view && !mMapsViews.contains(view)) {
            mMapsViews.add(view);
        }
    }

    @Override
    public void removeView(IMapsContract.IMapsView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        // Removing the last view, or calling this when the set is already empty, runs onViewRemove
        // before the base class removeView.
        if (null != mMapsViews && mMapsViews.contains(view)) {
            mMapsViews.remove(view);
        }
        if (null == mMapsViews || 0 == mMapsViews.size()) {
            onViewRemove();
        }
        super.removeView(view);
    }

    /**
     * True while at least one view is registered.
     */
    private boolean isAttchToView() {
        return null != mMapsViews && 0 < mMapsViews.size();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Dispatches the IDs this class posts. Several of them arrive from Bluetooth or observer
        // callbacks, so view updates here run on the handler's thread.
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_ID_CONNECTD_STATE_CHANGED:
                // Re-reads the MAP connection at delivery time rather than trusting the event that
                // scheduled this message.
                notifyMapConnectedState(mBTServiceManagerDP.isMapConnected(null));
                break;
            case MSG_ID_MAP_SYNC_STATE:
                // READY stays as the fallback. An arg1 outside the range of values() throws, the
                // exception is caught and printed, and READY is used.
                BusinessConstants.SyncState syncState = BusinessConstants.SyncState.READY;
                try {
                    syncState = BusinessConstants.SyncState.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Trace.i(TAG, "---handleMessage(MSG_ID_MAP_SYNC_STATE) mapSyncState=" + syncState);
                //转发至Frag
                notifySyncStateChanged(syncState);
                break;
            case MSG_ID_QUERY_MAPS:
                // While a MAP download runs, the reload is skipped and the list updates as the
                // download progresses.
                if (isSupDownload && mBTServiceManagerDP.isMapDownloading()) {
                    Trace.e("BT:BP:Call:" + TAG, "----handleMessage(MSG_ID_QUERY_MAPS) Current Is Downloading PB No Need Query Contacts----");
                    break;
                }
                fatchAllMaps();
                break;
            case MSG_ID_ACTIVE_DEVICE_CHANGED:
                Trace.i("BT:BP:Call:" + TAG, "----handleMessage(MSG_ID_ACTIVE_DEVICE_CHANGED) Clear Old Contacts----");
                // Only the in-memory mode clears the old device's messages. With storage 1 the
                // list comes from the provider query instead.
                if (mMapStorage == 0) {
                    synchronized (mLock) {
                        mMapsList.clear();
                        //刷新UI，清列表
                        showMessages();
                    }
                }
                break;
            case MSG_ID_SHOW_ALL_CONTACTS:
                showContacts();
                break;
            case MSG_ID_MESSAGE_CHANGE:
                fatchAllMaps();
                break;
            case MSG_ID_MESSAGE_DATA_CHANGE:
                // Refreshes the open message's data when the message-data table changes. Without a
                // current message, or with an id of zero or less, nothing is fetched.
                if (mCurMsgInfo != null) {
                    if (mMessageDataQueryHandler == null) {
                        mMessageDataQueryHandler = new MessageDataQueryHandler(mContext.getContentResolver(), new MessageDataCallbackListener());
                    }
                    if (mCurMsgInfo.getMessageId() > 0) {
                        mMessageDataQueryHandler.fetchMessagesData(mCurMsgInfo.getMessageId());
                    }
                }
                break;
            case MSG_ID_QUERY_CONTACTS:
                // The query is dropped unless both the HFP and MAP checks pass. A later search or
                // sync event has to post it again.
                if (!isHfpConnected() || !isMapConnected()) {
                    Trace.e("BT:BP:Call:" + TAG, "----handleMessage MSG_ID_QUERY_CONTACTS Hfp or Map Disconnected Return----");
                    return;
                }
                Trace.i(TAG, "---handleMessage MSG_ID_QUERY_CONTACTS start to update contacts----");
                // Posts from the PBAP callback and the contacts observer carry no obj, so they
                // query with a null string. searchContacts passes its text as obj.
                String queryStr = null;
                if (msg.obj != null) {
                    queryStr = (String) msg.obj;
                }
                //---查询联系人
                mBTServiceManagerDP.reqQueryContact(queryStr, mBTServiceManagerDP.getMapConnectedDeviceAddress());
                break;
            case MSG_ID_PBAP_SYNC_STATE:
                // Decoded the same way as MSG_ID_MAP_SYNC_STATE, with READY as the fallback for a
                // bad ordinal.
                BusinessConstants.SyncState pbSyncState = BusinessConstants.SyncState.READY;
                try {
                    pbSyncState = BusinessConstants.SyncState.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Trace.i(TAG, "---handleMessage(MSG_ID_PBAP_SYNC_STATE) pbSyncState=" + pbSyncState);
                //转发至Frag
                synchronized (mMapsViews) {
                    for (IMapsContract.IMapsView view : mMapsViews) {
                        view.updateContactsSyncState(pbSyncState);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示短信列表
     */
    private void showMessages() {
        // A null or empty list sends the no-messages alert and a fresh empty list. Otherwise the
        // alert is hidden and the live mMapsList is passed to every view.
        if (null != mMapsList && 0 < mMapsList.size()) {
            //---有数据
            notifyMapsCountChanged(true);
            notifyShowMaps(mMapsList);
        } else {
            //---无数据
            notifyMapsCountChanged(false);
            notifyShowMaps(new ArrayList<MessageInfo>());
        }
    }

    /**
     * 显示短信内容列表
     */
    private void showDataMessages() {
        // As in showMessages, a null or empty list becomes a fresh empty list. No alert is
        // involved.
        if (null != mMapDataList && 0 < mMapDataList.size()) {
            //---有数据
            notifyShowDatas(mMapDataList);
        } else {
            //---无数据
            notifyShowDatas(new ArrayList<MessageInfo>());
        }
    }

    /**
     * 下载短信列表
     */
    @Override
    public boolean downloadMapMessages() {
        // Without download support this returns false before checking any state.
        if (!isSupDownload) {
            Trace.i("BT:BP:Call:" + TAG, "downloadMapMessages() Error");
            return false;
        }
        Trace.i("BT:BP:Call:" + TAG, "downloadMapMessages()");
        boolean flag = false;
        // If a download is already running, SYNCHRONIZING is re-sent to resync the views and false
        // is returned without a second request.
        if (mBTServiceManagerDP.isMapDownloading()) {
            Trace.e("BT:BP:Call:" + TAG, "----downloadMapMessages() Current Is Downloading Messages----");
            //---重置同步状态
            sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
            return flag;
        }
        Trace.i("BT:BP:Call:" + TAG, "downloadMapMessages() mMapFolder=" + mMapFolder + " ;isContentDownload="
                + isContentDownload + " ;mDownloadCount=" + mDownloadCount + " ;mStartPos=" + mStartPos + " ;mMapStorage=" + mMapStorage
                + " ;mPeriodStart=" + mPeriodStart + " ;mPeriodEnd=" + mPeriodEnd + " ;mSender=" + mSender + " ;mRecipient=" + mRecipient
                + " ;mReadStatus=" + mReadStatus);
        // Every stored filter is passed unchanged for the current MAP device. The final 0 is
        // passed as is.
        flag = mBTServiceManagerDP.reqMapDownloadMessages(mBTServiceManagerDP.getMapConnectedDeviceAddress(), mMapFolder,
                isContentDownload, mDownloadCount, mStartPos, mMapStorage, mPeriodStart, mPeriodEnd, mSender,
                mRecipient, mReadStatus, 0);
        Trace.i("BT:BP:Call:" + TAG, "downloadMapMessages() flag=" + flag);
        // SYNCHRONIZING is set only when the request is accepted. The later SUCCESSED or READY
        // comes from onMapStateChanged.
        if (flag) {
            //---设置正在下载状态
            sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
        }
        return flag;
    }

    @Override
    public boolean deleteAllMapMessages() {
        // With storage 1, the views get delete state 1 for a null handle, and then 2 if the
        // request is rejected. Success (0) arrives later through
        // retMapDeleteDatabaseByAddressCompleted. Any other storage clears the local list and
        // returns true without contacting the phone.
        Trace.i("BT:BP:Call:" + TAG, "deleteAllMapMessages()");
        boolean flag;
        if (mMapStorage == 1) {
            updateDeleteMessageState(null, 1);
            flag = mBTServiceManagerDP.reqDeleteAllMaps(mBTServiceManagerDP.getMapConnectedDeviceAddress());
            Trace.i("BT:BP:Call:" + TAG, "----deleteAllMapMessages() flag=" + flag);
            if (!flag) {
                updateDeleteMessageState(null, 2);
            }
        } else {
            flag = true;
            mMapsList.clear();
            showMessages();
        }
        return flag;
    }

    private synchronized void fatchAllMaps() {
        Trace.i("BT:BP:Call:" + TAG, "----fatchAllMaps()----");
        // Storage 1 reads the messages from the provider and displays them in onMessagesFetched.
        // Other values redisplay mMapsList as it stands. The lock here is on this, not on mLock.
        if (mMapStorage == 1) {
            if (mMessageQueryHandler == null) {
                mMessageQueryHandler = new MessageQueryHandler(mContext.getContentResolver(), new MessageCallbackListener());
            }
            // The address is set before every fetch so that the query follows the MAP device
            // connected at this moment. Results reach onMessagesFetched asynchronously.
            mMessageQueryHandler.setAddress(mBTServiceManagerDP.getMapConnectedDeviceAddress());
            mMessageQueryHandler.fetchAllMessages();
        } else {
            showMessages();
        }
    }

    /**
     * 取消下载短信列表
     */
    @Override
    public boolean cancelDownloadMapMessages() {
        // Without download support this returns false before checking any state.
        if (!isSupDownload) {
            Trace.e("BT:BP:Call:" + TAG, "cancelDownloadMapMessages() Error");
            return false;
        }
        Trace.i("BT:BP:Call:" + TAG, "cancelDownloadMapMessages()");
        // With nothing to cancel, READY is re-sent and false is returned.
        if (!mBTServiceManagerDP.isMapDownloading()) {
            sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
            Trace.e("BT:BP:Call:" + TAG, "----cancelDownloadMapMessages() Current Is Not Syncing PB----");
            return false;
        }
        // Returns only whether the cancel request was accepted. The state change follows through
        // onMapStateChanged.
        return mBTServiceManagerDP.reqCancelSyncMaps();
    }

    /**
     * 删除某短信
     *
     * @param folder 文件夹位置
     * @param handle 信息条目的handle
     * @return true表示删除请求成功，false表示失败
     */
    @Override
    public boolean deleteSingleMapMessage(int folder, String handle) {
        // Uses the currently connected MAP device, not an address taken from the message. The
        // views see state 1 first, then 2 on rejection. Success (0) comes from
        // retMapDeleteMessageCompleted.
        Trace.i("BT:BP:Call:" + TAG, "deleteSingleMapMessage() folder=" + folder + " ; handle=" + handle);
        updateDeleteMessageState(handle, 1);
        boolean flag = mBTServiceManagerDP.reqDeleteSingleMapMessage(mBTServiceManagerDP.getMapConnectedDeviceAddress(), folder, handle);
        if (!flag) {
            updateDeleteMessageState(handle, 2);
        }
        return flag;
    }

    /**
     * 删除某短信
     *
     * @param info 待删除的短信
     * @return true表示删除请求成功，false表示失败
     */
    @Override
    public boolean deleteSingleMapMessage(MessageInfo info) {
        // Unlike the folder-and-handle overload, this sends the request to the address stored in
        // the message itself. A null info returns false with no state change.
        Trace.i("BT:BP:Call:" + TAG, "deleteSingleMapMessage() info=" + info);
        if (info == null) {
            return false;
        }
        updateDeleteMessageState(info.getHandle(), 1);
        boolean flag = mBTServiceManagerDP.reqDeleteSingleMapMessage(info.getAddress(), info.getFolder(), info.getHandle());
        if (!flag) {
            updateDeleteMessageState(info.getHandle(), 2);
        }
        return flag;
    }

    /**
     * 发送信息
     *
     * @param message 短信内容
     * @param target  发送的目标号码
     */
    @Override
    public boolean sendMessage(String message, String target) {
        Trace.i("BT:BP:Call:" + TAG, "sendMessage() message=" + message + " ; target=" + target);
        // Returns only whether the request was accepted. Delivery results arrive through
        // retMapSendMessageCompleted and onMapMessageSendingStatusEvent.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(target)) {
            Trace.i("BT:BP:Call:" + TAG, "sendMessage() Error");
            return false;
        }
        return mBTServiceManagerDP.reqMapSendMessage(mBTServiceManagerDP.getMapConnectedDeviceAddress(), message, target);
    }

    /**
     * 设置某短信为已读信息
     *
     * @param info 待操作的短信
     */
    @Override
    public boolean setMessageReaded(MessageInfo info) {
        // The phone-side read-status request is fired and its result ignored. The value returned
        // is the result of the local provider update.
        Trace.i("BT:BP:Call:" + TAG, "setMessageReaded() info=" + info);
        if (info == null) {
            Trace.e("BT:BP:Call:" + TAG, "setMessageReaded() Error");
            return false;
        }
        mBTServiceManagerDP.reqMapChangeReadStatus(info.getAddress(), info.getFolder(), info.getHandle(), true);
        return updateMessageReadStatus(info.getMessageId());
    }

    /**
     * 通知View显示短信列表
     *
     * @param peopleInfoList
     */
    private void notifyShowMaps(List<MessageInfo> peopleInfoList) {
        // This and the helpers below hold the mMapsViews monitor while calling every view. The
        // calls follow HashSet iteration order, which is unspecified.
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateMessagesList(peopleInfoList);
            }
        }
    }

    /**
     * 通知View显示短信列表内容
     *
     * @param peopleInfoList 短信内容列表
     */
    private void notifyShowDatas(List<MessageInfo> peopleInfoList) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateMessageDataList(peopleInfoList);
            }
        }
    }

    /**
     * 通知View显示同步状态
     *
     * @param mapSyncState 同步状态
     */
    private void notifySyncStateChanged(BusinessConstants.SyncState mapSyncState) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateMapsSyncState(mapSyncState);
            }
        }
    }

    /**
     * 通知View显示联系人同步Button状态
     *
     * @param enable false-disable true-enable
     */
    private void notifyButtonState(boolean enable) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateSyncButtonState(enable);
            }
        }
    }

    /**
     * 通知View短信列表是否有数据
     *
     * @param hasData true表示有记录，false表示无
     */
    private void notifyMapsCountChanged(boolean hasData) {
        // Each view is told to hide its no-messages alert when there is data and to show it
        // otherwise.
        Trace.i("BT:BP:Callback:" + TAG, "notifyContactsCountChanged(), hasData : " + hasData);
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                if (hasData) {
                    view.hideNoMassagesAlert();
                } else {
                    view.showNoMassagesAlert();
                }
            }
        }
    }

    /**
     * 短信连接状态，暂无处理
     *
     * @param connected true表示连接，false表示断开
     */
    private void notifyMapConnectedState(boolean connected) {
    }

    /**
     * 通知View显示短信设备名
     *
     * @param deviceAddress 设备蓝牙地址
     * @param deviceName    设备名称
     */
    private void notifyMapDeviceName(String deviceAddress, String deviceName) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateMapDeviceChanged(deviceAddress, deviceName);
            }
        }
    }

    /**
     * 通知View新短信
     *
     * @param handle  短信编号
     * @param address 发送者
     * @param message 短信内容
     */
    private void notifyNewMessage(String handle, String address, String message) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.notifyNewMessage(handle, address, message);
            }
        }
    }

    /**
     * 通知View下载到的短信
     *
     * @param msg 短信内容
     */
    private void notifyNewMessage(MessageInfo msg) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.notifyNewMessage(msg);
            }
        }
    }

    /**
     * 通知View短信已读状态
     *
     * @param handle 短信条目handle
     * @param isRead true表示已读
     */
    private void updateMessageReadState(String handle, boolean isRead) {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateMessageReadState(handle, isRead);
            }
        }
    }

    /**
     * 通知View显示某短信删除是否成功
     *
     * @param handle 删除的短信条目handle
     * @param state  删除状态 0-成功，1-删除中，2-失败
     */
    private void updateDeleteMessageState(String handle, int state) {
        // A null handle is used by the delete-all paths. state follows the documented codes, and
        // the success code 0 comes only from the completion callbacks.
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateDeleteMessageState(handle, state);
            }
        }
    }

    /**
     * 通知View显示某短信发送状态
     *
     * @param handle 发送的短信条目handle
     * @param state  发送状态
     */
    private void updateSendMessageState(String handle, int state) {
        // retMapSendMessageCompleted passes 2 or 0 with a null handle.
        // onMapMessageSendingStatusEvent passes 1 or 0 with the real handle.
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateSendMessageState(handle, state);
            }
        }
    }

    /**
     * 通知View显示MAP错误
     */
    private void notifyErrorState() {
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.notifyErrorState();
            }
        }
    }

    /**
     * 通知View显示圈圈
     *
     * @param isSending true表示显示圈圈，fasle表示隐藏
     */
    private void notifyMessageSendingView(boolean isSending) {
        // Used by SendGroupMessageTask: true from onPreExecute, false from onPostExecute.
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                if (isSending) {
                    view.showMassagesSendingView();
                } else {
                    view.hideMassagesSendingView();
                }
            }
        }
    }

    /**
     * 短信列表中是否有此条
     *
     * @param address 地址
     * @param handle  短信handle
     * @return true表示有，false表示无
     */
    private boolean isHasMessage(String address, String handle) {
        boolean flag = false;
        // An empty address or handle returns false. The scan runs without holding mLock.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(handle)) {
            return flag;
        }
        for (MessageInfo info : mMapsList) {
            // The first message matching both address and handle ends the scan.
            if (address.equals(info.getAddress()) && handle.equals(info.getHandle())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 短信相关callback
     */
    IBluetoothMapCallbackListener mMapCallbackListener = new IBluetoothMapCallbackListener() {
        @Override
        public void onMapServiceReady() {
            Trace.i(TAG, "----onMapServiceReady()----");
        }

        /**
         * MAP状态变化
         * @param address
         * @param previousState
         * @param newState
         * @param reason
         */
        @Override
        public void onMapStateChanged(String address, int previousState, int newState, int reason) {
            // Sync states are reported only with download support. Entering 160 gives
            // SYNCHRONIZING and leaving 160 gives SUCCESSED; every other transition gives READY.
            // For example, 150 to 160 is SYNCHRONIZING, 160 to 110 is SUCCESSED, and 110 to 120 is
            // READY.
            Trace.i(TAG, "----onMapStateChanged() " + address + " " + previousState + "->" + newState + " reason: " + reason);
            if (isSupDownload) {//支持下载
                if (previousState != 160 && newState == 160) {//开始下载
                    sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.SYNCHRONIZING, 0);
                } else if (previousState == 160 && newState != 160) {//下载完成
                    sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.SUCCESSED, 0);
                } else {
                    sendMapSyncState2Handler(MSG_ID_MAP_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
                }
                // The specific 120 to 110 transition also raises the error state on the views, in
                // addition to the READY sent above.
                if (previousState == 120 && newState == 110) {
                    notifyErrorState();
                }
            }
            // Crossing 140 in either direction schedules a connected-state check 200 ms later. For
            // example, 130 to 145 and 145 to 100 both schedule it, while 130 to 135 does not.
            // Pending ones are not removed, so rapid transitions can queue several checks.
            if ((previousState < 140 && newState >= 140)
                    || (newState < 140 && previousState >= 140)) {
                //延迟200ms后回调
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
            // Only the upward crossing pushes the device name, looked up from the address in the
            // event.
            if (previousState < 140 && newState >= 140) {//连接成功
                notifyMapDeviceName(address, mBTServiceManagerDP.getBluetoothRemoteDeviceName(address));
            }
        }

        /**
         * 当手机从Map服务器端下载数据时，返回下载的数据
         * @param address
         * @param handle
         * @param senderName
         * @param senderNumber
         * @param recipientNumber
         * @param date
         * @param type
         * @param folder
         * @param isReadStatus
         * @param subject
         * @param message
         */
        @Override
        public void retMapDownloadedMessage(String address, String handle, String senderName,
                                            String senderNumber, String recipientNumber,
                                            String date, int type, int folder,
                                            boolean isReadStatus, String subject, String message) {
            Trace.i(TAG, "----retMapDownloadedMessage() " + address + " " + handle
                    + " " + senderNumber + " " + recipientNumber + " " + date + " " + type + " " + folder
                    + " " + isReadStatus + " " + subject + " " + message);
            // A downloaded message is built and sent straight to the views, without being added to
            // mMapsList. The raw date is parsed twice: once into a display string and once into
            // milliseconds.
            MessageInfo info = new MessageInfo();
            info.setAddress(address);
            info.setHandle(handle);
            info.setSenderName(senderName);
            info.setSenderNumber(senderNumber);
            info.setRecipientNumber(recipientNumber);
            info.setDate(formatTimeMillis(date));
            info.setTimeMillis(formatDate(date));
            info.setType(type);
            info.setFolder(folder);
            info.setReadStatus(isReadStatus);
            info.setSubject(subject);
            info.setMessage(message);
            notifyNewMessage(info);
        }

        /**
         * 接收到新的短信通知
         * @param address
         * @param handle
         * @param senderNumber
         * @param message
         */
        @Override
        public void onMapNewMessageReceivedEvent(String address, String handle, String senderNumber, String message) {
            Trace.i(TAG, "----onMapNewMessageReceivedEvent() " + address + " " + handle
                    + " " + senderNumber + " message: " + message);
            // The sender number is passed in the address position of notifyNewMessage.
            notifyNewMessage(handle, senderNumber, message);
        }

        /**
         * 报告当前消息下载进度
         * @param address
         * @param folder
         * @param total
         * @param current
         */
        @Override
        public void onMapDownloadNotify(String address, int folder, int total, int current) {
            // Progress is only logged, so the views receive no download percentage.
            Trace.i(TAG, "----onMapDownloadNotify() " + address + " " + current + "->"
                    + total + " folder: " + folder);
        }

        /**
         * 删除数据库表记录回调
         * @param address
         * @param isSuccess
         */
        @Override
        public void retMapDeleteDatabaseByAddressCompleted(String address, boolean isSuccess) {
            Trace.i(TAG, "----retMapDeleteDatabaseByAddressCompleted() address="
                    + address + " ; isSuccess=" + isSuccess);
            // In the in-memory mode the whole list is cleared and redisplayed. Delete state 0 with
            // a null handle is sent whatever isSuccess says.
            if (mMapStorage == 0) {
                synchronized (mLock) {
                    mMapsList.clear();
                    //刷新UI，清列表
                    showMessages();
                }
            }
            updateDeleteMessageState(null, 0);
        }

        /**
         * 短信发送完成回调
         * @param address
         * @param phoneNumber
         * @param status
         */
        @Override
        public void retMapSendMessageCompleted(String address, String phoneNumber, int status) {
            Trace.i(TAG, "----retMapSendMessageCompleted() address=" + address
                    + " ; target=" + phoneNumber + " ; state=" + status);
            // status 0 becomes send state 2 and any other status becomes 0, always with a null
            // handle.
            updateSendMessageState(null, status == 0 ? 2 : 0);
        }

        /**
         * 删除短信回调
         * @param address
         * @param handle
         * @param status
         */
        @Override
        public void retMapDeleteMessageCompleted(String address, String handle, int status) {
            Trace.i(TAG, "----retMapDeleteMessageCompleted() address=" + address
                    + " ; handle=" + handle + " ; reason=" + status);
            // Removes the first matching message while mLock is held. The break right after remove
            // stops the for-each before its iterator advances again, so no
            // ConcurrentModificationException is thrown. The views get only the delete state, not
            // a redisplayed list.
            if (mMapStorage == 0) {
                synchronized (mLock) {
                    for (MessageInfo info : mMapsList) {
                        if (address.equals(info.getAddress()) && handle.equals(info.getHandle())) {
                            mMapsList.remove(info);
                            break;
                        }
                    }
                }
            }
            //---刷新列表
            updateDeleteMessageState(handle, 0);
        }

        /**
         * 改变已读状态请求结果
         * @param address
         * @param handle
         * @param status
         */
        @Override
        public void retMapChangeReadStatusCompleted(String address, String handle, int status) {
            Trace.i(TAG, "----retMapChangeReadStatusCompleted() address="
                    + address + " ; handle=" + handle + " ; reason=" + status);
            // In the in-memory mode the first match is marked read in place. Whatever the status,
            // the views are then told the handle is read.
            if (mMapStorage == 0) {
                synchronized (mLock) {
                    for (MessageInfo info : mMapsList) {
                        if (address.equals(info.getAddress()) && handle.equals(info.getHandle())) {
                            info.setReadStatus(true);
                            break;
                        }
                    }
                }
            }
            //---刷新列表
            updateMessageReadState(handle, true);
        }

        /**
         * 消息发送状态事件。
         * @param address      消息所在的短信地址
         * @param handle       发送消息的handle
         * @param sentStatus false 发送失败 true 发送成功
         */
        @Override
        public void onMapMessageSendingStatusEvent(String address, String handle, boolean sentStatus) {
            Trace.i(TAG, "----onMapMessageSendingStatusEvent() address=" + address
                    + " ; handle=" + handle + " ; isSuccess=" + sentStatus);
            // sentStatus true maps to send state 1 and false to 0.
            updateSendMessageState(handle, sentStatus ? 1 : 0);
        }

        /**
         * 手机中的短信被删除时的事件。
         * @param address 消息所在的短信地址
         * @param handle  已删除短信的handle
         * @param type    删除标志的值
         * @param folder  短信所在的文件夹
         */
        @Override
        public void onMapMessageDeletedEvent(String address, String handle, int type, int folder) {
            Trace.i(TAG, "----onMapMessageDeletedEvent() address=" + address
                    + " ; handle=" + handle + " ; type=" + type + " ; folder=" + folder);
            // Unlike retMapDeleteMessageCompleted, the match also requires the folder. The list is
            // redisplayed under mLock even when nothing matched.
            if (mMapStorage == 0) {
                synchronized (mLock) {
                    for (MessageInfo info : mMapsList) {
                        if (address.equals(info.getAddress()) && handle.equals(info.getHandle()) && folder == info.getFolder()) {
                            mMapsList.remove(info);
                            break;
                        }
                    }
                    showMessages();
                }
            }
        }
    };

    /**
     * 短信列相关callback
     */
    class MessageCallbackListener implements MessageQueryHandler.CallbackListener {

        /**
         * Rebuilds the whole message list from a query result, replacing any earlier contents.
         */
        @Override
        public void onMessagesFetched(Cursor combinedCursor) {
            Trace.i(TAG, "----onMessagesFetched()----");
            // A null cursor leaves mMapsList and the views as they were.
            if (combinedCursor == null) {
                //---cursor为null
                Trace.e(TAG, "----onMessagesFetched(Error)----");
                return;
            }
            Trace.i(TAG, "----onMessagesFetched() Count=" + combinedCursor.getCount());
            // The list is rebuilt under mLock, the same lock the MAP callbacks hold while editing
            // mMapsList. showMessages runs after the lock is released.
            synchronized (mLock) {
                mMapsList.clear();
                //准备数据
                combinedCursor.moveToFirst();
                // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the
                // list stays empty and the views get the no-messages alert. Columns 0 to 11 and 13
                // are read; column 12 is not.
                while (!combinedCursor.isAfterLast()) {
                    MessageInfo info = new MessageInfo();
                    info.setHandle(combinedCursor.getString(1));
                    info.setSenderName(combinedCursor.getString(2));
                    info.setSenderNumber(combinedCursor.getString(3));
                    info.setRecipientNumber(combinedCursor.getString(4));
                    info.setTimeMillis(combinedCursor.getLong(5));
                    // FORMAT_SHOW_TIME renders only the time of day from the stored milliseconds,
                    // in the device locale.
                    info.setDate(DateUtils.formatDateTime(mContext, info.getTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    info.setType(combinedCursor.getInt(6));
                    info.setFolder(combinedCursor.getInt(7));
                    info.setReadStatus(combinedCursor.getInt(8) == 1);
                    info.setSubject(combinedCursor.getString(9));
                    info.setMessage(combinedCursor.getString(10));
                    info.setImagePath(combinedCursor.getString(13));//图片路径
                    // Column 0 becomes the message id that reqMessageData and
                    // updateMessageReadStatus use to address rows.
                    info.setMessageId(combinedCursor.getLong(0));
                    //发送状态
                    info.setSendStatus(combinedCursor.getInt(11));
                    mMapsList.add(info);
                    combinedCursor.moveToNext();
                }
            }
            showMessages();
        }
    }

    /**
     * 短信内容相关callback
     */
    class MessageDataCallbackListener implements MessageDataQueryHandler.CallbackListener {

        @Override
        public void onMessagesDataFetched(Cursor combinedCursor) {
            // Fills mMapDataList with the rows of one message's data and pushes it to the views.
            Trace.i(TAG, "----onMessagesDataFetched()----");
            // A null cursor keeps the previous data list and leaves the views unchanged.
            if (combinedCursor == null) {
                //---cursor为null
                Trace.e(TAG, "----onMessagesDataFetched(Error)----");
                return;
            }
            Trace.i(TAG, "----onMessagesDataFetched() Count=" + combinedCursor.getCount());
            //---更新UI
            if (mMapDataList == null) {
                mMapDataList = new ArrayList<>();
            } else {
                mMapDataList.clear();
            }
            //准备数据
            combinedCursor.moveToFirst();
            // Uses the same column layout as the message list, without the image path column.
            // mMapDataList is cleared and reused rather than replaced, and it is filled without
            // holding mLock.
            while (!combinedCursor.isAfterLast()) {
                MessageInfo info = new MessageInfo();
                info.setHandle(combinedCursor.getString(1));
                info.setSenderName(combinedCursor.getString(2));
                info.setSenderNumber(combinedCursor.getString(3));
                info.setRecipientNumber(combinedCursor.getString(4));
                info.setTimeMillis(combinedCursor.getLong(5));
                info.setDate(DateUtils.formatDateTime(mContext, info.getTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                info.setType(combinedCursor.getInt(6));
                info.setFolder(combinedCursor.getInt(7));
                info.setReadStatus(combinedCursor.getInt(8) == 1);
                info.setSubject(combinedCursor.getString(9));
                info.setMessage(combinedCursor.getString(10));
                info.setSendStatus(combinedCursor.getInt(11));
                mMapDataList.add(info);
                combinedCursor.moveToNext();
            }
            showDataMessages();
        }
    }

    /**
     * 发送群信息任务
     */
    class SendGroupMessageTask extends AsyncTask<Object, Object, Object> {

        /**
         * Both setters must be called before executeOnExecutor, because doInBackground reads the
         * fields directly.
         */
        private String msg;
        private List<PeopleInfo> peoples;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setPeoples(List<PeopleInfo> peoples) {
            this.peoples = peoples;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Duplicate numbers are dropped first, keeping first-seen order. For example,
            // recipients with numbers A, B and A give the list [A, B]. A null number is kept once,
            // like any other value.
            Trace.i("BT:BP:Call:" + TAG, "----SendGroupMessageTask.doInBackground()----");
            //剔除重复号码
            List<String> numbers = new ArrayList<>();
            for (PeopleInfo people : peoples) {
                if (!numbers.contains(people.getNumber())) {
                    numbers.add(people.getNumber());
                }
            }
            for (String num : numbers) {
                Trace.i("BT:BP:Call:" + TAG, "----SendGroupMessageTask.doInBackground() number=" + num);
                // Each send request's result is ignored. The 800 ms pause comes after every
                // number, so three distinct numbers take about 2.4 s.
                mBTServiceManagerDP.reqMapSendMessage(mBTServiceManagerDP.getMapConnectedDeviceAddress(), msg, num);
                try {
                    // An interrupt is printed and the loop moves on to the next number.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Trace.i("BT:BP:Call:" + TAG, "----SendGroupMessageTask.onPreExecute()----");
            notifyMessageSendingView(true);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Trace.i("BT:BP:Call:" + TAG, "----SendGroupMessageTask.onPostExecute()----");
            notifyMessageSendingView(false);
            sendTask = null;
        }
    }

    /**
     * PhoneBook相关callback
     */
    private IBluetoothPbapCallbackListener mPbapCallbackListener = new BaseBluetoothPbapCallbackListener() {
        // Registered and unregistered in onViewResume and onViewRemove. It turns phonebook
        // download events into button and contact-sync state updates.
        @Override
        public void onPbapStateChanged(String address, String deviceName, int preState, int curState, int reason, int fileType) {
            Trace.w("BT:BP:Receive:" + TAG, "onPbapStateChanged(), address : " + address + ", deviceName : "
                    + deviceName + ", State : " + preState + " -> " + curState + ", reason : " + reason + ", itemCounts : " + fileType);
            // States other than 100, 110 and 115 are ignored.
            switch (curState) {
                case 100:
                    notifyButtonState(true);
                    break;
                case 110://同步结束，需要自动刷新UI联系人出来
                    notifyButtonState(true);
                    // Only fileType 2, the value downloadContacts requests, counts as a phonebook
                    // completion. The button is still re-enabled for other types.
                    if (fileType != 2) {
                        //---当前同步的不是通讯录，不继续执行更新
                        Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Sync Phone Book----");
                        break;
                    }
                    if (!isMapDeviceSyncPb(address)) {
                        //---当前操作的同步联系人不是Map设备
                        Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Map Device Sync Phone Book----");
                        break;
                    }
                    // Reasons 1, 5, 8 and 10 map to SUCCESSED, FAILED, INTERRUPTED and READY. Any
                    // other reason leaves the shown state unchanged, but the contact query below
                    // still runs.
                    switch (reason) {
                        case 1:
                            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.SUCCESSED, 0);
                            break;
                        case 5:
                            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.FAILED, 0);
                            break;
                        case 8:
                            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.INTERRUPTED, 0);
                            break;
                        case 10:
                            sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, BusinessConstants.SyncState.READY, 0);
                            break;
                        default:
                    }
                    //---刷新UI
                    if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 1, 0), 200);
                    }
                    break;
                case 115:
                    // For a phonebook download in progress, the button is disabled and the state
                    // is SYNCHRONIZING only if the event's address is the MAP device; otherwise it
                    // is DISABLE.
                    if (fileType != 2) {
                        //---当前同步的不是通讯录，不继续执行更新
                        Trace.e(TAG, "----STATE_DOWNLOADING Not Sync Phone Book----");
                        break;
                    }
                    notifyButtonState(false);
                    //---只处理MAP设备的同步状态
                    sendSyncContactState2Handler(MSG_ID_PBAP_SYNC_STATE, isMapDeviceSyncPb(address) ? BusinessConstants.SyncState.SYNCHRONIZING : BusinessConstants.SyncState.DISABLE, 0);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 刷新短信联系人列表
     * 当前显示通讯录
     *
     * @param peopleInfoList
     */
    private void notifyShowContacts(List<PeopleInfo> peopleInfoList) {
        // Every view receives the static first-letter list alongside the contacts.
        synchronized (mMapsViews) {
            for (IMapsContract.IMapsView view : mMapsViews) {
                view.updateContactsList(peopleInfoList, mFirstLetters);
            }
        }
    }

    /**
     * 刷新短信联系人列表
     * 当前显示通讯录
     */
    private void showContacts() {
        synchronized (mLock) {
            // Runs under mLock. An empty result also clears the shared first-letter list, so the
            // views get both lists empty.
            if (null != mQueryContacts && 0 < mQueryContacts.size()) {
                //---有数据
                notifyShowContacts(mQueryContacts);
            } else {
                //---无数据
                mFirstLetters.clear();
                notifyShowContacts(new ArrayList<PeopleInfo>());
            }
        }
    }

    /**
     * Turns a MAP date of the form date, T, time into a display string. For example, a time part
     * of 09:30:45 is reduced to the digits 093045 and parsed with the date part as yyyyMMdd
     * HHmmss. The result is yyyy-MM-dd plus the locale time, upper-cased, such as 9:30 AM.
     */
    private String formatTimeMillis(String date) {
        String time = "";
        if (!TextUtils.isEmpty(date)) {
            // Splitting on every T means only the first two pieces are used. An input with no T
            // keeps the whole string, which then fails to parse because the pattern expects a
            // space.
            String[] times = date.split("T");
            if (times != null && times.length > 0) {
                if (times.length > 1) {
                    if (!TextUtils.isEmpty(times[1])) {
                        time = times[0] + " " + times[1].replaceAll("\\D", "");
                    } else {
                        time = times[0];
                    }
                } else {
                    time = times[0];
                }
            }
        }
        long timeMill = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                // Parsed in the device's default time zone. The formatter is created per call
                // rather than shared.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
                Date d = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                timeMill = cal.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
                timeMill = 0;
            }
        }
        // A parse failure, or a time at or before the epoch, leaves timeMill at 0. In that case
        // the joined intermediate string is returned instead of a formatted one, and an empty
        // input returns an empty string.
        if (timeMill > 0) {
            CharSequence currentDateText = DateFormat.format("yyyy-MM-dd", timeMill);
            CharSequence timeText = DateUtils.formatDateTime(mContext, timeMill, DateUtils.FORMAT_SHOW_TIME);
            if (!TextUtils.isEmpty(timeText)) {
                timeText = timeText.toString().toUpperCase();
            }
            time = currentDateText + " " + timeText;
        }
        return time;
    }

    /**
     * Applies the same splitting and parsing as formatTimeMillis but returns the milliseconds, or
     * 0 when the input is empty or unparsable.
     */
    private long formatDate(String date) {
        String time = "";
        if (!TextUtils.isEmpty(date)) {
            String[] times = date.split("T");
            if (times != null && times.length > 0) {
                if (times.length > 1) {
                    if (!TextUtils.isEmpty(times[1])) {
                        time = times[0] + " " + times[1].replaceAll("\\D", "");
                    } else {
                        time = times[0];
                    }
                } else {
                    time = times[0];
                }
            }
        }
        long timeMill = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
                Date d = sdf.parse(time);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                timeMill = cal.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
                timeMill = 0;
            }
        }
        return timeMill;
    }

    /**
     * These listener callbacks, other than the two-list onFatchSuccessed, have empty bodies.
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

    @Override
    public void onFatchSuccessed(List<PeopleInfo> result) {

    }

    @Override
    public void onFatchSuccessed(List<PeopleInfo> result, List<String> firstLatter) {
        // Stores the query result under mLock. A null result clears the existing list in place
        // instead of replacing it.
        synchronized (mLock) {
            if (null != result) {
                mQueryContacts = result;
            } else {
                mQueryContacts.clear();
            }
            // mFirstLetters is static, so a replacement here is seen by every MapsPresenter instance.
            // The null case clears that shared list in place.
            if (null != firstLatter) {
                mFirstLetters = firstLatter;
            } else {
                mFirstLetters.clear();
            }

            Trace.i("BT:BP:Callback:" + TAG, "----onFatchSuccessed(2) size = " + mQueryContacts.size());
        }
        // Replacing any pending show message means a burst of results produces one refresh, 50 ms
        // after the last result, showing the latest lists.
        mHandler.removeMessages(MSG_ID_SHOW_ALL_CONTACTS);
        mHandler.sendEmptyMessageDelayed(MSG_ID_SHOW_ALL_CONTACTS, 50);
    }

    @Override
    public void onDeleteSuccessed() {

    }

    @Override
    public void onFailed(String errStr) {

    }

    /**
     * Watches the message table. Each change replaces any pending MSG_ID_MESSAGE_CHANGE with one
     * posted now, so a burst of changes leads to one reload per delivery.
     */
    class MessageContentObserver extends ContentObserver {

        public MessageContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----MessageContentObserver.onChange() selfChange=" + selfChange);
            mHandler.removeMessages(MSG_ID_MESSAGE_CHANGE);
            mHandler.sendEmptyMessage(MSG_ID_MESSAGE_CHANGE);
        }

    }

    /**
     * Watches the message-data table and, in the same replace-and-post way, triggers a re-fetch of
     * the current message's data.
     */
    class MessageDataContentObserver extends ContentObserver {

        public MessageDataContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----MessageDataContentObserver.onChange() selfChange=" + selfChange);
            mHandler.removeMessages(MSG_ID_MESSAGE_DATA_CHANGE);
            mHandler.sendEmptyMessage(MSG_ID_MESSAGE_DATA_CHANGE);
        }
    }

    /**
     * Watches the contacts table. Unlike the two message observers, it keeps an already pending
     * query and otherwise posts one 200 ms later with no query string.
     */
    class ContactsContentObserver extends ContentObserver{
        public ContactsContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----ContactsContentObserver.onChange() selfChange=" + selfChange);
            // Keeping the first pending message means a burst of contact changes runs one query,
            // timed from the first change.
            if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 1, 0), 200);
            }
        }
    }

    /**
     * With notifyForDescendants false, each observer hears only changes to its exact URI. If one
     * registration throws, the exception is printed and the registrations after it are skipped.
     */
    void startObserving() {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/messages"), false, mMessageContentObserver);
            resolver.registerContentObserver(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/smsdatas"), false, mMessageDataContentObserver);
            resolver.registerContentObserver(Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/contacts"), false, mContactsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the same three observer instances. A failure is printed, and any unregistrations
     * after it are skipped.
     */
    void stopObserving() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mMessageContentObserver);
            mContext.getContentResolver().unregisterContentObserver(mMessageDataContentObserver);
            mContext.getContentResolver().unregisterContentObserver(mContactsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
