package com.vallanix.fpresenter.bluetooth.listeners;

import android.os.Bundle;

/** Stand-in for the car source manager's listener that closes a source's UI. */
public interface ISourceUIFinishListener {
    void notifyUIFinish(Bundle bundle);
}
