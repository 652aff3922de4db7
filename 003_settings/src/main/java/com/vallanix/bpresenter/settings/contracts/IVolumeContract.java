/*
 * Declares the volume contract: volumes keyed by an int type, a separate boot volume, and
 * deprecated forms keyed by VOLUME_TYPE.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;

/***
 * 音量设置
 */
public interface IVolumeContract {
    interface IVolumeView {

        /**
         * 更新音量
         * @param nType
         * @param nVolume
         */
        void updateVolume(int nType, int nVolume);
        void updateBootVolume(int volume);

        @Deprecated
        void updateVolume(EnumConstant.VOLUME_TYPE nType, int nVolume);
    }

    /**
     * Does not extend IBasePresenter, unlike the other presenters in these contracts, and declares
     * its own setView and removeView for attaching and detaching a view.
     */
    interface IVolumePresenter{
        /**
         * Takes the maximum volume up front.
         */
        void init(int maxVolume);

        void setView(IVolumeView volumeView);

        void removeView(IVolumeView volumeView);

        /**
         * 设置音量
         * @param type 音源
         * @param volume 音量值
         */
        void setVolume(int type, int volume);
        void setBootVolume(int volume);

        @Deprecated
        void setVolume(EnumConstant.VOLUME_TYPE aCurrent, int volume);

        /***
         * 获取音量设置
         * @param type
         * @return
         */
        int getVolume(int type);

        int getBootVolume();

        @Deprecated
        int getVolume(EnumConstant.VOLUME_TYPE aCurrent);

        /**
         * 更新
         */
        void update();

    }
}
