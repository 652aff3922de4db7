/*
 * Connects phone link settings views to the function-layer presenter. It covers which app starts
 * on an iPhone or Android phone, and each app's connection type, kept both as one generic value
 * and separately per platform. A single instance, created by double-checked locking, registers its
 * listener in the constructor and forwards every function-layer change to all attached views.
 * Start-app setters write down and push the read-back value at once, while all connect-type
 * setters only write down and rely on the listener. update() pushes both start apps and then each
 * app's per-platform connect type.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;
import android.util.Log;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IPhoneLinkContract.IPhoneLinkPresenter;
import com.vallanix.bpresenter.settings.contracts.IPhoneLinkContract.IPhoneLinkView;
import com.vallanix.common.settings.constant.EnumConstant.PHONE_LINK_APP;
import com.vallanix.common.settings.constant.EnumConstant.PHONE_LINK_CONNECT_TYPE;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IPhoneLinkFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IPhoneLinkSettingsChangedListener;

/**
 * 描述: 手机投屏的Presenter类
 */
public class PhoneLinkPresenter extends SettingsBasePresenter<IPhoneLinkView> implements IPhoneLinkPresenter {


    /**
     * 私有的静态的实例对象
     **/
    private static volatile PhoneLinkPresenter sInstance;

    IPhoneLinkFuncPresenter mFPresenter;
    /**
     * Five callbacks, each mapped to the notify helper for the same setting. No view state is kept
     * here, so a callback that arrives with no views attached has no effect.
     */
    IPhoneLinkSettingsChangedListener mIPhoneLinkSettingsChangedListener = new IPhoneLinkSettingsChangedListener() {
        @Override
        public void updateConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
            notifyUpdatePhoneLinkAppConnectType(app, type);
        }

        @Override
        public void updateIPhoneStartApp(PHONE_LINK_APP app) {
            notifyUpdateIPhoneStartApp(app);
        }

        @Override
        public void updateAndroidStartApp(PHONE_LINK_APP app) {
            notifyUpdateAndroidStartApp(app);
        }

