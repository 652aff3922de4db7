package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the factory settings. */
public interface IFactoryMainSettingsChangedListener {
    void updateAdbSwitchState(boolean state);

    void updateLogSaveState(boolean state);

    void updateTouchVersion(String version);

    void updateBluetoothName(String name);

    void updateUUID(String uuid);

    void updateDeviceId(String id);

    void updateProductionNum(String num);

    void updateHardwareVersion(String version);
}
