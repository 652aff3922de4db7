package com.vallanix.fpresenter.picture;

/**
 * Stand-in for the car's picture configuration: whether each message closes the source after its
 * delay. All are off unless set.
 */
public class PictureConfigureInfo {
    private volatile boolean mNoDeviceExit;
    private volatile boolean mNoFileExit;
    private volatile boolean mDeviceUnmountedExit;

    public boolean getNoDeviceExit() {
        return mNoDeviceExit;
    }

    public void setNoDeviceExit(boolean exit) {
        mNoDeviceExit = exit;
    }

    public boolean getNoFileExit() {
        return mNoFileExit;
    }

    public void setNoFileExit(boolean exit) {
        mNoFileExit = exit;
    }

    public boolean getDeviceUnmountedExit() {
        return mDeviceUnmountedExit;
    }

    public void setDeviceUnmountedExit(boolean exit) {
        mDeviceUnmountedExit = exit;
    }
}
