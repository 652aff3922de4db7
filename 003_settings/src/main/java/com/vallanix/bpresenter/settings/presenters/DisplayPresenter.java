/*
 * Single process-wide presenter for display settings: brightness and its mode, theme, skin colour
 * and wallpaper, delegating to a display functional-layer presenter taken from
 * SettingsBPContainer. Its change listener is registered once, in the constructor.
 * Brightness-mode, brightness-progress and skin-colour reports from the functional layer therefore
 * fan out to the views in mCallbacks for the singleton's whole life, whether or not views are
 * attached. Theme, skin-colour, wallpaper and brightness setters store through the functional
 * layer, then read back and push the affected values to the views; update pushes all of them at
 * once.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IDisplayContract;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IDisplayFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IDisplaySettingsChangedListener;

/**
 * @Filename [DisplayPresenter.java]
 * @Description
 * 显示设置BP层实现类（单例），负责屏幕亮度、主题、皮肤颜色及壁纸的设置，
 * 并将功能层的变化通知给注册的IDisplayView
 */
public class DisplayPresenter extends SettingsBasePresenter<IDisplayContract.IDisplayView> implements IDisplayContract.IDisplayPresenter {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed presenter.
     */
    private static volatile DisplayPresenter sInstance;
    /**
     * settings功能层库
     */
    private IDisplayFuncPresenter mFPresenter;

