package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the display settings. */
public interface IDisplaySettingsChangedListener {
    void updateScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL mode);

    void updateBrightnessProgress(int progress, int min, int max);

    void updateSkinColor(int skinColor);
}
