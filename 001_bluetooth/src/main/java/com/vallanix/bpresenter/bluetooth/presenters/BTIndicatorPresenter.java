/*
 * Drives Bluetooth status indicators on a set of registered views, covering adapter state,
 * connection, HFP signal, battery and roaming. Each reading is packed into a Handler message, with
 * the value in arg1 and booleans as 1 or 0. handleMessage then fans the reading out to every view
 * on the handler's thread. init() registers for service callbacks, and super.init() then calls
 * update() to queue a snapshot of the current readings. onAdapterStateChanged and
 * onConnectedChanged feed the same message path. Removing the last view unregisters the callbacks
 * and drops queued messages.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IBTIndicatorContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.component.log.Trace;

import java.util.HashSet;
import java.util.Set;

public class BTIndicatorPresenter extends SettingsBasePresenter<IBTIndicatorContract.IIndicatorView> implements IBTIndicatorContract.IIndicatorPresenter {

    private final String TAG = BTIndicatorPresenter.class.getSimpleName();
    private Set<IBTIndicatorContract.IIndicatorView> mIndicatorViews;
    /**
     * The message ids only need to differ from each other, since they share this presenter's
     * handler.
     */
    private final int MSG_ID_UPDATE_BT_STATE = 101;
    private final int MSG_ID_UPDATE_SIGNAL = 102;
    private final int MSG_ID_UPDATE_BATTERY = 103;
    private final int MSG_ID_UPDATE_ROAMING = 104;
    private final int MSG_ID_UPDATE_CONNECT_STATUS = 105;

    private Context mContext;
    /**
     * Fixed maxima reported by getSignalMax and getBatteryMax. The raw readings from the manager
     * are passed on unscaled.
     */
    private final int MAX_SIGNAL = 5;
    private final int MAX_BATTERY = 5;

    public BTIndicatorPresenter(Context context) {
        super(context);
        Trace.d(TAG, "---A2dpPresenter,OnCreate()---");
        mContext = context;
        mIndicatorViews = new HashSet<>();
    }

    @Override
    public void init() {
        Trace.d(TAG, "---init()---");
        // Registers for service callbacks before super.init() runs update().
        onViewInit();
        super.init();
    }

    @Override
    public void update() {
        Trace.d(TAG, "communicateWithService()");
        // Each reading is queued as its own message on one handler, so views receive them in this
        // order: state, signal, battery, roaming.
        sendUpdateBtState(mBTServiceManagerDP.getBluetoothCurrentState());
        sendUpdateSignal(getSignalStrength());
        sendUpdateBattery(getBatteryIndicator());
        sendUpdateRoaming(isRoamingOn());
    }

    private void onViewInit() {
        registerServiceCallBackListener();
    }

    private void onViewRemove() {
        unRegisterServiceCallBackListener();
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void handleMessage(Message msg) {
        Trace.d(TAG, "handleMessage(), msg : " + msg.what);
        switch (msg.what) {
            case MSG_ID_UPDATE_BT_STATE:
                // adapter states: 300 off, 301 turning on, 302 on, 303 turning off
                switch (msg.arg1) {
                    case 300:
                        // The icon is hidden before views are told the adapter is off.
                        notifyHideBluetoothIcon();
                        notifyBluetoothStateChanged(BusinessConstants.BTStateType.TURN_OFF);
                        break;

                    case 301:
                        notifyBluetoothStateChanged(BusinessConstants.BTStateType.TURNING_ON);
                        break;

                    case 302:
                        // When the adapter is on, the icon shows whether the active device is
                        // connected, and then the TURN_ON state goes out.
                        if (isBluetoothConnected()) {
                            notifyShowConnectedIcon();
                        } else {
                            notifyShowDisconnectedIcon();
                        }
                        notifyBluetoothStateChanged(BusinessConstants.BTStateType.TURN_ON);
                        break;

                    case 303:
                        notifyBluetoothStateChanged(BusinessConstants.BTStateType.TURNING_OFF);
                        break;
                    // Unknown adapter codes cause no view update.
                    default:
                        break;
                }
                break;

            case MSG_ID_UPDATE_SIGNAL:
                notifySignalStrengthChanged(msg.arg1);
                break;

            case MSG_ID_UPDATE_BATTERY:
                notifyBatteryChanged(msg.arg1);
                break;

            case MSG_ID_UPDATE_ROAMING:
                // arg1 of 1 means roaming, and anything else means not roaming.
                notifyRoamingStateChanged(msg.arg1 == 1);
                break;

            case MSG_ID_UPDATE_CONNECT_STATUS:
                if (msg.arg1 == 1) {
                    notifyShowConnectedIcon();
                } else {
                    notifyShowDisconnectedIcon();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setView(IBTIndicatorContract.IIndicatorView view) {
        Trace.d(TAG, "setView()");
        if (null == view) {
            return;
        }
        // Null views are ignored, and a view already in the set is not added again.
        if (!mIndicatorViews.contains(view)) {
            mIndicatorViews.add(view);
        }
    }

    @Override
    public void removeView(IBTIndicatorContract.IIndicatorView view) {
        Trace.d(TAG, "removeView()");
        // Clears every pending message and Runnable on the handler, even when other views stay
        // registered.
        mHandler.removeCallbacksAndMessages(null);

        if (null != view && mIndicatorViews.contains(view)) {
            mIndicatorViews.remove(view);
        }

        // Once no views remain, the callbacks are unregistered and the queue is cleared again.
        if (mIndicatorViews.size() == 0) {
            onViewRemove();
        }
    }

    private void sendUpdateBtState(int state) {
        // obtainMessage takes a Message from the pool. The state goes in arg1, and arg2 is unused.
        // The other send methods follow the same pattern.
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_BT_STATE, state, 0);
        mHandler.sendMessage(msg);
    }

    private void sendUpdateSignal(int value) {
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_SIGNAL, value, 0);
        mHandler.sendMessage(msg);
    }

    private void sendUpdateBattery(int value) {
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_BATTERY, value, 0);
        mHandler.sendMessage(msg);
    }

    private void sendUpdateRoaming(boolean isRoaming) {
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_ROAMING, isRoaming ? 1 : 0, 0);
        mHandler.sendMessage(msg);
    }

    private void sendUpdateConnection(boolean isConn) {
        Message msg = mHandler.obtainMessage(MSG_ID_UPDATE_CONNECT_STATUS, isConn ? 1 : 0, 0);
        mHandler.sendMessage(msg);
    }

    private void notifyBluetoothStateChanged(BusinessConstants.BTStateType type) {
        // Each notify method holds the set's lock while it iterates and calls every view.
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.updateBluetoothStateChanged(type);
            }
        }
    }

    private void notifyHideBluetoothIcon() {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.hideBluetoothIcon();
            }
        }
    }

    private void notifyShowConnectedIcon() {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.showConnectedIcon();
            }
        }
    }

    private void notifyShowDisconnectedIcon() {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.showDisconnectedIcon();
            }
        }
    }

    private void notifySignalStrengthChanged(int value) {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.updateSignalStrength(value);
            }
        }
    }

    private void notifyBatteryChanged(int value) {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.updateBatteryIndicator(value);
            }
        }
    }

    private void notifyRoamingStateChanged(boolean isRoamingOn) {
        synchronized (mIndicatorViews) {
            for (IBTIndicatorContract.IIndicatorView view : mIndicatorViews) {
                view.updateRoamingStatus(isRoamingOn);
            }
        }
    }

    @Override
    public boolean switchBluetoothEnable() {
        // Reads the current enabled flag and requests the opposite. The return value is whatever
        // setBluetoothEnable reports.
        return mBTServiceManagerDP.setBluetoothEnable(!mBTServiceManagerDP.isBluetoothEnable());
    }

    @Override
    public boolean isBluetoothConnected() {
        // Checks the connection of the active device address only.
        return mBTServiceManagerDP.isBluetoothConnected(mBTServiceManagerDP.getActiveDeviceAddress());
    }

    @Override
    public boolean isRoamingOn() {
        return mBTServiceManagerDP.isHfpRemoteDeviceOnRoaming(null);
    }

    @Override
    public int getSignalStrength() {
        return mBTServiceManagerDP.getHfpRemoteDeviceSignalStatus(null);
    }

    @Override
    public int getSignalMax() {
        return MAX_SIGNAL;
    }

    @Override
    public int getBatteryIndicator() {
        return mBTServiceManagerDP.getHfpRemoteDeviceBatteryStatus(null);
    }

    @Override
    public int getBatteryMax() {
        return MAX_BATTERY;
    }

    @Override
    public BusinessConstants.BTStateType getBluetoothState() {
        // Maps the manager's state code to a BTStateType. For example, 302 gives TURN_ON. Any code
        // other than 300 to 303 leaves the default TURN_OFF.
        BusinessConstants.BTStateType state = BusinessConstants.BTStateType.TURN_OFF;
        switch (mBTServiceManagerDP.getBluetoothCurrentState()) {
            case 300:
                state = BusinessConstants.BTStateType.TURN_OFF;
                break;
            case 301:
                state = BusinessConstants.BTStateType.TURNING_ON;
                break;
            case 302:
                state = BusinessConstants.BTStateType.TURN_ON;
                break;
            case 303:
                state = BusinessConstants.BTStateType.TURNING_OFF;
                break;
            default:
                break;
        }
        return state;
    }

    @Override
    public void onAdapterStateChanged(int newState) {
        Trace.i(TAG, "onAdapterStateChanged(), newState : " + newState);
        // Sends the raw adapter code down the same message path that update() uses.
        sendUpdateBtState(newState);
    }

    /**
     * The callbacks from here to onSecureSimplePairingRequest have empty bodies.
     */
    @Override
    public void onHfpStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void onA2dpStateChanged(String address, int prevState, int newState) {

    }

    @Override
    public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {

    }

    @Override
    public void onDevicePaired(String address, String name, int supportProfile, byte category) {

    }

    @Override
    public void onDeviceUnpaired(String address, String name) {

    }

    @Override
    public void onDevicePairFailed(String address, String name) {

    }

    @Override
    public void retBluetoothFoundDevices(int elements, String[] addresses, String[] name, int[] supportProfiles, byte[] category) {

    }

    @Override
    public void onDeviceFound(String address, String name, byte category, boolean isRealName) {

    }

    @Override
    public void onConnectedChanged(String address, int state) {
        // Any state other than 1 shows the disconnected icon.
        Trace.i(TAG, "onConnectedChanged(), state : " + state);
        // state 1 means connected
        sendUpdateConnection(state == 1);
    }

    @Override
    public void onLocalAdapterNameChanged(String address, String name) {

    }

    @Override
    public void onServiceConnected(boolean state) {

    }

    @Override
    public void onActiveDeviceChanged(String address, String name) {

    }

    @Override
    public void onSecureSimplePairingRequest(String address, int sspMode, String passkey) {

    }

    private BaseBluetoothServiceCallbackListener mServiceCallbackListener
            = new BaseBluetoothServiceCallbackListener() {

        @Override
        public void onAdapterStateChanged(int newState) {

        }

        @Override
        public void onConnectedChanged(String address, int state) {

        }

    };
}
