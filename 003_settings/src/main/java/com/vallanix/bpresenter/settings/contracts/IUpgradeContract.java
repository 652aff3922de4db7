/*
 * Declares the upgrade contract: the presenter starts an upgrade of a given UPDATE_TYPE or
 * confirms an OS upgrade, and the view learns whether the OS upgrade file exists.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IUpgradeContract {

    interface IUpgradeView {
        /**
         * 判断在更新目录下OS升级文件是否存在
         * @param isUpgradeFileExist
         */
        void onOSUpgradeFileExistState(boolean isUpgradeFileExist);
    }

    interface IUpgradePresenter extends IBasePresenter<IUpgradeView> {
        /**
         * 开始升级
         * @param nUpType
         */
        void startUpgrade(EnumConstant.UPDATE_TYPE nUpType);
        void confirmUpgradeOS();
    }
}
