package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the voice settings. */
public interface IVRSettingsChangedListener {
    void updateVoiceWakeUpState(boolean state);

    void updateMultiRoundsRecognizeState(boolean state);

    void updateWakeUpCorpusState(boolean state);

    void updateSpeechToTextEnable(boolean state);

    void updateInitiativeRemind(boolean state);

    void updateWakeupCorpusContinuouslySpeak(boolean state);

    void updateDisplayType(EnumConstant.VR_DISPLAY type);

    void updateWakeUpCorpus(String corpus);

    void updateSpeaker(String[] speakers, String current);

    void updateSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION location);

    void updateVoiceWakeUpInterval(int interval);
}
