package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IDisplaySettingsChangedListener;

/** Stand-in for the outside settings backend of the display: brightness, theme, skin colour, wallpaper. */
public interface IDisplayFuncPresenter {
    void registerChangedListener(IDisplaySettingsChangedListener listener);

    EnumConstant.BRIGHTNESS_CONTROL getScreenBrightnessMode();

    void setScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL value);

    int getBrightnessProgress();

    void setBrightnessProgress(int value);

    int getMinBrightnessProgress();

    int getMaxBrightnessProgress();

    int getAndroidBrightnessProgress();

    void setAndroidBrightnessProgress(int value);

    int getTheme();

    void setTheme(int value);

    int getSkinColor();

    void setSkinColor(int value);

    int getWallpaper();

    void setWallpaper(int value);

    void offScreen();
}
