package com.vallanix.fpresenter.bluetooth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in part of the car Bluetooth stack: keeps the phones' messages in the provider's tables.
 * Received messages are folder 1 (inbox, type 1), sent ones folder 2 (sent, type 2).
 */
class BtMessageStore {
    private final ContentResolver mResolver;
    private int mNextHandle = 1;

    BtMessageStore(Context context) {
        mResolver = context.getContentResolver();
    }

    synchronized String add(String address, String number, String text, boolean sent) {
        String handle = String.format("%016X", mNextHandle++);
        ContentValues v = new ContentValues();
        v.put("handle", handle);
        v.put("senderName", sent ? "" : number);
        v.put("senderNo", sent ? "" : number);
        v.put("recipientNo", sent ? number : "");
        v.put("time", System.currentTimeMillis());
        v.put("type", sent ? 2 : 1);
        v.put("folder", sent ? 2 : 1);
        v.put("read", sent ? 1 : 0);
        v.put("subject", "");
        v.put("body", text);
        v.put("sendStatus", sent ? 2 : 0);
        v.put("isNew", sent ? 0 : 1);
        v.put("address", address);
        Uri row = mResolver.insert(BtContentProvider.uri("messages"), v);
        v.put("sms_id", Long.parseLong(row.getLastPathSegment()));
        mResolver.insert(BtContentProvider.uri("smsdatas"), v);
        mResolver.notifyChange(BtContentProvider.uri("unreadmsgs"), null);
        return handle;
    }

    boolean delete(String address, String handle) {
        String where = "address = ? AND handle = ?";
        String[] args = {address, handle};
        mResolver.delete(BtContentProvider.uri("smsdatas"), where, args);
        return mResolver.delete(BtContentProvider.uri("messages"), where, args) > 0;
    }

    void deleteAll(String address) {
        mResolver.delete(BtContentProvider.uri("smsdatas"), "address = ?", new String[]{address});
        mResolver.delete(BtContentProvider.uri("messages"), "address = ?", new String[]{address});
    }

    void setRead(String address, String handle, boolean read) {
        ContentValues v = new ContentValues();
        v.put("read", read ? 1 : 0);
        String[] args = {address, handle};
        mResolver.update(BtContentProvider.uri("messages"), v, "address = ? AND handle = ?", args);
        mResolver.update(BtContentProvider.uri("smsdatas"), v, "address = ? AND handle = ?", args);
        mResolver.notifyChange(BtContentProvider.uri("unreadmsgs"), null);
    }

    /** Clears the new mark of the message with this row id, or of every message. */
    void clearNew(String messageId, boolean all) {
        ContentValues v = new ContentValues();
        v.put("isNew", 0);
        if (all) mResolver.update(BtContentProvider.uri("messages"), v, null, null);
        else if (messageId != null) mResolver.update(BtContentProvider.uri("messages"), v, "_id = ?", new String[]{messageId});
    }
}
