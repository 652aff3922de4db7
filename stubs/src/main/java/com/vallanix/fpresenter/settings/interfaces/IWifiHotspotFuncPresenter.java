package com.vallanix.fpresenter.settings.interfaces;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.common.settings.bean.HotspotClientBean;

import java.util.List;

/** Stand-in for the outside settings backend of the Wi-Fi hotspot. */
public interface IWifiHotspotFuncPresenter {
    void init();

    void unInit();

    void createWifiHotspot();

    void closeWifiHotspot();

    EnumConstant.WIFI_AP_STATE getWifiHotspotState();

    void setupHotspot(String ssid, String password, EnumConstant.WIFI_AP_ENCRYPTION_TYPE type);

    String getHotspotSSID();

    String getHotspotPassword();

    EnumConstant.WIFI_AP_ENCRYPTION_TYPE getEncryptionType();

    List<HotspotClientBean> getHotspotClients();
}
