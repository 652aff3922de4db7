package com.vallanix.fpresenter.bluetooth.listeners;

import android.os.Bundle;

/** Stand-in for the car source manager's source listener; Bundles carry "SOURCE_ID" and "SOURCE_ACTION". */
public interface ISourceActionListener {
    void sourceActionRun(Bundle bundle);

    void sourceActionUpdate(Bundle bundle);

    void sourceActionStop(Bundle bundle);
}
