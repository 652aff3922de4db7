/*
 * Connects new version mode views to the function-layer presenter, using one instance per process
 * created through double-checked locking. The listener is registered in the constructor and
 * forwards mode changes to every attached view. setNewVersionMode only writes down, so views see
 * the new mode when the function layer reports it, or when update() reads it back and pushes it.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.INewVersionContract.INewVerView;
import com.vallanix.bpresenter.settings.contracts.INewVersionContract.INewVersionPresenter;
import com.vallanix.fpresenter.settings.interfaces.INewVersionFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.INewVersionSettingsChangedListener;

/**
 * 描述: 新版本的Presenter类
 */
public class NewVersionPresenter extends SettingsBasePresenter<INewVerView> implements INewVersionPresenter {


    /**
     * 私有的静态的实例对象
     **/
    private static volatile NewVersionPresenter sInstance;
    /**
     * 获取mFPresenter类
     **/
    private INewVersionFuncPresenter mFPresenter;
    /**
     * The field initializer runs before the constructor body, so the listener is non-null when the
     * constructor registers it.
     */
    INewVersionSettingsChangedListener mINewVersionSettingsChangedListener = new INewVersionSettingsChangedListener() {

        @Override
        public void updateNewVersionSwitchState(boolean state) {
            notifyUpdateNewVersion(state);
        }
    };

    /**
     * Instantiates a new New version presenter.
     *
     * @param context the context
     */
    private NewVersionPresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getNewVersionFuncPresenter();
        // Registered for the singleton's whole life; nothing in this class unregisters it.
        mFPresenter.registerChangedListener(mINewVersionSettingsChangedListener);
    }

    /**
     * 获取单例
     * 方法描述：getInstance方法
     *
     * @return NewVersionPresenter实例对象
     */
    public static NewVersionPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NewVersionPresenter.class) {
                if (sInstance == null) {
                    sInstance = new NewVersionPresenter(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void update() {
        updateNewVersionMode();
    }


    @Override
    public void setNewVersionMode(boolean enter) {
        // No view is notified here. The change reaches views only through
        // updateNewVersionSwitchState on the listener or through a later update().
        mFPresenter.setNewVersionMode(enter);
    }

    @Override
    public boolean getNewVersionMode() {
        return mFPresenter.getNewVersionMode();
    }

    /**
     * Update new version mode.
     */
    public void updateNewVersionMode() {
        // Makes one read of the function layer and sends that boolean to every attached view.
        notifyUpdateNewVersion(getNewVersionMode());
    }

    /**
     * Notify update new version.
     *
     * @param state the state
     */
    private void notifyUpdateNewVersion(boolean state) {
        for (INewVerView iNewVersionView : mCallbacks) {
            iNewVersionView.updateNewVersionMode(state);
        }
    }

}
