package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.listeners.IUpgradeStateChangedListener;

/** Stand-in for the outside settings backend of system upgrades. */
public interface IUpgradeFuncPresenter {
    void registerChangedListener(IUpgradeStateChangedListener listener);

    void startUpgrade(EnumConstant.UPDATE_TYPE type);

    void confirmUpgradeOS();
}
