/*
 * Turns the service manager's settings events (adapter, profile connection, pairing, discovery,
 * local name and service readiness) into abstract methods that a settings presenter implements.
 * Each presenter creates one listener object, mServiceCallbackListener, and passes that same
 * instance to both register and unregister, so every registration has a matching removal. Some
 * events change on the way: the profile-state events lose their Service suffix, device-UUID events
 * become onActiveDeviceChanged, and the integer service-ready code becomes a boolean.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;

import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothServiceCallbackListener;
import com.vallanix.commontools.base.presenter.IBaseView;
import com.vallanix.component.log.Trace;

/**
 * Forwards each service-manager callback one-to-one to an abstract method. Nothing is delivered
 * until registerServiceCallBackListener is called, and unRegisterServiceCallBackListener stops
 * delivery.
 */
public abstract class SettingsBasePresenter<T extends IBaseView> extends BTBasePresenter<T> {
    private static final String TAG = "SettingsBasePresenter";

    /***** methods of IBluetoothServiceCallback to be implemented */
    public abstract void onAdapterStateChanged (int newState);
    public abstract void onHfpStateChanged(String address, int prevState, int newState);
    public abstract void onA2dpStateChanged(String address, int prevState, int newState);

    public abstract void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category);
    public abstract void onDevicePaired(String address, String name, int supportProfile, byte category);
    public abstract void onDeviceUnpaired(String address, String name);
    public abstract void onDevicePairFailed(String address, String name);
    public abstract void retBluetoothFoundDevices(int elements, String[] addresses, String[] name, int[] supportProfiles, byte[] category);
    public abstract void onDeviceFound(String address, String name, byte category, boolean isRealName);

    public abstract void onConnectedChanged(String address, int state);
    public abstract void onLocalAdapterNameChanged(String address, String name);
    public abstract void onServiceConnected(boolean connected);
    public abstract void onActiveDeviceChanged(String address, String name);
    public abstract void onSecureSimplePairingRequest(String address, int sspMode, String passkey);

    /**
     * Only logs; no listener is registered here.
     */
    public SettingsBasePresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:"+TAG, "---SettingsBasePresenter()---");
    }



    /**
     * Must run before any abstract callback can fire. Calling it twice passes the same listener
     * object twice.
     */
    public void registerServiceCallBackListener(){
        mBTServiceManagerDP.registerServiceCallBackListener(mServiceCallbackListener);
    }

    public void unRegisterServiceCallBackListener(){
        mBTServiceManagerDP.unRegisterServiceBackListener(mServiceCallbackListener);
    }

    /**
     * Created once per presenter; each callback runs whatever implementation the subclass provides
     * for the matching abstract method.
     */
    BaseBluetoothServiceCallbackListener mServiceCallbackListener = new BaseBluetoothServiceCallbackListener(){

        @Override
        public void onAdapterStateChanged(int newState) {
            SettingsBasePresenter.this.onAdapterStateChanged(newState);
        }

        // Service-level HFP state events are delivered as onHfpStateChanged, and the log line
        // shows prevState -> newState.
        @Override
        public void onHfpStateChangedService(String address, int prevState, int newState) {
            Trace.i("BT:BP:Receive:"+TAG, "onHfpStateChangedService(), prevState "+prevState+" --> "+newState);
            SettingsBasePresenter.this.onHfpStateChanged(address, prevState, newState);
        }

        // Service-level A2DP state events go to onA2dpStateChanged in the same way as HFP.
        @Override
        public void onA2dpStateChangedService(String address, int prevState, int newState) {
            Trace.i("BT:BP:Receive:"+TAG, "onA2dpStateChangedService(), prevState "+prevState+" --> "+newState);
            SettingsBasePresenter.this.onA2dpStateChanged(address, prevState, newState);
        }

        // The paired-device batch arrives as a count plus four parallel arrays, which are passed
        // on unchanged.
        @Override
        public void retBluetoothPairedDevices(int elements, String[] address, String[] name, int[] supportProfiles, byte[] category) {
            SettingsBasePresenter.this.retBluetoothPairedDevices(elements, address, name, supportProfiles, category);
        }

        @Override
        public void onDevicePaired(String address, String name, int supportProfile, byte category) {
            SettingsBasePresenter.this.onDevicePaired(address, name, supportProfile, category);
        }

        @Override
        public void onDeviceUnpaired(String address, String name) {
            SettingsBasePresenter.this.onDeviceUnpaired(address, name);
        }

        @Override
        public void onDevicePairFailed(String address, String name) {
            SettingsBasePresenter.this.onDevicePairFailed(address,name);
        }

        // The pairing mode and passkey are forwarded unchanged; the subclass decides how the
        // request is answered.
        @Override
        public void onSecureSimplePairingRequest(String address, int sspMode, String passkey) {
            SettingsBasePresenter.this.onSecureSimplePairingRequest(address,sspMode, passkey);
        }

        // Discovery results arrive in the same count-plus-arrays form as paired devices and are
        // passed on unchanged.
        @Override
        public void retBluetoothFoundDevices(int elements, String[] addresses, String[] name, int[] supportProfiles, byte[] category) {
            SettingsBasePresenter.this.retBluetoothFoundDevices(elements, addresses, name, supportProfiles, category);
        }

        @Override
        public void onDeviceFound(String address, String name, byte category, boolean isRealName) {
            SettingsBasePresenter.this.onDeviceFound(address, name, category, isRealName);
        }

        @Override
        public void onConnectedChanged(String address, int state) {
            SettingsBasePresenter.this.onConnectedChanged(address, state);
        }

        // The adapter's MAC and name arrive as btMac and btName and are passed on as the address
        // and name arguments.
        @Override
        public void onLocalAdapterNameChanged(String btMac, String btName) {
            SettingsBasePresenter.this.onLocalAdapterNameChanged(btMac, btName);
        }

        // UUID discovery for a device is reported as an active-device change, and supportProfile
        // is dropped.
        @Override
        public void onDeviceUuidsGot(String address, String name, int supportProfile) {
            SettingsBasePresenter.this.onActiveDeviceChanged(address, name);
        }

        // Exactly 110 gives onServiceConnected(true), and any other code, such as 0, gives false,
        // so every ready event produces exactly one call.
        @Override
        public void onServiceReady(int profilesEnable) {
            Trace.i("BT:BP:Receive:"+TAG, "---onServiceReady() profilesEnable : "+profilesEnable);
            // 110: all profiles enabled
            if (profilesEnable == 110) {
                SettingsBasePresenter.this.onServiceConnected(true);
            } else {
                SettingsBasePresenter.this.onServiceConnected(false);
            }
        }
    };

}
