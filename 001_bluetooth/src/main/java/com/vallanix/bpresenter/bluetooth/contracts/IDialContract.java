/*
 * Defines the dial-pad screen's view and presenter pair. The presenter handles key presses,
 * backspace, clear, a maximum input length, redial, contact search and choosing which connected
 * phone is active. The view receives the typed number, matching contacts, max-length warnings,
 * search mode and the list of connected HFP devices.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import android.app.Activity;

import com.vallanix.common.bluetooth.bean.BluetoothDevice;
import com.vallanix.common.bluetooth.bean.PeopleInfo;

import java.util.List;

/**
 * $ IDialContract
 * $ 功能描述：拨号界面contract
 */
public interface IDialContract {

    /**
     * Dial View
     */
    interface IDialView extends IBTBaseContract.IBTView<IDialPresenter>{

        /**
         * 更新当前联系人
         */
        void updateContacts(List<PeopleInfo> contacts);

        /**
         * 更新键盘输入号码
         */
        void updateInputNumber(String number);

        /**
         * 显示输入的最大值警告，需要弹出对话框
         */
        void showInputMaxWarning();

        /**
         * 隐藏键盘输入最大值警告
         */
        void hideInputMaxWarning();

        /**
         * 更新搜索模式
         * @param searchModeOn true:搜索模式  false：非搜索模式
         */
        void updateSearchMode(boolean searchModeOn);

        /**
         * 更新当前已连接的hfp设备列表
         * @param hfpDevices hfp设备列表
         */
        void updateHfpConnectedDevices(List<BluetoothDevice> hfpDevices);


        /**
         * 更新切换后的设备名称
         * @param lastCallDeviceName
         * @param activeDeviceName
         * @param isLastCalldeviceWasConnected
         */
        void updateActiveDeviceChanged(String lastCallDeviceName, String activeDeviceName, boolean isLastCalldeviceWasConnected);

        /**
         * Same signature as in the paired-devices view, so both screens receive active-device
         * changes as one int state.
         */
        void onActiveDeviceStateChanged(int deviceState);
    }

    /**
     * Dial Presenter
     */
    interface IDialPresenter extends IBTBaseContract.IBTPresenter<IDialView> {


        /**
         * 键盘拨号
         */
        void dialCall(String addr);

        /**
         * 点击键盘
         * @param number 被点击的number
         */
        void onKeyboardClick(String number);

        /**
         * 点击回删键
         */
        void backSpace();

        /**
         * 点击清除键
         */
        void clear();

        /**
         * 设置键盘输入最大值
         * @param maxLength 最大值
         */
        void setInputNumberMaxLength(int maxLength);

        /**
         * 点击重拨按钮
         */
        void reDial();

        /**
         * 切换活动设备
         */
        void switchActiveDevice();

        /**
         * Selects a device by address, while switchActiveDevice above takes no argument.
         */
        void setActiveDevice(String deviceAddr);

        void setContactRecordType(int type);

        /**
         * Declared beside the view's updateContacts and updateSearchMode, the view methods that
         * carry contact lists and the search-mode flag.
         */
        void searchContacts(String searchWords);

        /**
         * The presenter receives a platform Activity here rather than through its view.
         */
        void setResumeActivity(Activity resumeActivity);
        /**
         * Getter paired with setContactRecordType; both use the same int type.
         */
        int getContactRecordType();

        boolean isConnectedLastDevice();
    }
}
