package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.ISpeechListener;

/** Stand-in for the outside speech service. */
public interface ISpeech {
    void removeSpeechListener(ISpeechListener listener);
}
