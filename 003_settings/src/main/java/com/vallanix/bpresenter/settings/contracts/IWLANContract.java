/*
 * Declares the WLAN contract: the presenter, typed on the view, switches Wi-Fi on or off, selects,
 * connects to, forgets and disconnects networks, and searches for them. The view receives the
 * Wi-Fi state, the list of WifiInfoBean results, connection dialogs and progress events.
 */
package com.vallanix.bpresenter.settings.contracts;

import android.net.NetworkInfo;

import com.vallanix.common.settings.bean.WifiInfoBean;
import com.vallanix.commontools.base.presenter.IBasePresenter;
import com.vallanix.fpresenter.settings.constant.FPConstant;

import java.util.List;

public interface IWLANContract {

    interface IWLANView {
        /**
         * 更新Wifi开关状态
         *
         * @param wifiState
         */
        void updateWifiState(int wifiState);

        /**
         * 更新Wifi列表信息
         * @param wifiInfo
         */
        void updateAvailableNetworks(List<WifiInfoBean> wifiInfo);

        void showHasConnectedDialog(WifiInfoBean wifiInfo);

        void showNotHasConnectedDialog(WifiInfoBean wifiInfo, boolean isRefresh);

        void showCancelConnectDialog(WifiInfoBean wifiInfo);

        /**
         * Connection progress callbacks cover connecting, a password error tied to one network,
         * failure, and success with the SSID and IP as strings.
         */
        void onWifiConnecting();

        void onPasswordError(WifiInfoBean wifiInfo);

        void onWifiConnectingFailed();

        void onWifiConnectSuccess(String ssid, String ip);

        /**
         * Search start and finish are reported by separate callbacks.
         */
        void onWifiSearching();

        void onWifiSearchFinish();
    }

    interface IWLANBPresenter extends IBasePresenter<IWLANView> {

        void setWiFiSwitch(boolean isOpen);

        void selectWiFi(int wifiType);

        void selectWiFi(String wifiType, String wifiSubType);

        void connectWiFi(String secureType);

        /**
         * connectWiFi has four overloads: by secure type, by SSID with a bean, by bean alone, or
         * by label, password and FPConstant.WifiCipherType.
         */
        void connectWiFi(String ssid, WifiInfoBean wifiInfo);

        void connectWiFi(WifiInfoBean wifiInfo);

        void connectWiFi(String label, String password, FPConstant.WifiCipherType cipherType);

        void removeNetworkConfig(WifiInfoBean wifiInfoBean);

        void forget(WifiInfoBean wifiInfo);

        void disconnectWifi();

        void searchAvailableNetworks();

        /**
         * 获取信号强度等级
         *
         * @param rssi WiFi信号强度
         */
        int getSignalLevel(int rssi, int number);

        /**
         * 获取当前Wifi网络连接状态
         */
        NetworkInfo.State getNetworkState();

        void update();

    }


}
