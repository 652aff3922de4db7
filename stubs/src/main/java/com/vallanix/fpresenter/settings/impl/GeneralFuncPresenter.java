package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IGeneralFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IGeneralSettingsChangedListener;

import java.io.File;

/**
 * Stand-in for the car's general-settings backend: system clean empties the cache folder, a
 * default reset clears the backends' stored settings, the upgrade check looks for the real file.
 * A factory reset wipes the device, so it is only recorded.
 */
public class GeneralFuncPresenter extends BaseFuncPresenter<IGeneralSettingsChangedListener> implements IGeneralFuncPresenter {
    private final UpgradeFuncPresenter mUpgrade;

    public GeneralFuncPresenter(Context context) {
        super(context);
        mUpgrade = new UpgradeFuncPresenter(context);
    }

    @Override
    public void resetFactorySettings() {
        putBool("factory_reset_requested", true);
    }

    @Override
    public void resetDefaultSettings() {
        mPrefs.edit().clear().apply();
    }

    @Override
    public void startUpgrade(EnumConstant.UPDATE_TYPE type) {
        boolean exists = mUpgrade.checkUpgradeFile(type);
        fire(l -> l.onOSUpgradeFileExistState(exists));
    }

    @Override
    public void confirmUpgradeOS() {
        mUpgrade.confirmUpgradeOS();
    }

    @Override
    public void systemClean() {
        delete(mContext.getCacheDir(), false);
        fire(IGeneralSettingsChangedListener::onSystemCleanFinish);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }
}
