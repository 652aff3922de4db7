/*
 * Keeps one shared window-lifecycle presenter that wraps the window-lifecycle function presenter
 * taken from SettingsBPContainer. Double-checked locking on the volatile field builds it at most
 * once; after that, the Context passed to getInstance is not used.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.commontools.base.presenter.IWndLifeManagerContract;
import com.vallanix.commontools.base.presenter.WndLifeManagerPresenter;

public class SettingsWndLifePresenter<T> extends WndLifeManagerPresenter {
    private static volatile SettingsWndLifePresenter sInstance;

    public static SettingsWndLifePresenter getInstance(Context context) {
        if (sInstance == null)
            synchronized (SettingsWndLifePresenter.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (sInstance == null)

                    sInstance = new SettingsWndLifePresenter(SettingsBPContainer.getInstance(context).getWndLifeFuncPresenter());
            }
        return sInstance;
    }

    private SettingsWndLifePresenter(IWndLifeManagerContract.IWndLifePresenter presenter) {
        super(presenter);
    }

}
