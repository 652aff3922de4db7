package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the EQ settings. */
public interface IEQSettingsChangedListener {
    void updateSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN mode);

    void updateBaseFreq(int value);

    void updateMiddleFreq(int value);

    void updateTrebleFreq(int value);

    void updateLoudnessState(boolean state);

    void updateBalance(int x, int y);

    void updateSoundQualityReduction(boolean state);

    void updateDTSType(EnumConstant.DTS_TYPE type);

    void updateDTSEnable(boolean enable);
}
