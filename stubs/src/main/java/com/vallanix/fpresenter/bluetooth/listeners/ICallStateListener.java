package com.vallanix.fpresenter.bluetooth.listeners;

/** Stand-in for the car Bluetooth stack's listener of whether the call view is due. */
public interface ICallStateListener {
    void onCallViewStateChanged(boolean show);
}
