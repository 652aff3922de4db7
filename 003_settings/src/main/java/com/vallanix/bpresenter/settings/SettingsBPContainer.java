/*
 * Holds one instance of each settings backend, created on first request with the application
 * context, so every caller in the process shares the same backend objects. getInstance builds the
 * container once. Each getter then checks its field and constructs the matching implementation
 * only while that field is still null. The getters synchronize on the container, so two threads
 * asking for the same backend at once get the same object. Nothing here clears a field, so a
 * backend lives as long as the container does.
 */
package com.vallanix.bpresenter.settings;

import android.content.Context;

import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.impl.DateTimeFuncPresenter;
import com.vallanix.fpresenter.settings.impl.DisplayFuncPresenter;
import com.vallanix.fpresenter.settings.impl.EQFuncPresenter;
import com.vallanix.fpresenter.settings.impl.FactoryMainFuncPresenter;
import com.vallanix.fpresenter.settings.impl.GeneralFuncPresenter;
import com.vallanix.fpresenter.settings.impl.MiscFuncPresenter;
import com.vallanix.fpresenter.settings.impl.MobileNetworkFuncPresenter;
import com.vallanix.fpresenter.settings.impl.NewVersionFuncPresenter;
import com.vallanix.fpresenter.settings.impl.PhoneLinkFuncPresenter;
import com.vallanix.fpresenter.settings.impl.SoundSettingsFuncPresenter;
import com.vallanix.fpresenter.settings.impl.SystemInfoFuncPresenter;
import com.vallanix.fpresenter.settings.impl.UpgradeFuncPresenter;
import com.vallanix.fpresenter.settings.impl.VRFuncPresenter;
import com.vallanix.fpresenter.settings.impl.VolumeFuncPresenter;
import com.vallanix.fpresenter.settings.impl.WLANFuncPresenter;
import com.vallanix.fpresenter.settings.impl.WifiHotspotFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IDateTimeFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IDisplayFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IEQFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IFactoryMainFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IGeneralFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IMiscFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IMobileNetworkFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.INewVersionFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IPhoneLinkFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.ISoundSettingsFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.ISystemInfoFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IUpgradeFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IVRFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IVolumeFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IWLANFuncPresenter;
import com.vallanix.fpresenter.settings.interfaces.IWifiHotspotFuncPresenter;

/**
 * Singleton that creates the settings backends on first use and keeps one of each. It holds the
 * application context, whatever context the first caller passes.
 */
public class SettingsBPContainer {
    private static final String TAG = "SettingsBPContainer";
    /**
     * volatile makes the fully built container visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile SettingsBPContainer sInstance;
    /**
     * The application context, fixed in the constructor and passed to every backend created later.
     */
    private final Context mContext;
    /**
     * Each backend field stays null until its getter first runs, and from then on holds that one
     * object.
     */
    private IDisplayFuncPresenter mDisplay;
    private IDateTimeFuncPresenter mDateTime;
    private IEQFuncPresenter mEQ;
    private IFactoryMainFuncPresenter mFactoryMain;
    private IGeneralFuncPresenter mGeneral;
    private IMiscFuncPresenter mMisc;
    private IMobileNetworkFuncPresenter mMobileNetwork;
    private INewVersionFuncPresenter mNewVersion;
    private IPhoneLinkFuncPresenter mPhoneLink;
    private ISoundSettingsFuncPresenter mSoundSettings;
    private ISystemInfoFuncPresenter mSystemInfo;
    private IUpgradeFuncPresenter mUpgrade;
    private IVRFuncPresenter mVR;
    private IVolumeFuncPresenter mVolume;
    private IWLANFuncPresenter mWLAN;
    private IWifiHotspotFuncPresenter mWifiHotspot;
    /**
     * Window-life presenter, built from the interface alone rather than from an implementation
     * class.
     */
    private IWndLifeManagerContract.IWndLifePresenter mWndLife;

    private SettingsBPContainer(Context context) {
        // Taking the application context keeps the container from holding on to an Activity or
        // Service that passed itself in.
        mContext = context.getApplicationContext();
        // Logged once per container, because the constructor runs only once.
        Trace.i(TAG, "created");
    }

