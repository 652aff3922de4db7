/*
 * Runs the Bluetooth scanning screen. It takes adapter, discovery, pairing and profile-state
 * callbacks, keeps a list of found devices with one entry per address plus the address of the
 * connection in progress, and pushes each change to every registered view. Most callbacks post
 * messages to mHandler, so list redraws and connection results run in handleMessage, and most
 * posts first remove a pending message with the same id. Starting a connection stores
 * mCurConnAddr/mCurConnType and arms a 20 s timeout. A matching HFP or A2DP success, or a
 * connection change, cancels it; when it expires, a failure is shown until a delayed dismiss
 * message resets it. Views join through setView; removing the last one unregisters the service
 * callbacks and drops every pending mHandler message.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.ConnectionStatus;
import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.component.log.Trace;
import com.vallanix.module.servicecenterproxy.ServiceCenterManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描界面 数据处理类
 */
public class ScanningPresenter extends SettingsBasePresenter<IScanningContract.IScanningView> implements IScanningContract.IScanningPresenter {
    /**
     * Holding mLock guards the iterations over mFoundDevices and removals from it. Every
     * view notification holds the monitor of mScanningViews. The all-zero address is this class's
     * cleared value for every address field.
     */
    private static final String TAG = ScanningPresenter.class.getSimpleName();

    /**
     * Message ids dispatched in handleMessage.
     */
    private final int MSG_ID_SHOW_ALL_DEVICES = 101;       // 显示列表
    private final int MSG_ID_SCAN_STATE = 102;             // 扫描状态
    private final int MSG_ID_CONNECT_RESULT = 103;         // 连接结果
    private final int MSG_ID_CONNECT_MSG = 104;            // 连接超时
    private final int MSG_ID_DISMISS_MSG = 105;            // 连接状态DIALOG消失
    /**
     * Package-visible so ClearFoundDevicesFunction can post it to mHandler.
     */
    final int MSG_ID_CLEAR_MSG = 106;                      // 清除列表

    /**
     * Values carried in arg1 of MSG_ID_SCAN_STATE.
     */
    private final int STATE_SCAN_FINISHED = 0;             // 扫描结束
    private final int STATE_SCANNING = 1;                  // 正在扫描

    /**
     * Filled by updateFoundDevice and emptied by startScan and the clear message. An entry is
     * removed when its device pairs or connects. notifyShowDevices hands this same list object to
     * the views.
     */
    private List<BluetoothDevice> mFoundDevices;
    /**
     * A set, so each view is notified once per event; setView also rejects null.
     */
    private Set<IScanningContract.IScanningView> mScanningViews;   // 扫描View
    /**
     * Target of the connection in progress. mCurConnType 1 lets either an HFP or an A2DP success
     * finish the attempt, 2 only HFP, 3 only A2DP; this class only ever assigns 0 or 1.
     */
    private String mCurConnAddr = "00:00:00:00:00:00";
    private int mCurConnType = 0;

    private Object mLock = new Object();                       // 锁
    /**
     * Kept apart from mHandler, so onViewRemove's removeCallbacksAndMessages on mHandler leaves
     * the delayed reconnect runnables posted here in place.
     */
    private Handler msgHandler = new Handler();                // 用来执行延时
    /**
     * Set when a connect timeout reports failure and cleared when the dismiss message runs or
     * resetConnectState cancels it.
     */
    private String mConnStateChangedAddr = "00:00:00:00:00:00";   // 保存最近状态发生变化的地址
    /**
     * Milliseconds. A value of 1000 or less means no dismiss message is scheduled, so a failure
     * status stays until the next result or resetConnectState.
     */
    private int mDismissDelayTime = 3000;               // 延迟DIALOG 消失时间

    /**
     * Set by the pair-failed and SSP-request callbacks. It makes onDeviceUnpaired report
     * PAIR_FAILED instead of FAILED.
     */
    private String mPairingDevAddr = "00:00:00:00:00:00";

