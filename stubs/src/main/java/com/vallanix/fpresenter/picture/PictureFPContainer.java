package com.vallanix.fpresenter.picture;

import android.content.Context;

import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;

/**
 * Stand-in for the car's picture service container: it creates and hands out one stand-in for
 * each outside service the photo module uses.
 */
public class PictureFPContainer {
    private static volatile PictureFPContainer sInstance;
    private final UsbMediaScanner mScanner = new UsbMediaScanner();
    private final PhotoSourceStandIn mSource = new PhotoSourceStandIn();
    private final CarSystemStandIn mSystem = new CarSystemStandIn();
    private final KeyActionStandIn mKeys = new KeyActionStandIn();
    private final BackCarStandIn mBackCar = new BackCarStandIn();
    private final SpeechStandIn mSpeech = new SpeechStandIn();
    private final PictureConfigureInfo mConfig = new PictureConfigureInfo();
    private final IWndLifeManagerContract.IWndLifePresenter mWndLife = new IWndLifeManagerContract.IWndLifePresenter() {
    };

    private PictureFPContainer() {
    }

    public static synchronized PictureFPContainer getInstance(Context context) {
        if (sInstance == null) sInstance = new PictureFPContainer();
        return sInstance;
    }

    public static PictureFPContainer getInstance() {
        return sInstance;
    }

    public void release() {
        synchronized (PictureFPContainer.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    public UsbMediaScanner getIMediaScanner() {
        return mScanner;
    }

    public PhotoSourceStandIn getISourceAction() {
        return mSource;
    }

    public CarSystemStandIn getIACC() {
        return mSystem;
    }

    public KeyActionStandIn getIKeyAction() {
        return mKeys;
    }

    public SpeechStandIn getIAutoTest() {
        return mSpeech;
    }

    public BackCarStandIn getIBackCar() {
        return mBackCar;
    }

    public SpeechStandIn getISpeech() {
        return mSpeech;
    }

    public IWndLifeManagerContract.IWndLifePresenter getPictureWndLifeManagerPresenter() {
        return mWndLife;
    }

    public PictureConfigureInfo getPictureConfigureInfo() {
        return mConfig;
    }
}
