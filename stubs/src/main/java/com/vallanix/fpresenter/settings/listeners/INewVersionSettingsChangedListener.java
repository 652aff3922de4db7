package com.vallanix.fpresenter.settings.listeners;

/** Stand-in for the outside settings backend's listener for the new-version mode. */
public interface INewVersionSettingsChangedListener {
    void updateNewVersionSwitchState(boolean state);
}
