package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IGeneralSettingsChangedListener;

/** Stand-in for the outside settings backend of the general settings. */
public interface IGeneralFuncPresenter {
    void registerChangedListener(IGeneralSettingsChangedListener listener);

    void resetFactorySettings();

    void resetDefaultSettings();

    void startUpgrade(EnumConstant.UPDATE_TYPE type);

    void confirmUpgradeOS();

    void systemClean();
}