    /**
     * Runs on mHandler's thread. The callbacks below only post here, so view updates for the list,
     * scan state and connection results happen in this one place.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ID_SHOW_ALL_DEVICES: {          // 列表显示
                // A pending status dismiss is left to run, so the failure shows for its full delay.
                synchronized (mLock) {
                    Trace.i("BT:BP:Callback:" + TAG, "handleMessage(), FoundDevices size : " + mFoundDevices.size());
                    for (BluetoothDevice device : mFoundDevices) {
                        // Before every redraw, each found device is given state 110.
                        device.setState(110);
                    }
                    notifyShowDevices(mFoundDevices);
                }
            }
            break;

            case MSG_ID_SCAN_STATE: {        // 扫描状态
                // Any other arg1 value changes nothing.
                if (STATE_SCAN_FINISHED == msg.arg1) {
                    notifyScanFinished();
                } else if (STATE_SCANNING == msg.arg1) {
                    notifyScanning();
                }
            }
            break;

            case MSG_ID_CONNECT_RESULT: {     // 连接结果
                ConnectionStatus state = ConnectionStatus.READY;
                try {
                    // arg1 holds a ConnectionStatus ordinal. An out-of-range value throws, is
                    // printed, and READY is reported instead; for example, arg1 equal to
                    // values().length reports READY.
                    state = ConnectionStatus.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String address = "00:00:00:00:00:00";
                // A null or empty obj falls back to the cleared address.
                if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
                    address = msg.obj.toString();
                }
                notifyConnectResult(state, address);
            }
            break;

            case MSG_ID_CONNECT_MSG: {  //连接超时
                // Timeout for the attempt: it clears the current attempt and hides the connecting
                // view before reporting the failure for the address carried in obj.
                Trace.w(TAG, "----handleMessage(1) MSG_ID_CONNECT_MSG----");
                mCurConnAddr = "00:00:00:00:00:00";
                mCurConnType = 0;
                notifyConnecting(false, null);
                String addr = "00:00:00:00:00:00";
                if(null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())){
                    addr = msg.obj.toString();
                }
                mConnStateChangedAddr = addr;
                // 未经配对的设备
                if (1 == msg.arg1) {
                    notifyConnectResult(ConnectionStatus.PAIR_FAILED, addr);
                } else {
                    notifyConnectResult(ConnectionStatus.FAILED, addr);
                }
                // Replaces any earlier dismiss, so the latest failure gets the full delay. With
                // the default 3000, the failure shows for 3 s and then READY is sent for the same
                // address.
                mHandler.removeMessages(MSG_ID_DISMISS_MSG);
                if (mDismissDelayTime > 1000) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_DISMISS_MSG, addr), mDismissDelayTime);
                }
            }
            break;

            case MSG_ID_DISMISS_MSG: {  // 解决对话框一闪而过的问题，这里的等待时间较长，不能在其他消息触发时将其移除。
                String addrs = "00:00:00:00:00:00";
                if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
                    addrs = msg.obj.toString();
                }
                // Clearing here tells resetConnectState that no failure is left on screen.
                mConnStateChangedAddr = "00:00:00:00:00:00";
                notifyConnectResult(ConnectionStatus.READY, addrs);
            }
            break;

            case MSG_ID_CLEAR_MSG: {   // 清除已搜索到的设备
                Trace.i(TAG, "----handleMessage() MSG_ID_CLEAR_MSG----");
                if (null != mFoundDevices && mFoundDevices.size() > 0) {
                    mFoundDevices.clear();
                    notifyDeviceNotFounded(true);
                    notifyShowDevices(mFoundDevices);
                }
            }
            break;
        }
    }

    @Override
    public void onAdapterStateChanged(int newState) {
        Trace.i("BT:BP:Callback:" + TAG, "onAdapterStateChanged(), newState : " + newState);
        // Only states 320 and 321 are mapped, to scanning and scan finished; every other state is
        // ignored. The delay is 0, and an older scan-state message still pending is dropped first.
        if (newState == 320) {
            sendSyncState2Handler(MSG_ID_SCAN_STATE, STATE_SCANNING, 0L);
        } else if (newState == 321) {
            sendSyncState2Handler(MSG_ID_SCAN_STATE, STATE_SCAN_FINISHED, 0L);
        }
    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "onHfpStateChanged(), address:" + address + " ;mCurConnAddr:" + mCurConnAddr + " ;mCurConnType="+mCurConnType);
        // 连接正常
        if (140 == newState && address.equals(mCurConnAddr)
                && (1 == mCurConnType || 2 == mCurConnType)) {
            // Success counts only for the current address with a type that accepts HFP. Clearing
            // mCurConnAddr first turns a later A2DP success for the same device into a no-op, and
            // notifyConnecting(false, null) also cancels the timeout.
            mCurConnAddr = "00:00:00:00:00:00";
            mCurConnType = 0;
            notifyConnecting(false, null);
            sendSyncState2Handler(MSG_ID_CONNECT_RESULT, ConnectionStatus.SUCCESSED.ordinal(), address);

        }
    }

    @Override
    public void onA2dpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "onA2dpStateChanged(), address:" + address + " ;mCurConnAddr:" + mCurConnAddr + " ;mCurConnType="+mCurConnType);
        // A2DP counterpart of onHfpStateChanged: it accepts type 1 or 3.
        if (140 == newState && address.equals(mCurConnAddr)
                && (1 == mCurConnType || 3 == mCurConnType)) {
            mCurConnAddr = "00:00:00:00:00:00";
            mCurConnType = 0;
            notifyConnecting(false, null);
            sendSyncState2Handler(MSG_ID_CONNECT_RESULT, ConnectionStatus.SUCCESSED.ordinal(), address);
        }
    }

    @Override
    public void retBluetoothPairedDevices(int elements, String[] addresses, String[] names, int[] supportProfiles, byte[] deviceTypes) {
    }

    @Override
    public void onDevicePaired(String address, String name, int supportProfile, byte category) {
        Trace.i("BT:BP:Callback:" + TAG, "onDevicePaired(), address : " + address + " ; name = " + name+" ; mCurConnAddr="+mCurConnAddr);
        // 配对成功，将当前等待配对的地址置空
        if (mPairingDevAddr.equals(address)) {
            mPairingDevAddr = "00:00:00:00:00:00";
        }
        // The device being connected has just paired. A pending timeout is replaced by an 18 s
        // one, and none is added if it had already fired. The one-argument notifyConnecting
        // re-shows CONNECTING without touching the timer.
        if(!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address))
        {
            if(mHandler.hasMessages(MSG_ID_CONNECT_MSG)) {
                mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), 18000L);
            }
            notifyConnecting(true);
        }else {
            Trace.i("BT:BP:Receive:" + TAG, "----onDevicePaired()  ConnectedHfpDeviceCount = " + mBTServiceManagerDP.getConnectedHfpDeviceCount());
            // A pairing started elsewhere while no HFP device is connected becomes the current
            // attempt; notifyConnecting(true, address) arms the 20 s timeout.
            if(mBTServiceManagerDP.getConnectedHfpDeviceCount() < 1) {
                mCurConnAddr = address;
                mCurConnType = 1;
                notifyConnecting(true, address);
            }
        }
        // 删掉界面上已经配对的条目
        Trace.i("BT:BP:Callback:" + TAG, "onDevicePaired(1), size : " + mFoundDevices.size());
        // Only the first match is removed, which is enough because updateFoundDevice keeps a
        // single entry per address.
        synchronized (mLock) {
            for (int i = 0; i < mFoundDevices.size(); i++) {
                if (address.equals(mFoundDevices.get(i).getAddress())) {
                    mFoundDevices.remove(i);
                    break;
                }
            }
        }
        Trace.i("BT:BP:Callback:" + TAG, "onDevicePaired(2), size : " + mFoundDevices.size());
        // Posts the redraw even when no entry was removed.
        mHandler.removeMessages(MSG_ID_SHOW_ALL_DEVICES);
        mHandler.sendEmptyMessage(MSG_ID_SHOW_ALL_DEVICES);
    }

    @Override
    public void onDeviceUnpaired(String address, String name) {
        Trace.i("BT:BP:Callback:" + TAG, "onDeviceUnpaired(), address : " + address + " ; name = " + name+" ; mCurConnAddr="+mCurConnAddr);
        // 通过连接地址触发的配对出错进行处理，直接让其连接超时,其中arg1 ==1 的标志是不是配对过的设备
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            // The pending timeout is replaced by an immediate one, so the failure appears at once
            // instead of after the remaining wait.
            mHandler.removeMessages(MSG_ID_CONNECT_MSG);
            if (mPairingDevAddr.equals(address)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, 1, 0, address));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address));
            }
        }
        // Cleared only after the branch above has used it to choose PAIR_FAILED.
        if (mPairingDevAddr.equals(address)) {
            mPairingDevAddr = "00:00:00:00:00:00";
        }
    }

    @Override
    public void onDevicePairFailed(String address, String name) {
        Trace.i("BT:BP:Callback:" + TAG, "onDevicePairing(), address : " + address + " ; name = " + name+" ; mCurConnAddr="+mCurConnAddr);
        // Marked as pairing, so a later unpair of this address reports PAIR_FAILED.
        mPairingDevAddr = address;
        // 通过连接地址触发的配对，重新设置由于配对导致的连接超时
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            // For the current attempt, a pending timeout is stretched to 40 s; no timeout is
            // created if none is pending.
            if(mHandler.hasMessages(MSG_ID_CONNECT_MSG)) {
                mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), 40000L);
            }
        } else {
            // 由其他地方进行的配对操作，界面上弹出 配对中
            notifyPairing();
        }
    }

    @Override
    public void retBluetoothFoundDevices(int elements, String[] addresses, String[] names, int[] supportProfiles, byte[] deviceTypes) {
        Trace.i("BT:BP:Callback:" + TAG, "retBluetoothFoundDevices elements : " + elements);
        // names and deviceTypes may be null, in which case "" and 2 are used. Otherwise they must
        // be at least as long as addresses, or indexing throws.
        if (null != addresses && addresses.length > 0) {
            notifyDeviceNotFounded(true);
            for (int i = 0; i < addresses.length; i++) {
                updateFoundDevice(addresses[i], null == names ? "" : names[i], null == deviceTypes
                        ? 2 : deviceTypes[i]);
            }
        } else {
            // A null or empty result shows the not-found message.
            notifyDeviceNotFounded(false);
        }
    }

    @Override
    public void onDeviceFound(String address, String name, byte deviceTypes,boolean isRealName) {
        Trace.i("BT:BP:Callback:" + TAG, "onDeviceFound() address : " + address + " ; name=" + name+" ; category="+deviceTypes);
        updateFoundDevice(address, name, deviceTypes);
    }

    @Override
    public void onConnectedChanged(String address, int newState) {
        Trace.i("BT:BP:Callback:" + TAG, "onConnectedChanged() address : " + address + " ; state=" + newState);
        // Only state 140 acts. It cancels the connect timeout for any address, and the list is
        // redrawn only when an entry was actually removed.
        if (140 == newState) {
            mHandler.removeMessages(MSG_ID_CONNECT_MSG);

            boolean isHasDevice = false;
            synchronized (mLock) {
                // 删掉界面上已经配对的条目
                for (int i = 0; i < mFoundDevices.size(); i++) {
                    if (address.equals(mFoundDevices.get(i).getAddress())) {
                        mFoundDevices.remove(i);
                        isHasDevice = true;
                        break;
                    }
                }
            }

            if (isHasDevice) {
                mHandler.removeMessages(MSG_ID_SHOW_ALL_DEVICES);
                mHandler.sendEmptyMessage(MSG_ID_SHOW_ALL_DEVICES);
            }
        }
    }

    /**
     * Clears nothing itself. It registers a new ClearFoundDevicesFunction with the service center
     * so other modules can trigger the clear message; the constructor calls this once per
     * presenter.
     */
    public void clearFoundDevices() {
        ServiceCenterManager.getInstance().registerFunction(new ClearFoundDevicesFunction(this));
    }

