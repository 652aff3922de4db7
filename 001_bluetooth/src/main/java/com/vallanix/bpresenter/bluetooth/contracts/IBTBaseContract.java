package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.commontools.base.presenter.IBasePresenter;
import com.vallanix.commontools.base.presenter.IBaseView;

/**
 * $ IBTBaseContract
 * $ 功能描述：BT Base Contract
 */
public interface IBTBaseContract  {

    /**
     * Base View
     *
     * @param <T>
     */
    interface IBTView<T> extends IBaseView<T> {

    }

    /**
     * Base Presenter
     */
    interface IBTPresenter<T> extends IBasePresenter<T> {
        /**
         * The service was connected
         *
         * @return true:connected, false:  disconnected.
         */
        boolean isServiceConnected();

        /**
         * The bluetooth was enabled
         *
         * @return true:enabled, false: disabled.
         */
        boolean isBluetoothEnable();

        /**
         * The bluetooth currentstatus
         *
         * @return current status,such as BluetoothAdapter.STATE_ON ,BluetoothAdapter.STATE_OFF
         */
       int getBluetoothCurrentState() ;


        /**
         * HFP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isHfpConnected();

        /**
         * A2DP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isA2dpConnected();

        /**
         * MAP was connected or not
         *
         * @return true:connected, false: disconnected.
         */
        boolean isMapConnected();

        /**
         * Get local bluetooth name
         *
         * @return bluetooth name
         */
        String getLocalAdapterName();


        /**
         * Get pin code
         *
         * @return pin code
         */
        String getPinCode();

        /**
         * Get remote device name by addr
         *
         * @param addr
         * @return remote device name
         */
        String getRemoteDeviceName(String addr);



        /**
         * connect the bluetooth device.
         *
         * @param addr
         */
        void connectDevice(String addr);

        /**
         * disconnect the bluetooth device
         *
         * @param addr
         */
        void disconnectDevice(String addr);

        /**
         * Start BT Setting
         */
        void startBTSetting();

        /**
         * 获取蓝牙设备电话号码
         *
         * @param address
         */
        String getHfpRemoteDevicePhoneNumber(String address);

        /**
         * 获取蓝牙设备网络运营商
         *
         * @param address
         */
        String getHfpRemoteDeviceNetworkOperator(String address);

        /**
         * 获取蓝牙设备电池信号
         *
         * @param address
         */
        int getHfpRemoteBatteryIndicator(String address);

        /**
         * 获取蓝牙设备网络信号
         *
         * @param address
         */
        int getHfpRemoteSignalStrength(String address);
    }
}
