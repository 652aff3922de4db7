package com.vallanix.fpresenter.settings.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the outside Wi-Fi helper handed to the settings pages; it wraps WifiManager.
 */
public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }
}
