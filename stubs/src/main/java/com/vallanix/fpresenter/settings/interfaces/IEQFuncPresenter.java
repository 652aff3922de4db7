package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IEQSettingsChangedListener;

/** Stand-in for the outside settings backend of the sound processor's EQ. */
public interface IEQFuncPresenter {
    void registerChangedListener(IEQSettingsChangedListener listener);

    void update();

    void setSoundFieldMaxCoordinate(int max);

    void setBalance(int x, int y, int max);

    int[] getBalance();

    EnumConstant.SOUND_EFFECT_PATTERN getSoundEqMode();

    void setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN value);

    void resetSoundEq();

    void setBassFreq(int value);

    int getBaseFreq();

    int getMinBassFreq();

    int getMaxBassFreq();

    int getMiddleFreq();

    void setMiddleFreq(int value);

    int getMinMiddleFreq();

    int getMaxMiddleFreq();

    int getTrebleFreq();

    void setTrebleFreq(int value);

    int getMinTrebleFreq();

    int getMaxTrebleFreq();

    boolean getLoudnessSwitch();

    void setLoudnessSwitch(boolean value);

    boolean getDTSEnable();

    void setDTSEnable(boolean value);

    EnumConstant.DTS_TYPE getDTSType();

    void setDTSType(EnumConstant.DTS_TYPE value);

    boolean getSoundQualityReduction();

    void setSoundQualityReduction(boolean value);
}
