package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the mobile network settings. */
public interface IMobileNetworkSettingsChangedListener {
    void onMobileNetworkSwitchChanged(boolean state);

    void onICCIDChanged(String iccid);

    void onIMSIChanged(String imsi);
}
