package com.vallanix.fpresenter.settings.interfaces;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;

import com.vallanix.common.settings.bean.WifiInfoBean;
import com.vallanix.fpresenter.settings.constant.FPConstant;
import com.vallanix.fpresenter.settings.listeners.IWLANSettingsChangedListener;

/** Stand-in for the outside settings backend of Wi-Fi. */
public interface IWLANFuncPresenter {
    void registerChangedListener(IWLANSettingsChangedListener listener);

    void init(Context context);

    void unInit();

    void start();

    void setWifiSwitch(boolean on);

    void searchAvailableNetworks(boolean start);

    String getConnectWifiSSID();

    String getConnectWifiBSSID();

    boolean hasConnectedSuccess(ScanResult scanResult);

    boolean needPassword(WifiInfoBean bean);

    void connectWifi(String ssid);

    void connectWifi(String password, WifiInfoBean bean);

    void connectWifi(WifiInfoBean bean);

    void connectWifi(String ssid, String password, FPConstant.WifiCipherType type);

    void removeNetworkConfig(WifiInfoBean bean);

    void disconnectWifi();

    NetworkInfo.State getNetworkState();
}
