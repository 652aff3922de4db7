/*
 * Provides an empty implementation of each IBluetoothServiceCallbackListener method. A subclass
 * can override only the service, adapter, pairing, discovery and connection events it cares about.
 * Anything it does not override is silently ignored.
 */
package com.vallanix.bpresenter.bluetooth.impl.listener;

import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;

public class BaseBluetoothServiceCallbackListener implements IBluetoothServiceCallbackListener {
    @Override
    public void onServiceReady(int profiles_enable) {

    }

    @Override
    public void onAdapterStateChanged(int state) {

    }

    @Override
    public void retBluetoothPairedDevices(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat) {

    }

    /**
     * Has the same first five parameters as retBluetoothPairedDevices, plus two boolean arrays.
     * The two are distinct methods, so overriding one does not cover the other.
     */
    @Override
    public void retBluetoothPairedDevicesExtend(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat,boolean[] isConnectedArray, boolean[] isActivedArray) {

    }

    @Override
    public void onDeviceFound(String address, String name, byte service_class, boolean is_real_name) {

    }

    @Override
    public void onDevicePaired(String address, String name, int supportedprofile, byte service_class) {

    }

    @Override
    public void onDeviceUnpaired(String address, String name) {

    }

    @Override
    public void onDevicePairFailed(String address, String name) {

    }

    @Override
    public void onDeviceUuidsGot(String address, String name, int supportedprofile) {

    }

    /**
     * This method and onHfpStateChangedService are separate from onA2dpStateChanged and
     * onHfpStateChanged in the A2DP and HFP listener bases. A class extending only this base can
     * override only the Service-suffixed forms.
     */
    @Override
    public void onA2dpStateChangedService(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpStateChangedService(String address, int prev_state, int new_state) {

    }

    @Override
    public void onServiceDied() {

    }

    @Override
    public void onSecureSimplePairingRequest(String address, int variant, String pin) {

    }

    @Override
    public void retBluetoothFoundDevices(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat) {

    }

    @Override
    public void onConnectedChanged(String address, int state) {

    }

    @Override
    public void onLocalAdapterNameChanged(String address, String name) {

    }

    @Override
    public void onLocalPinCodeChanged(String pin) {

    }
}
