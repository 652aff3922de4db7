package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.provider.Settings;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IDisplayFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IDisplaySettingsChangedListener;

/**
 * Stand-in for the car's display backend: brightness and its mode in Settings.System, theme, skin
 * colour and wallpaper in preferences. Turning the screen off is the panel's job (a device): only
 * the request is kept.
 */
public class DisplayFuncPresenter extends BaseFuncPresenter<IDisplaySettingsChangedListener> implements IDisplayFuncPresenter {
    private static final int MIN = 0;
    private static final int MAX = 255;

    public DisplayFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public EnumConstant.BRIGHTNESS_CONTROL getScreenBrightnessMode() {
        int mode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                ? EnumConstant.BRIGHTNESS_CONTROL.AUTO : EnumConstant.BRIGHTNESS_CONTROL.MANUAL;
    }

    @Override
    public void setScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL mode) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                mode == EnumConstant.BRIGHTNESS_CONTROL.AUTO ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        fire(l -> l.updateScreenBrightnessMode(mode));
    }

    @Override
    public int getBrightnessProgress() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX / 2);
    }

    @Override
    public void setBrightnessProgress(int value) {
        int progress = clamp(value, MIN, MAX);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        fire(l -> l.updateBrightnessProgress(progress, MIN, MAX));
    }

    @Override
    public int getMinBrightnessProgress() {
        return MIN;
    }

    @Override
    public int getMaxBrightnessProgress() {
        return MAX;
    }

    @Override
    public int getAndroidBrightnessProgress() {
        return getBrightnessProgress();
    }

    @Override
    public void setAndroidBrightnessProgress(int value) {
        setBrightnessProgress(value);
    }

    @Override
    public int getTheme() {
        return integer("theme", 0);
    }

    @Override
    public void setTheme(int value) {
        putInt("theme", value);
    }

    @Override
    public int getSkinColor() {
        return integer("skin_color", 0);
    }

    @Override
    public void setSkinColor(int value) {
        putInt("skin_color", value);
        fire(l -> l.updateSkinColor(value));
    }

    @Override
    public int getWallpaper() {
        return integer("wallpaper", 0);
    }

    @Override
    public void setWallpaper(int value) {
        putInt("wallpaper", value);
    }

    @Override
    public void offScreen() {
        putBool("screen_off", true);
    }
}
