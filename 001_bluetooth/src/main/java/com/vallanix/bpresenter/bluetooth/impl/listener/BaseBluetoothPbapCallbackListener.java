/*
 * Supplies empty implementations of every IBluetoothPbapCallbackListener method, so a subclass
 * overrides only the callbacks it needs and the rest do nothing.
 */
package com.vallanix.bpresenter.bluetooth.impl.listener;

import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;

import java.util.List;

public class BaseBluetoothPbapCallbackListener implements IBluetoothPbapCallbackListener {
    /**
     * Taken from the class literal, so it stays the base name BaseBluetoothPbapCallbackListener
     * even when a subclass uses it. A subclass that wants its own tag must declare one.
     */
    public static final String TAG = BaseBluetoothPbapCallbackListener.class.getSimpleName();

    @Override
    public void onPbapStateChanged(String address, String device_name, int prev_state, int new_state, int reason, int total_number) {

    }

    @Override
    public void onPbapDownloadNotify(String address, int storage, int total_items, int current_items) {

    }

    @Override
    public void retPbapDatabaseAvailable(String address) {

    }

    @Override
    public void retPbapQueryName(String address, String phone_number, String name, boolean is_valid) {

    }

    @Override
    public void retPbapDeleteDatabaseByAddressCompleted(String address, boolean result) {

    }

    @Override
    public void retPbapCleanDatabaseCompleted(boolean result) {

    }

    /**
     * This and the next two callbacks take List<PeopleInfo>, the same type that
     * IPhoneContactsView's list update methods accept.
     */
    @Override
    public void retPbapNumberslistByName(List<PeopleInfo> array) {

    }

    @Override
    public void retPbapCalllistByNumber(List<PeopleInfo> array) {

    }

    @Override
    public void retPbapContactsAndCalls(List<PeopleInfo> array) {

    }
}
