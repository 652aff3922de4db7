package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IPhoneLinkSettingsChangedListener;

/** Stand-in for the outside settings backend of phone link. */
public interface IPhoneLinkFuncPresenter {
    void registerChangedListener(IPhoneLinkSettingsChangedListener listener);

    EnumConstant.PHONE_LINK_APP getIPhoneStartApp();

    void setIPhoneStartApp(EnumConstant.PHONE_LINK_APP value);

    EnumConstant.PHONE_LINK_APP getAndroidStartApp();

    void setAndroidStartApp(EnumConstant.PHONE_LINK_APP value);

    EnumConstant.PHONE_LINK_CONNECT_TYPE getConnectType(EnumConstant.PHONE_LINK_APP app);

    EnumConstant.PHONE_LINK_CONNECT_TYPE getAndroidAppConnectType(EnumConstant.PHONE_LINK_APP app);

    EnumConstant.PHONE_LINK_CONNECT_TYPE getIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP app);

    void setConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);

    void setAndroidAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);

    void setIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);
}
