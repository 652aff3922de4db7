/*
 * Declares the Wi-Fi hotspot contract: the presenter, typed on the view, turns the hotspot on or
 * off, configures its SSID, password and encryption type, and reads and refreshes its state and
 * client list. The view receives the state, the configuration and the connected clients.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.common.settings.bean.HotspotClientBean;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.commontools.base.presenter.IBasePresenter;

import java.util.List;

public interface IWifiHotspotContract {

    interface IWifiHotspotView{

        /**
         * 更新Wifi热点状态
         * @param state wifi状态
         */
        void updateWifiHotspotState(EnumConstant.WIFI_AP_STATE state);

        /**
         * Receives the same three values that setupHotspot takes on the presenter.
         */
        void updateHotspotConfigInfo(String ssid, String password, EnumConstant.WIFI_AP_ENCRYPTION_TYPE encryptionType);

        /***
         * 更新当前所有已连接上Wifi热点的客户端列表
         * @param clients
         */
        void updateHotspotClients(List<HotspotClientBean> clients);
    }

    interface IWifiHotspotPresenter extends IBasePresenter<IWifiHotspotView>{

        /**
         * Declared next to unInit and to the start and end pair for client list updates; the
         * contract itself fixes no call order between them.
         */
        void init();

        void unInit();

        /**设置热点打开、关闭
         * @param isEnabled
         */
        void setWifiHotspotEnable(boolean isEnabled);

        /**
         * 获取当前热点状态
         * @return 热点状态
         */
        EnumConstant.WIFI_AP_STATE getWifiHotspotState();

        /**
         * 更新
         */
        void update();

        /**
         * 更新当前wifi状态
         */
        void updateWifiState();

        /**
         * 配置热点信息
         */
        void setupHotspot(String ssid, String password, EnumConstant.WIFI_AP_ENCRYPTION_TYPE encryptionType);

        /**
         * 更新热点信息
         */
        void updateHotspotConfigInfo();

        /**
         * 获取当前所有已连接上Wifi热点的客户端列表
         */
        List<HotspotClientBean> getHotspotClients();

        /**
         * 开始更新当前Wifi热点的客户端列表
         */
        void startUpdateHotspotClients();

        /**
         * 结束更新当前Wifi热点的客户端列表
         */
        void endUpdateHotspotClients();
    }
}
