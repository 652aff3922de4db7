/*
 * Presents the paired Bluetooth devices to a set of registered views and sends connect,
 * disconnect, unpair and active-device requests through mBTServiceManagerDP. Service callbacks
 * (HFP, A2DP and MAP state, pairing events, active-device changes) queue a paired-list reload on
 * mHandler, and the reply in retBluetoothPairedDevices rebuilds mPairedDevices and pushes it to
 * every view. A connect request records mCurConnAddr and mCurConnType, shows a connecting view and
 * arms a timeout message that reports FAILED and later READY. A profile callback with new state
 * 140 for that address and type ends the attempt first: HFP and A2DP report SUCCESSED, while MAP
 * only hides the connecting view. init registers the service and MAP listeners, and removing the
 * last view unregisters them and clears mHandler.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothMapCallbackListener;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All connection tracking lives in plain fields shared by the callbacks, the handler cases and the
 * view-facing requests; each connect entry point overwrites mCurConnAddr and mCurConnType, so only
 * one attempt is tracked at a time.
 */
public class PairedPresenter extends SettingsBasePresenter<IPairedContract.IPairedView> implements IPairedContract.IPairedPresenter {
    private final String TAG = PairedPresenter.class.getSimpleName();

    /**
     * Views receive every notify* call; each notify method iterates this set while holding its
     * monitor, and removing the last entry triggers onViewRemove.
     */
    private Set<IPairedContract.IPairedView> mPairedViews;

    /**
     * 所有已配对设备列表
     */
    private List<BluetoothDevice> mPairedDevices = null;

    /**
     * Codes for messages queued on mHandler and dispatched by handleMessage below.
     */
    private final int MSG_ID_REQUEST_DEVICE = 0x65;
    private final int MSG_ID_UPDATE_CONNECTION_STATE = 0x66;
    private final int MSG_ID_SHOW_PAIR_FAILED_MSG = 0x67;
    private final int MSG_ID_CONNECT_MSG = 0x68;
    private final int MSG_ID_DISMISS_MSG = 0x69;
    private final int MSG_ID_ACTIVE_CHANGED_MSG = 0x6a;
    private final int MSG_ID_HFP_CONNECTION_STATE = 0x6e;
    private final int MSG_ID_A2DP_CONNECTION_STATE = 0x6f;
    private final int MSG_ID_MAP_CONNECTION_STATE = 0x70;
    private final int MSG_ID_CONNECT_RETRY = 0x71;

    /**
     * Milliseconds the connecting view stays before MSG_ID_CONNECT_MSG reports FAILED;
     * onDevicePaired extends it to 18000 ms and onDevicePairFailed to 40000 ms.
     */
    private final int DEFAULT_CONNECTING_SHOW_TIME = 15000;
    private Context mContext;

    /**
     * Address of the attempt in progress; the all-zero address is the "none" value used throughout
     * and is always paired with mCurConnType 0 when cleared.
     */
    private String mCurConnAddr = "00:00:00:00:00:00";
    /**
     * Address whose FAILED status is shown and awaits MSG_ID_DISMISS_MSG; resetConnectState reads
     * it to report READY early when a new attempt starts.
     */
    private String mConnStateChangedAddr = "00:00:00:00:00:00";

    //-----0:No Connecting; 1:Connect Add; 2:Connect Hfp; 3:Connect A2dp; 4:Connect Map
    private int mCurConnType;
    /**
     * Delay between a FAILED report and its READY reset; setDismissDelayTime changes it, and a
     * value of 1000 or less means no reset is queued at all.
     */
    private int mDismissDelayTime = 3000;
    /**
     * Second handler, created with the constructing thread's looper, used only for delayed
     * Runnables (disconnect-then-connect and delayed unpair); onViewRemove clears mHandler but not
     * this one, so runnables already posted here still run.
     */
    private Handler msgHandler = new Handler();
    /**
     * False while an active-device switch is pending; notifyActiveDeviceState(1) clears it, and
     * state 0 or -1 (change callback or 4000 ms timeout) restores it.
     */
    private boolean isCanSwitchActive = true;
    /**
     * Set by an SSP request or a pair-failed callback and cleared when pairing succeeds or the
     * device is deleted; if that address is unpaired while still set, PAIR_FAILED is reported.
     */
    private String mPairingDevAddr = "00:00:00:00:00:00";
    /**
     * Retry pacing for connect-all: while the service returns -1 a retry fires every 200 ms, and
     * the loop stops once m_nRetryCnt exceeds 11, so at most 12 retries (about 2.4 s) follow the
     * first request.
     */
    private final int RETRY_CONNECT_TIMEOUT = 200;
    private final int RETRY_CONNECT_CNTS = 11;

    private int m_nRetryCnt = 0;

    /**
     * Dispatches on msg.what; each case either reloads the list, reports a connection status or
     * ends the tracked attempt.
     */
    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_ID_REQUEST_DEVICE:
                loadAllPairedDevices();
                break;

            case MSG_ID_UPDATE_CONNECTION_STATE:
                // READY stays as the fallback when arg1 is not a valid ordinal; the out-of-range
                // index exception is caught rather than propagated.
                BusinessConstants.ConnectionStatus state = BusinessConstants.ConnectionStatus.READY;
                try {
                    state = BusinessConstants.ConnectionStatus.values()[msg.arg1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty obj leaves the all-zero address, so views still get a status
                // call.
                String address = "00:00:00:00:00:00";
                if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())) {
                    address = msg.obj.toString();
                }

                // arg2 carries the connection type packed by sendConnectionState2Handler.
                notifyHfpConnectStatusChanged(state, address, msg.arg2);
                break;

            case MSG_ID_SHOW_PAIR_FAILED_MSG:
                notifyPairedFiledMsg(msg.obj.toString());
                break;

