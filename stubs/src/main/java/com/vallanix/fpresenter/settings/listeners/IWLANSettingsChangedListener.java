package com.vallanix.fpresenter.settings.listeners;

import com.vallanix.common.settings.bean.WifiInfoBean;
import com.vallanix.fpresenter.settings.utils.WifiAdmin;

import java.util.ArrayList;

/** Stand-in for the outside settings backend's listener for Wi-Fi. */
public interface IWLANSettingsChangedListener {
    void updateWifiState(int state);

    void updateAvailableNetworks(ArrayList<WifiInfoBean> networks);

    void showConnectedDialog(WifiInfoBean bean);

    void showCancelConnectedDialog(WifiInfoBean bean, WifiAdmin admin);

    void showWifiDisconnected();

    void onWifiConnecting();

    void onWifiConnectFail(String ssid, String bssid, int reason);

    void onWifiConnectSuccess(String ssid, String bssid);

    void onPasswordError(WifiInfoBean bean);

    void onWifiSearching();

    void onWifiSearchFinish();
}
