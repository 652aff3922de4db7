package com.vallanix.fpresenter.picture.listeners;

import android.os.Bundle;

/** Stand-in for the outside source manager's UI listener. */
public interface IFSourceUIFinishListener {
    void notifyUIFinish(Bundle bundle);

    void notifyUISourceIn();

    void notifyUISourceOut();
}
