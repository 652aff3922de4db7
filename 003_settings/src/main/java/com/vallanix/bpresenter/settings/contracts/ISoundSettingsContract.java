/*
 * Declares the sound settings contract between a view and a presenter typed on it, covering the
 * boot volume switch, navigation broadcast, speed-compensated volume, key tone, notification
 * ringtone and audio mix ratio. Presenter setters and getters use the same boolean or enum types
 * that the view callbacks receive. The mix ratio is the only setting keyed by ids. It is set with
 * a config id and two stream values, read one source at a time and refreshed per config and
 * source.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

/***
 * 声音设置模块
 */
public interface ISoundSettingsContract {

    interface ISoundSettingsView {
        /**
         * 更新开机音量开关
         *
         * @param isOpen
         */
        void updateTurnOnVolumeSwitch(boolean isOpen);

        /**
         * 更新导航广播开关
         *
         * @param nCurrent
         */
        void updateNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST nCurrent);

        /**
         * 更新车速动态音量开关
         *
         * @param nCurrent
         */
        void updateSpeedComVolume(EnumConstant.SPEED_COM_VOLUME nCurrent);

        /**
         * 更新按键音开关
         *
         * @param isOpen
         */
        void updateKeyToneSwitch(boolean isOpen);

        /**
         * 更新通知音开关
         *
         * @param isOpen
         */
        void updateNotificationRingtoneState(boolean isOpen);

        /**
         * Receives a source and two stream values, whereas the presenter's setter takes a config
         * id in the first position.
         */
        void updateAudioMixRatio(int source, int xStream, int yStream);
    }

    interface ISoundSettingsPresenter extends IBasePresenter<ISoundSettingsView> {

        /**
         * 设置开机音量开关状态
         *
         * @param isOpen
         */
        void setTurnOnVolumeSwitch(boolean isOpen);

        /**
         * 获取开机音量开关状态
         */
        boolean getTurnOnVolumeSwitch();

        /**
         * 设置导航广播开关
         *
         * @param aCurrent
         */
        void setNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST aCurrent);

        /**
         * 获取当前导航广播开关状态
         */
        EnumConstant.NAVIGATION_BROADCAST getNavigationBroadcast();

        /**
         * 设置车速动态音量开关
         *
         * @param aCurrent
         */
        void setSpeedComVolume(EnumConstant.SPEED_COM_VOLUME aCurrent);

        /**
         * 获取车速动态音量开关状态
         */
        EnumConstant.SPEED_COM_VOLUME getSpeedComVolume();

        /**
         * 设置按键音开关
         */
        void setKeyToneSwitch(boolean isOpen);

        /**
         * 获取按键音开关状态
         */
        boolean getKeyToneSwitch();

        /**
         * 更新
         */
        void update();

        /**
         * 设置通知音开关
         *
         * @param bOpen
         */
        void setNotificationRingtoneState(boolean bOpen);

        /**
         * 获取当前通知音开关状态
         *
         * @return
         */
        boolean getNotificationRingtoneState();

        /**
         * 更新通知音开关
         */
        void updateNotificationRingtoneState();

        void setAudioMixRatio(int configId, int xStream, int yStream);

        /**
         * Returns one int for one config and source, although the setter writes two stream values
         * at once.
         */
        int getAudioMixRatio(int configId, int sourceId);

        void updateAudioMixRatio(int configId, int sourceId);
    }
}
