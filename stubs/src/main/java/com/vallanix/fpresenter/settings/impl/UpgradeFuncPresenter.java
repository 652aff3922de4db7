package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IUpgradeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IUpgradeStateChangedListener;

import java.io.File;

/**
 * Stand-in for the car's upgrade backend: an upgrade file of a kind is looked for in the folder of
 * that kind (by default upgrade/&lt;kind&gt; under the app's files; the system property
 * "settings.upgrade.dir" names another root). Installing the OS needs the recovery system (a
 * device), so a confirmed install is only recorded.
 */
public class UpgradeFuncPresenter extends BaseFuncPresenter<IUpgradeStateChangedListener> implements IUpgradeFuncPresenter {

    public UpgradeFuncPresenter(Context context) {
        super(context);
    }

    /** The folder where an upgrade file of the given kind is looked for. */
    public File upgradeDir(EnumConstant.UPDATE_TYPE type) {
        String root = System.getProperty("settings.upgrade.dir");
        File base = root != null ? new File(root) : new File(mContext.getFilesDir(), "upgrade");
        return new File(base, type.name().toLowerCase());
    }

    /** Looks for the upgrade file and returns whether there is one. */
    public boolean checkUpgradeFile(EnumConstant.UPDATE_TYPE type) {
        File[] files = upgradeDir(type).listFiles(File::isFile);
        boolean exists = files != null && files.length > 0;
        putBool("upgrade_file_" + type.name(), exists);
        return exists;
    }

    @Override
    public void startUpgrade(EnumConstant.UPDATE_TYPE type) {
        boolean exists = checkUpgradeFile(type);
        fire(l -> l.onOSUpgradeFileExistState(exists));
    }

    @Override
    public void confirmUpgradeOS() {
        putBool("os_upgrade_confirmed", bool("upgrade_file_" + EnumConstant.UPDATE_TYPE.OS.name(), false));
    }
}