        @Override
        public void updateAndroidAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
            notifyUpdateAndroidAppConnectType(app, type);
        }

        @Override
        public void updateIPhoneAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
            notifyUpdateIPhoneAppConnectType(app, type);
        }


    };

    /**
     * Instantiates a new Phone link presenter.
     *
     * @param context the context
     */
    private PhoneLinkPresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getPhoneLinkFuncPresenter();
        // Registered for the singleton's whole life; nothing here unregisters it. setView and
        // removeView only change which views receive the callbacks.
        mFPresenter.registerChangedListener(mIPhoneLinkSettingsChangedListener);
    }

    /**
     * 获取单例
     * 方法描述：getInstance方法
     *
     * @return PhoneLinkPresenter实例对象
     */
    public static PhoneLinkPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PhoneLinkPresenter.class) {
                if (sInstance == null) {
                    sInstance = new PhoneLinkPresenter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets view.
     *
     * @param iPhoneLinkView the iPhone link view
     */
    @Override
    public void setView(IPhoneLinkView iPhoneLinkView) {
        super.setView(iPhoneLinkView);
    }

    /**
     * Remove iPhone link view.
     *
     * @param iPhoneLinkView the iPhone link view
     */
    @Override
    public void removeView(IPhoneLinkView iPhoneLinkView) {
        super.removeView(iPhoneLinkView);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }

    /**
     * Notify update phone link app connect type.
     *
     * @param app  the app
     * @param type the type
     */
    private void notifyUpdatePhoneLinkAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        for (IPhoneLinkView iPhoneLinkView : mCallbacks) {
            iPhoneLinkView.updateConnectType(app, type);
        }
    }

    /**
     * Notify update iphone startup app.
     *
     * @param app the app
     */
    private void notifyUpdateIPhoneStartApp(PHONE_LINK_APP app) {
        for (IPhoneLinkView iPhoneLinkView : mCallbacks) {
            iPhoneLinkView.updateIPhoneStartApp(app);
        }
    }

    /**
     * Notify update android startup app.
     *
     * @param app the app
     */
    private void notifyUpdateAndroidStartApp(PHONE_LINK_APP app) {
        for (IPhoneLinkView iPhoneLinkView : mCallbacks) {
            iPhoneLinkView.updateAndroidStartApp(app);
        }
    }

    @Override
    public PHONE_LINK_APP getIPhoneStartApp() {
        return mFPresenter.getIPhoneStartApp();
    }

    @Override
    public PHONE_LINK_APP getAndroidStartApp() {
        return mFPresenter.getAndroidStartApp();
    }

    @Override
    public PHONE_LINK_CONNECT_TYPE getConnectType(PHONE_LINK_APP app) {
        // Returns the generic connect type for one app, separate from the per-platform getters
        // below; update() never pushes it.
        return mFPresenter.getConnectType(app);
    }

    @Override
    public void setAndroidAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        // Only writes. Views learn of the new type when the function layer calls
        // updateAndroidAppConnectType on the listener, or when update() runs.
        mFPresenter.setAndroidAppConnectType(app, type);
    }

    @Override
    public void setIPhoneAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        mFPresenter.setIPhoneAppConnectType(app, type);
    }


    @Override
    public PHONE_LINK_CONNECT_TYPE getAndroidAppConnectType(PHONE_LINK_APP app) {
        return mFPresenter.getAndroidAppConnectType(app);
    }

    @Override
    public PHONE_LINK_CONNECT_TYPE getIPhoneAppConnectType(PHONE_LINK_APP app) {
        return mFPresenter.getIPhoneAppConnectType(app);
    }

    @Override
    public void updateAndroidAppConnectType() {
        // Makes one notify per enum constant, in declaration order, with a separate function-layer
        // read for each. For example, 3 constants and 2 views give 3 reads and 6 view calls.
        for (PHONE_LINK_APP app : PHONE_LINK_APP.values()) {
            notifyUpdateAndroidAppConnectType(app, mFPresenter.getAndroidAppConnectType(app));
        }
    }

    /**
     * Notify update android app connect type.
     *
     * @param app  the app
     * @param type the type
     */
    private void notifyUpdateAndroidAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        // Uses android.util.Log rather than Trace, so this goes straight to logcat, once per app
        // during an update() refresh.
        Log.d(TAG, "notifyUpdateAndroidAppConnectType() called");
        for (IPhoneLinkView iPhoneLinkView : mCallbacks) {
            iPhoneLinkView.updateAndroidAppConnectType(app, type);
        }
    }

    @Override
    public void updateIPhoneAppConnectType() {
        for (PHONE_LINK_APP app : PHONE_LINK_APP.values()) {
            notifyUpdateIPhoneAppConnectType(app, mFPresenter.getIPhoneAppConnectType(app));
        }
    }

    /**
     * Notify update i phone app connect type.
     *
     * @param app  the app
     * @param type the type
     */
    private void notifyUpdateIPhoneAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        Log.d(TAG, "notifyUpdateIPhoneAppConnectType() called");
        for (IPhoneLinkView iPhoneLinkView : mCallbacks) {
            iPhoneLinkView.updateIPhoneAppConnectType(app, type);
        }
    }

    @Override
    public void update() {
        // Start apps go before connect types, with Android before iPhone in each pair. The generic
        // connect type from getConnectType is not part of this refresh.
        updateAndroidStartApp();
        updateIPhoneStartApp();
        updateAndroidAppConnectType();
        updateIPhoneAppConnectType();
    }

    private void updateIPhoneStartApp() {
        notifyUpdateIPhoneStartApp(getIPhoneStartApp());
    }

    private void updateAndroidStartApp() {
        notifyUpdateAndroidStartApp(getAndroidStartApp());
    }

    /**
     * Update connect type.
     *
     * @param app the app
     */
    private void updateConnectType(PHONE_LINK_APP app) {
        // Reads the generic connect type for one app and sends it through the views'
        // updateConnectType callback, the same one the listener's updateConnectType uses.
        notifyUpdatePhoneLinkAppConnectType(app, getConnectType(app));
    }

    @Override
    public void setIPhoneStartApp(PHONE_LINK_APP app) {
        Trace.i(TAG, "setIPhoneStartApp() called with: app = [" + app + "]");
        mFPresenter.setIPhoneStartApp(app);
        // Pushes the read-back start app, so views show the stored choice right after the write
        // without waiting for the listener.
        notifyUpdateIPhoneStartApp(getIPhoneStartApp());
    }

    @Override
    public void setAndroidStartApp(PHONE_LINK_APP app) {
        Trace.i(TAG, "setAndroidStartApp() called with: app = [" + app + "]");
        mFPresenter.setAndroidStartApp(app);
        notifyUpdateAndroidStartApp(getAndroidStartApp());
    }

    @Override
    public void setConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        Trace.i(TAG, "setConnectType() called with: app = [" + app + "], type = [" + type + "]");
        // Only writes; views hear of the change through the listener's updateConnectType callback.
        mFPresenter.setConnectType(app, type);
    }
}