    @Override
    public void onLocalAdapterNameChanged(String address, String name) {

    }

    @Override
    public void onServiceConnected(boolean isConnect) {
        Trace.i("BT:BP:Call:" + TAG, "---onServiceConnected() connected="+isConnect);
        // 连接时去主动获取已配对设备
        if(isConnect) {
            mBTServiceManagerDP.reqBluetoothPairedDevices();// 主动去获取已配对的设备
        }
    }

    @Override
    public void onActiveDeviceChanged(String address, String name) {

    }

    @Override
    public void onSecureSimplePairingRequest(String address, int sspMode, String passKey) {
        Trace.i("BT:BP:Call:" + TAG, "---onSecureSimplePairingRequest() address="+address+" ; sspMode="+sspMode+" ; passkey="+passKey+" ; mCurConnAddr="+mCurConnAddr);
        // The SSP request marks the address as pairing. For the current attempt, the one-argument
        // notifyConnecting(false) only hides the connecting view, so the connect timeout keeps
        // running.
        mPairingDevAddr = address;
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            notifyConnecting(false);
        }
    }

    /**
     * 扫描蓝牙界面 数据处理的类的构造函数
     *
     * @param context 上下文
     */
    public ScanningPresenter(Context context) {
        // mFoundDevices and mScanningViews are created before anything can call back into them.
        // Paired devices are requested here only if the service is already connected; otherwise
        // onServiceConnected does it.
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "---ScanningPresenter()---");
        mFoundDevices = new ArrayList<>();
        mScanningViews = new HashSet<IScanningContract.IScanningView>();
        if (mBTServiceManagerDP.isConnected()) {
            mBTServiceManagerDP.reqBluetoothPairedDevices();// 主动去获取已配对的设备
        }
        clearFoundDevices();


    }

    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        // Registers the service callbacks, which onViewRemove unregisters when the last view goes.
        onViewInit();
        super.init();
    }

    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "---update()---");
        // Scan state is pushed only while the service is connected.
        if (mBTServiceManagerDP.isConnected()) {
            mBTServiceManagerDP.reqBluetoothPairedDevices();// 主动去获取已配对的设备
            if (mBTServiceManagerDP.isBluetoothScanning()) {
                notifyScanning();
            } else {
                notifyScanFinished();
            }
        }

        // When not scanning and the list is empty, this hides the not-found message and shows the
        // empty list.
        if (!mBTServiceManagerDP.isBluetoothScanning() && null != mFoundDevices && mFoundDevices.size() == 0) {
            notifyDeviceNotFounded(true);
            notifyShowDevices(mFoundDevices);
        }
    }

    /**
     * 获取数据初始化
     */
    private void onViewInit() {
        //添加监听
        registerServiceCallBackListener();
    }

    /**
     * 移出监听 跟view绑定生命周期相关
     */
    private void onViewRemove() {
        //移除监听
        unRegisterServiceCallBackListener();
        //清空消息
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 绑定view实例
     *
     * @param iView
     */
    @Override
    public void setView(IScanningContract.IScanningView iView) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");
        // Null and duplicate views are ignored.
        if (null != iView && !mScanningViews.contains(iView)) {
            mScanningViews.add(iView);
        }
    }

    /**
     * 移除view示例
     *
     * @param iView
     */
    @Override
    public void removeView(IScanningContract.IScanningView iView) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        // Removing the last view unregisters the callbacks and drops every pending mHandler
        // message, including the connect timeout and the dismiss. Callbacks return only after init
        // runs again.
        super.removeView(iView);
        if (null != mScanningViews && mScanningViews.contains(iView)) {
            mScanningViews.remove(iView);
        }
        if (null != mScanningViews && mScanningViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * 蓝牙扫描
     *
     * @return 扫描结果
     */
    @Override
    public boolean startScan() {
        Trace.i("BT:BP:Call:" + TAG, "----startScan()----");
        // 先关闭一次扫描，防止之前已经在扫描，而这次进行的是重新扫描
        mHandler.removeMessages(MSG_ID_DISMISS_MSG);
        mConnStateChangedAddr = "00:00:00:00:00:00";
        // A running scan is stopped first, so this always starts fresh.
        if (mBTServiceManagerDP.isBluetoothScanning()) {
            mBTServiceManagerDP.reqBluetoothScanning(false);
        }
        if (null != mFoundDevices) {
            mFoundDevices.clear();
        }
        // The not-found message is hidden and the emptied list is shown before any result arrives.
        // The return value is the service's answer to the scan request.
        notifyDeviceNotFounded(true);
        if (null != mFoundDevices) {
            notifyShowDevices(mFoundDevices);
        }

        return mBTServiceManagerDP.reqBluetoothScanning(true);
    }

    /**
     * 取消蓝牙扫描
     *
     * @return 取消蓝牙扫描结果
     */
    @Override
    public boolean cancelScan() {
        Trace.i("BT:BP:Call:" + TAG, "----cancelScan()----");
        // Returns false when no scan is running.
        if (null != mBTServiceManagerDP && mBTServiceManagerDP.isBluetoothScanning()) {
            return mBTServiceManagerDP.reqBluetoothScanning(false);
        }
        return false;
    }

    /**
     * 先断开已连接设备，再连接指定设备
     */
    @Override
    public boolean disconnectAndConnectOtherDevice(final String address) {
        // With no HFP or A2DP link, it pairs right away. Otherwise it disconnects the HFP device,
        // or the A2DP device when only A2DP is up, and after 2.5 s it pairs only if both profiles
        // are down. If a link is still up, it only logs and leaves the 20 s timeout to report
        // failure.
        if (TextUtils.isEmpty(address)) {
            Trace.e("BT:BP:Call:" + TAG, "disconnectAndConnectOherDevice() address is NULL, return!!!");
            return false;
        }
        // 重置最近保存的已断开连接的状态
        resetConnectState();
        if (mBTServiceManagerDP.isBluetoothScanning()) {
            mBTServiceManagerDP.reqBluetoothScanning(false);
        }

        if (!isHfpConnected() && !isA2dpConnected()) {
            mBTServiceManagerDP.reqBluetoothPair(address);// 还是连接
        } else {
            Trace.i("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Disconnect First----");
            //disconnect all
            if(!isHfpConnected()){//when only A2DP connected
                mBTServiceManagerDP.reqBluetoothDisconnectAll(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
            }else {//when HFP connected
                mBTServiceManagerDP.reqBluetoothDisconnectAll(mBTServiceManagerDP.getHfpConnectedDeviceAddress());
            }
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 延时后检查A2DP或HFP是否仍已连接
                    Trace.i("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Connect Second----");
                    if(!isHfpConnected() && !isA2dpConnected())
                    {
                        mBTServiceManagerDP.reqBluetoothPair(address);// 还是连接
                    }else {
                        Trace.e("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Current Has Connect Device----");
                    }

                }
            }, 2500L);
        }

        // The attempt state and timeout are set at once, even while the delayed pair is pending,
        // so the method returns true for any non-empty address.
        mCurConnAddr = address;// 需要预先配对的地址
        mCurConnType = 1;
        notifyConnecting(true, mCurConnAddr);
        return true;
    }

    /**
     * 设置过渡 DIALOG 消失时间
     *
     * @param time
     */
    @Override
    public void setDismissDelayTime(int time) {
        Trace.i("BT:BP:Call:" + TAG, "----setDismissDelayTime() time="+time);
        // Not validated; see mDismissDelayTime for the 1000 ms threshold.
        this.mDismissDelayTime = time;
    }

    /**
     * 提供给替换设备使用
     *
     * @param replaceAddr
     */
    @Override
    public boolean connectDevice(final String connAddress, final String replaceAddr) {
        // Both addresses are required. replaceAddr is disconnected, and after 2.5 s connAddress is
        // paired if it has no link, or has all profiles connected if it does. true means the work
        // was scheduled, not that it succeeded.
        if (!TextUtils.isEmpty(connAddress) && !TextUtils.isEmpty(replaceAddr)) {
            // 重置最近保存的已断开连接的状态
            resetConnectState();
            mBTServiceManagerDP.reqBluetoothDisconnectAll(replaceAddr);
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.i("BT:BP:Call:" + TAG, "----connectDevice replace Connect Delay----");
                    if (!mBTServiceManagerDP.isBluetoothConnected(connAddress)) {
                        mBTServiceManagerDP.reqBluetoothPair(connAddress);// 还是连接
                    } else {
                        mBTServiceManagerDP.reqBluetoothConnectAll(connAddress);
                    }
                }
            }, 2500L);


            mCurConnAddr = connAddress;// 需要预先配对的地址
            mCurConnType = 1;
            notifyConnecting(true, mCurConnAddr);
            return true;
        } else {
            Trace.i("BT:BP:Call:" + TAG, "----connectDevice replace connAddress or replaceAddress invalid----");
            return false;
        }
    }


    @Override
    public boolean isBluetoothScanning() {
        Trace.i("BT:BP:Call:" + TAG, "----isBluetoothScanning()----");
        return mBTServiceManagerDP.isBluetoothScanning();
    }

    /**
     * 已连接备单的情况下===> 先断掉当前连接上的设备，再连接扫描设备中的该设备
     *
     * @param addr
     */
    @Override
    public boolean connectDeviceCheckDevice(String addr) {
        // An HFP or A2DP link on another device is dropped first; a profile is skipped when its
        // address is empty, cleared or equal to addr. If a disconnect is refused (that profile is
        // not connected there), it returns false without connecting. Example: HFP on X and A2DP on
        // addr means only X's HFP is dropped before connectDevice(addr).
        boolean bRet = false;
        String strA2DP = "";
        String strHFP = "";

        if (TextUtils.isEmpty(addr)) {
            Trace.i("BT:BP:Call:" + TAG, "----connectDeviceCheckDevice() addr null----");
            return bRet;
        }

        if (null != mBTServiceManagerDP) {
            strA2DP = mBTServiceManagerDP.getA2dpConnectedDeviceAddress();
            strHFP = mBTServiceManagerDP.getHfpConnectedDeviceAddress();
            if(!TextUtils.isEmpty(strHFP) && !strHFP.equals("00:00:00:00:00:00") && !strHFP.equals(addr)){
                Trace.i("BT:BP:Call:" + TAG, "---dis hfp ----");
                bRet =  disconnectHfp(strHFP);
                if(!bRet){
                    Trace.i("BT:BP:Call:" + TAG, "---dis hfp failed----");
                    return bRet;
                }
            }

            if(!TextUtils.isEmpty(strA2DP) && !strA2DP.equals("00:00:00:00:00:00") && !strA2DP.equals(addr)){
                Trace.i("BT:BP:Call:" + TAG, "---dis a2dp ----");
                bRet =  disconnectA2dp(strA2DP);
                if(!bRet){
                    Trace.i("BT:BP:Call:" + TAG, "---dis a2dp failed----");
                    return bRet;
                }
            }
            connectDevice(addr);
            bRet = true;
        }
        return bRet;
    }

    /**
     * 已连接备单的情况下===> 先断掉当前连接上的设备，扫描设备中的蓝牙显示灰色
     *
     * @param addr
     */
    @Override
    public boolean disconnectDeviceAndCheckDevice(String addr) {
        boolean bRet = false;
        String strA2DP = "";
        String strHFP = "";

        // The cleared address counts as no address.
        if (TextUtils.isEmpty(addr) || addr.equals("00:00:00:00:00:00")) {
            Trace.i("BT:BP:Call:" + TAG, "----disconnectDeviceAndCheckDevice() addr null---:" + addr);
            return bRet;
        }

        if (null != mBTServiceManagerDP) {
            strA2DP = mBTServiceManagerDP.getA2dpConnectedDeviceAddress();
            strHFP = mBTServiceManagerDP.getHfpConnectedDeviceAddress();

            // 地址相等，进行断开
            if(addr.equals(strA2DP) && addr.equals(strHFP)) {
                disconnectDevice(addr);
                bRet = true;
            } else if(!isHfpConnected() && !isA2dpConnected()) {
                Trace.i("BT:BP:Call:" + TAG, "do nothring 1!");
                disconnectDevice(addr);
                bRet = true;
            } else {
                // addr holds only A2DP while another device holds HFP. connectDevice(strHFP, addr)
                // disconnects addr and brings the HFP device back up 2.5 s later.
                if(addr.equals(strA2DP) && !TextUtils.isEmpty(strHFP) && !strHFP.equals("00:00:00:00:00:00")) {
                    Trace.i("BT:BP:Call:" + TAG, "replace connect hfp!");
                    bRet =  connectDevice(strHFP, addr);
                }else if(addr.equals(strHFP) && !TextUtils.isEmpty(strA2DP) && !strA2DP.equals("00:00:00:00:00:00")) {
                    Trace.i("BT:BP:Call:" + TAG, "replace connect a2dp!");
                    bRet =  connectDevice(strA2DP, addr);
                }else {
                    Trace.i("BT:BP:Call:" + TAG, "do nothring 2!");
                    disconnectDevice(addr);
                }
                // This branch returns true whatever connectDevice returned.
                bRet = true;

            }
        }
        return bRet;
    }

    /**
     * DISCONNECT HFP
     * @param addr
     * @return
     */
    public boolean disconnectHfp(String addr) {
        Trace.i("BT:BP:Call:" + TAG, "----disconnectHfp() address="+addr);
        // true means a disconnect request was sent, not that the link is down.
        if(!TextUtils.isEmpty(addr) && mBTServiceManagerDP.isHfpConnected(addr)){
            mBTServiceManagerDP.reqHfpDisconnect(addr);
            return true;
        }
        return false;
    }

    /**
     * DISCONNECT A2DP
     * @param addr
     * @return
     */
    public boolean disconnectA2dp(String addr) {
        Trace.i("BT:BP:Call:" + TAG, "----disconnectA2dp() address="+addr);
        if(!TextUtils.isEmpty(addr) && mBTServiceManagerDP.isA2dpConnected(addr)){
            mBTServiceManagerDP.reqA2dpDisconnect(addr);
            return true;
        }
        return false;
    }

    /**
     * 重置最近保存的已断开连接的状态
     */
    private void resetConnectState() {
        // Acts only while a dismiss is pending. It cancels the dismiss and sends READY at once for
        // the failed address, so an old failure does not stay on screen during a new attempt.
        if (mHandler.hasMessages(MSG_ID_DISMISS_MSG)) {
            mHandler.removeMessages(MSG_ID_DISMISS_MSG);
            if (!TextUtils.isEmpty(mConnStateChangedAddr) && !mConnStateChangedAddr.equals("00:00:00:00:00:00")) {
                notifyConnectResult(ConnectionStatus.READY, mConnStateChangedAddr);
            }
            mConnStateChangedAddr = "00:00:00:00:00:00";
        }
    }

    /**
     * state发送到界面
     *
     * @param type  对应的Message消息值
     * @param state 有值发送 arg1 ,无值 when =0
     */
    private void sendSyncState2Handler(int type, int state, long when) {
        // Drops a pending message of the same type, so only the latest state is delivered after
        // when milliseconds.
        mHandler.removeMessages(type);
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = state;
        mHandler.sendMessageDelayed(msg, when);
    }

    /**
     * 地址存在obj中，发送到界面
     *
     * @param type
     * @param state
     * @param address
     */
    private void sendSyncState2Handler(int type, int state, String address) {
        mHandler.removeMessages(type);
        // The state goes in arg1, 0 in arg2 and the address in obj, which is where handleMessage
        // reads them.
        Message msg = mHandler.obtainMessage(type, state, 0, address);
        mHandler.sendMessage(msg);
    }

    /**
     * 如有新设备更新显示
     *
     * @param devAddr
     */
    private void updateFoundDevice(String devAddr, String devName, int type) {
        Trace.i("BT:BP:Receive:" + TAG, "addNewSearchDevice(), devAddr : " + devAddr + ", devName : " + devName + ", category : "
                + type);
        // A null or empty address is ignored.
        if (!TextUtils.isEmpty(devAddr) && null != mFoundDevices) {
            boolean hasDevAlready = false;
            int position = 0;
            //相同地址的蓝牙只显示一个
            for (int i = 0; i < mFoundDevices.size(); i++) {
                if (devAddr.equals(mFoundDevices.get(i).getAddress())) {
                    hasDevAlready = true;
                    position = i;
                    break;
                }
            }
            if (hasDevAlready) {
                // An empty name does not overwrite a known one, but the category is always
                // replaced.
                if (!TextUtils.isEmpty(devName)) {
                    mFoundDevices.get(position).setRemoteDevName(devName);
                }
                mFoundDevices.get(position).setCategory(type);
            } else {
                BluetoothDevice dev = new BluetoothDevice();
                dev.setAddress(devAddr);
                dev.setRemoteDevName(devName);
                dev.setCategory(type);
                dev.setPaired(false);
                synchronized (mLock) {
                    mFoundDevices.add(dev);
                }
            }
            // Every update, new or existing, replaces any pending redraw with a single fresh one.
            mHandler.removeMessages(MSG_ID_SHOW_ALL_DEVICES);
            mHandler.sendEmptyMessage(MSG_ID_SHOW_ALL_DEVICES);
        } else {
            Trace.i("BT:BP:Receive:" + TAG, "updateFoundDevice(), device set or address goes wrong, need return!!!");
        }
    }

    /**
     * 通知选择更换设备的页面显示
     *
     * @param address
     * @param addresses
     * @param name
     */
    private void notifyReplaceView(String address, String[] addresses, String[] name) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyReplaceView()");
        // Each view gets the address to connect plus the connected addresses and names to choose
        // from.
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.showSelectReplaceDeviceView(address, addresses, name);
            }
        }
    }

    /**
     * 连接设备，当前连接器件有两个时，需要提示 选择替换设备 操作
     *
     * @param address 设备地址
     */
    @Override
    public void connectDevice(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "connectDevice address: " + address);
        if (TextUtils.isEmpty(address)) {
            Trace.e("BT:BP:Call:" + TAG, "connectDevice address is NULL, return!!!");
            return;
        }
        // Any running scan is stopped before connecting.
        if (mBTServiceManagerDP.isBluetoothScanning()) {
            mBTServiceManagerDP.reqBluetoothScanning(false);
        }

        if (mBTServiceManagerDP.isTwinConnectEnable()) {
            // With twin connect on and more than one HFP device connected, it asks the views to
            // choose a device to replace and does not start an attempt, even when the address list
            // comes back empty.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1) {
                List<String> addresses = mBTServiceManagerDP.getHfpConnectedDevicesAddress();
                if (null != addresses && addresses.size() > 0) {
                    notifyReplaceView(address, addresses.toArray(new String[addresses.size()]),
                            mBTServiceManagerDP.getHfpConnectedDeviceNames(addresses));
                }
                return;
            }
            // A device with both profiles already up is left alone and no attempt is started.
            if (mBTServiceManagerDP.isHfpConnected(address)
                    && mBTServiceManagerDP.isA2dpConnected(address)) {
                Trace.e("BT:BP:Call:" + TAG, "connectDevice Address:" + address + ", This Device Already Connected Return----");
                return;
            }

            // 重置最近保存的已断开连接的状态
            resetConnectState();

            if (!mBTServiceManagerDP.isBluetoothConnected(address)) {
                mBTServiceManagerDP.reqBluetoothPair(address);// 还是连接
            } else {
                mBTServiceManagerDP.reqBluetoothConnectAll(address);
            }

            mCurConnAddr = address;// 需要预先配对的地址
            mCurConnType = 1;
            notifyConnecting(true, mCurConnAddr);
        } else {
            // With twin connect off, only one device may be connected, so the current one is
            // dropped first.
            disconnectAndConnectOtherDevice(address);
        }
    }

    /**
     * 扫描
     */
    private void notifyScanning() {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyScanning()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.showScanning();
            }
        }
    }

    /**
     * 扫描结束
     */
    private void notifyScanFinished() {
        Trace.i("BT:BP:Callback:" + TAG, "-----notifyScanFinished()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.showScanFinished();
            }
        }
    }

    /**
     * 没有找到匹配设备
     *
     * @param isHasDevice true: 显示搜索显示 false: 没有找到
     */
    private void notifyDeviceNotFounded(boolean isHasDevice) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyDeviceNotFounded()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                // true hides the not-found message; false shows it.
                if (isHasDevice) {
                    view.hideDevicesNotFindMsg();
                } else {
                    view.showDevicesNotFindMsg();
                }
            }
        }
    }

    /**
     * 显示所有设备
     *
     * @param deviceList 显示设备的list
     */
    private void notifyShowDevices(List<BluetoothDevice> deviceList) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyShowDevices()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.updateFoundedDevices(deviceList);
            }
        }
    }

    /**
     * 配对结果
     *
     * @param type    连接类型: 断开/成功/失败/配对 状态
     * @param address 返回地址
     */
    private void notifyConnectResult(ConnectionStatus type, String address) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyConnectResult()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.updateConnectionStatus(type, address);
            }
        }
    }

    /**
     * 正在连接中
     */
    private void notifyConnecting(boolean isShow, String address) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyConnecting() isShow=" + isShow +" ; address="+address);
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                // CONNECTING is reported and the 20 s timeout re-armed once per view, leaving one
                // pending timeout. With no views registered, no timeout is armed.
                if (isShow) {
                    view.showConnectingView();
                    notifyConnectResult(ConnectionStatus.CONNECTING, address);
                    mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), 20000L);
                } else {
                    view.hideConnectingView();
                    // Hiding also cancels the timeout.
                    mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                }
            }
        }
    }

    /**
     * 正在配对中
     */
    private void notifyPairing() {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyPairing()----");
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                view.showPairingView();
            }
        }
    }

    /**
     * 正在连接中
     */
    private void notifyConnecting(boolean isShow) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyConnecting() isShow="+isShow);
        synchronized (mScanningViews) {
            for (IScanningContract.IScanningView view : mScanningViews) {
                if (isShow) {
                    view.showConnectingView();
                    notifyConnectResult(ConnectionStatus.CONNECTING, mCurConnAddr);
                } else {
                    view.hideConnectingView();
                }
            }
        }
    }
}
