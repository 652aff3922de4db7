package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the general settings. */
public interface IGeneralSettingsChangedListener {
    void updateVoiceCallReminding(boolean state);

    void onOSUpgradeFileExistState(boolean exists);

    void onSystemCleanFinish();
}
