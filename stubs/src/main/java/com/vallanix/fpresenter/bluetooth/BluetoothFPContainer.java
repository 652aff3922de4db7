package com.vallanix.fpresenter.bluetooth;

import android.content.Context;

import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;
import com.vallanix.fpresenter.bluetooth.interfaces.ISpeechDependManager;

/**
 * Stand-in for the car Bluetooth app's container: it creates and hands out, once each, the
 * Bluetooth stack stand-in, the source manager stand-in, the speech service and the window-life
 * presenter.
 */
public class BluetoothFPContainer {
    private static BluetoothFPContainer sInstance;
    private final CarBluetoothStack mStack;
    private final CarSourceManager mSource = new CarSourceManager();
    private final ISpeechDependManager mSpeech = new ISpeechDependManager() {
    };
    private final IWndLifeManagerContract.IWndLifePresenter mWndLife = new IWndLifeManagerContract.IWndLifePresenter() {
    };

    private BluetoothFPContainer(Context context) {
        mStack = new CarBluetoothStack(context.getApplicationContext());
    }

    public static synchronized BluetoothFPContainer getInstance(Context context) {
        if (sInstance == null) sInstance = new BluetoothFPContainer(context);
        return sInstance;
    }

    public CarBluetoothStack getBluetoothDepend() {
        return mStack;
    }

    public CarSourceManager getSourceDepend() {
        return mSource;
    }

    public ISpeechDependManager getSpeechDepend() {
        return mSpeech;
    }

    public IWndLifeManagerContract.IWndLifePresenter getWndLifeMngDepend() {
        return mWndLife;
    }
}