    /**
     * Double-checked locking: the first null check skips the lock once the container exists, and
     * the second stops two threads that both saw null from each building one. The context argument
     * counts only on the first call; later calls ignore it and return the existing container.
     */
    public static SettingsBPContainer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SettingsBPContainer.class) {
                if (sInstance == null) {
                    sInstance = new SettingsBPContainer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized on the container, so concurrent first calls build DisplayFuncPresenter once and
     * both get that instance.
     */
    public synchronized IDisplayFuncPresenter getDisplayFuncPresenter() {
        if (mDisplay == null) mDisplay = new DisplayFuncPresenter(mContext);
        return mDisplay;
    }

    /**
     * Same lazy pattern as the display getter: the first call builds the date-time backend with
     * mContext, and later calls return it.
     */
    public synchronized IDateTimeFuncPresenter getDateTimeFuncPresenter() {
        if (mDateTime == null) mDateTime = new DateTimeFuncPresenter(mContext);
        return mDateTime;
    }

    public synchronized IEQFuncPresenter getEQFuncPresenter() {
        if (mEQ == null) mEQ = new EQFuncPresenter(mContext);
        return mEQ;
    }

    public synchronized IFactoryMainFuncPresenter getFactoryMainFuncPresenter() {
        if (mFactoryMain == null) mFactoryMain = new FactoryMainFuncPresenter(mContext);
        return mFactoryMain;
    }

    public synchronized IGeneralFuncPresenter getGeneralFuncPresenter() {
        if (mGeneral == null) mGeneral = new GeneralFuncPresenter(mContext);
        return mGeneral;
    }

    public synchronized IMiscFuncPresenter getMiscFuncPresenter() {
        if (mMisc == null) mMisc = new MiscFuncPresenter(mContext);
        return mMisc;
    }

    public synchronized IMobileNetworkFuncPresenter getMobileNetworkFuncPresenter() {
        if (mMobileNetwork == null) mMobileNetwork = new MobileNetworkFuncPresenter(mContext);
        return mMobileNetwork;
    }

    public synchronized INewVersionFuncPresenter getNewVersionFuncPresenter() {
        if (mNewVersion == null) mNewVersion = new NewVersionFuncPresenter(mContext);
        return mNewVersion;
    }

    public synchronized IPhoneLinkFuncPresenter getPhoneLinkFuncPresenter() {
        if (mPhoneLink == null) mPhoneLink = new PhoneLinkFuncPresenter(mContext);
        return mPhoneLink;
    }

    public synchronized ISoundSettingsFuncPresenter getSoundSettingsFuncPresenter() {
        if (mSoundSettings == null) mSoundSettings = new SoundSettingsFuncPresenter(mContext);
        return mSoundSettings;
    }

    public synchronized ISystemInfoFuncPresenter getSystemFuncPresenter() {
        if (mSystemInfo == null) mSystemInfo = new SystemInfoFuncPresenter(mContext);
        return mSystemInfo;
    }

    public synchronized IUpgradeFuncPresenter getUpgradeFuncPresenter() {
        if (mUpgrade == null) mUpgrade = new UpgradeFuncPresenter(mContext);
        return mUpgrade;
    }

    public synchronized IVRFuncPresenter getVRFuncPresenter() {
        if (mVR == null) mVR = new VRFuncPresenter(mContext);
        return mVR;
    }

    public synchronized IVolumeFuncPresenter getVolumeFuncPresenter() {
        if (mVolume == null) mVolume = new VolumeFuncPresenter(mContext);
        return mVolume;
    }

    public synchronized IWLANFuncPresenter getWLANFuncPresenter() {
        if (mWLAN == null) mWLAN = new WLANFuncPresenter(mContext);
        return mWLAN;
    }

    public synchronized IWifiHotspotFuncPresenter getWifiHotspotFuncPresenter() {
        if (mWifiHotspot == null) mWifiHotspot = new WifiHotspotFuncPresenter(mContext);
        return mWifiHotspot;
    }

    /**
     * Created once and cached like the other backends, although it takes no context.
     */
    public synchronized IWndLifeManagerContract.IWndLifePresenter getWndLifeFuncPresenter() {
        // The empty anonymous class compiles only because IWndLifePresenter leaves no method
        // abstract, so any method called on it is a default method of the interface.
        if (mWndLife == null) mWndLife = new IWndLifeManagerContract.IWndLifePresenter() {
        };
        return mWndLife;
    }
}
