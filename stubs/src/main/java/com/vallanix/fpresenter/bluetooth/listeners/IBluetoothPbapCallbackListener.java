package com.vallanix.fpresenter.bluetooth.listeners;

import com.vallanix.common.bluetooth.bean.PeopleInfo;
import java.util.List;

/** Stand-in for the car Bluetooth stack's listener of PBAP (phonebook and call log) events. */
public interface IBluetoothPbapCallbackListener {
    void onPbapStateChanged(String address, String device_name, int prev_state, int new_state, int reason, int total_number);

    void onPbapDownloadNotify(String address, int storage, int total_items, int current_items);

    void retPbapDatabaseAvailable(String address);

    void retPbapQueryName(String address, String phone_number, String name, boolean is_valid);

    void retPbapDeleteDatabaseByAddressCompleted(String address, boolean result);

    void retPbapCleanDatabaseCompleted(boolean result);

    void retPbapNumberslistByName(List<PeopleInfo> array);

    void retPbapCalllistByNumber(List<PeopleInfo> array);

    void retPbapContactsAndCalls(List<PeopleInfo> array);
}
