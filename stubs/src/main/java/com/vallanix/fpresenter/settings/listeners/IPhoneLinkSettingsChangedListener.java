package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.constant.EnumConstant;

/** Stand-in for the outside settings backend's listener for the phone-link settings. */
public interface IPhoneLinkSettingsChangedListener {
    void updateConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);

    void updateIPhoneStartApp(EnumConstant.PHONE_LINK_APP app);

    void updateAndroidStartApp(EnumConstant.PHONE_LINK_APP app);

    void updateAndroidAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);

    void updateIPhoneAppConnectType(EnumConstant.PHONE_LINK_APP app, EnumConstant.PHONE_LINK_CONNECT_TYPE type);
}
