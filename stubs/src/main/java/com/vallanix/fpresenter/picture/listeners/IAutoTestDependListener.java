package com.vallanix.fpresenter.picture.listeners;

import com.vallanix.commontools.AutoTestConstantsDef;

/** Stand-in for the outside auto-test listener. */
public interface IAutoTestDependListener {
    int[] getCurTrack();

    void onTrackChange(int folderIndex, int trackIndex);

    void onDVDOperateChange(AutoTestConstantsDef.AutoTestDVDOperate operate);
}
