package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the sound settings. */
public interface ISoundSettingsChangedListener {
    void updateTurnOnVolumeSwitch(boolean state);

    void updateKeyToneSwitch(boolean state);

    void updateNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST mode);

    void updateSpeedComVolume(EnumConstant.SPEED_COM_VOLUME mode);

    void onAudioMixRatioChanged(int source1, int source2, int ratio);
}
