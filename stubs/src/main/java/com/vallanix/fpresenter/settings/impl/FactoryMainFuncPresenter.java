package com.vallanix.fpresenter.settings.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.vallanix.fpresenter.settings.interfaces.IFactoryMainFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IFactoryMainSettingsChangedListener;

/**
 * Stand-in for the car's factory-settings backend: adb, touch points and pointer location in
 * Android settings, the Bluetooth name on the adapter (preferences where it can't be set), the
 * hardware from Build; the touch controller's firmware is a device, answered as unknown; the ids
 * and log switch are kept in preferences.
 */
public class FactoryMainFuncPresenter extends BaseFuncPresenter<IFactoryMainSettingsChangedListener> implements IFactoryMainFuncPresenter {

    public FactoryMainFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean getAdbSwitch() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    @Override
    public void setAdbSwitch(boolean value) {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, value ? 1 : 0);
        fire(l -> l.updateAdbSwitchState(value));
    }

    @Override
    public void writePoint(boolean on) {
        Settings.System.putInt(mContext.getContentResolver(), "show_touches", on ? 1 : 0);
    }

    @Override
    public boolean getWritePoint() {
        return Settings.System.getInt(mContext.getContentResolver(), "show_touches", 0) == 1;
    }

    @Override
    public void writeShow(boolean on) {
        Settings.System.putInt(mContext.getContentResolver(), "pointer_location", on ? 1 : 0);
    }

    @Override
    public boolean getWriteShow() {
        return Settings.System.getInt(mContext.getContentResolver(), "pointer_location", 0) == 1;
    }

    @Override
    public String getTouchFirmwareVersion() {
        return Build.UNKNOWN;
    }

    @Override
    public String getHardwareVersion() {
        return Build.HARDWARE;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    public String getBluetoothName() {
        String name = null;
        try {
            BluetoothAdapter adapter = adapter();
            name = adapter == null ? null : adapter.getName();
        } catch (SecurityException e) {
            // no Bluetooth permission: the stored name stands
        }
        return name != null ? name : string("bluetooth_name", Build.MODEL);
    }

    @Override
    public void setBluetoothName(String value) {
        putString("bluetooth_name", value);
        try {
            BluetoothAdapter adapter = adapter();
            if (adapter != null) adapter.setName(value);
        } catch (SecurityException e) {
            // no Bluetooth permission: the stored name stands
        }
        fire(l -> l.updateBluetoothName(getBluetoothName()));
    }

    @Override
    public String getUUID() {
        return string("uuid", "");
    }

    @Override
    public void setUUID(String value) {
        putString("uuid", value);
        fire(l -> l.updateUUID(value));
    }

    @Override
    public String getDeviceId() {
        return string("device_id", "");
    }

    @Override
    public void setDeviceId(String value) {
        putString("device_id", value);
        fire(l -> l.updateDeviceId(value));
    }

    @Override
    public String getProductionNum() {
        return string("production_num", "");
    }

    @Override
    public void setProductionNum(String value) {
        putString("production_num", value);
        fire(l -> l.updateProductionNum(value));
    }

    @Override
    public boolean getLogSaveState() {
        return bool("log_save", false);
    }

    @Override
    public void setLogSaveState(boolean value) {
        putBool("log_save", value);
        fire(l -> l.updateLogSaveState(value));
    }
}
