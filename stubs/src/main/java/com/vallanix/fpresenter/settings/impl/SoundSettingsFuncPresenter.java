package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.provider.Settings;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.ISoundSettingsFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.ISoundSettingsChangedListener;

/**
 * Stand-in for the car's sound-settings backend: the key tone in Settings.System
 * SOUND_EFFECTS_ENABLED, the rest (kept by the sound processor, a device) in preferences. Mix
 * ratios are percentages.
 */
public class SoundSettingsFuncPresenter extends BaseFuncPresenter<ISoundSettingsChangedListener> implements ISoundSettingsFuncPresenter {

    public SoundSettingsFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean getTurnOnVolumeSwitch() {
        return bool("turn_on_volume", false);
    }

    @Override
    public void setTurnOnVolumeSwitch(boolean value) {
        putBool("turn_on_volume", value);
        fire(l -> l.updateTurnOnVolumeSwitch(value));
    }

    @Override
    public EnumConstant.NAVIGATION_BROADCAST getNavigationBroadcast() {
        return enumValue("navigation_broadcast", EnumConstant.NAVIGATION_BROADCAST.MIX);
    }

    @Override
    public void setNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST value) {
        putEnum("navigation_broadcast", value);
        fire(l -> l.updateNavigationBroadcast(value));
    }

    @Override
    public EnumConstant.SPEED_COM_VOLUME getSpeedComVolume() {
        return enumValue("speed_com_volume", EnumConstant.SPEED_COM_VOLUME.OFF);
    }

    @Override
    public void setSpeedComVolume(EnumConstant.SPEED_COM_VOLUME value) {
        putEnum("speed_com_volume", value);
        fire(l -> l.updateSpeedComVolume(value));
    }

    @Override
    public boolean getKeyToneSwitch() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1;
    }

    @Override
    public void setKeyToneSwitch(boolean value) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, value ? 1 : 0);
        fire(l -> l.updateKeyToneSwitch(value));
    }

    @Override
    public boolean getNotificationRingtoneState() {
        return bool("notification_ringtone", true);
    }

    @Override
    public void setNotificationRingtoneState(boolean value) {
        putBool("notification_ringtone", value);
    }

    @Override
    public void setAudioMixRatio(int source1, int source2, int ratio) {
        int value = clamp(ratio, 0, 100);
        putInt("mix_" + source1 + "_" + source2, value);
        fire(l -> l.onAudioMixRatioChanged(source1, source2, value));
    }

    @Override
    public int getAudioMixRatio(int source1, int source2) {
        return integer("mix_" + source1 + "_" + source2, 50);
    }
}
