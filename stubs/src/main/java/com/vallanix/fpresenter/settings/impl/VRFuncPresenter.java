package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IVRFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IVRSettingsChangedListener;

/**
 * Stand-in for the car's speech engine (a device, not rebuilt): its options are kept in
 * preferences, with a small list of voices whose ids are their places in the list.
 */
public class VRFuncPresenter extends BaseFuncPresenter<IVRSettingsChangedListener> implements IVRFuncPresenter {
    private static final String[] SPEAKERS = {"female", "male", "child"};

    public VRFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean getVoiceWakeUpState() {
        return bool("vr_wake_up", true);
    }

    @Override
    public void setVoiceWakeUpState(boolean value) {
        putBool("vr_wake_up", value);
        fire(l -> l.updateVoiceWakeUpState(value));
    }

    @Override
    public boolean getMultiRoundsRecognizeState() {
        return bool("vr_multi_rounds", false);
    }

    @Override
    public void setMultiRoundsRecognizeState(boolean value) {
        putBool("vr_multi_rounds", value);
        fire(l -> l.updateMultiRoundsRecognizeState(value));
    }

    @Override
    public boolean getWakeUpAndRecognizeState() {
        return bool("vr_wake_up_and_recognize", false);
    }

    @Override
    public void setWakeUpAndRecognizeState(boolean value) {
        putBool("vr_wake_up_and_recognize", value);
    }

    @Override
    public boolean getWakeUpCorpusState() {
        return bool("vr_corpus_state", false);
    }

    @Override
    public void setWakeUpCorpusState(boolean value) {
        putBool("vr_corpus_state", value);
        fire(l -> l.updateWakeUpCorpusState(value));
    }

    @Override
    public boolean getSpeechToTextEnable() {
        return bool("vr_speech_to_text", false);
    }

    @Override
    public void setSpeechToTextEnable(boolean value) {
        putBool("vr_speech_to_text", value);
        fire(l -> l.updateSpeechToTextEnable(value));
    }

    @Override
    public boolean getInitiativeRemind() {
        return bool("vr_initiative_remind", false);
    }

    @Override
    public void setInitiativeRemind(boolean value) {
        putBool("vr_initiative_remind", value);
        fire(l -> l.updateInitiativeRemind(value));
    }

    @Override
    public boolean getWakeupCorpusContinuouslySpeak() {
        return bool("vr_continuously_speak", false);
    }

    @Override
    public void setWakeupCorpusContinuouslySpeak(boolean value) {
        putBool("vr_continuously_speak", value);
        fire(l -> l.updateWakeupCorpusContinuouslySpeak(value));
    }

    @Override
    public EnumConstant.VR_DISPLAY getDisplayType() {
        return enumValue("vr_display", EnumConstant.VR_DISPLAY.FULL);
    }

    @Override
    public void setDisplayType(EnumConstant.VR_DISPLAY value) {
        putEnum("vr_display", value);
        fire(l -> l.updateDisplayType(value));
    }

    @Override
    public String getWakeUpCorpus() {
        return string("vr_corpus", "");
    }

    @Override
    public void setWakeUpCorpus(String value) {
        putString("vr_corpus", value);
        fire(l -> l.updateWakeUpCorpus(value));
    }

    @Override
    public void setSpeaker(String speaker) {
        for (int i = 0; i < SPEAKERS.length; i++) {
            if (SPEAKERS[i].equals(speaker)) setSpeaker(i);
        }
    }

    @Override
    public void setSpeaker(int speakerId) {
        if (speakerId < 0 || speakerId >= SPEAKERS.length) return;
        putInt("vr_speaker", speakerId);
        fire(l -> l.updateSpeaker(getAllSpeakers(), getCurrentSpeaker()));
    }

    @Override
    public String getCurrentSpeaker() {
        return SPEAKERS[getCurrentSpeakerID()];
    }

    @Override
    public int getCurrentSpeakerID() {
        return integer("vr_speaker", 0);
    }

    @Override
    public String[] getAllSpeakers() {
        return SPEAKERS.clone();
    }

    @Override
    public int[] getAllSpeakerIDs() {
        int[] ids = new int[SPEAKERS.length];
        for (int i = 0; i < ids.length; i++) ids[i] = i;
        return ids;
    }

    @Override
    public EnumConstant.SOUND_SOURCE_LOCATION getSoundSourceLocation() {
        return enumValue("vr_sound_source", EnumConstant.SOUND_SOURCE_LOCATION.DRIVER);
    }

    @Override
    public void setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION value) {
        putEnum("vr_sound_source", value);
    }

    @Override
    public int getVoiceWakeUpInterval() {
        return integer("vr_wake_up_interval", 5);
    }

    @Override
    public void setVoiceWakeUpInterval(int value) {
        putInt("vr_wake_up_interval", Math.max(0, value));
    }
}
