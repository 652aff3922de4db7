package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IMiscSettingsChangedListener;

/** Stand-in for the outside settings backend of the misc settings. */
public interface IMiscFuncPresenter {
    void registerChangedListener(IMiscSettingsChangedListener listener);

    EnumConstant.SYSTEM_LANGUAGE getSystemLanguage();

    void setSystemLanguage(EnumConstant.SYSTEM_LANGUAGE value);

    EnumConstant.STANDBY_DISPLAY getStandbyDisplay();

    void setStandbyDisplay(EnumConstant.STANDBY_DISPLAY value);

    boolean getForbidWatchVideo();

    void setForbidWatchVideo(boolean value);

    int getTrafficWatchVideoMaxSpeed();

    void setTrafficWatchVideoMaxSpeed(int value);

    boolean getAcceptedTermState();

    void setAcceptedTermState(boolean value);
}
