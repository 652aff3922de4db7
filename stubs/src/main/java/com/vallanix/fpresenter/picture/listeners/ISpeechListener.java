package com.vallanix.fpresenter.picture.listeners;

/** Stand-in for the outside speech listener. */
public interface ISpeechListener {
    void play();

    void pause();

    void prev();

    void next();
}
