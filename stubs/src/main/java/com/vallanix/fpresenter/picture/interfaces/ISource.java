package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.IFSourceUIFinishListener;

/** Stand-in for the outside audio/video source manager, as the photo UI sees it. */
public interface ISource extends IServiceConnect {
    void setSourceUIFinishListener(IFSourceUIFinishListener listener);

    void removeSourceUIFinishListener(IFSourceUIFinishListener listener);

    boolean isCurrentRunningSource();

    void sourceRelease();
}
