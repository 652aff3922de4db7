package com.vallanix.fpresenter.bluetooth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the car Bluetooth app's content provider (authority
 * com.vallanix.bluetooth.BtContentProvider) over SQLite: the downloaded phonebooks ("contacts"),
 * call logs ("calls") and favourites ("favorites") of each phone, and its messages in "messages"
 * and "smsdatas" (one row per message, sms_id naming its messages row); "unreadmsgs" only carries
 * change notices. Values always go in as parameters.
 */
public class BtContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.vallanix.bluetooth.BtContentProvider";
    static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, handle TEXT, senderName TEXT, senderNo TEXT, "
            + "recipientNo TEXT, time INTEGER, type INTEGER, folder INTEGER, read INTEGER, subject TEXT, body TEXT, "
            + "sendStatus INTEGER, isNew INTEGER, imagePath TEXT, address TEXT";
    private SQLiteOpenHelper mHelper;

    public static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    public static void notifyChange(Context context, String path) {
        context.getContentResolver().notifyChange(uri(path), null);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "bt_standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE messages (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE smsdatas (" + COLUMNS + ", sms_id INTEGER)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, name TEXT, number TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, name TEXT, number TEXT, "
                        + "type INTEGER, time INTEGER)");
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if ("messages".equals(table) || "smsdatas".equals(table) || "contacts".equals(table) || "calls".equals(table)
                || "favorites".equals(table)) return table;
        throw new IllegalArgumentException("no table for " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
