/*
 * Declares the display settings contract: a view that receives the brightness mode, the brightness
 * value with its maximum and minimum, and the theme, skin colour and wallpaper states, and a
 * presenter typed on that view that sets, reads and refreshes those values. Brightness has two
 * parallel paths on the presenter, each with set, get and update. One goes through the
 * BRIGHTNESS_CONTROL mode and the progress value, the other through the Android brightness
 * methods. Theme, skin colour and wallpaper are plain ints on both sides, so the meaning of each
 * value is fixed outside this contract.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IDisplayContract {
    interface IDisplayView{

        /**
         * 更新系统当前屏幕亮度调节模式
         * @param screenBrightnessManual
         */
        void updateScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL screenBrightnessManual);

        /**
         * 更新系统亮度值Value来调节屏幕亮度
         * @param systemBrightnessValue
         */
        void updateBrightnessProgressInfo(int systemBrightnessValue, int maxBrightnessValue, int minBrightnessValue);

        /**
         * Theme, colour and wallpaper arrive as raw ints, the same type the presenter's setTheme,
         * setSkinColor and setWallpaper take.
         */
        void updateThemeSettings(int themeState);

        void updateSkinColorSettings(int appearanceColor);

        void updateWallpaperSettings(int wallpaperState);
    }
    interface IDisplayPresenter extends IBasePresenter<IDisplayView> {

        /**
         * Returns nothing, so the view callbacks are the only declared route by which refreshed
         * values come back.
         */
        void update();

        /**
         * 获取当前屏幕亮度调节模式
         */
        EnumConstant.BRIGHTNESS_CONTROL getScreenBrightnessMode();

        /**
         * 设置屏幕亮度调节模式
         * @param aBrightnessControl
         */
        void setScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL aBrightnessControl);

        /**
         * 获取当前屏幕亮度值
         */
        int getBrightnessProgress();

        /**
         * 设置调节屏幕亮度
         * @param value
         */
        void setBrightnessProgress(int value);

        /**
         * 获取当前屏幕最大亮度值
         */
        int getMaxBrightnessProgress();

        /**
         * 获取当前屏幕最小亮度值
         */
        int getMinBrightnessProgress();

        /**
         * 更新当前屏幕亮度
         */
        void updateBrightnessProgressInfo();

        /**
         * 设置当前主题状态
         * @param value
         */
        void setTheme(int value);

        /**
         * 设置当前颜色
         * @param value
         */
        void setSkinColor(int value);

        /**
         * 设置当前壁纸
         * @param value
         */
        void setWallpaper(int value);

        /**
         * 获取当前色彩状态值
         */
        int getSkinColor();

        /**
         * 获取当前主题风格值
         */
        int getTheme();

        /**
         * 获取当前壁纸值
         */
        int getWallpaper();

        /**
         * 更新主题风格属性
         */
        void updateThemeSettings();

        /**
         * 更新色彩风格属性
         */
        void updateSkinColorSettings();

        /**
         * 更新壁纸风格属性
         */
        void updateWallpaperSettings();

        /**
         * 息屏
         */
        void offScreen();

        /**
         * Android设置中调节亮度值
         * @param value
         */
        void setAndroidBrightnessProgress(int value);

        /**
         * 获取Android设置中亮度值
         */
        int getAndroidBrightnessProgress();

        /**
         * 更新Android设置中亮度值
         */
        void updateAndroidBrightnessProgress();
    }
}
