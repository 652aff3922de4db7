package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.fpresenter.settings.interfaces.INewVersionFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.INewVersionSettingsChangedListener;

/**
 * Stand-in for the car's new-version mode backend, kept in preferences.
 */
public class NewVersionFuncPresenter extends BaseFuncPresenter<INewVersionSettingsChangedListener> implements INewVersionFuncPresenter {

    public NewVersionFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public boolean getNewVersionMode() {
        return bool("new_version_mode", false);
    }

    @Override
    public void setNewVersionMode(boolean value) {
        putBool("new_version_mode", value);
        fire(l -> l.updateNewVersionSwitchState(value));
    }
}
