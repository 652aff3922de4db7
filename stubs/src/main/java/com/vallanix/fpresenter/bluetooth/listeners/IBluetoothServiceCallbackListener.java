package com.vallanix.fpresenter.bluetooth.listeners;

/** Stand-in for the car Bluetooth stack's listener of service, adapter, scan and pairing events. */
public interface IBluetoothServiceCallbackListener {
    void onServiceReady(int profiles_enable);

    void onAdapterStateChanged(int state);

    void retBluetoothPairedDevices(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat);

    void retBluetoothPairedDevicesExtend(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat, boolean[] isConnectedArray, boolean[] isActivedArray);

    void onDeviceFound(String address, String name, byte service_class, boolean is_real_name);

    void onDevicePaired(String address, String name, int supportedprofile, byte service_class);

    void onDeviceUnpaired(String address, String name);

    void onDevicePairFailed(String address, String name);

    void onDeviceUuidsGot(String address, String name, int supportedprofile);

    void onA2dpStateChangedService(String address, int prev_state, int new_state);

    void onHfpStateChangedService(String address, int prev_state, int new_state);

    void onServiceDied();

    void onSecureSimplePairingRequest(String address, int variant, String pin);

    void retBluetoothFoundDevices(int totalnumber, String[] pdt_address, String[] pdt_name, int[] supportedprofile, byte[] pdt_cat);

    void onConnectedChanged(String address, int state);

    void onLocalAdapterNameChanged(String address, String name);

    void onLocalPinCodeChanged(String pin);
}
