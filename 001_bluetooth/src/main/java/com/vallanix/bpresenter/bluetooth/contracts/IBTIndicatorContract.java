package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;

/**
 * $ IBTIndicatorContract
 * $ 功能描述：蓝牙指示器（主板）contract
 */
public interface IBTIndicatorContract {

    /**
     * BT Indicator
     */
    interface IIndicatorView extends IBTBaseContract.IBTView<IIndicatorPresenter>{
        /**
         * 更新蓝牙开关状态切换时的通知
         * @param state BTStateType
         */
        void updateBluetoothStateChanged(BusinessConstants.BTStateType state);


        /**
         * 更新指示器的电池状态
         * @param batteryIndicator 电池电量
         */
        void updateBatteryIndicator(int batteryIndicator);


        /**
         * 更新指示器的信号强度
         * @param signalStrength 信号强度
         */
        void updateSignalStrength(int signalStrength);


        /**
         * 更新指示器的漫游状态
         * @param isRoaming
         */
        void updateRoamingStatus(boolean isRoaming);


        /**
         * 显示蓝牙已连接图标
         */
        void showConnectedIcon();


        /**
         * 显示蓝牙未连接图标
         */
        void showDisconnectedIcon();


        /**
         * 隐藏蓝牙图标
         */
        void hideBluetoothIcon();

    }

    /**
     * BT Indicator
     */
    interface IIndicatorPresenter extends IBTBaseContract.IBTPresenter<IIndicatorView>{
        /**
         * 设置开关
         * @return bToOpen
         */
        boolean switchBluetoothEnable();


        /**
         * 是否已经连接
         * @return 是否已连接
         */
        boolean isBluetoothConnected();


        /**
         * 返回国内or国外
         * @return true:漫游， false:国内
         */
        boolean isRoamingOn();


        /**
         * 获取信号强度
         * @return 信号强度
         */
        int getSignalStrength();

        /**
         * 获取信号强度极限值
         * @return 信号强度
         */
        int getSignalMax();


        /**
         * 获取电池电量
         * @return 电池电量
         */
        int getBatteryIndicator();

        /**
         * 获取电池的极限值
         * @return 电池电量极限值
         */
        int getBatteryMax();

        /**
         * 获取蓝牙的状态
         * @return 蓝牙的电源状态
         */
        BusinessConstants.BTStateType getBluetoothState();

    }


}
