/*
 * Base for the Bluetooth presenters. The constructor fetches a dependency manager from the
 * container singleton, and most queries and commands delegate to it. When the manager is null, or
 * HFP is not connected for the given address, they return "", false, null or -1. A Handler built
 * at construction hands every message to the subclass's handleMessage, so subclasses queue state
 * changes through mHandler and react to them on that handler's thread. init() logs the connection
 * state and then calls the subclass's update(). The two throttle checks share the timestamp in
 * mOldTime.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.contracts.IBTBaseContract;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;

public abstract class BTBasePresenter<T extends IBaseView> implements
        IBTBaseContract.IBTPresenter<T> {
    private static final String TAG = "BTBasePresenter";
    public static final String CALL_TAG = "BT:BP:Call:";   //调用其他模块类tag声明
    public static final String CALLBACK_TAG = "BT:BP:Callback:";     //声明蓝牙回调
    public static final String RECEIVER_TAG = "BT:BP:Receive:";   //接收广播声明

    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so that
     * thread must have a Looper. Every message and posted Runnable then runs on that thread, and
     * messages are routed to the abstract handleMessage.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BTBasePresenter.this.handleMessage(msg);
        }
    };
    protected IBluetoothDependManager mBTServiceManagerDP;
    /**
     * Time in ms of the last throttle check. It starts at 0, so the first check sees a huge
     * interval and passes.
     */
    private long mOldTime;

    protected abstract void handleMessage(Message msg);

    /**
     * 更新状态
     */
    public abstract void update();

    /**
     * BTBasePresenter
     *
     * @param context context
     */
    public BTBasePresenter(Context context) {
        Trace.i(CALL_TAG + TAG, "---BTBasePresenter()---");
        mContext = context;
        // Can be null, which is why most methods below check it before use.
        mBTServiceManagerDP = BluetoothBPContainer.getInstance(context)
                .getBluetoothDepand();
        // Sets up the preference store used by BluetoothUtils.getPreference and setPreference, for
        // example the last-tab key in BTBaseWndManagerPresenter. It is given the application
        // context rather than the passed one.
        BluetoothUtils.newSPInstance(context.getApplicationContext());
    }

    /**
     * init
     */
    public void init() {
        Trace.i(CALL_TAG + TAG, "---init()---" + "is connected ? "
                + mBTServiceManagerDP.isConnected());
        // update() is defined by each subclass. Here it runs once, after the log line, to push the
        // initial state.
        update();
    }

    /**
     * setView and removeView do nothing here. Subclasses that track views, such as
     * BTIndicatorPresenter, override both and keep their own set.
     */
    @Override
    public void setView(T view) {

    }

    @Override
    public void removeView(T view) {

    }

    @Override
    public String getLocalAdapterName() {
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return "";
        }
        Trace.i(CALL_TAG + TAG,
                "----getLocalAdapterName() Name="
                        + mBTServiceManagerDP
                        .getBluetoothLocalAdapterName());
        return mBTServiceManagerDP.getBluetoothLocalAdapterName();
    }

    @Override
    public void connectDevice(final String address) {
        Trace.i(CALL_TAG + TAG, "---connectDevice() address = " + address);
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return;
        }
        // The connect request is posted, so it runs later on the handler's thread and this method
        // returns at once. disconnectDevice below calls the manager directly on the caller's
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBTServiceManagerDP.reqBluetoothConnectAll(address);
            }
        });
    }

    @Override
    public void disconnectDevice(String address) {
        Trace.i(CALL_TAG + TAG, "---disconnectDevice() address = " + address);
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return;
        }
        mBTServiceManagerDP.reqBluetoothDisconnectAll(address);
    }

    @Override
    public void startBTSetting() {
        Trace.i(TAG, "----startBTSetting()----");
        BluetoothBPContainer.getInstance(mContext).getSourceDepand()
                .startBTSetting();
    }

    @Override
    public boolean isServiceConnected() {
        Trace.i(CALL_TAG + TAG, "---isServiceConnected()----");
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return false;
        }
        return mBTServiceManagerDP.isConnected();
    }

    @Override
    public boolean isHfpConnected() {
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return false;
        }
        Trace.i(CALL_TAG + TAG,
                "---isHfpConnected() getConnectedHfpDeviceCount()="
                        + mBTServiceManagerDP.getConnectedHfpDeviceCount());
        // Any positive count means connected. For example, a count of 2 gives true and 0 gives
        // false.
        return mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0;
    }

    @Override
    public boolean isA2dpConnected() {
        Trace.i(CALL_TAG + TAG, "---isA2dpConnected()----");
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return false;
        }
        // Passes null as the address and leaves its meaning to the manager. isMapConnected does
        // the same.
        return mBTServiceManagerDP.isA2dpConnected(null);
    }

    @Override
    public boolean isMapConnected() {
        Trace.i(CALL_TAG + TAG, "---isMapConnected()----");
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return false;
        }
        return mBTServiceManagerDP.isMapConnected(null);
    }

    @Override
    public String getRemoteDeviceName(String address) {
        Trace.i(CALL_TAG + TAG, "---getRemoteDeviceName() address=" + address);
        if (null == mBTServiceManagerDP) {
            Trace.i(CALL_TAG + TAG, "mBTServiceManagerDP null");
            return "";
        }
        // A null or empty address falls back to the active device's address, so callers can ask
        // about the current device without knowing it.
        if (TextUtils.isEmpty(address)) {
            return mBTServiceManagerDP.getHfpRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress());
        }
        return mBTServiceManagerDP.getHfpRemoteDeviceName(address);
    }

    /**
     * 防抖动判断
     *
     * @return true | false
     */
    protected synchronized boolean checkIsOperation2Quikely() {
        Trace.i(CALL_TAG + TAG, "---checkIsOperation2Quikely()---");
        if (checkIsOperation2Quikely(150L)) {
            Trace.e(CALL_TAG + TAG, "---Operation is too quike!---");
            return false;
        }
        return true;
    }

    /**
     * interval 操作时间
     *
     * @param spreadTime 输入协议间隔时间，单位ms
     * @return true | false
     */
    protected synchronized boolean checkIsOperation2Quikely(long spreadTime) {
        Trace.i(CALL_TAG + TAG, "---checkIsOperation2Quikely(), spreadTime : " + spreadTime + "---");
        long newTime = System.currentTimeMillis();
        long interval = newTime - mOldTime;
        if (interval <= spreadTime) {
            Trace.e(CALL_TAG + TAG, "---Operation is too quike!---");
            mOldTime = newTime;
            return true;
        }
        Trace.i(CALL_TAG + TAG, "---Operation is OK!---");
        mOldTime = newTime;
        return false;
    }

    @Override
    public boolean isBluetoothEnable() {
        Trace.i(
                CALL_TAG + TAG,
                "---isBluetoothEnable() isBluetoothEnable="
                        + mBTServiceManagerDP.isBluetoothEnable());
        return mBTServiceManagerDP.isBluetoothEnable();
    }

    @Override
    public String getPinCode() {
        Trace.i(CALL_TAG + TAG,
                "----getPinCode() PinCode="
                        + mBTServiceManagerDP.getPinCode());
        // A null PIN code from the manager becomes "".
        return mBTServiceManagerDP.getPinCode() == null ? "" :
                mBTServiceManagerDP.getPinCode();
    }

    @Override
    public int getBluetoothCurrentState() {
        Trace.i(CALL_TAG + TAG, "---getBluetoothCurrentState() BluetoothCurrentState="
                + mBTServiceManagerDP.getBluetoothCurrentState());
        return mBTServiceManagerDP.getBluetoothCurrentState();
    }

    @Override
    public String getHfpRemoteDevicePhoneNumber(String address) {
        Trace.i(CALL_TAG + TAG, "---getHfpRemoteDevicePhoneNumber() address=" + address);

        // Returns the phone number only while HFP is connected for this address, and null
        // otherwise. The getters below use the same check but return -1 instead.
        if (mBTServiceManagerDP.isHfpConnected(address)) {
            return mBTServiceManagerDP.getHfpRemoteDevicePhoneNumber(address);
        }
        return null;
    }

    @Override
    public String getHfpRemoteDeviceNetworkOperator(String address) {
        Trace.i(CALL_TAG + TAG, "---getHfpRemoteDeviceNetworkOperator() address=" + address);
        if (mBTServiceManagerDP.isHfpConnected(address)) {
            return mBTServiceManagerDP.getHfpRemoteDeviceNetworkOperator(address);
        }
        return null;
    }

    @Override
    public int getHfpRemoteBatteryIndicator(String address) {
        Trace.i(CALL_TAG + TAG, "---getHfpRemoteBatteryIndicator() address=" + address);
        if (mBTServiceManagerDP.isHfpConnected(address)) {
            return mBTServiceManagerDP.getHfpRemoteDeviceBatteryStatus(address);
        }
        return -1;
    }

    @Override
    public int getHfpRemoteSignalStrength(String address) {
        Trace.i(CALL_TAG + TAG, "---getHfpRemoteSignalStrength() address=" + address);
        if (mBTServiceManagerDP.isHfpConnected(address)) {
            return mBTServiceManagerDP.getHfpRemoteDeviceSignalStatus(address);
        }
        return -1;
    }
}
