package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant.PHONE_LINK_APP;
import com.vallanix.common.settings.constant.EnumConstant.PHONE_LINK_CONNECT_TYPE;
import com.vallanix.fpresenter.settings.interfaces.IPhoneLinkFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IPhoneLinkSettingsChangedListener;

/**
 * Stand-in for the car's phone-link backend: the app started per phone platform and the connect
 * type per app, kept in preferences.
 */
public class PhoneLinkFuncPresenter extends BaseFuncPresenter<IPhoneLinkSettingsChangedListener> implements IPhoneLinkFuncPresenter {

    public PhoneLinkFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public PHONE_LINK_APP getIPhoneStartApp() {
        return enumValue("iphone_start_app", PHONE_LINK_APP.CARPLAY);
    }

    @Override
    public void setIPhoneStartApp(PHONE_LINK_APP value) {
        putEnum("iphone_start_app", value);
        fire(l -> l.updateIPhoneStartApp(value));
    }

    @Override
    public PHONE_LINK_APP getAndroidStartApp() {
        return enumValue("android_start_app", PHONE_LINK_APP.ANDROID_AUTO);
    }

    @Override
    public void setAndroidStartApp(PHONE_LINK_APP value) {
        putEnum("android_start_app", value);
        fire(l -> l.updateAndroidStartApp(value));
    }

    private PHONE_LINK_CONNECT_TYPE type(String platform, PHONE_LINK_APP app) {
        return enumValue("connect_" + platform + app.name(), PHONE_LINK_CONNECT_TYPE.USB);
    }

    @Override
    public PHONE_LINK_CONNECT_TYPE getConnectType(PHONE_LINK_APP app) {
        return type("", app);
    }

    @Override
    public PHONE_LINK_CONNECT_TYPE getAndroidAppConnectType(PHONE_LINK_APP app) {
        return type("android_", app);
    }

    @Override
    public PHONE_LINK_CONNECT_TYPE getIPhoneAppConnectType(PHONE_LINK_APP app) {
        return type("iphone_", app);
    }

    @Override
    public void setConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        putEnum("connect_" + app.name(), type);
        fire(l -> l.updateConnectType(app, type));
    }

    @Override
    public void setAndroidAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        putEnum("connect_android_" + app.name(), type);
        fire(l -> l.updateAndroidAppConnectType(app, type));
    }

    @Override
    public void setIPhoneAppConnectType(PHONE_LINK_APP app, PHONE_LINK_CONNECT_TYPE type) {
        putEnum("connect_iphone_" + app.name(), type);
        fire(l -> l.updateIPhoneAppConnectType(app, type));
    }
}
