/*
 * Provides a single picture-module window-lifecycle presenter, whose base class is built from the
 * lifecycle presenter that PictureBPContainer returns for the given context.
 */
package com.vallanix.bpresenter.picture.presenters;

import android.content.Context;

import com.vallanix.bpresenter.picture.PictureBPContainer;
import com.vallanix.commontools.base.presenter.WndLifeManagerPresenter;

public class PictureWndLifeManagerPresenter extends WndLifeManagerPresenter {
    private static final String TAG = PictureWndLifeManagerPresenter.class.getSimpleName();
    private static volatile PictureWndLifeManagerPresenter mInstance;

    /**
     * The context matters only on first creation; later calls return the existing instance
     * whatever context they pass.
     */
    public static PictureWndLifeManagerPresenter getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PictureWndLifeManagerPresenter.class) {
                if (mInstance == null)
                    mInstance = new PictureWndLifeManagerPresenter(context);
            }
        }
        return mInstance;
    }

    private PictureWndLifeManagerPresenter(Context context){
        super(PictureBPContainer.getInstance(context).getAudioWndLifeManagerPresenter());
    }

}
