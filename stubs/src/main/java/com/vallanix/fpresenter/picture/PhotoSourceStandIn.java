package com.vallanix.fpresenter.picture;

import android.os.Bundle;

import com.vallanix.commontools.SourceConstantsDef.MEDIA_SOURCE_ID;
import com.vallanix.fpresenter.picture.interfaces.ISource;
import com.vallanix.fpresenter.picture.listeners.IFSourceUIFinishListener;

/**
 * Stand-in for the car's source manager as the photo UI sees it. setCurrentSource acts as the car
 * switching sources; entering or leaving PHOTO tells the UI listener.
 */
public class PhotoSourceStandIn extends ServiceConnectStandIn implements ISource {
    private IFSourceUIFinishListener mListener;
    private MEDIA_SOURCE_ID mCurrent = MEDIA_SOURCE_ID.NONE;
    private MEDIA_SOURCE_ID mPrevious = MEDIA_SOURCE_ID.NONE;

    @Override
    public void setSourceUIFinishListener(IFSourceUIFinishListener listener) {
        mListener = listener;
    }

    @Override
    public void removeSourceUIFinishListener(IFSourceUIFinishListener listener) {
        if (mListener == listener) mListener = null;
    }

    @Override
    public boolean isCurrentRunningSource() {
        return mCurrent == MEDIA_SOURCE_ID.PHOTO;
    }

    /** The car makes another source current. */
    public void setCurrentSource(MEDIA_SOURCE_ID source) {
        if (source == mCurrent) return;
        MEDIA_SOURCE_ID old = mCurrent;
        mPrevious = old;
        mCurrent = source;
        IFSourceUIFinishListener l = mListener;
        if (l == null) return;
        if (old == MEDIA_SOURCE_ID.PHOTO) l.notifyUISourceOut();
        if (source == MEDIA_SOURCE_ID.PHOTO) l.notifyUISourceIn();
    }

    public MEDIA_SOURCE_ID getCurrentSource() {
        return mCurrent;
    }

    /** The photo source gives way: the previous source comes back and the photo UI is finished. */
    @Override
    public void sourceRelease() {
        boolean wasPhoto = isCurrentRunningSource();
        setCurrentSource(mPrevious == MEDIA_SOURCE_ID.PHOTO ? MEDIA_SOURCE_ID.NONE : mPrevious);
        IFSourceUIFinishListener l = mListener;
        if (l != null) {
            if (!wasPhoto) l.notifyUISourceOut();
            Bundle bundle = new Bundle();
            bundle.putInt("SOURCE_ID", MEDIA_SOURCE_ID.PHOTO.ordinal());
            l.notifyUIFinish(bundle);
        }
    }
}
