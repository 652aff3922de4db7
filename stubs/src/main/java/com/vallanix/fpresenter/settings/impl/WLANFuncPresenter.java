package com.vallanix.fpresenter.settings.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.vallanix.common.settings.bean.WifiInfoBean;
import com.vallanix.fpresenter.settings.constant.FPConstant;
import com.vallanix.fpresenter.settings.interfaces.IWLANFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IWLANSettingsChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the car's Wi-Fi backend, through WifiManager and its broadcasts: a scan lists what
 * the radio found, a connection adds the network with its key and enables it, the radio's network
 * state reports success and an authentication error a wrong password.
 */
@SuppressWarnings("deprecation")
public class WLANFuncPresenter extends BaseFuncPresenter<IWLANSettingsChangedListener> implements IWLANFuncPresenter {
    private Context mReceiverContext;
    private WifiInfoBean mConnecting;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onWifiBroadcast(intent);
        }
    };

    public WLANFuncPresenter(Context context) {
        super(context);
    }

    private WifiManager wifi() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    private void onWifiBroadcast(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = wifi().getWifiState();
            fire(l -> l.updateWifiState(state));
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            deliverScanResults();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                mConnecting = null;
                String ssid = getConnectWifiSSID();
                String bssid = getConnectWifiBSSID();
                fire(l -> l.onWifiConnectSuccess(ssid, bssid));
            } else if (info != null && info.getState() == NetworkInfo.State.DISCONNECTED) {
                fire(IWLANSettingsChangedListener::showWifiDisconnected);
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            WifiInfoBean bean = mConnecting;
            if (error == WifiManager.ERROR_AUTHENTICATING && bean != null) {
                mConnecting = null;
                removeNetworkConfig(bean);
                fire(l -> l.onPasswordError(bean));
            }
        }
    }

    @Override
    public void init(Context context) {
        unInit();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mReceiverContext = context.getApplicationContext();
        mReceiverContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void unInit() {
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mReceiver);
            mReceiverContext = null;
        }
    }

    @Override
    public void start() {
        int state = wifi().getWifiState();
        fire(l -> l.updateWifiState(state));
        ArrayList<WifiInfoBean> networks = scanResults();
        fire(l -> l.updateAvailableNetworks(networks));
    }

    @Override
    public void setWifiSwitch(boolean on) {
        wifi().setWifiEnabled(on);
        int state = wifi().getWifiState();
        fire(l -> l.updateWifiState(state));
    }

    private ArrayList<WifiInfoBean> scanResults() {
        ArrayList<WifiInfoBean> networks = new ArrayList<>();
        List<ScanResult> results = wifi().getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (!TextUtils.isEmpty(r.SSID)) networks.add(new WifiInfoBean(r));
            }
        }
        return networks;
    }

    private void deliverScanResults() {
        ArrayList<WifiInfoBean> networks = scanResults();
        fire(l -> {
            l.updateAvailableNetworks(networks);
            l.onWifiSearchFinish();
        });
    }

    @Override
    public void searchAvailableNetworks(boolean start) {
        if (!start) return;
        fire(IWLANSettingsChangedListener::onWifiSearching);
        wifi().startScan();
        deliverScanResults();
    }

    private static String unquote(String ssid) {
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    @Override
    public String getConnectWifiSSID() {
        WifiInfo info = wifi().getConnectionInfo();
        return info == null ? "" : unquote(info.getSSID());
    }

    @Override
    public String getConnectWifiBSSID() {
        WifiInfo info = wifi().getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    private WifiConfiguration savedConfig(String ssid) {
        List<WifiConfiguration> configs = wifi().getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (ssid.equals(unquote(c.SSID))) return c;
            }
        }
        return null;
    }

    @Override
    public boolean hasConnectedSuccess(ScanResult scanResult) {
        return savedConfig(scanResult.SSID) != null;
    }

    private static FPConstant.WifiCipherType cipher(ScanResult r) {
        String caps = r.capabilities == null ? "" : r.capabilities;
        if (caps.contains("WEP")) return FPConstant.WifiCipherType.WIFICIPHER_WEP;
        if (caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE")) return FPConstant.WifiCipherType.WIFICIPHER_WPA;
        return FPConstant.WifiCipherType.WIFICIPHER_NOPASS;
    }

    @Override
    public boolean needPassword(WifiInfoBean bean) {
        return cipher(bean.getScanResult()) != FPConstant.WifiCipherType.WIFICIPHER_NOPASS;
    }

    @Override
    public void connectWifi(String ssid) {
        WifiConfiguration saved = savedConfig(ssid);
        if (saved == null) {
            fire(l -> l.onWifiConnectFail(ssid, "", 0));
            return;
        }
        fire(IWLANSettingsChangedListener::onWifiConnecting);
        wifi().enableNetwork(saved.networkId, true);
        wifi().reconnect();
    }

    @Override
    public void connectWifi(String password, WifiInfoBean bean) {
        mConnecting = bean;
        connect(bean.getScanResult().SSID, password, cipher(bean.getScanResult()));
    }

    @Override
    public void connectWifi(WifiInfoBean bean) {
        String ssid = bean.getScanResult().SSID;
        if (savedConfig(ssid) != null) {
            mConnecting = bean;
            connectWifi(ssid);
        } else {
            connectWifi("", bean);
        }
    }

    @Override
    public void connectWifi(String ssid, String password, FPConstant.WifiCipherType type) {
        mConnecting = null;
        for (WifiInfoBean bean : scanResults()) {
            if (bean.getScanResult().SSID.equals(ssid)) mConnecting = bean;
        }
        connect(ssid, password, type);
    }

    private void connect(String ssid, String password, FPConstant.WifiCipherType type) {
        fire(IWLANSettingsChangedListener::onWifiConnecting);
        WifiConfiguration old = savedConfig(ssid);
        if (old != null) wifi().removeNetwork(old.networkId);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == FPConstant.WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == FPConstant.WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int id = wifi().addNetwork(config);
        if (id == -1 || !wifi().enableNetwork(id, true)) {
            mConnecting = null;
            fire(l -> l.onWifiConnectFail(ssid, "", id));
            return;
        }
        wifi().reconnect();
    }

    @Override
    public void removeNetworkConfig(WifiInfoBean bean) {
        WifiConfiguration saved = savedConfig(bean.getScanResult().SSID);
        if (saved != null) {
            wifi().removeNetwork(saved.networkId);
            wifi().saveConfiguration();
        }
    }

    @Override
    public void disconnectWifi() {
        wifi().disconnect();
    }

    @Override
    public NetworkInfo.State getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }
}
