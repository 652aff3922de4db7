package com.vallanix.common.settings.bean;

/**
 * Stand-in for the outside hotspot client entry: a device joined to the hotspot.
 */
public class HotspotClientBean {
    private final String mIp;
    private final String mMac;

    public HotspotClientBean(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    public String getIp() {
        return mIp;
    }

    public String getMac() {
        return mMac;
    }

    @Override
    public String toString() {
        return mIp + "/" + mMac;
    }
}
