package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the misc settings. */
public interface IMiscSettingsChangedListener {
    void updateSystemLanguage(EnumConstant.SYSTEM_LANGUAGE language);

    void updateSystemLanguageFail();

    void updateStandbyDisplay(EnumConstant.STANDBY_DISPLAY display);

    void updateStandbyDisplayState(boolean state);

    void updateTrafficWatchVideo(boolean forbid);

    void updateTrafficWatchVideoMaxSpeed(int speed);
}
