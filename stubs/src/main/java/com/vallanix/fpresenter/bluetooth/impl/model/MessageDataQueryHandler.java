package com.vallanix.fpresenter.bluetooth.impl.model;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.vallanix.fpresenter.bluetooth.BtContentProvider;

/**
 * Stand-in for the outside message-content query: reads one message's rows from the Bluetooth
 * provider in the background and hands the cursor over on the caller's looper.
 */
public class MessageDataQueryHandler extends AsyncQueryHandler {
    public interface CallbackListener {
        void onMessagesDataFetched(Cursor cursor);
    }

    private final CallbackListener mListener;

    public MessageDataQueryHandler(ContentResolver resolver, CallbackListener listener) {
        super(resolver);
        mListener = listener;
    }

    public void fetchMessagesData(long messageId) {
        startQuery(0, null, BtContentProvider.uri("smsdatas"), null, "sms_id = ?", new String[]{String.valueOf(messageId)}, "time");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mListener.onMessagesDataFetched(cursor);
    }
}
