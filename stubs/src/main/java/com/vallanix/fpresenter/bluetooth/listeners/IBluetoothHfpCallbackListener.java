package com.vallanix.fpresenter.bluetooth.listeners;

import com.vallanix.common.bluetooth.bean.HfpErrorInfo;
import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.common.bluetooth.bean.HfpStatusInfo;
import java.util.List;

/** Stand-in for the car Bluetooth stack's listener of HFP (calls) events. */
public interface IBluetoothHfpCallbackListener {
    void onHfpStateChanged(String address, int prev_state, int new_state);

    void onHfpScoStateChanged(String address, int prev_state, int new_state);

    void onHfpErrorResponse(String address, HfpErrorInfo hfpErrorInfo);

    void retHfpRemoteDeviceInfo(String address, HfpStatusInfo hfpStatusInfo);

    void onHfpRemoteDevicePhoneNumberChanged(String address, List<HfpPhoneNumberInfo> hfpPhoneNumberList);

    void retHfpRemoteDeviceNetworkOperator(String address, String mode, int format, String operator);

    void retHfpRemoteDeviceSubscriberNumber(String address, String phoneNumber, int type, int service);

    void onHfpRemoteDeviceServiceStatusChanged(String address, boolean bOn);

    void onHfpRemoteDeviceRoamStatusChanged(String address, boolean bOn);

    void onHfpRemoteDeviceBatteryStatusChanged(String address, int prev_status, int new_status, int max, int min);

    void onHfpRemoteDeviceSignalStatusChanged(String address, int prev_status, int new_status, int max, int min);

    void onHfpAtDownloadPhonebookStateChanged(String address, int prev_state, int new_state);

    void onHfpAtDownloadSMSStateChanged(String address, int new_state);

    void onHfpIncomingCallNumber(String address, String callNumber);

    void onHfpOutgoingCallNumber(String address, String callNumber);

    void onHfpSpeakerVolumeChanged(String address, String prev_volume, String new_volume);

    void onHfpMicVolumeChanged(String address, String prev_volume, String new_volume);

    void retPbapQueryName(String address, String phone_number, String name, boolean is_valid);

    void onHfpActiveNumberChanged(String active_device, String active_number, String hold_number);

    void onHfpVoiceControlStateChanged(String address, boolean bOn);

    void onHfpCallStateChanged(String address, int prev_state, int new_state);

    void onHfpCallStateChanged2(String address, int prev_state, int new_state);

    void onHfpMuteStateChanged(String address, int prev_state, int new_state);

    void onHfpMicSelectionChanged(String activeDevice, int prevSelection, int currSelection);

    void onHfpCallingTimeChanged(String atValue);

    void onMapStateChanged(String address, int prev_state, int new_state);
}
