package com.vallanix.fpresenter.bluetooth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in part of the car Bluetooth stack: keeps what was downloaded from each phone (contacts
 * and call logs) and the favourites in the provider's tables, and reads them back.
 */
class BtPhonebookStore {
    private final ContentResolver mResolver;

    BtPhonebookStore(Context context) {
        mResolver = context.getContentResolver();
    }

    private static String table(boolean contacts) {
        return contacts ? "contacts" : "calls";
    }

    private static ContentValues values(String address, PeopleInfo p, boolean contacts) {
        ContentValues v = new ContentValues();
        if (address != null) v.put("address", address);
        v.put("name", p.getName());
        v.put("number", p.getNumber());
        if (!contacts) {
            v.put("type", p.getCallType());
            v.put("time", p.getCallTime());
        }
        return v;
    }

    /** Replaces a phone's downloaded contacts or call log. */
    void replace(String address, boolean contacts, List<PeopleInfo> rows) {
        mResolver.delete(BtContentProvider.uri(table(contacts)), "address = ?", new String[]{address});
        for (PeopleInfo p : rows) mResolver.insert(BtContentProvider.uri(table(contacts)), values(address, p, contacts));
    }

    /** Adds a call to a phone's call log, if that log was downloaded. */
    void addCall(String address, PeopleInfo call) {
        if (has(address, false)) mResolver.insert(BtContentProvider.uri("calls"), values(address, call, false));
    }

    private final Set<String> mDownloaded = new HashSet<>();

    /** Whether the phone's contacts or call log have been downloaded. */
    boolean has(String address, boolean contacts) {
        return mDownloaded.contains(table(contacts) + address);
    }

    void markDownloaded(String address, boolean contacts, boolean downloaded) {
        if (downloaded) mDownloaded.add(table(contacts) + address);
        else mDownloaded.remove(table(contacts) + address);
    }

    List<PeopleInfo> read(String table, String selection, String[] args, String order) {
        List<PeopleInfo> out = new ArrayList<>();
        try (Cursor c = mResolver.query(BtContentProvider.uri(table), null, selection, args, order)) {
            if (c == null) return out;
            int type = c.getColumnIndex("type"), time = c.getColumnIndex("time");
            while (c.moveToNext()) {
                PeopleInfo p = new PeopleInfo();
                p.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                p.setName(c.getString(c.getColumnIndexOrThrow("name")));
                p.setNumber(c.getString(c.getColumnIndexOrThrow("number")));
                if (type >= 0) p.setCallType(c.getInt(type));
                if (time >= 0) p.setCallTime(c.getLong(time));
                p.setFavorite("favorites".equals(table));
                out.add(p);
            }
        }
        return out;
    }

    /** A phone's contacts whose name or number contains the key (all for an empty key), by name. */
    List<PeopleInfo> contacts(String address, String key) {
        String like = "%" + (key == null ? "" : key) + "%";
        return read("contacts", "address = ? AND (name LIKE ? OR number LIKE ?)", new String[]{address, like, like},
                "name COLLATE NOCASE");
    }

    List<PeopleInfo> contactsByNumberPart(String address, String digits) {
        return read("contacts", "address = ? AND number LIKE ?", new String[]{address, "%" + digits + "%"}, "name COLLATE NOCASE");
    }

    List<PeopleInfo> contactsNamed(String address, String name) {
        return read("contacts", "address = ? AND name = ?", new String[]{address, String.valueOf(name)}, "name COLLATE NOCASE");
    }

    /** A phone's call log, newest first; type 8 is every call, else 5 missed, 6 received, 7 outgoing. */
    List<PeopleInfo> calls(String address, int type) {
        if (type == 8) return read("calls", "address = ?", new String[]{address}, "time DESC, _id DESC");
        return read("calls", "address = ? AND type = ?", new String[]{address, String.valueOf(type)}, "time DESC, _id DESC");
    }

    List<PeopleInfo> callsWith(String address, String column, String value) {
        return read("calls", "address = ? AND " + ("name".equals(column) ? "name" : "number") + " = ?",
                new String[]{address, String.valueOf(value)}, "time DESC, _id DESC");
    }

    boolean delete(boolean contacts, String address, long id) {
        return mResolver.delete(BtContentProvider.uri(table(contacts)), "address = ? AND _id = ?",
                new String[]{address, String.valueOf(id)}) > 0;
    }

    void deleteAll(boolean contacts, String address) {
        mResolver.delete(BtContentProvider.uri(table(contacts)), "address = ?", new String[]{address});
    }

    List<PeopleInfo> favorites() {
        return read("favorites", null, null, "name COLLATE NOCASE");
    }

    void addFavorite(PeopleInfo p) {
        if (read("favorites", "number = ?", new String[]{String.valueOf(p.getNumber())}, null).isEmpty()) {
            mResolver.insert(BtContentProvider.uri("favorites"), values(null, p, true));
        }
    }

    void deleteFavorite(PeopleInfo p) {
        mResolver.delete(BtContentProvider.uri("favorites"), "number = ?", new String[]{String.valueOf(p.getNumber())});
    }
}
