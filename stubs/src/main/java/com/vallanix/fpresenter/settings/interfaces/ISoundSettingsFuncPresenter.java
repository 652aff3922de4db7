package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.ISoundSettingsChangedListener;

/** Stand-in for the outside settings backend of the sound settings. */
public interface ISoundSettingsFuncPresenter {
    void registerChangedListener(ISoundSettingsChangedListener listener);

    boolean getTurnOnVolumeSwitch();

    void setTurnOnVolumeSwitch(boolean value);

    EnumConstant.NAVIGATION_BROADCAST getNavigationBroadcast();

    void setNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST value);

    EnumConstant.SPEED_COM_VOLUME getSpeedComVolume();

    void setSpeedComVolume(EnumConstant.SPEED_COM_VOLUME value);

    boolean getKeyToneSwitch();

    void setKeyToneSwitch(boolean value);

    boolean getNotificationRingtoneState();

    void setNotificationRingtoneState(boolean value);

    void setAudioMixRatio(int source1, int source2, int ratio);

    int getAudioMixRatio(int source1, int source2);
}
