/*
 * Implements IBluetoothMapCallbackListener with an empty body for every callback. A subclass can
 * override only the events it handles, and every other event does nothing. The class is not
 * abstract, so it can also be instantiated directly as a listener that ignores all calls.
 */
package com.vallanix.bpresenter.bluetooth.impl.listener;

import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;

public class BaseBluetoothMapCallbackListener implements IBluetoothMapCallbackListener {
    @Override
    public void onMapServiceReady() {

    }

    @Override
    public void onMapStateChanged(String address, int prev_state, int new_state, int reason) {

    }

    /**
     * Passes one downloaded message as separate fields, not as an object. Several neighbouring
     * parameters share the type String or int, so an override must keep their order, because
     * swapped arguments still compile.
     */
    @Override
    public void retMapDownloadedMessage(String address, String handle, String senderName, String senderNumber, String recipientNumber, String date_time, int type, int folder, boolean is_read_status, String subject, String text) {

    }

    @Override
    public void onMapNewMessageReceivedEvent(String address, String handle, String sender, String message) {

    }

    @Override
    public void onMapDownloadNotify(String address, int folder, int total_message, int download_number_message) {

    }

    @Override
    public void retMapDeleteDatabaseByAddressCompleted(String address, boolean result) {

    }

    @Override
    public void retMapSendMessageCompleted(String address, String target, int state) {

    }

    @Override
    public void retMapDeleteMessageCompleted(String address, String handle, int reason) {

    }

    @Override
    public void retMapChangeReadStatusCompleted(String address, String handle, int reason) {

    }

    @Override
    public void onMapMessageSendingStatusEvent(String address, String handle, boolean is_success) {

    }

    @Override
    public void onMapMessageDeletedEvent(String address, String handle, int type, int folder) {

    }
}
