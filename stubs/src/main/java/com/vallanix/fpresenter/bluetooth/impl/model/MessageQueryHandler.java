package com.vallanix.fpresenter.bluetooth.impl.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.vallanix.fpresenter.bluetooth.BtContentProvider;

/**
 * Stand-in for the outside message query: reads one phone's messages from the Bluetooth
 * provider in the background and hands the cursor over on the caller's looper.
 */
public class MessageQueryHandler extends AsyncQueryHandler {
    public interface CallbackListener {
        void onMessagesFetched(Cursor cursor);
    }

    private final CallbackListener mListener;
    private String mAddress = "";

    public MessageQueryHandler(ContentResolver resolver, CallbackListener listener) {
        super(resolver);
        mListener = listener;
    }

    public void setAddress(String address) {
        mAddress = address == null ? "" : address;
    }

    public void fetchAllMessages() {
        startQuery(0, null, BtContentProvider.uri("messages"), null, "address = ?", new String[]{mAddress}, "time DESC, _id DESC");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mListener.onMessagesFetched(cursor);
    }
}
