package com.vallanix.fpresenter.settings.impl;

import android.content.Context;

import com.vallanix.common.settings.bean.HotspotClientBean;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.interfaces.IWifiHotspotFuncPresenter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the car's hotspot radio (a device): state and configuration are kept in
 * preferences; clients are read from the ARP table (/proc/net/arp) while the hotspot is on, and
 * addClient acts as a phone joining it. Safe to call from any thread.
 */
public class WifiHotspotFuncPresenter extends BaseFuncPresenter<Object> implements IWifiHotspotFuncPresenter {
    private final List<HotspotClientBean> mJoined = new ArrayList<>();

    public WifiHotspotFuncPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        putBool("hotspot_ready", true);
    }

    @Override
    public void unInit() {
        putBool("hotspot_ready", false);
    }

    @Override
    public synchronized void createWifiHotspot() {
        putEnum("hotspot_state", EnumConstant.WIFI_AP_STATE.ENABLED);
    }

    @Override
    public synchronized void closeWifiHotspot() {
        putEnum("hotspot_state", EnumConstant.WIFI_AP_STATE.DISABLED);
        mJoined.clear();
    }

    @Override
    public synchronized EnumConstant.WIFI_AP_STATE getWifiHotspotState() {
        return enumValue("hotspot_state", EnumConstant.WIFI_AP_STATE.DISABLED);
    }

    @Override
    public synchronized void setupHotspot(String ssid, String password, EnumConstant.WIFI_AP_ENCRYPTION_TYPE type) {
        mPrefs.edit().putString("hotspot_ssid", ssid).putString("hotspot_password", password)
                .putString("hotspot_encryption", type.name()).apply();
    }

    @Override
    public String getHotspotSSID() {
        return string("hotspot_ssid", "CarHotspot");
    }

    @Override
    public String getHotspotPassword() {
        return string("hotspot_password", "");
    }

    @Override
    public EnumConstant.WIFI_AP_ENCRYPTION_TYPE getEncryptionType() {
        return enumValue("hotspot_encryption", EnumConstant.WIFI_AP_ENCRYPTION_TYPE.WPA2_PSK);
    }

    /** A phone joins the hotspot. */
    public synchronized void addClient(String ip, String mac) {
        mJoined.add(new HotspotClientBean(ip, mac));
    }

    @Override
    public synchronized List<HotspotClientBean> getHotspotClients() {
        List<HotspotClientBean> clients = new ArrayList<>();
        if (getWifiHotspotState() != EnumConstant.WIFI_AP_STATE.ENABLED) return clients;
        clients.addAll(mJoined);
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 6 && parts[5].startsWith("ap")) clients.add(new HotspotClientBean(parts[0], parts[3]));
            }
        } catch (IOException e) {
            // no ARP table on this system
        }
        return clients;
    }
}
