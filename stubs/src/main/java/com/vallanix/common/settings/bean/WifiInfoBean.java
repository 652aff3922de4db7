package com.vallanix.common.settings.bean;

import android.net.wifi.ScanResult;

/**
 * Stand-in for the outside Wi-Fi list entry: one network found by a scan.
 */
public class WifiInfoBean {
    private final ScanResult mScanResult;

    public WifiInfoBean(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    @Override
    public String toString() {
        return mScanResult.SSID;
    }
}
