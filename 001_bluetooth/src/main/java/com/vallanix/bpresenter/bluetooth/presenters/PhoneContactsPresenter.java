/*
 * Drives the phone-contacts screens over a Bluetooth hands-free link. It listens to HFP and PBAP
 * events and to a contacts content URI, asks the service manager to query, download or edit
 * contacts, and pushes results, alerts and sync state to every attached view. Most UI updates go
 * through mHandler messages, and each message id is removed before it is re-sent, so a burst of
 * events collapses into one delayed message. A query starts in search, its reply arrives in
 * onFatchSuccessed, is stored under mLock, and is shown by the MSG_ID_SHOW_ALL_CONTACTS branch
 * through showContacts. Registrations are made in init through onViewResume and released by
 * onViewRemove once the last view is removed.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.SyncState;
import com.vallanix.bpresenter.bluetooth.contracts.IPhoneContactsContract.IPhoneContactsPresenter;
import com.vallanix.bpresenter.bluetooth.contracts.IPhoneContactsContract.IPhoneContactsView;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothPbapCallbackListener;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the presenter for any number of IPhoneContactsView instances and as the
 * IOperationListener that onViewResume registers with the service manager for contact query and
 * delete results.
 */
public class PhoneContactsPresenter
        extends HfpBasePresenter<IPhoneContactsView>
        implements IPhoneContactsPresenter, IOperationListener<PeopleInfo> {

    public static final String TAG = PhoneContactsPresenter.class.getSimpleName();

    /**
     * Attached views. A HashSet holds each view at most once, and every broadcast loop and every
     * add or remove synchronizes on the set itself.
     */
    private Set<IPhoneContactsView> mPhoneContactsViews;
    /**
     * Index letters handed to the views with the contact list. The two-argument onFatchSuccessed
     * replaces them, and they are cleared when that result has none or when showContacts finds the
     * list empty. Being static, the list is shared by every instance.
     */
    private static volatile List<String> mFirstLetters = new ArrayList<>();

    /**
     * Private message ids for mHandler, all dispatched in handleMessage.
     */
    private final int MSG_ID_SHOW_ALL_CONTACTS = 101;
    private final int MSG_ID_QUERY_CONTACTS = 104;
    private final int MSG_ID_SYNC_STATE = 106;
    private final int MSG_ID_UPDATE_HAS_DATA = 107;
    private final int MSG_ID_ASK_SYNC = 108;

    private final int MSG_ID_ACTIVE_DEVICE_CHANGED = 109;

    /**
     * Current filter text. searchContacts turns null into an empty string, and refreshes after a
     * device or data change reuse this value, so they keep the user's filter.
     */
    private String mCurrentQueryStr = "";
    /**
     * Decides which alert pair notifyContactsCountChanged uses.
     */
    private boolean mIsOnSearchMode;
    /**
     * Latest query result. onFatchSuccessed writes it and showContacts reads it, both while
     * holding mLock.
     */
    private List<PeopleInfo> mQueryContacts;
    private Object mLock = new Object();
    /**
     * True while the views show the fetching indicator (state 1). The next
     * MSG_ID_SHOW_ALL_CONTACTS resets it and sends state 0.
     */
    private boolean mIsStartFatching = false;

    /**
     * Last active device address seen. onActiveDeviceChanged compares against it so that a
     * repeated report for the same device is ignored.
     */
    private String mCurrentActiveDevAddr = "00:00:00:00:00:00";
    /**
     * HFP device address last seen. onHfpStateChanged resets it to the all-zero value for any
     * state below 140. initValue compares it with the service's current HFP address to notice that
     * a different phone has connected.
     */
    private String mCurrentHfpConnDevAddr = "00:00:00:00:00:00";

    private Context mContext;

    /**
     * Cached for getContactRecordType. It starts at 1 and changes only in setContactRecordType,
     * which also forwards the value to the service manager.
     */
    private int mContactRecType = 1;
    /**
     * Created once at construction, so stopObserving unregisters the same instance that
     * startObserving registered.
     */
    private final ContentObserver mContactsContentObserver = new ContactsContentObserver();

    /**
     * Refreshes only when the service manager reports it is connected. Otherwise nothing happens,
     * and onServiceConnected(true) performs the same refresh later.
     */
    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "----update()----");
        if (mBTServiceManagerDP.isConnected()) {
            initValue();
        }
    }

    /**
     * True only when an active device is set and it is the device that owns the PBAP link. This
     * lets only that phone's download show as SYNCHRONIZING, while downloads for other phones show
     * DISABLE.
     */
    private boolean isActiveDeviceSyncPb() {
        //是否当前手机
        return !"00:00:00:00:00:00".equals(mBTServiceManagerDP.getActiveDeviceAddress())
                && mBTServiceManagerDP.getActiveDeviceAddress().equals(mBTServiceManagerDP.getPbapConnectedDeviceAddress());
    }

    /**
     * Same test against a given address, used by PBAP callbacks, which carry the address of the
     * device whose state changed.
     */
    private boolean isActiveDeviceSyncPb(String address) {
        //是否当前手机
        return !"00:00:00:00:00:00".equals(mBTServiceManagerDP.getActiveDeviceAddress())
                && mBTServiceManagerDP.getActiveDeviceAddress().equals(address);
    }

    /**
     * Aligns the views with the service state. If the active device has no HFP connection, it only
     * queues the connected-state message and returns, leaving the stored addresses as they were.
     * Otherwise it sets the sync button and state, records the current HFP and active addresses,
     * and re-runs the current query.
     */
    private void initValue() {
        Trace.i("BT:BP:Call:" + TAG, "---initValue() isPhoneBookDownloading ? " + mBTServiceManagerDP.isPhoneBookDownloading());
        if (mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress())) {
            // During a phone book download the button is disabled. The state is SYNCHRONIZING only
            // when that download belongs to the active device, and DISABLE otherwise.
            if (mBTServiceManagerDP.isPhoneBookDownloading()) {
                notifyButtonState(false);
                sendSyncState2Handler(MSG_ID_SYNC_STATE,
                        isActiveDeviceSyncPb()
                                ? SyncState.SYNCHRONIZING
                                : SyncState.DISABLE,
                        0);
            } else {
                notifyButtonState(true);
                sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                Trace.i("BT:BP:Receive:" + TAG, "---initValue() mCurrentHfpConnDevAddr : " + mCurrentHfpConnDevAddr
                        + " ;HfpConnectedDeviceAddress: " + mBTServiceManagerDP.getHfpConnectedDeviceAddress());
                // A known previous HFP address that differs from the current one means another
                // phone is now connected, so the views show the fetching indicator until the next
                // result appears. Example: stored A and service reports B, so the indicator turns
                // on. Stored all-zero skips this.
                if (!"00:00:00:00:00:00".equals(mCurrentHfpConnDevAddr) && !mBTServiceManagerDP.getHfpConnectedDeviceAddress().equals(mCurrentHfpConnDevAddr)) {
                    synchronized (mPhoneContactsViews) {
                        mIsStartFatching = true;
                        for (IPhoneContactsView view : mPhoneContactsViews) {
                            view.updateFatchContactsState(1);
                        }
                    }
                }
            }
        } else {
            // Removing the pending message before sending keeps only one connected-state message
            // in the queue.
            mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
            mHandler.sendEmptyMessage(MSG_ID_CONNECTD_STATE_CHANGED);
            return;
        }
        // Updated only after the comparison above, so that comparison still saw the previous
        // address.
        mCurrentHfpConnDevAddr = mBTServiceManagerDP.getHfpConnectedDeviceAddress();
        mCurrentActiveDevAddr = mBTServiceManagerDP.getActiveDeviceAddress();
        checkIsAlreadySyncPb();
    }

    /**
     * Treats any state of 140 or above as connected. The connected-state message is rescheduled
     * for 200 ms later only when the HFP device count is exactly 1 after a connect, or exactly 0
     * after a drop. A second device connecting, or one of two leaving, does not reschedule it.
     */
    @Override
    public void onHfpStateChanged(String strAddress, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged address= " + strAddress + " ;newState: " + newState + " ; mCurrentHfpState=" + mCurrentHfpState);
        if (newState >= 140) {
            mCurrentHfpConnDevAddr = strAddress;
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
        } else {
            mCurrentHfpConnDevAddr = "00:00:00:00:00:00";
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
        }
        // A repeat of the same state skips the sync refresh. A drop below 140 never refreshes the
        // sync state here.
        if (newState != mCurrentHfpState) {
            if (newState >= 140) {
                // With no view attached there is nothing to update, so the re-query in
                // checkIsAlreadySyncPb is skipped too.
                if (!isAttchToView()) return;
                if (mBTServiceManagerDP.isPhoneBookDownloading()) {
                    notifyButtonState(false);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE,
                            isActiveDeviceSyncPb()
                                    ? SyncState.SYNCHRONIZING
                                    : SyncState.DISABLE,
                            0);
                } else {
                    notifyButtonState(true);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                }
                checkIsAlreadySyncPb();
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
    public void onHfpCallStateChanged2(String address, int prevCallState, int currentCallState) {

    }

    @Override
    public void onHfpActiveNumberChanged(String address, String activeNumber, String holdNumber) {

    }

    @Override
    public void onHfpIncomingCallNumber(String address, String number) {

    }

    @Override
    public void onHfpOutgoingCallNumber(String address, String number) {

    }

    @Override
    public void onHfpCallingTimeChanged(final String time) {

    }

    @Override
    public void retBluetoothPairedDevices(int nCount, String[] devAddressList, String[] devNames, int[] devServices, byte[] earFlags) {

    }

    /**
     * Acts only when the address differs from the last one seen. It queues two delayed steps, each
     * replacing any pending message of its id: a query with arg1 1 after 150 ms, which also raises
     * the fetching indicator, and a button and sync-state refresh after 1000 ms. Example:
     * switching A to B to A within 150 ms yields one query and one refresh, both timed from the
     * last switch.
     */
    @Override
    public void onActiveDeviceChanged(final String address, final String name) {
        Trace.i("BT:BP:Receive:" + TAG, "onActiveDeviceChanged(), address : " + address + " ; name=" + name + "; mCurrentActiveDevAddr=" + mCurrentActiveDevAddr);
        if (TextUtils.isEmpty(mCurrentActiveDevAddr)
                || !mCurrentActiveDevAddr.equals(address)) {
            mCurrentActiveDevAddr = address;
            mHandler.removeMessages(MSG_ID_QUERY_CONTACTS);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 1, 0), 150);
            mHandler.removeMessages(MSG_ID_ACTIVE_DEVICE_CHANGED);
            mHandler.sendEmptyMessageDelayed(MSG_ID_ACTIVE_DEVICE_CHANGED, 1000);
        }
    }

    /**
     * Only a successful connection triggers initValue; a disconnect report is just logged.
     */
    @Override
    public void onServiceConnected(boolean bConnected) {
        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + bConnected);
        if (bConnected) {
            initValue();
        }
    }

    @Override
    public void onMapStateChanged(String strAddress, int prevState, int newState) {

    }

    /**
     * Creates the empty view set and result list. Nothing is registered until init runs.
     */
    public PhoneContactsPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---PhoneContactsPresenter()---");
        mContext = context;
        mPhoneContactsViews = new HashSet<>();
        mQueryContacts = new ArrayList<>();
    }

    /**
     * Registers listeners and the content observer through onViewResume before running the base
     * init.
     */
    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        onViewResume();
        super.init();
    }

    /**
     * Packs the state's enum ordinal into arg1 and replaces any pending message with the same id,
     * so only the latest state is delivered. handleMessage maps the ordinal back through
     * SyncState.values().
     */
    private void sendSyncState2Handler(final int what, final SyncState syncState, long delayMs) {
        mHandler.removeMessages(what);
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = syncState.ordinal();
        mHandler.sendMessageDelayed(msg, delayMs);
    }

    private void registerPbapCallbackListener() {
        mBTServiceManagerDP.registerPbapCallBackListener(mPbapCallbackListener);
    }

    private void unRegisterPbapCallbackListener() {
        mBTServiceManagerDP.unRegisterPbapCallBackListener(mPbapCallbackListener);
    }

    /**
     * Registers everything this presenter listens to: the HFP and PBAP listeners, this object for
     * contact results, favoListener for favorite-list operations, and the content observer.
     * onViewRemove undoes each of these.
     */
    private void onViewResume() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewResume()---");
        registerHfpCallbackListener();
        registerPbapCallbackListener();
        mBTServiceManagerDP.setLoadContactsListener(this);
        mBTServiceManagerDP.setLoadAllForiContactListener(favoListener);
        startObserving();
    }

    /**
     * Besides undoing onViewResume, it clears every queued message, so no delayed query or state
     * update fires after the last view has gone.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        mBTServiceManagerDP.removeLoadContactsListener(this);
        mBTServiceManagerDP.removeLoadAllForiContactListener(favoListener);
        mHandler.removeCallbacksAndMessages(null);
        unRegisterHfpCallbackListener();
        unRegisterPbapCallbackListener();
        stopObserving();
    }

    /**
     * Adds a non-null view once; a null or already present view is ignored. It does not
     * re-register anything that onViewRemove released.
     */
    @Override
    public void setView(IPhoneContactsView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        synchronized (mPhoneContactsViews) {
            if (null != view && !mPhoneContactsViews.contains(view)) {
                mPhoneContactsViews.add(view);
            }
        }
    }

    /**
     * When no view remains afterwards, all registrations are released through onViewRemove. This
     * also happens when the removed view was never in the set but the set is empty.
     */
    @Override
    public void removeView(IPhoneContactsView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        super.removeView(view);
        if (null != mPhoneContactsViews && mPhoneContactsViews.contains(view)) {
            synchronized (mPhoneContactsViews) {
                mPhoneContactsViews.remove(view);
            }
        }
        if (null == mPhoneContactsViews || mPhoneContactsViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * True when at least one view is attached. Callbacks use it to skip refreshes that no view
     * would show.
     */
    private boolean isAttchToView() {
        return null != mPhoneContactsViews && mPhoneContactsViews.size() > 0;
    }

    /**
     * Runs each message id on mHandler; most branches end in a broadcast to the attached views.
     */
    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
        switch (msg.what) {
            // Reached 1000 ms after an active-device switch. It re-reads whether a phone book
            // download is running and sets the button and sync state to match.
            case MSG_ID_ACTIVE_DEVICE_CHANGED:
                Trace.i("BT:BP:Call:" + TAG, "----handleMessage(MSG_ID_ACTIVE_DEVICE_CHANGED)----");
                if (mBTServiceManagerDP.isPhoneBookDownloading()) {
                    notifyButtonState(false);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE,
                            isActiveDeviceSyncPb()
                                    ? SyncState.SYNCHRONIZING
                                    : SyncState.DISABLE,
                            0);
                } else {
                    notifyButtonState(true);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                }
                break;
            case MSG_ID_QUERY_CONTACTS:
                // A query is dropped while HFP is not connected, and this branch does not retry
                // it.
                if (!isHfpConnected()) {
                    Trace.e("BT:BP:Call:" + TAG, "----handleMessage MSG_ID_QUERY_CONTACTS Hfp Disconnected Return----");
                    return;
                }
                Trace.i(TAG, "---handleMessage MSG_ID_QUERY_CONTACTS start to update contacts----");
                // arg1 1 comes from a device switch, a finished download or a content change, and
                // it raises the fetching indicator. Searches, deletes and favorite operations send
                // 0 and leave the indicator alone.
                if (msg.arg1 == 1) {
                    synchronized (mPhoneContactsViews) {
                        mIsStartFatching = true;
                        for (IPhoneContactsView view : mPhoneContactsViews) {
                            view.updateFatchContactsState(1);
                        }
                    }
                }
                search(mCurrentQueryStr);
                break;
            // Reached 50 ms after a query result is stored. It clears the fetching indicator if it
            // was raised, shows the stored list, and re-disables the button if a download is still
            // running.
            case MSG_ID_SHOW_ALL_CONTACTS:
                if (mIsStartFatching) {
                    mIsStartFatching = false;
                    synchronized (mPhoneContactsViews) {
                        for (IPhoneContactsView view : mPhoneContactsViews) {
                            view.updateFatchContactsState(0);
                        }
                    }
                }
                showContacts();
                Trace.i(TAG, "---handleMessage(MSG_ID_SHOW_ALL_CONTACTS) isPhoneBookDownloading=" + mBTServiceManagerDP.isPhoneBookDownloading());
                if (mBTServiceManagerDP.isPhoneBookDownloading()) {
                    notifyButtonState(false);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE,
                            isActiveDeviceSyncPb()
                                    ? SyncState.SYNCHRONIZING
                                    : SyncState.DISABLE,
                            0);
                }
                break;
            case MSG_ID_ASK_SYNC:
                notifyAskToSyncDialog();
                break;
            case MSG_ID_SYNC_STATE:
                // An ordinal outside SyncState's range throws, and READY remains the fallback.
                // Example: arg1 equal to values().length is shown as READY.
                SyncState syncState = SyncState.READY;
                try {
                    syncState = SyncState.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Trace.i(TAG, "---handleMessage(MSG_ID_SYNC_STATE) syncState=" + syncState);

                notifySyncStateChanged(syncState);
                break;
            // Expects a Boolean in obj. A null or non-Boolean value throws, is caught, and counts
            // as false.
            case MSG_ID_UPDATE_HAS_DATA:
                boolean hasData = false;
                try {
                    hasData = (boolean) msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyContactsCountChanged(hasData, mIsOnSearchMode);
                break;
            // The HFP device count is read when the message runs, not when it was sent, so a 200
            // ms delay reports the settled count.
            case MSG_ID_CONNECTD_STATE_CHANGED:
                notifyHfpConnectedState(mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0);
                break;
            default:
                break;
        }
    }

    /**
     * Holds mLock so onFatchSuccessed cannot swap the list mid-update. A non-empty result is
     * pushed with the current index letters. An empty result clears the letters, pushes an empty
     * list and shows the no-data alert. The first time this happens for a device (its preference
     * is 0), the preference is set to 1 and MSG_ID_ASK_SYNC is posted. Example: first empty result
     * for a device shows the prompt; later empty results do not.
     */
    private void showContacts() {
        synchronized (mLock) {
            if (null != mQueryContacts && 0 < mQueryContacts.size()) {
                notifyContactsCountChanged(true, mIsOnSearchMode);
                notifyShowContacts(mQueryContacts);
            } else {
                if (BluetoothUtils.getPreference(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), 0) == 0) {
                    Trace.i(TAG, "showContacts(), did not sync contacts, need to ask User to Sync!!!");
                    BluetoothUtils.setPreference(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), 1);
                    mHandler.removeMessages(MSG_ID_ASK_SYNC);
                    mHandler.sendEmptyMessage(MSG_ID_ASK_SYNC);
                }
                mFirstLetters.clear();
                notifyShowContacts(new ArrayList<>());
                notifyContactsCountChanged(false, mIsOnSearchMode);
            }
        }
    }

    /**
     * State changes drive the sync button and state. The other callbacks pass results straight to
     * the views.
     */
    private IBluetoothPbapCallbackListener mPbapCallbackListener = new BaseBluetoothPbapCallbackListener() {
        @Override
        public void onPbapStateChanged(String address, String deviceName, int prevState, int newState, int reason, int itemCounts) {
            Trace.w("BT:BP:Receive:" + TAG, "onPbapStateChanged(), address : " + address +
                    ", deviceName : " + deviceName +
                    ", State : " + prevState + " -> " + newState +
                    ", reason : " + reason +
                    ", itemCounts : " + itemCounts);
            // Only states 100, 115 and 110 are acted on; every other state is ignored.
            switch (newState) {
                case 100:
                    notifyButtonState(true);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                    break;
                case 115:
                    // Only an itemCounts of 2 is handled as a phone book download. Other values
                    // are logged and leave the button and state unchanged.
                    if (itemCounts != 2) {
                        Trace.e(TAG, "----STATE_DOWNLOADING Not Sync Phone Book----");
                        return;
                    }
                    notifyButtonState(false);
                    sendSyncState2Handler(MSG_ID_SYNC_STATE,
                            isActiveDeviceSyncPb(address)
                                    ? SyncState.SYNCHRONIZING
                                    : SyncState.DISABLE,
                            0);
                    break;
                // The button is re-enabled before the itemCounts check, so it becomes enabled even
                // for completions that are then ignored.
                case 110:
                    notifyButtonState(true);
                    if (itemCounts != 2) {
                        Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Sync Phone Book----");
                        return;
                    }
                    // A completion for a device that is not active does not refresh the list. If
                    // no HFP device remains connected, the state falls back to READY.
                    if (!isActiveDeviceSyncPb(address)) {
                        Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Active Device Sync Phone Book----");
                        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
                            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                        }
                        return;
                    }
                    // Reasons 1, 5, 8 and 10 map to SUCCESSED, FAILED, INTERRUPTED and READY. Any
                    // other reason leaves the state unchanged but still refreshes the list below.
                    switch (reason) {
                        case 1:
                            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SUCCESSED, 0);
                            break;
                        case 5:
                            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.FAILED, 0);
                            break;
                        case 8:
                            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.INTERRUPTED, 0);
                            break;
                        case 10:
                            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
                            break;
                    }
                    // Queues an immediate query with the fetching indicator unless a query is
                    // already pending, in which case the pending one stands and keeps its own
                    // arg1.
                    if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 1, 0));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPbapDownloadNotify(String address, int storage, int totalItems, int currentItems) {
            Trace.e(TAG, "--Notify download--");
            notifyPbapDownloadStatus(address, storage, totalItems, currentItems);
        }

        // These three lookup callbacks forward the service's result list unchanged to every
        // attached view.
        @Override
        public void retPbapNumberslistByName(List<PeopleInfo> list) {
            Trace.i(TAG, "--retPbapNumberslistByName --");
            notifyPbapNumberlist(list);
        }

        @Override
        public void retPbapCalllistByNumber(List<PeopleInfo> list) {
            Trace.i(TAG, "--retPbapCalllistByNumber --");
            notifyPbapCallNumberlist(list);
        }

        @Override
        public void retPbapContactsAndCalls(List<PeopleInfo> list) {
            Trace.i(TAG, "--retPbapContactsAndCalls --");
            notifyPbapContactsAndCalls(list);
        }
    };

    /**
     * Only re-runs the query with the current filter text, so the views refresh without losing the
     * user's search.
     */
    private void checkIsAlreadySyncPb() {
        Trace.i("BT:BP:Call:" + TAG, "----checkIsAlreadySyncPb() mCurrentQueryStr=" + mCurrentQueryStr);
        // 执行一次查询条件下的数据刷新
        search(mCurrentQueryStr);
    }

    /**
     * Requests a full download for the HFP device with type 2 unless a phone book download is
     * already running, in which case it only re-sends the state. A running call log download does
     * not block the request. In both request paths SYNCHRONIZING is sent only when the service
     * accepts; a refusal leaves the state unchanged.
     */
    @Override
    public void downloadContacts() {
        Trace.i("BT:BP:Call:" + TAG, "downloadContacts()");
        // 是否已经下载
        if (mBTServiceManagerDP.isPhoneBookDownloading() || mBTServiceManagerDP.isCalllogDownloading()) {
            if (mBTServiceManagerDP.isPhoneBookDownloading()) {
                Trace.e("BT:BP:Call:" + TAG, "----downloadContacts() Current Is Downloading PB----");
                sendSyncState2Handler(MSG_ID_SYNC_STATE, isActiveDeviceSyncPb()
                        ? SyncState.SYNCHRONIZING
                        : SyncState.DISABLE, 0);
                return;
            }
            if (mBTServiceManagerDP.isCalllogDownloading()) {
                Trace.e("BT:BP:Call:" + TAG, "----downloadContacts() Current Is Downloading Call Log----");
                boolean flag = mBTServiceManagerDP.reqPbapDownloadAllVcards(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), 2);
                Trace.i("BT:BP:Call:" + TAG, "downloadContacts(1) flag=" + flag);

                if (flag) {
                    sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING, 0);
                }
            }
        } else {
            boolean flag = mBTServiceManagerDP.reqPbapDownloadAllVcards(mBTServiceManagerDP.getHfpConnectedDeviceAddress(), 2);
            Trace.i("BT:BP:Call:" + TAG, "downloadContacts(2) flag=" + flag);

            if (flag) {
                sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING, 0);
            }
        }


    }

    /**
     * Only stored; it takes effect at the next notifyContactsCountChanged.
     */
    @Override
    public void setSearchMode(boolean isOnSearchMode) {
        mIsOnSearchMode = isOnSearchMode;
    }

    /**
     * Debounces typing: each call replaces the pending query and waits 500 ms. Example: "a" then
     * "ab" 200 ms later gives one query for "ab", about 500 ms after the second call. arg1 0 keeps
     * the fetching indicator off.
     */
    @Override
    public void searchContacts(String queryStr) {
        Trace.i("BT:BP:Call:" + TAG, "searchContacts(), queryStr : " + queryStr);
        if (queryStr == null) queryStr = "";
        mCurrentQueryStr = queryStr;
        mHandler.removeMessages(MSG_ID_QUERY_CONTACTS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 0, 0), 500);
    }

    /**
     * Wraps one contact in a list so the single and bulk adds share one service request. A null
     * contact returns false without any request.
     */
    @Override
    public boolean addNewFavoriteContact(PeopleInfo info) {
        Trace.i(TAG, "----addNewFavoriteContact()----");
        if (info == null) {
            Trace.e("BT:BP:Call:" + TAG, "addNewFavoriteContact(), something WRONG, need return!!!");
            return false;
        }
        List<PeopleInfo> contacts = new ArrayList<>();
        contacts.add(info);
        return mBTServiceManagerDP.reqAddNewFavoriteContacts(contacts);
    }

    @Override
    public boolean addNewFavoriteContacts(List<PeopleInfo> contactList) {
        Trace.i(TAG, "----addNewFavoriteContacts()----");
        if (contactList == null) {
            Trace.e("BT:BP:Call:" + TAG, "addNewFavoriteContacts(), something WRONG, need return!!!");
            return false;
        }
        return mBTServiceManagerDP.reqAddNewFavoriteContacts(contactList);
    }

    @Override
    public boolean deleteFavoriteContacts(List<PeopleInfo> contactList) {
        Trace.i(TAG, "----deleteFavoriteContacts()----");
        return mBTServiceManagerDP.reqDeleteFavoriteContacts(contactList);
    }

    @Override
    public boolean deleteAllContacts() {
        Trace.i("BT:BP:Call:" + TAG, "deleteAllContacts()");
        boolean flag = mBTServiceManagerDP.reqDeleteAllContact();
        Trace.i("BT:BP:Call:" + TAG, "----deleteAllContacts() flag=" + flag);
        return flag;
    }

    /**
     * Only sends the request; nothing here waits for or handles a reply.
     */
    private void search(String keyword) {
        Trace.i("BT:BP:Call:" + TAG, "search(), queryStr : " + keyword);
        mBTServiceManagerDP.reqQueryContact(keyword);
    }

    /**
     * When no phone book download is running, it resets the state to READY and returns false
     * without asking the service.
     */
    @Override
    public boolean cancelDownloadContacts() {
        Trace.i("BT:BP:Call:" + TAG, "cancelDownloadContacts()");
        if (!mBTServiceManagerDP.isPhoneBookDownloading()) {
            sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
            Trace.e("BT:BP:Call:" + TAG, "----cancelDownloadContacts() Current Is Not Syncing PB----");
            return false;
        }
        return mBTServiceManagerDP.reqCancelSyncContacts();
    }

    @Override
    public boolean deleteSingleContact(long contactId) {
        Trace.i("BT:BP:Call:" + TAG, "deleteSingleContact() id=" + contactId);
        return mBTServiceManagerDP.reqDeleteSingleContact(contactId);
    }

    /**
     * Refuses to dial when two or more calls already exist. An empty number or a disconnected HFP
     * link is ignored without any report.
     */
    @Override
    public void dialCall(String number) {
        Trace.i("BT:BP:Call:" + TAG, "dialCall() number=" + number);
        // 是否达到最大可支持通话数量
        if (mBTServiceManagerDP.getHfpCallCounts() >= 2) {
            Trace.e("BT:BP:Call:" + TAG, "Only three party calls are supported !");
            return;
        }
        if (!TextUtils.isEmpty(number)) {
            if (isHfpConnected()) {
                mBTServiceManagerDP.dialCall(number);
            }
        }
    }

    /**
     * Hands the activity to the service manager; the connection state is only logged.
     */
    @Override
    public void setResumeActivity(Activity activity) {
        Trace.i("BT:BP:Call:" + TAG, "setResumeActivity() activity=" + activity + " ; isConnected=" + mBTServiceManagerDP.isConnected());
        mBTServiceManagerDP.setView(activity);
    }

    @Override
    public void setContactRecordType(int type) {
        Trace.i("BT:BP:Call:" + TAG, "setContactRecordType() type=" + type);
        mContactRecType = type;
        mBTServiceManagerDP.setContactRecordType(type);
    }

    @Override
    public int getContactRecordType() {
        Trace.i("BT:BP:Call:" + TAG, "getContactRecordType() mContactRecType=" + mContactRecType);
        return mContactRecType;
    }

    @Override
    public boolean reqNumbersByContactsName(String strPersonName) {
        return mBTServiceManagerDP.reqNumbersByContactsName(strPersonName);
    }

    @Override
    public boolean reqCallsByNumber(String strNumber) {
        return mBTServiceManagerDP.reqCallsByNumber(strNumber);
    }

    @Override
    public boolean reqContactsAndCallsByPeopleName(String strPersonName) {
        return mBTServiceManagerDP.reqContactsAndCallsByPeopleName(strPersonName);
    }

    /**
     * Every view receives the same list and mFirstLetters instances.
     */
    private void notifyShowContacts(List<PeopleInfo> contacts) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.updateContactsList(contacts, mFirstLetters);
            }
        }
    }

    private void notifySyncStateChanged(SyncState state) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.updateContactsSyncState(state);
            }
        }
    }

    private void notifyAskToSyncDialog() {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.showAsk2LoadContacts();
            }
        }
    }

    /**
     * Unlike the sync state, this is not routed through mHandler; it runs on the caller's thread.
     */
    private void notifyButtonState(boolean isEnabled) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.updateSyncButtonState(isEnabled);
            }
        }
    }

    private void notifyPbapDownloadStatus(String address, int storage, int totalItems, int currentItems) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.onPbapDownloadNotify(0, storage, totalItems, currentItems);
            }
        }
    }

    private void notifyPbapNumberlist(List<PeopleInfo> peopleInfoList) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.updateNumbersByContactsName(peopleInfoList);
            }
        }
    }

    private void notifyPbapCallNumberlist(List<PeopleInfo> peopleInfoList) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.updateCallNumbersByNumbers(peopleInfoList);
            }
        }
    }

    private void notifyPbapContactsAndCalls(List<PeopleInfo> peopleInfoList) {
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                view.UpdateContactsAndCallsInfo(peopleInfoList);
            }
        }
    }

    /**
     * Picks one alert per mode. In search mode, no data hides the no-contacts alert and shows
     * not-found with the current query, and data hides not-found. Outside search mode, no data
     * hides not-found and shows no-contacts, and data hides no-contacts.
     */
    private void notifyContactsCountChanged(boolean hasData, boolean isOnSearchMode) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyContactsCountChanged(), hasData : " + hasData + ", isOnSearchMode : " + isOnSearchMode);
        synchronized (mPhoneContactsViews) {
            for (IPhoneContactsView view : mPhoneContactsViews) {
                if (isOnSearchMode) {
                    if (hasData) {
                        view.hideNotFoundContactsAlert();
                    } else {
                        view.hideNoContactsAlert();
                        view.showNotFoundContactsAlert(mCurrentQueryStr);
                    }
                } else {
                    if (hasData) {
                        view.hideNoContactsAlert();
                    } else {
                        view.hideNotFoundContactsAlert();
                        view.showNoContactsAlert();
                    }
                }
            }
        }
    }

    private void notifyHfpConnectedState(boolean isHfpConnected) {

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

    /**
     * Stores the result under mLock, or empties the current list when it is null, then schedules
     * display 50 ms later. Several results arriving within that window are shown once, using the
     * last one.
     */
    @Override
    public void onFatchSuccessed(List<PeopleInfo> result) {
        synchronized (mLock) {
            if (null != result) {
                mQueryContacts = result;
            } else {
                mQueryContacts.clear();
            }
            Trace.i("BT:BP:Callback:" + TAG, "----onFatchSuccessed(1) size = " + mQueryContacts.size());
        }
        mHandler.removeMessages(MSG_ID_SHOW_ALL_CONTACTS);
        mHandler.sendEmptyMessageDelayed(MSG_ID_SHOW_ALL_CONTACTS, 50);
    }

    /**
     * Same as above, but also replaces the index letters; null letters clear the stored list.
     */
    @Override
    public void onFatchSuccessed(List<PeopleInfo> result, List<String> firstLatter) {
        synchronized (mLock) {
            if (null != result) {
                mQueryContacts = result;
            } else {
                mQueryContacts.clear();
            }

            if (null != firstLatter) {
                mFirstLetters = firstLatter;
            } else {
                mFirstLetters.clear();
            }

            Trace.i("BT:BP:Callback:" + TAG, "----onFatchSuccessed(2) size = " + mQueryContacts.size());
        }
        mHandler.removeMessages(MSG_ID_SHOW_ALL_CONTACTS);
        mHandler.sendEmptyMessageDelayed(MSG_ID_SHOW_ALL_CONTACTS, 50);
    }

    /**
     * After a delete, queries again in 100 ms without the fetching indicator, unless a query is
     * already pending.
     */
    @Override
    public void onDeleteSuccessed() {
        if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 0, 0), 100);
        }
    }

    @Override
    public void onFailed(String errMsg) {

    }

    /**
     * Handles favorite-list operations. After a completed operation or a delete, it re-queries in
     * 100 ms while a view is attached, leaving any pending query in place. The result callbacks
     * are left empty.
     */
    private IOperationListener favoListener = new IOperationListener() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProcesing() {
        }

        @Override
        public void onPostExecute() {
            Trace.i(TAG, "----onPostExecute()-----");
            if (!isAttchToView()) {
                Trace.e(TAG, "----onPostExecute() No View To Show So No Need To Refash Data----");
                return;
            }

            if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 0, 0), 100);
            }
        }

        @Override
        public void onFatchSuccessed(List result) {
        }

        @Override
        public void onFatchSuccessed(List result, List firstLatter) {

        }

        @Override
        public void onDeleteSuccessed() {
            Trace.i(TAG, "----onDeleteSuccessed()-----");
            if (!isAttchToView()) {
                Trace.e(TAG, "----onDeleteSuccessed() No View To Show So No Need To Refash Data----");
                return;
            }

            if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 0, 0), 100);
            }
        }

        @Override
        public void onFailed(String errMsg) {

        }
    };

    /**
     * Built with mHandler, so onChange is delivered through that handler. Each change queues a
     * query with the fetching indicator unless one is already queued, so changes arriving before
     * it runs add nothing.
     */
    class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Trace.i(TAG, "----ContactsContentObserver.onChange() selfChange=" + selfChange);
            // 开始查询联系人
            if (!mHandler.hasMessages(MSG_ID_QUERY_CONTACTS)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_QUERY_CONTACTS, 1, 0));
            }
        }
    }

    /**
     * Observes only the exact contacts URI, because notifyForDescendants is false. Any exception
     * is printed and swallowed, so the presenter then runs without change notifications.
     */
    void startObserving() {
        try {
            ContentResolver cr = mContext.getContentResolver();
            cr.registerContentObserver(
                    Uri.parse("content://com.vallanix.bluetooth.BtContentProvider/contacts"),
                    false,
                    mContactsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is printed and swallowed, so the rest of onViewRemove still completes.
     */
    void stopObserving() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mContactsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
