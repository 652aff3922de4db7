package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.fpresenter.settings.listeners.IFactoryMainSettingsChangedListener;

/** Stand-in for the outside settings backend of the factory settings. */
public interface IFactoryMainFuncPresenter {
    void registerChangedListener(IFactoryMainSettingsChangedListener listener);

    boolean getAdbSwitch();

    void setAdbSwitch(boolean value);

    void writePoint(boolean on);

    boolean getWritePoint();

    void writeShow(boolean on);

    boolean getWriteShow();

    String getTouchFirmwareVersion();

    String getHardwareVersion();

    String getBluetoothName();

    void setBluetoothName(String value);

    String getUUID();

    void setUUID(String value);

    String getDeviceId();

    void setDeviceId(String value);

    String getProductionNum();

    void setProductionNum(String value);

    boolean getLogSaveState();

    void setLogSaveState(boolean value);
}
