/*
 * Keeps one process-wide presenter between the misc settings views and the function-layer
 * presenter obtained from SettingsBPContainer. Setters pass a value down to the function layer,
 * and most then read it back and push the stored value to every attached view. A listener
 * registered once in the constructor forwards changes raised by the function layer to the same
 * views. update() re-reads all five settings and pushes them, so it can fill in a view that has
 * just been attached through setView.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IMiscContract.IMiscPresenter;
import com.vallanix.bpresenter.settings.contracts.IMiscContract.IMiscView;
import com.vallanix.common.settings.constant.EnumConstant.STANDBY_DISPLAY;
import com.vallanix.common.settings.constant.EnumConstant.SYSTEM_LANGUAGE;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IMiscFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IMiscSettingsChangedListener;

public class MiscPresenter extends SettingsBasePresenter<IMiscView> implements IMiscPresenter {


    /*私有的静态的实例对象*/
    private static volatile MiscPresenter sInstance;

    /**
     * 获取单例
     *
     * @param context context
     * @return MiscPresenter实例对象
     */
    public static MiscPresenter getInstance(Context context) {
        // Double-checked locking. The unlocked null test skips the monitor once the instance
        // exists. The second test inside the lock stops two threads racing on first use from both
        // constructing one. Marking sInstance volatile makes the fully built object visible to
        // other threads. Only the context from the first call is ever used.
        if (sInstance == null) {
            synchronized (MiscPresenter.class) {
                if (sInstance == null) {
                    sInstance = new MiscPresenter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds the stored settings values; every getter in this class delegates to it.
     */
    private IMiscFuncPresenter mFPresenter;

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it. Each callback fans a function-layer change out to all
     * views in mCallbacks. The language-failure and standby-state callbacks have no notify helper
     * and loop over the set directly.
     */
    IMiscSettingsChangedListener mIMiscSettingsChangedListener = new IMiscSettingsChangedListener() {

        @Override
        public void updateSystemLanguage(SYSTEM_LANGUAGE language) {
            notifyUpdateSystemLanguage(language);
        }

        @Override
        public void updateSystemLanguageFail() {
            for (IMiscView iMiscView : mCallbacks) {
                iMiscView.updateSystemLanguageFail();
            }
        }

        @Override
        public void updateStandbyDisplay(STANDBY_DISPLAY standbyDisplay) {
            notifyUpdateStandByDisplay(standbyDisplay);
        }

        @Override
        public void updateStandbyDisplayState(boolean state) {
            for (IMiscView iMiscView : mCallbacks) {
                iMiscView.updateStandbyDisplayState(state);
            }
        }

        @Override
        public void updateTrafficWatchVideo(boolean state) {
            notifyUpdateForbidWatchVideo(state);
        }

        @Override
        public void updateTrafficWatchVideoMaxSpeed(int val) {
            notifyUpdateTrafficWatchVideoMaxSpeed(val);
        }

    };

    /**
     * Instantiates a new Misc presenter.
     *
     * @param context the context
     */
    private MiscPresenter(Context context) {
        super(context);
        // mContext is already the application context set by the base constructor, so the
        // container is looked up with that context, not the caller's.
        mFPresenter = SettingsBPContainer.getInstance(mContext).getMiscFuncPresenter();
        // Registered for the singleton's whole life, since nothing here unregisters it. Callbacks
        // that arrive while no view is attached loop over an empty set and have no effect.
        mFPresenter.registerChangedListener(mIMiscSettingsChangedListener);
    }

    @Override
    public void setView(IMiscView iMiscView) {
        super.setView(iMiscView);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }

    /**
     * update StandbyDisplay.
     */
    @Override
    public void updateStandbyDisplay() {
        // getStandbyDisplay is called twice, once for the log and once for the notify, so these
        // are two separate reads of the function layer.
        Trace.i(TAG, "updateStandbyDisplay() called " + getStandbyDisplay());
        notifyUpdateStandByDisplay(getStandbyDisplay());
    }

    @Override
    public void updateSystemLanguage() {
        Trace.i(TAG, "updateSystemLanguage() called");
        notifyUpdateSystemLanguage(getSystemLanguage());
    }

    @Override
    public void updateTrafficWatchVideo() {
        Trace.i(TAG, "updateTrafficWatchVideo() called");
        notifyUpdateForbidWatchVideo(getForbidWatchVideo());
    }

    @Override
    public void updateTrafficWatchVideoMaxSpeed() {
        Trace.i(TAG, "updateTrafficWatchVideoMaxSpeed() called");
        notifyUpdateTrafficWatchVideoMaxSpeed(getTrafficWatchVideoMaxSpeed());
    }

    @Override
    public void setAcceptedTermState(boolean state) {
        Trace.i(TAG, "setAcceptedTermState() called with: state = [" + state + "]");
        mFPresenter.setAcceptedTermState(state);
        // Reads the state back instead of echoing the argument, so views show what the function
        // layer holds after the write.
        updateAcceptedTermState();
    }

    @Override
    public boolean getAcceptedTermState() {
        Trace.i(TAG, "getAcceptedTermState() called");
        return mFPresenter.getAcceptedTermState();
    }

    @Override
    public void updateAcceptedTermState() {
        Trace.i(TAG, "updateAcceptedTermState() called");
        boolean state = mFPresenter.getAcceptedTermState();
        for (IMiscView iMiscView : mCallbacks) {
            iMiscView.updateAcceptedTermState(state);
        }
    }

    /**
     * Notify update traffic watch video.
     *
     * @param state the state
     */
    private void notifyUpdateForbidWatchVideo(boolean state) {
        for (IMiscView iMiscView : mCallbacks) {
            iMiscView.updateTrafficWatchVideo(state);
        }
    }

    /**
     * Notify update traffic watch video max speed.
     *
     * @param val the val
     */
    private void notifyUpdateTrafficWatchVideoMaxSpeed(int val) {
        for (IMiscView iMiscView : mCallbacks) {
            iMiscView.updateTrafficWatchVideoMaxSpeed(val);
        }
    }

    /**
     * Notify update system language.
     *
     * @param lang the lang
     */
    private void notifyUpdateSystemLanguage(SYSTEM_LANGUAGE lang) {
        for (IMiscView iMiscView : mCallbacks) {
            iMiscView.updateSystemLanguage(lang);
        }
        Trace.w(TAG, "notifyUpdateSystemLanguage: update at " + lang);
    }

    /**
     * Notify update stand by display.
     *
     * @param lang the standby display
     */
    private void notifyUpdateStandByDisplay(STANDBY_DISPLAY lang) {
        for (IMiscView iMiscView : mCallbacks) {
            iMiscView.updateStandbyDisplay(lang);
        }
        Trace.w(TAG, "notifyUpdateStandByDisplay: update " + lang);
    }

    @Override
    public void setSystemLanguage(SYSTEM_LANGUAGE lang) {
        Trace.i(TAG, "setSystemLanguage() called with: lang = [" + lang + "]");
        // No view is notified here. Views learn of the new language only through the listener's
        // updateSystemLanguage or updateSystemLanguageFail callback, or through a later update().
        mFPresenter.setSystemLanguage(lang);
    }

    @Override
    public SYSTEM_LANGUAGE getSystemLanguage() {
        return mFPresenter.getSystemLanguage();
    }

    @Override
    public STANDBY_DISPLAY getStandbyDisplay() {
        return mFPresenter.getStandbyDisplay();
    }

    @Override
    public void setStandbyDisplay(STANDBY_DISPLAY itemMode) {
        Trace.i(TAG, "setStandbyDisplay() called with: itemMode = [" + itemMode + "]");
        mFPresenter.setStandbyDisplay(itemMode);
        // Views receive the read-back value. For example, setStandbyDisplay(X) ends in
        // getStandbyDisplay(), and that call's result goes to every view.
        updateStandbyDisplay();
    }

    @Override
    public boolean getForbidWatchVideo() {
        return mFPresenter.getForbidWatchVideo();
    }

    @Override
    public int getTrafficWatchVideoMaxSpeed() {
        return mFPresenter.getTrafficWatchVideoMaxSpeed();
    }

    @Override
    public void setForbidWatchVideo(boolean type) {
        Trace.i(TAG, "setTrafficWatchVideoState() called with: type = [" + type + "]");
        mFPresenter.setForbidWatchVideo(type);
        notifyUpdateForbidWatchVideo(getForbidWatchVideo());
    }

    @Override
    public void setTrafficWatchVideoMaxSpeed(int val) {
        Trace.i(TAG, "setTrafficWatchVideoMaxSpeed() called with: val = [" + val + "]");
        mFPresenter.setTrafficWatchVideoMaxSpeed(val);
        // The same read-back pattern applies to the max speed. The int passes through this class
        // with no range check.
        notifyUpdateTrafficWatchVideoMaxSpeed(getTrafficWatchVideoMaxSpeed());
    }

    @Override
    public void update() {
        // Pushes watch-video state, max speed, language, standby display and accepted-term state
        // in that order, with one function-layer read each.
        updateTrafficWatchVideo();
        updateTrafficWatchVideoMaxSpeed();
        updateSystemLanguage();
        updateStandbyDisplay();
        updateAcceptedTermState();
    }

}
