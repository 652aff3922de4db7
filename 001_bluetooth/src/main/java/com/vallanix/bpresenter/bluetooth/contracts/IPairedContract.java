package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;

import java.util.List;

/**
 * $ IPairedContract
 * $ 功能描述：Paired Contract
 */
public interface IPairedContract {

    /**
     * Paired View
     */
    interface IPairedView extends IBTBaseContract.IBTView<IPairedPresenter> {

        /**
         * 更新连接状态
         */
        void updateConnectionStatus(BusinessConstants.ConnectionStatus status, String deviceAddr, int connectType);

        /**
         * 更新已配对设备
         *
         * @param pairedDevices 已配对设备列表
         */
        void updatePairedDevices(List<BluetoothDevice> pairedDevices);

        /**
         * 显示当前的蓝牙名称
         *
         * @param btName 蓝牙名称
         */
        void showBTName(String btName);

        /**
         * 显示配对失败信息
         *
         * @param message 提示信息
         */
        void showPairFailedMsg(String message);

        /**
         * 显示无已配对设备
         */
        void showNoPairedDeviceMsg();

        /**
         * 隐藏无已配对设备
         */
        void hideNoPairedDeviceMsg();

        /**
         * 显示连接中的界面
         *
         * @param connectedDevAddr 已经配对设备的地址，为空表示没有连接的设备
         * @param position         点击的item position
         */
        void showConnectingView(String connectedDevAddr, int position);

        /**
         * 隐藏连接中的界面
         *
         * @param connectedDevAddr 已经配对设备的地址，为空表示没有连接的设备
         * @param position         点击的item position
         */
        void hideConnectingView(String connectedDevAddr, int position);

        /**
         * 显示选择替换设备
         *
         * @param clickedDeviceAddr  用户点击的设备地址
         * @param connectedDevsAddr  已经连接设备的地址列表
         * @param connectedDevsNames 已经连接设备的名称列表
         */
        void showSelectReplaceDeviceView(String clickedDeviceAddr, String[] connectedDevsAddr, String[] connectedDevsNames);

        /**
         * 活动设备发生改变
         *
         * @param deviceState 活动设备状态
         */
        void onActiveDeviceStateChanged(int deviceState);
    }

    /**
     * Paired Presenter
     */
    interface IPairedPresenter extends IBTBaseContract.IBTPresenter<IPairedView> {

        /**
         * 删除蓝牙设备
         *
         * @param devAddr 蓝牙设备地址
         */
        boolean deleteDevice(String devAddr);

        /**
         * 设置活动设备
         */
        void setActiveDevice(String address);

        /**
         * 切换活动设备
         */
        void switchActiveDevice();

        /**
         * Connects only the HFP profile. The two-argument connectHfp overload below also takes
         * mMapSelectDevice.
         */
        boolean connectHfp(String devAddr);

        /**
         * Disconnects only HFP; other profiles on the device are handled by their own methods.
         */
        boolean disconnectHfp(String devAddr);

        /**
         * Connects only the A2DP profile for the given address.
         */
        boolean connectA2dp(String devAddr);

        /**
         * Disconnects only the A2DP profile for the given address.
         */
        boolean disconnectA2dp(String devAddr);

        /**
         * Takes only the address; which other device gets connected is left to the implementation.
         */
        boolean disconnectAndConnectOtherDevice(String devAddr);

        /**
         * 设置消失时间
         *
         * @param delayTime
         */
        void setDismissDelayTime(int delayTime);

        /**
         * 连接蓝牙设备
         *
         * @param devAddr
         */
        boolean connectDevice(String devAddr, String replaceAddr);

        /**
         * 连接HFP蓝牙设备
         *
         * @param devAddr
         */
        boolean connectHfp(String devAddr, String replaceAddr);

        /**
         * 连接MAP蓝牙设备
         *
         * @param devAddr
         */
        boolean connectMap(String devAddr);

        /**
         * 断开MAP蓝牙设备
         *
         * @param devAddr
         */
        boolean disconnectMap(String devAddr);

        /**
         * The order number of this device among the HFP-connected devices.
         */
        int getHfpConnectedDevOrderNum(String devAddr);
        /**
         * Checks one device by address, unlike the no-argument isBluetoothConnected in
         * IIndicatorPresenter.
         */
        boolean isBluetoothConnected(String devAddr);

        /**
         * Same query as IMapsPresenter.getMapConnectedDeviceAddress.
         */
        String getMapConnectedDeviceAddress();

        /**
         * Disconnect variant that also checks the device; disconnectDevice in the base contract
         * returns nothing, while this one returns a boolean.
         */
        boolean disconnectDeviceAndCheckDevice(String devAddr);

        /**
         * Connect variant that also checks the device; it takes only the address, unlike
         * connectDevice(String, String).
         */
        boolean connectDeviceCheckDevice(String devAddr);
    }
}
