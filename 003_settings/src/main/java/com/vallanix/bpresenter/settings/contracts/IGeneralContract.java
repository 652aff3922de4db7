/*
 * Declares the general settings contract: a presenter typed on its view that resets factory or
 * default settings, cleans the system and keeps deprecated upgrade methods, and a view told when
 * cleaning finishes.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IGeneralContract {

    interface IGeneralView {

        /**
         * Only non-deprecated callback; resets report nothing back.
         */
        void onSystemCleanFinish();

        /**
         * 判断在更新目录下OS升级文件是否存在
         *
         * @param isUpgradeFileExist
         */
        @Deprecated
        void onOSUpgradeFileExistState(boolean isUpgradeFileExist);
    }

    interface IGeneralPresenter extends IBasePresenter<IGeneralView> {
        void resetFactorySettings();

        void resetDefaultSettings();

        /**
         * 开始升级
         *
         * @param nUpType
         */
        @Deprecated
        void startUpgrade(EnumConstant.UPDATE_TYPE nUpType);

        void systemClean();

        /**
         * 确认OS升级
         */
        @Deprecated
        void confirmUpgradeOS();
    }
}
