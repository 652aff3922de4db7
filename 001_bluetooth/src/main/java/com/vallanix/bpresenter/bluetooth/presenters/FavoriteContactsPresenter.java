/*
 * Keeps the favorite-contacts list for the attached views and passes add, delete, load and dial
 * requests to the Bluetooth service manager. Requests go out through mBTServiceManagerDP. Loaded
 * results come back in favoListener.onFatchSuccessed, are stored in mFavoContacts and reach each
 * view in mPhoneContactsViews through a delayed handler message. HFP and active-device callbacks
 * from the base class trigger reloads or connection-state messages, which are debounced on
 * mHandler. init must run first because it registers the callbacks and the load listener; removing
 * the last view unregisters them and drops every pending message.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.contracts.IFavoriteContactsContract;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteContactsPresenter
        extends HfpBasePresenter<IFavoriteContactsContract.IFavoriteContactsView>
        implements IFavoriteContactsContract.IFavoriteContactsPresenter {
    public static final String TAG = FavoriteContactsPresenter.class.getSimpleName();
    private Context mContext;
    /**
     * Acts only while the service manager reports a connection; otherwise the call does nothing.
     */
    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "---update(), isConnected = " + mBTServiceManagerDP.isConnected());
        if (mBTServiceManagerDP.isConnected()) {
            initValue();
        }
    }

    /**
     * Checks HFP on the active device before loading. If it is not connected, any delayed
     * connection-state message is replaced by one sent at once, and no load is requested.
     */
    private void initValue() {
        if (!mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress())) {
            mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
            mHandler.sendEmptyMessage(MSG_ID_CONNECTD_STATE_CHANGED);
            return;
        }
        loadAllFavoriteContacts();
    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged mBTServiceManagerDP.getHfpConnectedDevicesCount() : "
                + mBTServiceManagerDP.getConnectedHfpDeviceCount() + " ;newState: " + newState);
        // 140 and above: HFP connected
        if (newState >= 140) {
            // Posts only when a connect leaves exactly one HFP device connected, as when the first
            // phone connects; a second phone connecting makes the count 2 and posts nothing.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
                // Removing before re-posting collapses a burst of state changes into one delivery,
                // 200 ms after the last of them.
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
            }
        } else {
            // Reports the change only when the disconnect leaves no HFP device, that is, when the
            // last one goes away.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
                mHandler.removeMessages(MSG_ID_CONNECTD_STATE_CHANGED);
                mHandler.sendEmptyMessageDelayed(MSG_ID_CONNECTD_STATE_CHANGED, 200);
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
    }

    /**
     * Reached from the base class's onDeviceUuidsGot. The hasMessages guard keeps the timing of an
     * already pending query rather than restarting it, so several calls within 500 ms give a
     * single load 500 ms after the first call.
     */
    @Override
    public void onActiveDeviceChanged(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "retBluetoothPairedDevices(), address : " + address + " ; name=" + name);
        if (!mHandler.hasMessages(MSG_ID_QUERY_FAVO_CONTACTS)) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_QUERY_FAVO_CONTACTS, 500);
        }
    }

    @Override
    public void onServiceConnected(boolean connected) {
        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);
    }

    @Override
    public void onMapStateChanged(String address, int prevState, int newState) {

    }

    /**
     * handleMessage switches on these ids, so they must differ from each other and from the
     * inherited MSG_ID_CONNECTD_STATE_CHANGED (1001).
     */
    private final int MSG_ID_SHOW_FAVO_CONTACTS = 102;

    private final int MSG_ID_QUERY_FAVO_CONTACTS = 105;

    /**
     * Views that receive list and alert updates. A HashSet holds each view once, and the notify
     * methods lock on this set while they iterate.
     */
    private Set<IFavoriteContactsContract.IFavoriteContactsView> mPhoneContactsViews;

    /**
     * Last loaded favorites. It starts empty and is replaced by the list object passed to
     * onFatchSuccessed; the shown code never sets it to null.
     */
    private List<PeopleInfo> mFavoContacts;


    public FavoriteContactsPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---PhoneContactsPresenter()---");
        mContext = context;
        mPhoneContactsViews = new HashSet<>();
        mFavoContacts = new ArrayList<>();
    }


    /**
     * Registration happens before super.init(). This is the only shown place that registers, so a
     * presenter whose views were all removed stays unregistered until init runs again.
     */
    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        onViewResume();
        super.init();
    }

    private void onViewResume() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewResume()---");
        registerHfpCallbackListener();
        mBTServiceManagerDP.setLoadAllForiContactListener(favoListener);
    }

    /**
     * Undoes onViewResume and also drops every queued message and callback on mHandler, since a
     * null token matches all of them. No delayed query or display runs after the last view leaves.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        mBTServiceManagerDP.removeLoadAllForiContactListener(favoListener);
        mHandler.removeCallbacksAndMessages(null);
        unRegisterHfpCallbackListener();
    }


    /**
     * Null views and views already present are ignored. Adding a view neither registers callbacks
     * nor triggers a load.
     */
    @Override
    public void setView(IFavoriteContactsContract.IFavoriteContactsView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        if (null != view && !mPhoneContactsViews.contains(view)) {
            mPhoneContactsViews.add(view);
        }
    }

    /**
     * When the set becomes empty, for example after the only view is removed, the presenter tears
     * down its listeners. Removing a view that was never added also runs that teardown if the set
     * is already empty.
     */
    @Override
    public void removeView(IFavoriteContactsContract.IFavoriteContactsView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        super.removeView(view);
        if (null != mPhoneContactsViews && mPhoneContactsViews.contains(view)) {
            mPhoneContactsViews.remove(view);
        }
        if (null == mPhoneContactsViews || mPhoneContactsViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * True while at least one view is attached; favoListener checks it before doing work that
     * would only update views.
     */
    private boolean isAttchToView() {
        return null != mPhoneContactsViews && mPhoneContactsViews.size() > 0;
    }

    /**
     * Handles the ids this presenter posts to mHandler. 102 pushes the stored list to the views,
     * 105 requests a fresh load and 1001 reports whether any HFP device is connected.
     */
    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_ID_SHOW_FAVO_CONTACTS:
                showFavoContacts();
                break;

            case MSG_ID_QUERY_FAVO_CONTACTS:
                loadAllFavoriteContacts();
                break;
            case MSG_ID_CONNECTD_STATE_CHANGED:
                notifyHfpConnectedState(mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0);
                break;
        }
    }

    /**
     * With 3 stored contacts, the alert is hidden and those 3 are passed on. With none, the alert
     * is shown and a new empty list is passed instead of the stored one.
     */
    private void showFavoContacts() {
        if (null != mFavoContacts && 0 < mFavoContacts.size()) {
            notifyContactsCountChanged(true);
            notifyShowFavoContacts(mFavoContacts);
        } else {
            notifyContactsCountChanged(false);
            notifyShowFavoContacts(new ArrayList<>());
        }
    }




    /**
     * Wraps the single contact in a one-element list so that both add methods use
     * reqAddNewFavoriteContacts. Returns false without sending a request when the contact is null.
     */
    @Override
    public boolean addNewFavoriteContact(PeopleInfo info) {
        Trace.i(TAG, "----addNewFavoriteContact()----");
        if(info == null){
            Trace.e("BT:BP:Call:" + TAG, "addNewFavoriteContact(), something WRONG, need return!!!");
            return false;
        }

        List<PeopleInfo> list = new ArrayList<>();
        list.add(info);


        return mBTServiceManagerDP.reqAddNewFavoriteContacts(list);
    }

    /**
     * Null returns false without sending a request; an empty list is forwarded as it is.
     */
    @Override
    public boolean addNewFavoriteContacts(List<PeopleInfo> infos) {
        Trace.i(TAG, "----addNewFavoriteContacts()----");
        if(infos == null){
            Trace.e("BT:BP:Call:" + TAG, "addNewFavoriteContacts(), something WRONG, need return!!!");
            return false;
        }

        return mBTServiceManagerDP.reqAddNewFavoriteContacts(infos);
    }

    /**
     * A reload is scheduled only when the service returns true, 200 ms later, and only if none is
     * pending. A delete followed by onDeleteSuccessed therefore still yields one load.
     */
    @Override
    public boolean deleteFavoriteContacts(List<PeopleInfo> infos) {
        Trace.i(TAG, "----deleteFavoriteContacts()----");

        boolean flag = mBTServiceManagerDP.reqDeleteFavoriteContacts(infos);
        if(flag && !mHandler.hasMessages(MSG_ID_QUERY_FAVO_CONTACTS)){
            mHandler.sendEmptyMessageDelayed(MSG_ID_QUERY_FAVO_CONTACTS,200);
        }
        return flag;
    }

    /**
     * Only sends the request and returns the service manager's answer; the list is stored later,
     * when favoListener.onFatchSuccessed runs.
     */
    @Override
    public boolean loadAllFavoriteContacts() {
        Trace.i(TAG, "----loadAllFavoriteContacts()----");
        return mBTServiceManagerDP.reqLoadAllFavoriteContacts();
    }

    /**
     * Does nothing, without any error, when the number is null or empty or when isHfpConnected()
     * is false.
     */
    @Override
    public void dialCall(String number) {
        Trace.i("BT:BP:Call:" + TAG, "dialCall() number=" + number);
        if (!TextUtils.isEmpty(number) && isHfpConnected()) {
            mBTServiceManagerDP.dialCall(number);
        }
    }

    /**
     * Passes the same list object to every view.
     */
    private void notifyShowFavoContacts(List<PeopleInfo> peopleInfoList){
        synchronized (mPhoneContactsViews) {
            for (IFavoriteContactsContract.IFavoriteContactsView view : mPhoneContactsViews) {
                view.updateFavoriteContactsList(peopleInfoList);
            }
        }
    }

    /**
     * When hasData is true, each view's no-contacts alert is hidden; when false, it is shown.
     */
    private void notifyContactsCountChanged(boolean hasData) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyContactsCountChanged(), hasData : " + hasData);
        synchronized (mPhoneContactsViews) {
            for (IFavoriteContactsContract.IFavoriteContactsView view : mPhoneContactsViews) {
                if (hasData) {
                    view.hideNoContactsAlert();
                } else {
                    view.showNoContactsAlert();
                }
            }
        }
    }

    private void notifyHfpConnectedState(boolean isConn) {
    }

    /**
     * Receives the outcomes of load and delete requests. It is registered in onViewResume and
     * removed in onViewRemove.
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
            if (isAttchToView()) {

            } else {
                Trace.e(TAG, "----onPostExecute() No View To Show So No Need To Refash Data----");
                return;
            }
        }

        // A null result empties the stored list instead of keeping old entries. The display is
        // rescheduled on each result, so results arriving within 100 ms of each other show only
        // the latest.
        @Override
        public void onFatchSuccessed(List result) {
            if(null != result){
                mFavoContacts = result;
            }else{
                mFavoContacts.clear();
            }
            Trace.i("BT:BP:Callback:" + TAG, "----onFatchSuccessed(Favo) size = "+mFavoContacts.size());
            mHandler.removeMessages(MSG_ID_SHOW_FAVO_CONTACTS);
            mHandler.sendEmptyMessageDelayed(MSG_ID_SHOW_FAVO_CONTACTS,100);
        }

        @Override
        public void onFatchSuccessed(List result, List firstLatter) {

        }

        // Returns before scheduling anything when no view is attached. Otherwise it queues a
        // reload in 200 ms unless one is already pending.
        @Override
        public void onDeleteSuccessed() {
            Trace.i(TAG, "----onDeleteSuccessed()-----");
            if (isAttchToView()) {

            } else {
                Trace.e(TAG, "----onDeleteSuccessed() No View To Show So No Need To Refash Data----");
                return;
            }
            if(!mHandler.hasMessages(MSG_ID_QUERY_FAVO_CONTACTS)){
                mHandler.sendEmptyMessageDelayed(MSG_ID_QUERY_FAVO_CONTACTS,200);
            }
        }

        @Override
        public void onFailed(String errStr) {

        }
    };
}