    /**
     * Double-checked locking: only the first call constructs the presenter, so later contexts are
     * ignored.
     */
    public static DisplayPresenter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DisplayPresenter.class) {
                if (sInstance == null) {
                    sInstance = new DisplayPresenter(context);
                }
            }
        }
        return sInstance;
    }

    private DisplayPresenter(Context context) {
        super(context);
        mFPresenter = SettingsBPContainer.getInstance(mContext).getDisplayFuncPresenter();
        // The listener field is already non-null here, although it is declared lower in the class,
        // because field initialisers run right after super(context) and before the rest of this
        // body.
        mFPresenter.registerChangedListener(mIDisplaySettingsChangedListener);
    }

    @Override
    public void setView(IDisplayContract.IDisplayView iDisplayView) {
        Trace.i(TAG, "setView() called with: iDisplayView = [" + iDisplayView + "]");
        super.setView(iDisplayView);
    }

    @Override
    public void init() {
        Trace.i(TAG, "check() called");
        super.init();
    }

    /**
     * 更新所有信息
     */
    @Override
    public void update() {
        Trace.i(TAG, "update() called");
        updateScreenBrightnessMode();
        updateBrightnessProgressInfo();
        updateThemeSettings();
        updateWallpaperSettings();
        updateSkinColorSettings();
    }

    /**
     * 更新系统亮度，当前为空实现
     */
    @Override
    public void updateAndroidBrightnessProgress() {
    }

    /**
     * 更新亮度进度的信息
     */
    @Override
    public void updateBrightnessProgressInfo() {
        Trace.i(TAG, "updateBrightnessProgress() called");
        // Progress, min and max are read in three separate calls and sent to the views in one
        // notification.
        notifyUpdateBrightnessProgress(getBrightnessProgress(),getMinBrightnessProgress(),getMaxBrightnessProgress());
    }

    /**
     * 设置主题界面
     * @param themeId 主题ID
     */
    @Override
    public void setTheme(int themeId) {
        Trace.i(TAG, "setTheme() called with: themeId = [" + themeId +"]");
        mFPresenter.setTheme(themeId);
        updateThemeSettings();//刷新界面显示
    }

    /**
     * 设置皮肤颜色
     * @param colorId 颜色ID
     */
    @Override
    public void setSkinColor(int colorId) {
        Trace.i(TAG, "setSkinColor() called with: colorId = [" + colorId +"]");
        mFPresenter.setSkinColor(colorId);
        updateSkinColorSettings();//刷新界面显示
    }

    /**
     * 设置壁纸
     * @param wallpaperId 壁纸ID
     */
    @Override
    public void setWallpaper(int wallpaperId) {
        mFPresenter.setWallpaper(wallpaperId);
        // Pushes the wallpaper read back from the functional layer, not the argument passed in.
        updateWallpaperSettings();//刷新界面显示
    }

    /**
     * 获取皮肤的颜色
     * @return 颜色ID
     */
    @Override
    public int getSkinColor() {
         return mFPresenter.getSkinColor();
    }

    /**
     *   获取主题的显示界面
     * @return 主题ID
     */
    @Override
    public int getTheme() {
        return mFPresenter.getTheme();
    }

    /**
     * 获取壁纸
     * @return 壁纸ID
     */
    @Override
    public int getWallpaper() {
        return mFPresenter.getWallpaper();
    }

    /**
     * 更新主题
     */
    @Override
    public void updateThemeSettings() {
        // Read once before the loop, so every view receives the same theme value in this pass.
        int  theme = mFPresenter.getTheme();
        for(IDisplayContract.IDisplayView displayView :mCallbacks){
            displayView.updateThemeSettings(theme);
        }
    }

    /**
     * 更新皮肤颜色
     */
    @Override
    public void updateSkinColorSettings() {
        int skinColor = mFPresenter.getSkinColor();
        for(IDisplayContract.IDisplayView displayView :mCallbacks){
            displayView.updateSkinColorSettings(skinColor);
        }
    }

    /**
     * 更新壁纸
     */
    @Override
    public void updateWallpaperSettings() {
        int wallpaper = mFPresenter.getWallpaper();
        for(IDisplayContract.IDisplayView displayView :mCallbacks){
            displayView.updateWallpaperSettings(wallpaper);
        }
    }

    /**
     * 快速设置屏幕为黑屏模式
     */
    @Override
    public void offScreen() {
        // No view refresh follows here; any resulting change reaches views only if the functional
        // layer reports it to the listener.
        mFPresenter.offScreen();
    }

    /**
     * 设置Android系统亮度
     *
     * @param androidBrightnessProgress
     */
    @Override
    public void setAndroidBrightnessProgress(int androidBrightnessProgress) {
        // Unlike setBrightnessProgress, no view refresh follows this call.
        mFPresenter.setAndroidBrightnessProgress(androidBrightnessProgress);
    }

    /**
     * 获取Android系统亮度
     *
     * @return
     */
    @Override
    public int getAndroidBrightnessProgress() {
        return mFPresenter.getAndroidBrightnessProgress();
    }

    /**
     * 更新屏幕亮度模式
     */
    public void updateScreenBrightnessMode() {
        Trace.i(TAG, "updateScreenBrightnessMode() called");
        notifyUpdateScreenBrightnessMode(getScreenBrightnessMode());
    }

    /**
     * 获取屏幕亮度模式
     */
    @Override
    public EnumConstant.BRIGHTNESS_CONTROL getScreenBrightnessMode() {
        Trace.i(TAG, "getScreenBrightnessMode() called");
        return mFPresenter.getScreenBrightnessMode();
    }

    /**
     * 设置亮度模式
     * @param mode
     */
    @Override
    public void setScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL mode) {
        Trace.i(TAG, "setScreenBrightnessMode() called with: mode = [" + mode + "]");
        // Only progress, min and max are pushed again after the mode change; the mode itself
        // reaches views through update, updateScreenBrightnessMode or the listener.
        mFPresenter.setScreenBrightnessMode(mode);
        updateBrightnessProgressInfo();
    }

    /**
     * 获取当前亮度
     * @return
     */
    @Override
    public int getBrightnessProgress() {
        Trace.i(TAG, "getBrightnessProgress() called");
        return mFPresenter.getBrightnessProgress();
    }

    /**
     * 设置亮度进度
     * @param progress
     */
    @Override
    public void setBrightnessProgress(int progress) {
        Trace.i(TAG, "setBrightnessProgress() called with: progress = [" + progress + "]");
        mFPresenter.setBrightnessProgress(progress);
        updateBrightnessProgressInfo();
    }

    /**
     * 获取亮度进度最大值
     * @return
     */
    @Override
    public int getMaxBrightnessProgress() {
        Trace.i(TAG, "getMaxBrightnessProgress() called");
        return mFPresenter.getMaxBrightnessProgress();
    }

    /**
     * 获取亮度进度最小值
     * @return
     */
    @Override
    public int getMinBrightnessProgress() {
        Trace.i(TAG, "getMinBrightnessProgress() called");
        return mFPresenter.getMinBrightnessProgress();
    }

    /**
     * 刷新其他界面的皮肤
     * @param skinColor
     */
    private void notifyUpdateSkinColor(int skinColor){
        for (IDisplayContract.IDisplayView  displayView: mCallbacks) {
            displayView.updateSkinColorSettings(skinColor);
        }
    }

    /**
     * 更新屏幕亮度模式
     *
     * @param mode
     */
    private void notifyUpdateScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL mode) {
        for (IDisplayContract.IDisplayView displayView: mCallbacks) {
            displayView.updateScreenBrightnessMode(mode);
        }
    }

    /**
     * 通知View更新亮度进度信息
     * @param progress
     * @param min
     * @param max
     */
    private void notifyUpdateBrightnessProgress(int progress, int min, int max){
            for (IDisplayContract.IDisplayView displayView: mCallbacks) {
                // The view method takes max before min, so the min and max received here are
                // passed in swapped order, e.g. progress 50, min 10, max 255 is sent as 50, 255,
                // 10.
                displayView.updateBrightnessProgressInfo(progress, max, min);
            }
    }

    /**
     * Settings 变化监听器
     */
    IDisplaySettingsChangedListener mIDisplaySettingsChangedListener = new IDisplaySettingsChangedListener() {

        // Listener callbacks reuse the notify helpers, so a change reported by the functional
        // layer reaches views the same way as one pushed by the update methods.
        public void updateScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL mode) {
            notifyUpdateScreenBrightnessMode(mode);
        }

        public void updateBrightnessProgress(int progress,int min,int max) {
            notifyUpdateBrightnessProgress(progress, min, max);
        }

        // Skin-colour changes from the functional layer are passed to the views as given, without
        // the value being read back through getSkinColor.
        public void updateSkinColor(int skinColor) {
            notifyUpdateSkinColor(skinColor);
        }
    };
}
