package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.fpresenter.settings.listeners.INewVersionSettingsChangedListener;

/** Stand-in for the outside settings backend of the new-version mode. */
public interface INewVersionFuncPresenter {
    void registerChangedListener(INewVersionSettingsChangedListener listener);

    boolean getNewVersionMode();

    void setNewVersionMode(boolean value);
}
