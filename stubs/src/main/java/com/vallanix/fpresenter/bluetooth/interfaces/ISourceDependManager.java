package com.vallanix.fpresenter.bluetooth.interfaces;

import com.vallanix.fpresenter.bluetooth.listeners.IAudioFocusChangedListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceActionListener;
import com.vallanix.fpresenter.bluetooth.listeners.ISourceUIFinishListener;

import java.util.Map;

/** Stand-in for the car's audio source and focus manager, as the Bluetooth module sees it. */
public interface ISourceDependManager {
    boolean isCurrentSourceOnBTAudio();

    boolean isCurrentCarbitUI();

    boolean isCurrentUsbPhotoUI();

    void requestBTAudioSource(boolean fromUser);

    String getCurrentSource();

    String getLastSource();

    String getCurrentUID();

    void startBTUIPhone();

    void startBTSetting();

    void startEQ();

    void startEQ(Map<String, String> extras);

    void setMute(boolean mute);

    void registerAudioFocusChangeListener(IAudioFocusChangedListener listener);

    void unRegisterAudioFocusChangeListener(IAudioFocusChangedListener listener);

    void registerSourceUIFinishListener(ISourceUIFinishListener listener);

    void unRegisterSourceUIFinishListener(ISourceUIFinishListener listener);

    void registerSourceActionListener(ISourceActionListener listener);

    void unRegisterSourceActionListener(ISourceActionListener listener);

    void registerRingFocusChangeListener(IAudioFocusChangedListener listener);

    void unRegisterRingFocusChangeListener(IAudioFocusChangedListener listener);

    boolean requestRingAudioFocus();

    void abandonRingAudioFocus();
}
