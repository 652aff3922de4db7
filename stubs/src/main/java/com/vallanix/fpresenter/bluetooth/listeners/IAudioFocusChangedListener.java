package com.vallanix.fpresenter.bluetooth.listeners;

/** Stand-in for the car source manager's audio-focus listener. */
public interface IAudioFocusChangedListener {
    void onGain();

    void onLoss();

    void onLossTransient();

    void onLossTransientCanDuck();
}
