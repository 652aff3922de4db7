package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IVRSettingsChangedListener;

/** Stand-in for the outside settings backend of the voice (VR) options. */
public interface IVRFuncPresenter {
    void registerChangedListener(IVRSettingsChangedListener listener);

    void unregisterChangedListener(IVRSettingsChangedListener listener);

    boolean getVoiceWakeUpState();

    void setVoiceWakeUpState(boolean value);

    boolean getMultiRoundsRecognizeState();

    void setMultiRoundsRecognizeState(boolean value);

    boolean getWakeUpAndRecognizeState();

    void setWakeUpAndRecognizeState(boolean value);

    boolean getWakeUpCorpusState();

    void setWakeUpCorpusState(boolean value);

    boolean getSpeechToTextEnable();

    void setSpeechToTextEnable(boolean value);

    boolean getInitiativeRemind();

    void setInitiativeRemind(boolean value);

    boolean getWakeupCorpusContinuouslySpeak();

    void setWakeupCorpusContinuouslySpeak(boolean value);

    EnumConstant.VR_DISPLAY getDisplayType();

    void setDisplayType(EnumConstant.VR_DISPLAY value);

    String getWakeUpCorpus();

    void setWakeUpCorpus(String value);

    void setSpeaker(String speaker);

    void setSpeaker(int speakerId);

    String getCurrentSpeaker();

    int getCurrentSpeakerID();

    String[] getAllSpeakers();

    int[] getAllSpeakerIDs();

    EnumConstant.SOUND_SOURCE_LOCATION getSoundSourceLocation();

    void setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION value);

    int getVoiceWakeUpInterval();

    void setVoiceWakeUpInterval(int value);
}
