/*
 * Declares the factory settings contract: a view that receives the adb, point drawing, point
 * coordinate display and log saving switches plus the touch firmware version, Bluetooth name,
 * UUID, device id, production number and hardware version, and a presenter typed on that view that
 * writes, reads and refreshes them. The touch firmware and hardware versions have only get and
 * update methods, so this contract gives no way to write them. Switches travel as booleans and
 * every identifier or version as a String.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.commontools.base.presenter.IBasePresenter;

public interface IFactorySettingsContract {

    /**
     * Each callback takes one value, a boolean for a switch or a String for an identifier or
     * version.
     */
    interface IFactorySettingsView {
        /**
         * 更新adb开关状态
         * @param isOpen
         */
        void updateAdbSwitch(boolean isOpen);

        /**
         * 更新(画点)场景开关状态
         * @param isOpen
         */
        void updateWritePointSwitch(boolean isOpen);


        /**
         * 更新(显示点坐标)场景开关状态
         * @param isOpen
         */
        void updateWriteShowSwitch(boolean isOpen);

        /**
         * 更新触摸固件版本
         * @param firmware
         */
        void updateTouchVersion(String firmware);

        /**
         * 更新蓝牙名字
         */
        void updateBluetoothName(String name);

        /**
         * 更新UUID
         */
        void updateUUID(String uuid);

        /**
         * 更新设备号
         * @param deviceId
         */
        void updateDeviceId(String deviceId);
        /**
         * 更新生产号
         * @param productionNum
         */
        void updateProductionNum(String productionNum);

        /**
         * 更新硬件版本
         * @param hardwareId
         */
        void updateHardwareVersion(String hardwareId);

        /**
         * 更新日志保存开关
         * @param isOpen
         */
        void updateLogSaveState(boolean isOpen);

    }
    /**
     * The point drawing and point coordinate switches are written through writePoint and writeShow
     * rather than set-prefixed methods. Identifier setters take Strings with no declared format or
     * length, so any checking belongs to the implementation.
     */
    interface IFactorySettingsPresenter extends IBasePresenter<IFactorySettingsView> {

        /**
         * 设置adb状态
         * @param isOpen
         */
        void setAdbSwitch(boolean isOpen);

        /**
         * 设置(画点)场景开关
         * @param isOpen
         */
        void writePoint(boolean isOpen);

        /**
         * 获取(画点)场景开关
         */
        boolean getWritePoint();


        /**
         * 设置(显示点坐标)场景开关
         * @param isOpen
         */
        void writeShow(boolean isOpen);

        /**
         * 获取(显示点坐标)场景开关
         */
        boolean getWriteShow();

        /**
         * 设置蓝牙名
         */
        void setBluetoothName(String name);

        /**
         * 设置日志保存
         */
        void setLogSaveState(boolean isOpen);

        /**
         * 设置生产编号
         */
        void setProductionNum(String num);

        /**
         * 设置设备号
         */
        void setDeviceId(String id);
        /**
         * 设置UUID
         */
        void setUUID(String uuid);

        /**
         * 获取adb开关状态
         * @return
         */
        boolean getAdbSwitch();

        /**
         * 获取触摸固件版本号
         * @return
         */
        String getTouchFirmwareVersion();

        /**
         * 获取蓝牙名字
         * @return
         */
        String getBluetoothName();

        /**
         * 获取UUID
         */
        String getUUID();

        /**
         * 获取设备号
         */
        String getDeviceId();

        /**
         * 获取生产编号
         */
        String getProductionNum();

        /**
         * 获取硬件版本
         * @return
         */
        String getHardwareVersion();

        /**
         * 获取日志保存状态
         */
        boolean getLogSaveState();

        /**
         * 更新adb开关状态
         */
        void updateAdbSwitch();

        /**
         * 更新触摸固件版本号
         */
        void updateTouchFirmwareVersion();

        /**
         * 更新蓝牙名
         */
        void updateBluetoothName();
        /**
         * 更新UUID
         */
        void updateUUID();

        /**
         * 更新设备号
         */
        void updateDeviceId();

        /**
         * 更新生产编号
         */
        void updateProductionNum();

        /**
         * 更新硬件版本
         */
        void updateHardwareVersion();

        /**
         * 更新日志保存开关
         */
        void updateLogSaveState();

        /**
         * 更新
         */
        void update();


    }
}