            // Connecting timeout, armed by notifyConnecting(true) and removed by success, unpair,
            // delete or notifyConnecting(false). The view is hidden with the tracked address and
            // type before they are cleared, then FAILED goes out for the address carried in obj.
            case MSG_ID_CONNECT_MSG: {
                Trace.i(TAG, "----handleMessage() MSG_ID_CONNECT_MSG----");
                notifyConnecting(false, mCurConnAddr, mCurConnType);
                String addr = "00:00:00:00:00:00";
                if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())
                        && !"00:00:00:00:00:00".equals(msg.obj.toString())) {
                    addr = msg.obj.toString();
                }

                // Kept so resetConnectState can report READY at once if a new attempt starts
                // before the dismiss fires.
                mConnStateChangedAddr = addr;
                notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.FAILED, addr, mCurConnType);
                mCurConnType = 0;
                mCurConnAddr = "00:00:00:00:00:00";
                // Only one dismiss stays pending, so an earlier FAILED cannot reset a later one
                // early.
                mHandler.removeMessages(MSG_ID_DISMISS_MSG);

                // With the default 3000, READY follows FAILED after 3 s; with 1000 or less the
                // FAILED state is left for the views to keep.
                if (mDismissDelayTime > 1000) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_DISMISS_MSG, addr), mDismissDelayTime);
                }
                break;
            }
            case MSG_ID_DISMISS_MSG:
                String addrs = "00:00:00:00:00:00";
                if (null != msg.obj && !TextUtils.isEmpty(msg.obj.toString())
                        && !"00:00:00:00:00:00".equals(msg.obj.toString())) {
                    addrs = msg.obj.toString();
                }

                // Cleared before notifying so resetConnectState, which checks for a pending
                // dismiss, cannot send READY a second time for the same address.
                mConnStateChangedAddr = "00:00:00:00:00:00";
                notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.READY, addrs, 0);
                break;

            // Fires 4000 ms after a switch request when no active-device callback arrived; state
            // -1 re-enables switching.
            case MSG_ID_ACTIVE_CHANGED_MSG:
                notifyActiveDeviceState(-1);
                break;

            // Success path, queued 150 ms after an HFP or A2DP callback with new state 140 matched
            // the tracked address and type. Hiding the view also removes the timeout, and the
            // SUCCESSED status is posted with the address and type captured before they are
            // cleared.
            case MSG_ID_HFP_CONNECTION_STATE:
            case MSG_ID_A2DP_CONNECTION_STATE:
                notifyConnecting(false, mCurConnAddr, mCurConnType);
                sendConnectionState2Handler(MSG_ID_UPDATE_CONNECTION_STATE, BusinessConstants.ConnectionStatus.SUCCESSED.ordinal(),
                        mCurConnAddr, mCurConnType);

                // Clearing here stops the other profile's later 140 callback for the same device
                // from posting a second success, because it no longer matches mCurConnAddr.
                mCurConnAddr = "00:00:00:00:00:00";
                mCurConnType = 0;
                break;

            // MAP success only hides the connecting view; no SUCCESSED status is sent.
            case MSG_ID_MAP_CONNECTION_STATE:
                notifyConnecting(false, mCurConnAddr, mCurConnType);

                mCurConnAddr = "00:00:00:00:00:00";
                mCurConnType = 0;
                break;
            // Retry of reqBluetoothConnectAll started by connectDevice when its first call
            // returned -1.
            case MSG_ID_CONNECT_RETRY:
            {
                m_nRetryCnt++;
                Trace.i(TAG, "--- MSG_ID_CONNECT_RETRY----" + m_nRetryCnt);
                String strAddr = (String)msg.obj;

                int nRet = mBTServiceManagerDP.reqBluetoothConnectAll(strAddr);

                // Any result other than -1 ends the retry loop.
                if (-1 != nRet)
                {
                    Trace.i(TAG, "--retry finish--" + nRet);
                    break;
                }

                if (m_nRetryCnt > RETRY_CONNECT_CNTS)
                {
                    Trace.i(TAG, "--retry timeout--");
                    break;
                }

                // Removing first keeps exactly one retry pending; the address travels in obj from
                // one retry to the next.
                if (null != mHandler)
                {
                    mHandler.removeMessages(MSG_ID_CONNECT_RETRY);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_RETRY, strAddr), RETRY_CONNECT_TIMEOUT);
                }
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void update() {
        Trace.i("BT:BP:Call:" + TAG, "update()");
        notifyShowBtName(getLocalAdapterName());
        loadAllPairedDevices();
    }


    /**
     * Adapter state changes are ignored here.
     */
    @Override
    public void onAdapterStateChanged(int newState) {

    }

    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "onHfpStateChanged(), prevState " + prevState
                + " --> " + newState);
        //收到配对信息时更新列表
        // Removing and then sending keeps only one list reload queued, however many state changes
        // arrive.
        mHandler.removeMessages(MSG_ID_REQUEST_DEVICE);
        mHandler.sendEmptyMessage(MSG_ID_REQUEST_DEVICE);

        Trace.i("BT:BP:Receive:" + TAG, "onHfpStateChanged(), address:" + address + " ;mCurConnAddr:" + mCurConnAddr + " ;mCurConnType=" + mCurConnType);

        // Success detection for HFP: only attempts of type 1 (connect all) or 2 (HFP) count, and
        // the hasMessages check keeps a burst of callbacks inside the 150 ms window from queuing
        // two successes.
        if (140 == newState
                && address.equals(mCurConnAddr)
                && (mCurConnType == 1 || mCurConnType == 2)
                && !mHandler.hasMessages(MSG_ID_HFP_CONNECTION_STATE)) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_HFP_CONNECTION_STATE, 150);
        }
    }

    @Override
    public void onA2dpStateChanged(String address, int prevState, int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "onA2dpStateChanged(), prevState " + prevState
                + " --> " + newState);
        //收到配对信息时更新列表
        mHandler.removeMessages(MSG_ID_REQUEST_DEVICE);
        mHandler.sendEmptyMessage(MSG_ID_REQUEST_DEVICE);

        Trace.i("BT:BP:Receive:" + TAG, "onA2dpStateChanged(), address:" + address + " ;mCurConnAddr:" + mCurConnAddr + " ;mCurConnType=" + mCurConnType);
        // Same detection for A2DP, counting attempts of type 1 or 3.
        if (140 == newState
                && address.equals(mCurConnAddr)
                && (mCurConnType == 1 || mCurConnType == 3)
                && !mHandler.hasMessages(MSG_ID_A2DP_CONNECTION_STATE)) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_A2DP_CONNECTION_STATE, 150);
        }
    }

    /**
     * Reply to reqBluetoothPairedDevices issued by loadAllPairedDevices.
     */
    @Override
    public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
        Trace.i("BT:BP:Receive:" + TAG, "retBluetoothPairedDevices(), elements : " + elements);
        addPairedDevicesExtend(elements, address, name, supportProfiles, category);
        // The no-paired-device message follows the element count, shown for zero or less and
        // hidden otherwise.
        if (elements > 0) {
            notifyHasPairedDevice(true);
        } else {
            notifyHasPairedDevice(false);
        }
    }

    @Override
    public void retBluetoothFoundDevices(int elements, String[] addresses, String[] name, int[] supportProfiles, byte[] category) {
    }

    @Override
    public void onDeviceFound(String address, String name, byte category, boolean isRealName) {
    }

    /**
     * Pairing finished; either extends the tracked attempt or starts tracking this device as a
     * connect-all attempt.
     */
    @Override
    public void onDevicePaired(String address, String name, int supportProfile, byte category) {
        Trace.i("BT:BP:Receive:" + TAG, "----onDevicePaired()  address = " + address
                + " ; name=" + name
                + " ; mCurConnAddr=" + mCurConnAddr
                + "; mCurConnType=" + mCurConnType);

        // Pairing succeeded, so a later unpair of this address is no longer reported as
        // PAIR_FAILED.
        if (mPairingDevAddr.equals(address)) {
            mPairingDevAddr = "00:00:00:00:00:00";
        }

        //收到配对信息时更新列表
        if (!mHandler.hasMessages(MSG_ID_REQUEST_DEVICE)) {
            mHandler.sendEmptyMessageDelayed(MSG_ID_REQUEST_DEVICE, 100);
        }

        // The paired device is the one being connected: the timeout is pushed to 18000 ms, and
        // notifyConnecting2 shows the view without re-arming the shorter 15000 ms timeout.
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            mHandler.removeMessages(MSG_ID_CONNECT_MSG);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), DEFAULT_CONNECTING_SHOW_TIME + 3000);
            notifyConnecting2(true, mCurConnAddr, mCurConnType);
        } else {
            Trace.i("BT:BP:Receive:" + TAG, "----onDevicePaired()  ConnectedHfpDeviceCount = " + mBTServiceManagerDP.getConnectedHfpDeviceCount());
            // Otherwise tracking starts only when no HFP device is connected; notifyConnecting
            // then shows the view and arms the 15000 ms timeout.
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() < 1) {
                mCurConnAddr = address;
                mCurConnType = 1;
                notifyConnecting(true, address, mCurConnType);
            }
        }
    }

    /**
     * Unpairing cancels any attempt on that device and reports a pairing that never finished.
     */
    @Override
    public void onDeviceUnpaired(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "----onDeviceUnpaired()  address = " + address
                + " ; name=" + name
                + " ; mCurConnAddr=" + mCurConnAddr);

        if (!mHandler.hasMessages(MSG_ID_REQUEST_DEVICE)) {
            mHandler.sendEmptyMessage(MSG_ID_REQUEST_DEVICE);
        }

        // Cancels the timeout before hiding so no FAILED is reported for a device that is gone.
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            mHandler.removeMessages(MSG_ID_CONNECT_MSG);
            notifyConnecting(false, mCurConnAddr, mCurConnType);
            mCurConnAddr = "00:00:00:00:00:00";
            mCurConnType = 0;
        }

        // Still marked as pairing, so the unpair ends a pairing attempt; type 0 is sent because no
        // connection type applies.
        if (mPairingDevAddr.equals(address)) {
            mPairingDevAddr = "00:00:00:00:00:00";
            notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.PAIR_FAILED, address, 0);
        }

    }

    /**
     * Records the address as pairing; the log text names it onDevicePairing.
     */
    @Override
    public void onDevicePairFailed(final String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "----onDevicePairing()  address = " + address
                + " ; name=" + name
                + " ; mCurConnAddr=" + mCurConnAddr);

        mPairingDevAddr = address;

        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            // Only an already armed timeout is extended, to 40000 ms; none is created here.
            if (mHandler.hasMessages(MSG_ID_CONNECT_MSG)) {
                mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), DEFAULT_CONNECTING_SHOW_TIME + 25000);
            }
        } else if ("00:00:00:00:00:00".equals(mCurConnAddr)
                || TextUtils.isEmpty(mCurConnAddr)) {
            // With no attempt tracked, this device is adopted as a type-1 attempt without showing
            // a view or arming a timeout, unless it already has HFP or A2DP connected.
            if (!mBTServiceManagerDP.isHfpConnected(address)
                    && !mBTServiceManagerDP.isA2dpConnected(address)) {
                mCurConnAddr = address;
                mCurConnType = 1;
            } else {
                Trace.i("BT:BP:Receive:" + TAG, "----onDevicePairing()  this device already connected do nothing----");
            }
        }
    }

    @Override
    public void onConnectedChanged(String address, int state) {
        // Logged only; no state or view changes.
        Trace.i("BT:BP:Receive:" + TAG, "onConnectedChanged() address : " + address + " ; state=" + state);
    }

    @Override
    public void onLocalAdapterNameChanged(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "onLocalAdapterNameChanged(), name : " + name);
        // Name passed by the callback is ignored; the current name is read back through
        // getLocalAdapterName.
        notifyShowBtName(getLocalAdapterName());
    }

    @Override
    public void onServiceConnected(boolean connected) {
        Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);
        if (connected) {
            update();
        }
    }

    /**
     * State 0 re-enables switching and cancels the 4000 ms switch timeout.
     */
    @Override
    public void onActiveDeviceChanged(String address, String name) {
        Trace.i("BT:BP:Receive:" + TAG, "onActiveDeviceChanged(), address : " + address + " ; name=" + name);

        if (!mHandler.hasMessages(MSG_ID_REQUEST_DEVICE)) {
            mHandler.sendEmptyMessage(MSG_ID_REQUEST_DEVICE);
        }

        notifyActiveDeviceState(0);
    }

    @Override
    public void onSecureSimplePairingRequest(String address, int sspMode, String passkey) {
        // The passkey is written as "****" unless it is empty.
        Trace.i("BT:BP:Call:" + TAG, "---onSecureSimplePairingRequest() address=" + address
                + " ; sspMode=" + sspMode + " ; passkey=" + (TextUtils.isEmpty(passkey) ? passkey : "****")
                + " ; mCurConnAddr=" + mCurConnAddr
        );
        // Marks the device as pairing so an unpair before completion reports PAIR_FAILED.
        mPairingDevAddr = address;
        // Hides the connecting view for the tracked device during pairing without cancelling its
        // timeout; onDevicePaired shows it again.
        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            notifyConnecting2(false, mCurConnAddr, mCurConnType);
        }
    }

    /**
     * mPairedDevices stays null until the first list reply arrives, which
     * getHfpConnectedDevOrderNum checks for.
     */
    public PairedPresenter(Context context) {
        super(context);

        Trace.i("BT:BP:Call:" + TAG, "---PairedPresenter()---");
        mContext = context;
        mPairedViews = new HashSet<IPairedContract.IPairedView>();
    }

    @Override
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        onViewInit();
        super.init();
    }

    private void onViewInit() {
        registerServiceCallBackListener();

        mBTServiceManagerDP.registerMapCallBackListener(mMapCallbackListener);
    }

    /**
     * Reverses onViewInit; isCanSwitchActive is reset because removing all messages also drops the
     * pending switch timeout that would have restored it.
     */
    private void onViewRemove() {
        isCanSwitchActive = true;
        mBTServiceManagerDP.unRegisterMapCallBackListener(mMapCallbackListener);
        unRegisterServiceCallBackListener();
        // 防止内存泄露，移除Handler中的所有message
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Null views are ignored.
     */
    @Override
    public void setView(IPairedContract.IPairedView view) {
        Trace.i("BT:BP:Call:" + TAG, "setView()");

        if (null != view && !mPairedViews.contains(view)) {
            mPairedViews.add(view);
        }
    }

    @Override
    public void removeView(IPairedContract.IPairedView view) {
        Trace.i("BT:BP:Call:" + TAG, "removeView()");
        // The base class removal runs first, then the local set is updated.
        super.removeView(view);
        if (null != mPairedViews && mPairedViews.contains(view)) {
            mPairedViews.remove(view);
        }

        // Removing the last view unregisters listeners and clears all pending mHandler messages,
        // including any connect timeout or retry.
        if (null != mPairedViews && mPairedViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * If a FAILED status is still waiting for its dismiss, READY is reported now and the dismiss
     * cancelled, so a new attempt starts from a clean status; every connect entry point except
     * connectMap calls this first.
     */
    private void resetConnectState() {
        if (mHandler.hasMessages(MSG_ID_DISMISS_MSG)) {
            mHandler.removeMessages(MSG_ID_DISMISS_MSG);
            if (!TextUtils.isEmpty(mConnStateChangedAddr) && !mConnStateChangedAddr.equals("00:00:00:00:00:00")) {
                notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.READY, mConnStateChangedAddr, 0);
            }
            mConnStateChangedAddr = "00:00:00:00:00:00";
        }
    }

    /**
     * Three paths: when isTwinConnectEnable is true, either ask the views to pick a device to
     * replace (more than one HFP device connected) or connect all profiles directly; otherwise
     * disconnect the current device and connect this one.
     */
    @Override
    public void connectDevice(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "connectDevice address: " + address);
        if (TextUtils.isEmpty(address)) {
            Trace.e("BT:BP:Call:" + TAG, "connectDevice address is NULL, return!!!");
            return;
        }

        if (mBTServiceManagerDP.isTwinConnectEnable()) {
            // With more than one HFP device, nothing is connected here; the views receive the
            // connected addresses and names and the choice continues in connectDevice(connAddr,
            // replaceAddr).
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1) {
                List<String> addresses = mBTServiceManagerDP.getHfpConnectedDevicesAddress();
                if (null != addresses && addresses.size() > 0) {
                    notifyReplaceView(address, addresses.toArray(new String[addresses.size()]),
                            mBTServiceManagerDP.getHfpConnectedDeviceNames(addresses));
                }
            } else {
                // Returns only when both HFP and A2DP are already up; a device with just one
                // profile still gets a connect-all request.
                if (mBTServiceManagerDP.isHfpConnected(address)
                        && mBTServiceManagerDP.isA2dpConnected(address)) {
                    Trace.e("BT:BP:Call:" + TAG, "connectDevice Address:" + address + ", This Device Already Connected Return----");
                    return;
                }

                resetConnectState();

                int nRet = -1;
                if (null != mBTServiceManagerDP) {
                    nRet = mBTServiceManagerDP.reqBluetoothConnectAll(address);

                    Trace.i(TAG, "nRet =*" + nRet);


                    // A -1 result starts the retry loop with the counter reset.
                    if (-1 == nRet && null != mHandler)
                    {
                        m_nRetryCnt = 0;
                        mHandler.removeMessages(MSG_ID_CONNECT_RETRY);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_RETRY, address), RETRY_CONNECT_TIMEOUT);
                    }

                    // Tracking and the 15000 ms timeout start whatever nRet was, so the timeout
                    // also covers the retry loop, which ends within about 2.4 s.
                    mCurConnAddr = address;
                    mCurConnType = 1;
                    notifyConnecting(true, address, mCurConnType);
                }
            }
        } else {
            // When isTwinConnectEnable is false, the current device is disconnected first.
            disconnectAndConnectOtherDevice(address);
        }
    }

    @Override
    public void disconnectDevice(String address) {
        Trace.i("BT:BP:Call:" + TAG, "disconnectDevice() : " + address);
        // A full disconnect when the address is connected; otherwise the base-class isHfpConnected
        // and isA2dpConnected checks pick a single-profile disconnect of the same address.
        if (mBTServiceManagerDP.isBluetoothConnected(address)) {
            mBTServiceManagerDP.reqBluetoothDisconnectAll(address);
        } else if (isHfpConnected()) {
            mBTServiceManagerDP.reqHfpDisconnect(address);
        } else if (isA2dpConnected()) {
            mBTServiceManagerDP.reqA2dpDisconnect(address);
        }
    }

    @Override
    public boolean deleteDevice(final String address) {
        // Clears every tracked state that refers to this address before unpairing, and returns
        // true on every path.
        Trace.i("BT:BP:Call:" + TAG, "deleteDevice() : " + address + " ; mCurConnAddr=" + mCurConnAddr);
        boolean flag = false;

        mPairingDevAddr = "00:00:00:00:00:00";

        if (!TextUtils.isEmpty(mCurConnAddr) && mCurConnAddr.equals(address)) {
            mHandler.removeMessages(MSG_ID_CONNECT_MSG);
            notifyConnecting(false, mCurConnAddr, mCurConnType);
            mCurConnType = 0;
            mCurConnAddr = "00:00:00:00:00:00";
        }

        // Cancels a pending READY reset for this address so no status arrives for a deleted
        // device.
        if (mConnStateChangedAddr.equals(address)) {
            mHandler.removeMessages(MSG_ID_DISMISS_MSG);
            mConnStateChangedAddr = "00:00:00:00:00:00";
        }

        if (mBTServiceManagerDP.isBluetoothConnected(address)) {
            flag = true;
            mBTServiceManagerDP.reqBluetoothDisconnectAll(address);
        }

        // A connected device is disconnected first and unpaired 800 ms later on msgHandler; an
        // unconnected one is unpaired at once.
        if (flag) {
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBTServiceManagerDP.reqBluetoothUnpair(address);
                }
            }, 800);
        } else {
            mBTServiceManagerDP.reqBluetoothUnpair(address);
        }

        return true;
    }

    @Override
    public void switchActiveDevice() {
        Trace.i("BT:BP:Call:" + TAG, "----switchActiveDevice() isCanSwitchActive=" + isCanSwitchActive);

        // Switching needs at least two HFP devices.
        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() <= 1) {
            Trace.e(TAG, "----switchActiveDevice() Hfp Connected Dev Count <=1----");
            return;
        }

        // Ignored while a previous switch is pending; notifyActiveDeviceState(1) blocks further
        // switches until onActiveDeviceChanged or the 4000 ms timeout.
        if (isCanSwitchActive) {
            notifyActiveDeviceState(1);
            mBTServiceManagerDP.switchActiveDevice();
        }

    }

    @Override
    public void setActiveDevice(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----setActiveDevice() address=" + address + "; isCanSwitchActive=" + isCanSwitchActive);

        if (TextUtils.isEmpty(address)) {
            Trace.e(TAG, "----setActiveDevice() address = null----");
            return;
        }

        // Only an HFP-connected device can become active.
        if (!mBTServiceManagerDP.isHfpConnected(address)) {
            Trace.e(TAG, "----setActiveDevice() Select Device Hfp Not Connected----");
            return;
        }

        // Requests nothing when the address is already the active one.
        if (!address.equals(mBTServiceManagerDP.getActiveDeviceAddress()) && isCanSwitchActive) {
            notifyActiveDeviceState(1);
            mBTServiceManagerDP.setActiveDevice(address);
        }
    }

    /**
     * Returns true when a request was issued or the replace view was shown, and false for an empty
     * address or a device already HFP-connected.
     */
    @Override
    public boolean connectHfp(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "----connectHfp() address=" + address);
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        resetConnectState();

        // Unlike connectDevice, the replace-view branch reports true.
        if (mBTServiceManagerDP.isTwinConnectEnable()) {
            if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1) {
                List<String> addresses = mBTServiceManagerDP.getHfpConnectedDevicesAddress();
                if (null != addresses && addresses.size() > 0) {
                    notifyReplaceView(address, addresses.toArray(new String[addresses.size()]),
                            mBTServiceManagerDP.getHfpConnectedDeviceNames(addresses));
                }
                return true;
            } else {
                if (!mBTServiceManagerDP.isHfpConnected(address)) {
                    mBTServiceManagerDP.reqHfpConnect(address);
                    mCurConnAddr = address;
                    mCurConnType = 2;
                    notifyConnecting(true, address, mCurConnType);
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (!mBTServiceManagerDP.isHfpConnected(address)) {
                if (isHfpConnected()) {// 先断开连接的，若连接的是要连接的设备，不用调用..
                    Trace.i("BT:BP:Call:" + TAG, "----connectHfp() Disconnect First----");
                    // Disconnects the other HFP device and retries 2500 ms later only if no HFP
                    // device is connected by then; tracking starts at once so the view's timeout
                    // covers the wait.
                    mBTServiceManagerDP.reqHfpDisconnect(mBTServiceManagerDP.getHfpConnectedDeviceAddress());
                    msgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Trace.i("BT:BP:Call:" + TAG, "----connectHfp() Connect Second----");
                            if (!isHfpConnected()) { // 再连接，增加其连接有效性
                                mBTServiceManagerDP.reqHfpConnect(address);
                            } else {
                                Trace.e("BT:BP:Call:" + TAG, "----connectHfp() Current Has Connect Device Return----");
                            }
                        }
                    }, 2500);
                } else {
                    mBTServiceManagerDP.reqHfpConnect(address);
                }

                mCurConnAddr = address;
                mCurConnType = 2;
                notifyConnecting(true, address, mCurConnType);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean disconnectHfp(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----disconnectHfp() address=" + address);
        if (!TextUtils.isEmpty(address)) {
            if (mBTServiceManagerDP.isHfpConnected(address)) {
                mBTServiceManagerDP.reqHfpDisconnect(address);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean connectA2dp(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "----connectA2dp() address=" + address);

        if (TextUtils.isEmpty(address)) {
            return false;
        }

        resetConnectState();

        if (mBTServiceManagerDP.isA2dpTwinConnectEnable()) {
            if (!mBTServiceManagerDP.isA2dpConnected(address)) {
                mBTServiceManagerDP.reqA2dpConnect(address);
                mCurConnAddr = address;
                mCurConnType = 3;
                notifyConnecting(true, address, mCurConnType);
                return true;
            } else {
                return false;
            }
        } else {
            if (!mBTServiceManagerDP.isA2dpConnected(address)) {
                if (isA2dpConnected()) {
                    Trace.i("BT:BP:Call:" + TAG, "----connectA2dp() Disconnect First----");
                    // The current A2DP device is disconnected, and the connect runs 2500 ms later
                    // only if no A2DP device is connected by then.
                    mBTServiceManagerDP.reqA2dpDisconnect(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
                    msgHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Trace.i("BT:BP:Call:" + TAG, "----connectA2dp() Connect Second----");
                            if (!isA2dpConnected()) { // 再连接，增加其连接有效性
                                mBTServiceManagerDP.reqA2dpConnect(address);
                            } else {
                                Trace.e("BT:BP:Call:" + TAG, "----connectA2dp() Current Has Connect Device Return----");
                            }
                        }
                    }, 2500);
                } else {
                    mBTServiceManagerDP.reqA2dpConnect(address);
                }

                mCurConnAddr = address;
                mCurConnType = 3;
                notifyConnecting(true, address, mCurConnType);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean disconnectA2dp(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----disconnectA2dp() address=" + address);
        if (!TextUtils.isEmpty(address)) {
            if (mBTServiceManagerDP.isA2dpConnected(address)) {
                mBTServiceManagerDP.reqA2dpDisconnect(address);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean disconnectAndConnectOtherDevice(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "disconnectAndConnectOherDevice() : " + address);
        if (TextUtils.isEmpty(address)) {
            Trace.e("BT:BP:Call:" + TAG, "disconnectAndConnectOherDevice() address is NULL, return!!!");
            return false;
        }

        resetConnectState();

        if (!isHfpConnected() && !isA2dpConnected()) {
            mBTServiceManagerDP.reqBluetoothConnectAll(address);
        } else {
            Trace.i("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Disconnect First----");
            // Disconnects the A2DP device only when no HFP device is connected, otherwise the HFP
            // device; both calls use reqBluetoothDisconnectAll.
            if (!isHfpConnected()) {
                mBTServiceManagerDP.reqBluetoothDisconnectAll(mBTServiceManagerDP.getA2dpConnectedDeviceAddress());
            } else {
                mBTServiceManagerDP.reqBluetoothDisconnectAll(mBTServiceManagerDP.getHfpConnectedDeviceAddress());
            }
            // After 2500 ms the connect is sent only if neither profile is connected by then,
            // otherwise it is skipped and the timeout later reports FAILED.
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.i("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Connect Second----");
                    if (!isHfpConnected() && !isA2dpConnected()) {
                        mBTServiceManagerDP.reqBluetoothConnectAll(address);
                    } else {
                        Trace.e("BT:BP:Call:" + TAG, "----disconnectAndConnectOherDevice() Current Has Connect Device----");
                    }
                }
            }, 2500);
        }

        mCurConnAddr = address;
        mCurConnType = 1;
        notifyConnecting(true, address, mCurConnType);
        return true;
    }

    @Override
    public void setDismissDelayTime(int time) {
        Trace.i("BT:BP:Call:" + TAG, "----setDismissDelayTime() time=" + time);
        mDismissDelayTime = time;
    }

    @Override
    public boolean connectDevice(final String connAddr, String replaceAddr) {
        if (TextUtils.isEmpty(connAddr) || TextUtils.isEmpty(replaceAddr)) {
            Trace.i("BT:BP:Call:" + TAG, "----connectDevice replace connAddress or replaceAddress invalid----");
            return false;
        } else {
            resetConnectState();

            mBTServiceManagerDP.reqBluetoothDisconnectAll(replaceAddr);
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.i("BT:BP:Call:" + TAG, "----connectDevice replace Connect Delay----");
                    mBTServiceManagerDP.reqBluetoothConnectAll(connAddr);
                }
            }, 2500);

            mCurConnAddr = connAddr;
            mCurConnType = 1;
            notifyConnecting(true, connAddr, mCurConnType);
            return true;
        }
    }

    @Override
    public boolean connectHfp(final String connAddr, String replaceAddr) {
        if (TextUtils.isEmpty(connAddr) || TextUtils.isEmpty(replaceAddr)) {
            Trace.i("BT:BP:Call:" + TAG, "----connectHfp replace connAddress or replaceAddress invalid----");
            return false;
        } else {
            resetConnectState();

            mBTServiceManagerDP.reqBluetoothDisconnectAll(replaceAddr);
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.i("BT:BP:Call:" + TAG, "----connectHfp replace Connect Delay----");
                    mBTServiceManagerDP.reqBluetoothConnectAll(connAddr);
                }
            }, 2500);

            mCurConnAddr = connAddr;
            mCurConnType = 2;
            notifyConnecting(true, connAddr, mCurConnType);
            return true;
        }
    }

    @Override
    public boolean connectMap(final String address) {
        Trace.i("BT:BP:Call:" + TAG, "----connectMap() address=" + address);
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if (!mBTServiceManagerDP.isMapConnected(address)) {
            if (isMapConnected()) {// 先断开连接的，若连接的是要连接的设备，不用调用..
                Trace.i("BT:BP:Call:" + TAG, "----connectMap() Disconnect First----");
                mBTServiceManagerDP.reqMapDisconnect(mBTServiceManagerDP.getMapConnectedDeviceAddress());
                msgHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Trace.i("BT:BP:Call:" + TAG, "----connectMap() Connect Second----");
                        if (!isMapConnected()) { // 再连接，增加其连接有效性
                            mBTServiceManagerDP.reqMapConnect(address);
                        } else {
                            Trace.e("BT:BP:Call:" + TAG, "----connectMap() Current Has Connect Device Return----");
                        }
                    }
                }, 2000);
            } else {
                mBTServiceManagerDP.reqMapConnect(address);
            }

            mCurConnAddr = address;
            mCurConnType = 4;
            notifyConnecting(true, address, mCurConnType);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean disconnectMap(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----disconnectMap() address=" + address);
        if (!TextUtils.isEmpty(address)) {
            if (mBTServiceManagerDP.isMapConnected(address)) {
                mBTServiceManagerDP.reqMapDisconnect(address);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int getHfpConnectedDevOrderNum(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----getHfpConnectedDevOrderNum() address=" + address);
        if (null == mPairedDevices || (null != mPairedDevices && mPairedDevices.size() == 0)) {
            Trace.e("BT:BP:Call:" + TAG, "----getHfpConnectedDevOrderNum() Paired Devices null----");
            return 0;
        } else {
            if (TextUtils.isEmpty(address)) {
                // 为空则认为是连接的设备，则可以找到节点，否则认为没有连接设备，也可以找到节点付0值
                return getOrderNum(mBTServiceManagerDP.getActiveDeviceAddress());
            } else {
                return getOrderNum(address);
            }
        }
    }

    @Override
    public boolean isBluetoothConnected(String address) {
        Trace.i("BT:BP:Call:" + TAG, "----isBluetoothConnected() address=" + address);
        if (!TextUtils.isEmpty(address)) {
            if (mBTServiceManagerDP.isA2dpConnected(address)
                    || mBTServiceManagerDP.isHfpConnected(address)
                    || mBTServiceManagerDP.isMapConnected(address)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getMapConnectedDeviceAddress() {
        Trace.i("BT:BP:Call:" + TAG, "----getMapConnectedDeviceAddress()----");
        return mBTServiceManagerDP.getMapConnectedDeviceAddress();
    }

    @Override
    public boolean disconnectDeviceAndCheckDevice(String address) {
        boolean bRet = false;
        String strA2DP = "";
        String strHFP = "";
        if (TextUtils.isEmpty(address) || (address.equals("00:00:00:00:00:00"))) {
            Trace.i("BT:BP:Call:" + TAG, "----disconnectDeviceAndCheckDevice() addr null---:" + address);
        } else {
            if (null != mBTServiceManagerDP) {
                strA2DP = mBTServiceManagerDP.getA2dpConnectedDeviceAddress();
                strHFP = mBTServiceManagerDP.getHfpConnectedDeviceAddress();
                // If the address holds both HFP and A2DP, all of its profiles are disconnected and
                // the result is true.
                if (address.equals(strA2DP)
                        && address.equals(strHFP)) {
                    //a2dp hfp都要断开该连接
                    disconnectDevice(address);
                    bRet = true;
                } else if (!isHfpConnected() && !isA2dpConnected()) {
                    Trace.i("BT:BP:Call:" + TAG, "do nothring 1!");
                    //该a2dp/ hfp可能是map
                    disconnectDevice(address);
                    bRet = true;
                } else {
                    // 重连
                    if (address.equals(strA2DP) && !TextUtils.isEmpty(strHFP) && !strHFP.equals("00:00:00:00:00:00")) {
                        Trace.i("BT:BP:Call:" + TAG, "replace connect hfp!");
                        bRet = connectDevice(strHFP, /*replace*/address);
                    } else if (address.equals(strHFP) && !TextUtils.isEmpty(strA2DP) && !strA2DP.equals("00:00:00:00:00:00")) {
                        Trace.i("BT:BP:Call:" + TAG, "replace connect a2dp!");
                        bRet = connectDevice(strA2DP, /*replace*/address);
                    } else {
                        Trace.i("BT:BP:Call:" + TAG, "do nothring 2!");
                        disconnectDevice(address);
                    }
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    @Override
    public boolean connectDeviceCheckDevice(String address) {
        boolean bRet = false;
        String strA2DP = "";
        String strHFP = "";
        if (TextUtils.isEmpty(address)) {
            Trace.i("BT:BP:Call:" + TAG, "----connectDeviceCheckDevice() addr null----");
        } else {
            if (null != mBTServiceManagerDP) {
                strA2DP = mBTServiceManagerDP.getA2dpConnectedDeviceAddress();
                strHFP = mBTServiceManagerDP.getHfpConnectedDeviceAddress();
                // hfp与address不等 则断开hfp再进行连接
                if (!TextUtils.isEmpty(strHFP) && (!strHFP.equals("00:00:00:00:00:00")) && (!strHFP.equals(address))) {
                    Trace.i("BT:BP:Call:" + TAG, "---dis hfp ----");
                    // disconnectHfp returns false when that device is not HFP-connected, which
                    // stops the method before any connect.
                    bRet = disconnectHfp(strHFP);
                    if (!bRet) {
                        Trace.i("BT:BP:Call:" + TAG, "---dis hfp failed----");
                        return bRet;
                    }
                }
                // a2dp与address不等 则断开a2dp再进行连接
                if (!TextUtils.isEmpty(strA2DP) && (!strA2DP.equals("00:00:00:00:00:00")) && (!strA2DP.equals(address))) {
                    Trace.i("BT:BP:Call:" + TAG, "---dis a2dp ----");
                    bRet = disconnectA2dp(strA2DP);
                    if (!bRet) {
                        Trace.i("BT:BP:Call:" + TAG, "---dis a2dp failed----");
                        return bRet;
                    }
                }

                // Sent right after the disconnect requests without waiting for them, and it may
                // itself take the replace-view or disconnect-first path.
                connectDevice(address);
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Linear scan of mPairedDevices; 0 when the address is absent. Callers must first ensure the
     * list is not null.
     */
    private int getOrderNum(String address) {
        for (BluetoothDevice dev : mPairedDevices) {
            if (dev.getAddress().equals(address)) {
                return dev.getOrderNum();
            }
        }
        return 0;
    }

    /**
     * 加载所有配对设备，该方法会触发{@link IPairedContract.IPairedPresenter#retBluetoothPairedDevices(int, String[], String[], int[],byte[])}
     */
    private void loadAllPairedDevices() {
        Trace.i("BT:BP:Call:" + TAG, "----loadAllPairedDevices()----");
        mBTServiceManagerDP.reqBluetoothPairedDevices();
    }

    /**
     * 添加配对设备
     *
     * @param elements        数目
     * @param address         地址
     * @param name            设备名称
     * @param supportProfiles 设备排序号
     * @param category        设备类别
     */
    private void addPairedDevicesExtend(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
        Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend()," +
                "elements : " + elements);

        // A new list is built each time, so the list object already handed to the views is not
        // changed.
        mPairedDevices = new ArrayList<BluetoothDevice>(elements);

        if (elements > 0) {
            int findFirstDevIndex = -1;
            int findSecDevIndex = -1;

            // supportProfiles serves as order numbers only when its length matches elements; if
            // several entries equal 1 or 2, the last one wins. Example: {3, 1, 0, 2} gives first
            // index 1 and second index 3, and the list becomes index 1 (order 1), index 3 (order
            // 2), index 0 (order 3), index 2 (order 0).
            if (null != supportProfiles
                    && elements == supportProfiles.length) {
                for (int i = 0; i < elements; i++) {
                    if (supportProfiles[i] == 1) {
                        findFirstDevIndex = i;
                    } else if (supportProfiles[i] == 2) {
                        findSecDevIndex = i;
                    }
                }
            }
            Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend() findFirstDevIndex = " + findFirstDevIndex
                    + "; findSecDevIndex=" + findSecDevIndex);

            // The device with order 1 goes first in the list.
            if (findFirstDevIndex >= 0) {
                BluetoothDevice dev = new BluetoothDevice();
                dev.setAddress(address[findFirstDevIndex]);
                dev.setRemoteDevName(name[findFirstDevIndex]);
                // A category array shorter than address makes the index throw; the exception is
                // caught and the category is left unset.
                try {
                    if (null != category) {
                        dev.setCategory(category[findFirstDevIndex]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dev.setPaired(true);
                dev.setA2dpConnected(mBTServiceManagerDP.isA2dpConnected(address[findFirstDevIndex]));

                if (null != supportProfiles &&
                        elements == supportProfiles.length) {
                    Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend(1)," +
                            "address : " + address[findFirstDevIndex]
                            + " ; name : " + name[findFirstDevIndex]
                            + "; otherNum : " + supportProfiles[findFirstDevIndex]);
                }
                dev.setHfpConnected(mBTServiceManagerDP.isHfpConnected(address[findFirstDevIndex]));
                dev.setMapConnected(mBTServiceManagerDP.isMapConnected(address[findFirstDevIndex]));
                // Only an HFP-connected device can be marked master, and then only if it is the
                // active device.
                if (mBTServiceManagerDP.isHfpConnected(address[findFirstDevIndex])) {
                    dev.setMaster(address[findFirstDevIndex].equals(mBTServiceManagerDP.getActiveDeviceAddress()));
                } else {
                    dev.setMaster(false);
                }
                dev.setIPhoneDevice(false);
                dev.setAppleDevice(BluetoothUtils.isConnectIPhone(address[findFirstDevIndex]));
                dev.setOrderNum(1);

                // Only types 2 to 4 are shown per device; a connect-all attempt (type 1) leaves
                // every device at 0.
                if (mCurConnType > 1 && mCurConnType <= 4) {
                    if (dev.getAddress().equals(mCurConnAddr)) {
                        dev.setConnType(mCurConnType);
                    } else {
                        dev.setConnType(0);
                    }
                } else {
                    dev.setConnType(0);
                }
                mPairedDevices.add(dev);
            }

            // The device with order 2 goes second, whatever its original index.
            if (findSecDevIndex >= 0) {
                BluetoothDevice dev = new BluetoothDevice();
                dev.setAddress(address[findSecDevIndex]);
                dev.setRemoteDevName(name[findSecDevIndex]);
                try {
                    if (null != category) {
                        dev.setCategory(category[findSecDevIndex]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dev.setPaired(true);
                dev.setA2dpConnected(mBTServiceManagerDP.isA2dpConnected(address[findSecDevIndex]));
                if (null != supportProfiles &&
                        elements == supportProfiles.length) {
                    Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend(2)," +
                            "address : " + address[findSecDevIndex] + " ; name " +
                            ": " + name[findSecDevIndex]
                            + "; otherNum : " + supportProfiles[findSecDevIndex]);
                }
                dev.setHfpConnected(mBTServiceManagerDP.isHfpConnected(address[findSecDevIndex]));
                dev.setMapConnected(mBTServiceManagerDP.isMapConnected(address[findSecDevIndex]));
                if (mBTServiceManagerDP.isHfpConnected(address[findSecDevIndex])) {
                    dev.setMaster(address[findSecDevIndex].equals(mBTServiceManagerDP.getActiveDeviceAddress()));
                } else {
                    dev.setMaster(false);
                }
                dev.setIPhoneDevice(false);
                dev.setAppleDevice(BluetoothUtils.isConnectIPhone(address[findSecDevIndex]));
                dev.setOrderNum(2);

                if (mCurConnType > 1 && mCurConnType <= 4) {
                    if (dev.getAddress().equals(mCurConnAddr)) {
                        dev.setConnType(mCurConnType);
                    } else {
                        dev.setConnType(0);
                    }
                } else {
                    dev.setConnType(0);
                }
                mPairedDevices.add(dev);
            }

            // The remaining devices follow in their original order, skipping the two already
            // placed.
            for (int i = 0; i < elements; i++) {
                if ((findFirstDevIndex >= 0 && findFirstDevIndex == i) || (findSecDevIndex >= 0 && findSecDevIndex == i)) {
                    continue;
                }

                BluetoothDevice dev = new BluetoothDevice();
                dev.setAddress(address[i]);
                dev.setRemoteDevName(name[i]);
                try {
                    if (null != category) {
                        dev.setCategory((category[i]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dev.setPaired(true);
                dev.setA2dpConnected(mBTServiceManagerDP.isA2dpConnected(address[i]));
                if (null != supportProfiles &&
                        elements == supportProfiles.length) {
                    Trace.i("BT:BP:Receive:" + TAG, "addPairedDevicesExtend(3)," +
                            "address : " + address[i] + " ; name : " + name[i]
                            + "; otherNum : " + supportProfiles[i]);
                    // Set only when the arrays match in length; otherwise setOrderNum is not
                    // called for these devices.
                    dev.setOrderNum(supportProfiles[i]);
                }
                dev.setHfpConnected(mBTServiceManagerDP.isHfpConnected(address[i]));
                dev.setMapConnected(mBTServiceManagerDP.isMapConnected(address[i]));
                if (mBTServiceManagerDP.isHfpConnected(address[i])) {
                    dev.setMaster(address[i].equals(mBTServiceManagerDP.getActiveDeviceAddress()));
                } else {
                    dev.setMaster(false);
                }
                dev.setIPhoneDevice(false);
                dev.setAppleDevice(BluetoothUtils.isConnectIPhone(address[i]));

                if (mCurConnType > 1 && mCurConnType <= 4) {
                    if (dev.getAddress().equals(mCurConnAddr)) {
                        dev.setConnType(mCurConnType);
                    } else {
                        dev.setConnType(0);
                    }
                } else {
                    dev.setConnType(0);
                }

                mPairedDevices.add(dev);
            }
        }

        // Sent even for zero elements, so the views receive an empty list.
        notifyPairedDeviceFounded(mPairedDevices);
    }


    private void notifyShowBtName(String name) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyShowBtName(), name : " + name);
        // Every notify helper holds the set's monitor while iterating; Java monitors are
        // reentrant, so nested notify calls on the same thread do not block.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                view.showBTName(name);
            }
        }
    }

    private void notifyReplaceView(String address, String[] addresses, String[] name) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyReplaceView()");
        // The views get the target address plus the connected addresses and names, and their
        // choice comes back through connectDevice or connectHfp with a replace address.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                view.showSelectReplaceDeviceView(address, addresses, name);
            }
        }
    }

    private void sendConnectionState2Handler(int msgId, int state, String param, int connType) {
        // Replaces any pending message with the same id; arg1 carries the state ordinal, arg2 the
        // type, obj the address.
        mHandler.removeMessages(msgId);
        Message msg = mHandler.obtainMessage(msgId, state, connType, param);
        mHandler.sendMessage(msg);
    }

    private void notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus state, String address, int type) {
        // Named for HFP but used for every status change, including A2DP, MAP, failure and
        // pairing.
        Trace.i("BT:BP:Callback:" + TAG, "notifyHfpConnectStatusChanged(), state : " + state + " ; address=" + address);
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                view.updateConnectionStatus(state, address, type);
            }
        }
    }

    private void notifyConnecting(boolean isShow, String address, int connType) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyConnecting() isShow=" + isShow + "; connType=" + connType + "; address=" + address);

        // The timeout is re-armed inside the per-view loop, so with no views nothing is armed and
        // no FAILED follows. Each view also triggers a CONNECTING broadcast to all views, so with
        // two views each receives it twice.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                if (isShow) {
                    view.showConnectingView(address, connType);
                    notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.CONNECTING, address, connType);
                    mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_CONNECT_MSG, address), DEFAULT_CONNECTING_SHOW_TIME);
                } else {
                    view.hideConnectingView(address, connType);
                    mHandler.removeMessages(MSG_ID_CONNECT_MSG);
                }
            }
        }
    }

    private void notifyHasPairedDevice(boolean has) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyHasPairedDevice(), has : " + has);
        // Shows or hides the no-paired-device message on every view.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                if (has) {
                    view.hideNoPairedDeviceMsg();
                } else {
                    view.showNoPairedDeviceMsg();
                }
            }
        }
    }

    private void notifyPairedDeviceFounded(List<BluetoothDevice> list) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyPairedDeviceFounded(), list : " + list.size());
        // All views receive the same list instance.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                view.updatePairedDevices(list);
            }
        }
    }

    private void notifyPairedFiledMsg(String name) {
        Trace.i("BT:BP:Callback:" + TAG, "notifyPairedFiledMsg()");
        // Shows the pair-failed text passed in on every view.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                view.showPairFailedMsg(name);
            }
        }
    }

    private void notifyActiveDeviceState(int state) {
        synchronized (mPairedViews) {
            // States: 1 means a switch was requested (blocks further switches and arms a 4000 ms
            // timeout), 0 means the device changed, -1 means the timeout fired; 0 and -1 both
            // re-enable switching.
            mHandler.removeMessages(MSG_ID_ACTIVE_CHANGED_MSG);
            if (state == 1) {
                isCanSwitchActive = false;
                mHandler.sendEmptyMessageDelayed(MSG_ID_ACTIVE_CHANGED_MSG, 4000);
            } else {
                isCanSwitchActive = true;
            }

            for (IPairedContract.IPairedView view : mPairedViews) {
                view.onActiveDeviceStateChanged(state);
            }
        }
    }

    private void notifyConnecting2(boolean isShow, String address, int connType) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifyConnecting2() isShow=" + isShow + "; connType=" + connType + "; address=" + address);

        // Same as notifyConnecting but leaves the timeout alone; the CONNECTING status uses
        // mCurConnAddr rather than the address parameter.
        synchronized (mPairedViews) {
            for (IPairedContract.IPairedView view : mPairedViews) {
                if (isShow) {
                    view.showConnectingView(address, connType);
                    notifyHfpConnectStatusChanged(BusinessConstants.ConnectionStatus.CONNECTING, mCurConnAddr, connType);
                } else {
                    view.hideConnectingView(address, connType);
                }
            }
        }
    }

    /**
     * Registered in onViewInit and unregistered in onViewRemove; each MAP state change replaces
     * any queued list reload with a fresh one.
     */
    private IBluetoothMapCallbackListener mMapCallbackListener = new BaseBluetoothMapCallbackListener() {
        @Override
        public void onMapStateChanged(String address, int prevState, int newState, int reason) {
            Trace.i("BT:BP:Receive:" + TAG, "---onMapStateChangedService() " +
                    "address = " + address
                    + "; prevState=" + prevState
                    + " ;newState=" + newState);

            mHandler.removeMessages(MSG_ID_REQUEST_DEVICE);
            mHandler.sendEmptyMessage(MSG_ID_REQUEST_DEVICE);

            // Success detection for MAP counts only type-4 attempts, with the same 150 ms
            // duplicate guard as HFP and A2DP.
            if (140 == newState
                    && address.equals(mCurConnAddr)
                    && mCurConnType == 4
                    && !mHandler.hasMessages(MSG_ID_MAP_CONNECTION_STATE)) {
                mHandler.sendEmptyMessageDelayed(MSG_ID_MAP_CONNECTION_STATE, 150);
            }
        }
    };
}
