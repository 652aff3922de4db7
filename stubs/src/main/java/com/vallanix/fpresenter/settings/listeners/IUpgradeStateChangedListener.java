package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the upgrade check. */
public interface IUpgradeStateChangedListener {
    void onOSUpgradeFileExistState(boolean exists);
}
