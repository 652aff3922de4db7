/*
 * Keeps one shared presenter that forwards upgrade commands from views to an upgrade function
 * presenter and reports back whether an OS upgrade file exists. The constructor fetches the
 * function presenter and registers mIUpgradeStateChangedListener. startUpgrade and
 * confirmUpgradeOS only log and delegate, and return nothing. Within this class the listener is
 * the only path from the function presenter back to views. setView and removeView only call the
 * base class.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IUpgradeContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IUpgradeFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IUpgradeStateChangedListener;

public class UpgradePresenter extends SettingsBasePresenter<IUpgradeContract.IUpgradeView> implements IUpgradeContract.IUpgradePresenter {

    private final IUpgradeFuncPresenter mFPresenter;

    private static volatile UpgradePresenter sInstance;

    public static UpgradePresenter getInstance(Context context) {
        if (sInstance == null)
            synchronized (UpgradePresenter.class) {
                if (sInstance == null)

                    sInstance = new UpgradePresenter(context);
            }
        return sInstance;
    }

    private UpgradePresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getUpgradeFuncPresenter();
        // Field initialisers run before this body, so the listener registered here is non-null.
        mFPresenter.registerChangedListener(mIUpgradeStateChangedListener);
    }


    @Override
    public void startUpgrade(EnumConstant.UPDATE_TYPE type) {
        Trace.d(TAG, "startUpgrade() called with: type = [" + type + "]");
        // The result of the upgrade is not returned here. Any state it reports reaches views
        // through the listener below.
        mFPresenter.startUpgrade(type);
    }

    @Override
    public void confirmUpgradeOS() {
        Trace.d(TAG, "confirmUpgradeOS() called");
        mFPresenter.confirmUpgradeOS();
    }

    @Override
    public void setView(IUpgradeContract.IUpgradeView view) {
        super.setView(view);
    }

    @Override
    public void removeView(IUpgradeContract.IUpgradeView view) {
        super.removeView(view);
    }

    //文件存在通知
    IUpgradeStateChangedListener mIUpgradeStateChangedListener = new IUpgradeStateChangedListener() {

        @Override
        public void onOSUpgradeFileExistState(boolean isExist) {
            Trace.d(TAG, "onOSUpgradeFileExistState() called with: exist = [" + isExist + "]");
            // Each registered view receives the flag. If no view is registered, the notice is not
            // stored, so a view added later must get it another way.
            for (IUpgradeContract.IUpgradeView callback : mCallbacks)
                callback.onOSUpgradeFileExistState(isExist);
        }
    };

}
