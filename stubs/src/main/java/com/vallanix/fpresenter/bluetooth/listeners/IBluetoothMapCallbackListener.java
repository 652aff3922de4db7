package com.vallanix.fpresenter.bluetooth.listeners;

/** Stand-in for the car Bluetooth stack's listener of MAP (messages) events. */
public interface IBluetoothMapCallbackListener {
    void onMapServiceReady();

    void onMapStateChanged(String address, int prev_state, int new_state, int reason);

    void retMapDownloadedMessage(String address, String handle, String senderName, String senderNumber, String recipientNumber, String date_time, int type, int folder, boolean is_read_status, String subject, String text);

    void onMapNewMessageReceivedEvent(String address, String handle, String sender, String message);

    void onMapDownloadNotify(String address, int folder, int total_message, int download_number_message);

    void retMapDeleteDatabaseByAddressCompleted(String address, boolean result);

    void retMapSendMessageCompleted(String address, String target, int state);

    void retMapDeleteMessageCompleted(String address, String handle, int reason);

    void retMapChangeReadStatusCompleted(String address, String handle, int reason);

    void onMapMessageSendingStatusEvent(String address, String handle, boolean is_success);

    void onMapMessageDeletedEvent(String address, String handle, int type, int folder);
}
