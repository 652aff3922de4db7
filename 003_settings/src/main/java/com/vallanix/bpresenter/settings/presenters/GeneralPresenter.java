/*
 * Presenter for the general settings screen, created once and shared. Commands such as factory
 * reset, default reset, system clean and upgrade are forwarded one-way to an IGeneralFuncPresenter
 * taken from SettingsBPContainer. Results come back through the listener registered in the
 * constructor and are passed to each view in the inherited mCallbacks.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IGeneralContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IGeneralFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IGeneralSettingsChangedListener;

/**
 * <p/> 文件描述：通用设置界面P层
 *
 */

public class GeneralPresenter extends SettingsBasePresenter<IGeneralContract.IGeneralView> implements
        IGeneralContract.IGeneralPresenter {
    
    public static final int UPDATE_MODEL_LOCAL = 1;
    public static final int UPDATE_MODEL_ONLINE = 2;
    
    private final IGeneralFuncPresenter mFPresenter;
    
    private static volatile GeneralPresenter sInstance = null;
    
    /**
     * Double-checked locking: the Context from the first call builds the instance; later calls get
     * that instance whatever they pass.
     */
    public static GeneralPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GeneralPresenter.class) {
                if (sInstance == null) {
                    sInstance = new GeneralPresenter(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The listener field is initialized before this body, after super(context), so it is ready to
     * register.
     */
    private GeneralPresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getGeneralFuncPresenter();
        mFPresenter.registerChangedListener(mIGeneralSettingsChangedListener);
    }
    
    @Override
    public void setView(IGeneralContract.IGeneralView view) {
        super.setView(view);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }
    
    /**
     * 重置系统到出厂设置。
     */
    @Override
    public void resetFactorySettings() {
        Trace.i(TAG, "resetFactorySettings() called");
        // Only forwards; no view callback is made from this method.
        mFPresenter.resetFactorySettings();
    }
    
    /**
     * 恢复系统默认的设置。
     */
    @Override
    public void resetDefaultSettings() {
        mFPresenter.resetDefaultSettings();
    }
    
    /**
     * 更新通用设置模块的升级类型，准备进行系统升级。
     *
     * @param type 进行系统升级的升级类型。
     */
    @Deprecated
    @Override
    public void startUpgrade(EnumConstant.UPDATE_TYPE type) {
        Trace.i(TAG, "startUpgrade() called with: type = [" + type + "]");
        // Passes the upgrade type to the func presenter unchanged and returns without waiting for
        // a result.
        mFPresenter.startUpgrade(type);
    }
    
    /**
     * 执行系统清理。
     */
    @Override
    public void systemClean() {
        Trace.i(TAG, "systemClean() called");
        // Views get onSystemCleanFinish only through the listener callback, never directly from
        // this method.
        mFPresenter.systemClean();
    }
    /**
     * 确认系统升级。
     */
    @Override
    @Deprecated
    public void confirmUpgradeOS() {
        Trace.d(TAG, "confirmUpgradeOS() called");
        mFPresenter.confirmUpgradeOS();
    }

    /**
     * Receives events from the func presenter; the upgrade-file and clean-finish events go to
     * every view through the notify helpers below.
     */
    IGeneralSettingsChangedListener mIGeneralSettingsChangedListener = new IGeneralSettingsChangedListener() {
        /**
         * 来电提醒开关。
         *
         * @param open true 开启 false 关闭。
         */
        @Override
        public void updateVoiceCallReminding(boolean open) {
            notifyUpdateVoiceCallRemindingState(open);
        }

        /**
         * 升级文件是否存在.
         *
         * @param flag true 存在 false 不存在。
         */
        @Override
        public void onOSUpgradeFileExistState(boolean flag) {
            notifyUpgradeFileExistState(flag);
        }

        public void onSystemCleanFinish() {
            notifyOnSystemCleanFinish();
        }
    };

    private void notifyUpdateVoiceCallRemindingState(boolean mVoiceState) {
    }
    
    private void notifyOnSystemCleanFinish() {
        for (IGeneralContract.IGeneralView callback : mCallbacks) {
            callback.onSystemCleanFinish();
        }
    }

    /**
     * Sends the same flag to each registered view in order; with no views, nothing is sent.
     */
    private void notifyUpgradeFileExistState(boolean flag) {
        for (IGeneralContract.IGeneralView callback : mCallbacks) {
            callback.onOSUpgradeFileExistState(flag);
        }
    }
    
}
