package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IMiscFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IMiscSettingsChangedListener;

/**
 * Stand-in for the car's misc-settings backend: language, standby display, video while driving
 * and the accepted terms, kept in preferences.
 */
public class MiscFuncPresenter extends BaseFuncPresenter<IMiscSettingsChangedListener> implements IMiscFuncPresenter {

    public MiscFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public EnumConstant.SYSTEM_LANGUAGE getSystemLanguage() {
        return enumValue("language", EnumConstant.SYSTEM_LANGUAGE.ENGLISH);
    }

    @Override
    public void setSystemLanguage(EnumConstant.SYSTEM_LANGUAGE value) {
        if (value == null) {
            fire(IMiscSettingsChangedListener::updateSystemLanguageFail);
            return;
        }
        putEnum("language", value);
        fire(l -> l.updateSystemLanguage(value));
    }

    @Override
    public EnumConstant.STANDBY_DISPLAY getStandbyDisplay() {
        return enumValue("standby_display", EnumConstant.STANDBY_DISPLAY.CLOCK);
    }

    @Override
    public void setStandbyDisplay(EnumConstant.STANDBY_DISPLAY value) {
        putEnum("standby_display", value);
        fire(l -> {
            l.updateStandbyDisplay(value);
            l.updateStandbyDisplayState(value != EnumConstant.STANDBY_DISPLAY.NONE);
        });
    }

    @Override
    public boolean getForbidWatchVideo() {
        return bool("forbid_watch_video", true);
    }

    @Override
    public void setForbidWatchVideo(boolean value) {
        putBool("forbid_watch_video", value);
        fire(l -> l.updateTrafficWatchVideo(value));
    }

    @Override
    public int getTrafficWatchVideoMaxSpeed() {
        return integer("watch_video_max_speed", 0);
    }

    @Override
    public void setTrafficWatchVideoMaxSpeed(int value) {
        putInt("watch_video_max_speed", Math.max(0, value));
        fire(l -> l.updateTrafficWatchVideoMaxSpeed(getTrafficWatchVideoMaxSpeed()));
    }

    @Override
    public boolean getAcceptedTermState() {
        return bool("accepted_terms", false);
    }

    @Override
    public void setAcceptedTermState(boolean value) {
        putBool("accepted_terms", value);
    }
}
