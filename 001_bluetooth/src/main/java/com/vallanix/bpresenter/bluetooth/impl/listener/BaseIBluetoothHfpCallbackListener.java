/*
 * Implements IBluetoothHfpCallbackListener with an empty method for every callback. A subclass can
 * override only the state, call, audio, volume and remote device status events it needs, and the
 * rest do nothing. The interface also declares retPbapQueryName and onMapStateChanged, which are
 * stubbed here as well.
 */
package com.vallanix.bpresenter.bluetooth.impl.listener;

import com.vallanix.common.bluetooth.bean.HfpErrorInfo;
import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.common.bluetooth.bean.HfpStatusInfo;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;

import java.util.List;

public class BaseIBluetoothHfpCallbackListener implements IBluetoothHfpCallbackListener {

    @Override
    public void onHfpStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpScoStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpErrorResponse(String address, HfpErrorInfo hfpErrorInfo) {

    }

    @Override
    public void retHfpRemoteDeviceInfo(String address, HfpStatusInfo hfpStatusInfo) {

    }

    @Override
    public void onHfpRemoteDevicePhoneNumberChanged(String address, List<HfpPhoneNumberInfo> hfpPhoneNumberList) {

    }

    @Override
    public void retHfpRemoteDeviceNetworkOperator(String address, String mode, int format, String operator) {

    }

    @Override
    public void retHfpRemoteDeviceSubscriberNumber(String address, String phoneNumber, int type, int service) {

    }

    @Override
    public void onHfpRemoteDeviceServiceStatusChanged(String address, boolean bOn) {

    }

    @Override
    public void onHfpRemoteDeviceRoamStatusChanged(String address, boolean bOn) {

    }

    @Override
    public void onHfpRemoteDeviceBatteryStatusChanged(String address, int prev_status, int new_status, int max, int min) {

    }

    @Override
    public void onHfpRemoteDeviceSignalStatusChanged(String address, int prev_status, int new_status, int max, int min) {

    }

    @Override
    public void onHfpAtDownloadPhonebookStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpAtDownloadSMSStateChanged(String address, int new_state) {

    }

    @Override
    public void onHfpIncomingCallNumber(String address, String callNumber) {

    }

    @Override
    public void onHfpOutgoingCallNumber(String address, String callNumber) {

    }

    /**
     * Speaker and mic volumes arrive as Strings, not numbers, so an override that compares them
     * must parse them first and handle text that does not parse.
     */
    @Override
    public void onHfpSpeakerVolumeChanged(String address, String prev_volume, String new_volume) {

    }

    @Override
    public void onHfpMicVolumeChanged(String address, String prev_volume, String new_volume) {

    }

    /**
     * Same signature as retPbapQueryName in BaseBluetoothPbapCallbackListener, but it belongs to a
     * different interface. A class extending this base must override it here to act on it.
     */
    @Override
    public void retPbapQueryName(String address, String phone_number, String name, boolean is_valid) {

    }

    @Override
    public void onHfpActiveNumberChanged(String active_device, String active_number, String hold_number) {

    }

    @Override
    public void onHfpVoiceControlStateChanged(String address, boolean bOn) {

    }

    @Override
    public void onHfpCallStateChanged(String address, int prev_state, int new_state) {

    }

    /**
     * Same parameters as onHfpCallStateChanged, but a separate method, so overriding one has no
     * effect on calls to the other.
     */
    @Override
    public void onHfpCallStateChanged2(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpMuteStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void onHfpMicSelectionChanged(String activeDevice, int prevSelection, int currSelection) {

    }

    /**
     * Takes a single String and no device address, unlike most callbacks here.
     */
    @Override
    public void onHfpCallingTimeChanged(String atValue) {

    }

    /**
     * Takes three arguments, while onMapStateChanged in BaseBluetoothMapCallbackListener adds a
     * fourth reason argument. They are distinct methods that one override cannot serve.
     */
    @Override
    public void onMapStateChanged(String address, int prev_state, int new_state) {

    }
}
