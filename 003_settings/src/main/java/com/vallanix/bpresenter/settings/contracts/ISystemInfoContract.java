/*
 * Declares the system information contract: the presenter, typed on the view, reads a version map
 * keyed by VERSION and the serial number and refreshes both. The view receives the MCU, OS, MPU,
 * speech and per-module versions as strings, plus the serial number.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

import java.util.Map;

public interface ISystemInfoContract {
    interface ISystemInfoView {

        /**
         * 更新MCU版本
         * @param mcuVersion
         */
        void updateMcuVersionInfo(String mcuVersion);

        /**
         * 更新OS版本
         * @param version
         */
        void updateOSVersionInfo(String version);

        /**
         * 更新模块版本号
         * @param modulesVersion
         */
        void updateModuleVersionInfo(Map<EnumConstant.VERSION, String> modulesVersion);

        /**
         * 更新MPU版本号
         * @param mpuVersion
         */
        void updateMpuVersionInfo(String mpuVersion);

        /**
         * 更新序列号
         * @param serialNumber
         */
        void updateSerialNumber(String serialNumber);

        /**
         * The speech version arrives on its own String callback rather than inside the module
         * version map.
         */
        void updateSpeechVersionInfo(String speechVersion);
    }

    interface ISystemInfoPresenter extends IBasePresenter<ISystemInfoView> {

        void update();

        /**
         * 获取各个版本号
         */
        Map<EnumConstant.VERSION, String> getVersionInfo();

        /**
         * 更新各版本信息
         */
        void updateVersionInfo();

        /**
         * 更新序列号
         */
        void updateSerialNumber();

        /**
         * 获取序列号
         */
        String getSerialNumber();

    }
}
