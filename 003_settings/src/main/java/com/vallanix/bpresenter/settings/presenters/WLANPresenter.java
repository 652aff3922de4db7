/*
 * Bridges the WLAN settings views and a functional WLAN presenter obtained from
 * SettingsBPContainer. View actions such as toggling, scanning, connecting and forgetting are
 * forwarded to that presenter, while its change events arrive through mListener and are fanned out
 * to every registered view in mCallbacks. The latest scan list pushed by updateAvailableNetworks
 * is kept in mWifiInfoBeanList, and selectWiFi indexes or searches that list to choose which
 * dialog the views show. The functional presenter is initialised when the first view attaches and
 * uninitialised when the last one is removed, so setView and removeView calls must be paired.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.vallanix.bpresenter.settings.LogUtil;
import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IWLANContract;
import com.vallanix.common.settings.bean.WifiInfoBean;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.constant.FPConstant;
import com.vallanix.fpresenter.settings.interfaces.IWLANFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IWLANSettingsChangedListener;
import com.vallanix.fpresenter.settings.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;

public class WLANPresenter extends SettingsBasePresenter<IWLANContract.IWLANView>
    implements IWLANContract.IWLANBPresenter {
  /**
   * Volatile so the double-checked locking in getInstance hands other threads a fully constructed
   * presenter.
   */
  private static volatile WLANPresenter sInstance;
  private String TAG = WLANPresenter.class.getSimpleName();
  /**
   * Replaced by each updateAvailableNetworks callback, so positions given to selectWiFi(int) only
   * make sense against the list most recently sent to the views.
   */
  private List<WifiInfoBean> mWifiInfoBeanList = new ArrayList<>();
  IWLANFuncPresenter mIWLANFuncPresenter;

  /**
   * Only the first call's context builds the presenter; later calls return the existing singleton
   * whatever context they pass.
   */
  public static WLANPresenter getInstance(Context context) {
    if (sInstance == null) {
      synchronized (WLANPresenter.class) {
        if (sInstance == null) {
          sInstance = new WLANPresenter(context);
        }
      }
    }
    return sInstance;
  }

  private WLANPresenter(Context context) {
    super(context);
    // mListener is an instance field initialised before this constructor body runs, so it is
    // non-null here, and it stays registered for the singleton's lifetime.
    mIWLANFuncPresenter = SettingsBPContainer.getInstance(mContext).getWLANFuncPresenter();
    mIWLANFuncPresenter.registerChangedListener(mListener);
  }

  @Override
  public void init() {}

  @Override
  public void setWiFiSwitch(boolean isOpenWiFi) {
    Trace.i(TAG, "setWiFiSwitch() called with: isOpenWiFi = [" + isOpenWiFi + "]");
    mIWLANFuncPresenter.setWifiSwitch(isOpenWiFi);
  }

  @Override
  public void selectWiFi(int position) {
    Trace.i(TAG, "selectWiFi() called with: position = [" + position + "]");
    // An index at or past the list size does nothing, e.g. position 5 with a 5-entry list returns
    // without showing any dialog.
    if (mWifiInfoBeanList.size() > position) {
      if (mWifiInfoBeanList.get(position) != null) {
        Trace.d(TAG, "selectWiFi:position=" + mWifiInfoBeanList.get(position));
        ScanResult scanResult = mWifiInfoBeanList.get(position).getScanResult();
        String ssid = scanResult.SSID;
        String bssid = scanResult.BSSID;
        String connectWifiSSID = mIWLANFuncPresenter.getConnectWifiSSID();
        String connectWifiBSSID = mIWLANFuncPresenter.getConnectWifiBSSID();
        Trace.i(TAG, "selectWiFi() called with: ssid = [" + ssid + "]  connectWifiSSID " + connectWifiSSID);
        // Connected, disconnect
        if (ssid.equalsIgnoreCase(connectWifiSSID) && bssid.equalsIgnoreCase(connectWifiBSSID)) {
          notifyShowDisconnectDialog(mWifiInfoBeanList.get(position));
        } else { // unconnected
          boolean hasConnected = mIWLANFuncPresenter.hasConnectedSuccess(scanResult);
          Trace.i(TAG, "selectWiFi: connected " + hasConnected);
          if (hasConnected) {
            notifyShowConnectDialog(mWifiInfoBeanList.get(position));
          } else {
            if (mIWLANFuncPresenter.needPassword(mWifiInfoBeanList.get(position))) {
              notifyShowInputPasswordDialog(mWifiInfoBeanList.get(position), true);
            } else {
              notifyShowInputPasswordDialog(mWifiInfoBeanList.get(position), false);
            }
          }
        }
      }
    }
  }

  @Override
  public void selectWiFi(String bssid, String ssid) {
    Trace.i(TAG, "selectWiFi() called with: bssid = [" + bssid + "]\""
        + "selectWiFi() called with: ssid = [\"" + ssid);
    // Null identifiers are ignored rather than looked up.
    if (bssid == null || ssid == null) {
      return;
    }
    // The lookup compares case-sensitively, while the connected check below ignores case.
    int position = findPositionByBssidAndSsid(bssid, ssid);
    // the network is no longer in the scanned list
    if (position < 0) {
      return;
    }
    ScanResult scanResult = mWifiInfoBeanList.get(position).getScanResult();
    String scanResultSSID = scanResult.SSID;
    String connectWifiSSID = mIWLANFuncPresenter.getConnectWifiSSID();
    Trace.i(TAG, "selectWiFi() called with: ssid = [" + scanResultSSID + "]  connectWifiSSID " + connectWifiSSID);
    // Connected, disconnect
    if (ssid.equalsIgnoreCase(connectWifiSSID) && bssid.equalsIgnoreCase(mIWLANFuncPresenter.getConnectWifiBSSID())) {
      notifyShowDisconnectDialog(mWifiInfoBeanList.get(position));
    } else { // unconnected
      boolean hasConnected = mIWLANFuncPresenter.hasConnectedSuccess(scanResult);
      Trace.i(TAG, "selectWiFi: connected " + hasConnected);
      if (hasConnected) {
        notifyShowConnectDialog(mWifiInfoBeanList.get(position));
      } else {
        if (mIWLANFuncPresenter.needPassword(mWifiInfoBeanList.get(position))) {
          notifyShowInputPasswordDialog(mWifiInfoBeanList.get(position), true);
        } else {
          notifyShowInputPasswordDialog(mWifiInfoBeanList.get(position), false);
        }
      }
    }
  }

  /**
   * Linear scan that returns the first index whose scan result matches both BSSID and SSID
   * exactly, or -1 when none matches; an empty list also yields -1.
   */
  public int findPositionByBssidAndSsid(String bssid, String ssid) {
    int position = -1;
    List<WifiInfoBean> wifiInfoList = mWifiInfoBeanList;
    for (int i = 0; i < wifiInfoList.size(); i++) {
      WifiInfoBean wifiInfoBean = wifiInfoList.get(i);
      if (wifiInfoBean.getScanResult().BSSID.equals(bssid) && wifiInfoBean.getScanResult().SSID.equals(ssid)) {
        position = i;
        break;
      }
    }
    return position;
  }

  /**
   * One view method serves both cases; the needPassword flag tells the view whether to prompt for
   * a password.
   */
  private void notifyShowInputPasswordDialog(WifiInfoBean bean, boolean needPassword) {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.showNotHasConnectedDialog(bean, needPassword);
    }
  }

  @Override
  public void connectWiFi(String ssid) {
    Trace.i(TAG, "connectWiFi() called with: ssid = [" + ssid + "]");
    mIWLANFuncPresenter.connectWifi(ssid);
  }

  @Override
  public void connectWiFi(String password, WifiInfoBean bean) {
    Trace.i(TAG, "connectWiFi() called with: password = [***], bean = [" + bean + "]");
    mIWLANFuncPresenter.connectWifi(password, bean);
  }

  @Override
  public void connectWiFi(WifiInfoBean bean) {
    Trace.i(TAG, "connectWiFi() called with: bean = [" + bean + "]");
    mIWLANFuncPresenter.connectWifi(bean);
  }

  @Override
  public void connectWiFi(String ssid, String password, FPConstant.WifiCipherType type) {
    Log.d(TAG, "connectWiFi() called with: ssid = " + ssid + ", password = ***");
    mIWLANFuncPresenter.connectWifi(ssid, password, type);
  }

  @Deprecated
  @Override
  public void removeNetworkConfig(WifiInfoBean bean) {
    Trace.i(TAG, "removeNetworkConfig() called with: bean = [" + bean + "]");
    mIWLANFuncPresenter.removeNetworkConfig(bean);
  }

  /**
   * Delegates to the same removeNetworkConfig call as the deprecated method above.
   */
  @Override
  public void forget(WifiInfoBean bean) {
    Trace.i(TAG, "forget() called with: bean = [" + bean + "]");
    mIWLANFuncPresenter.removeNetworkConfig(bean);
  }

  @Override
  public void disconnectWifi() {
    Trace.i(TAG, "disconnectWifi() called");
    mIWLANFuncPresenter.disconnectWifi();
  }

  @Override
  public void searchAvailableNetworks() {
    Trace.i(TAG, "searchAvailableNetworks()");
    mIWLANFuncPresenter.searchAvailableNetworks(true);
  }

  @Override
  public int getSignalLevel(int rssi, int numLevels) {
    return WifiManager.calculateSignalLevel(rssi, numLevels);
  }

  @Override
  public NetworkInfo.State getNetworkState() {
    return mIWLANFuncPresenter.getNetworkState();
  }

  @Override
  public void update() {
    mIWLANFuncPresenter.start();
  }

  private void setWiFiVisibleSwitch(boolean visible) {
    mIWLANFuncPresenter.setWifiSwitch(visible);
  }

  private void notifyOnWifiSearchFinish() {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.onWifiSearchFinish();
    }
  }

  private void notifyOnWifiSearching() {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.onWifiSearching();
    }
  }

  private void notifyOnWifiConnectSuccess(String ssid, String bssid) {
    Trace.i(TAG, "notifyOnWifiConnectSuccess:ssid " + ssid + " bssid " + bssid);
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.onWifiConnectSuccess(ssid, bssid);
    }
  }

  private void notifyOnPasswordError(WifiInfoBean currentWifiInfo) {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.onPasswordError(currentWifiInfo);
    }
  }

  private void notifyShowDisconnectDialog(WifiInfoBean wifiInfoBean) {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.showCancelConnectDialog(wifiInfoBean);
    }
  }

  private void notifyShowConnectDialog(WifiInfoBean wifiInfoBean) {
    for (IWLANContract.IWLANView callback : mCallbacks) {
      callback.showHasConnectedDialog(wifiInfoBean);
    }
  }

  @Override
  public void setView(IWLANContract.IWLANView iwlanView) {
    super.setView(iwlanView);
    // Init runs only when exactly one view is registered after the base call, which is when the
    // first view attaches; later views reuse the already initialised functional presenter.
    if (mCallbacks.size() == 1) {
      Trace.d(TAG, "setView():" + "callback size is 1,will INIT");
      mIWLANFuncPresenter.init(mContext);
    }
  }

  @Override
  public void removeView(IWLANContract.IWLANView iwlanView) {
    super.removeView(iwlanView);
    // Uninit runs only once the callback list is empty after the base call, so the functional
    // presenter is shut down only when every setView has had its matching removeView.
    if (mCallbacks.size() == 0) {
      Trace.d(TAG, "removeView():" + "callback size is null,will UNINIT");
      mIWLANFuncPresenter.unInit();
    }
  }

  /**
   * Receives events from the functional presenter and relays each one to all registered views;
   * only updateAvailableNetworks also changes presenter state.
   */
  IWLANSettingsChangedListener mListener = new IWLANSettingsChangedListener() {
    @Override
    public void updateWifiState(int state) {
      for (IWLANContract.IWLANView callback : mCallbacks) {
        callback.updateWifiState(state);
      }
    }

    @Override
    public void updateAvailableNetworks(ArrayList<WifiInfoBean> networks) {
      // Keeps the same list object that is handed to the views, so selectWiFi positions line up
      // with what the views display.
      mWifiInfoBeanList = networks;
      for (IWLANContract.IWLANView callback : mCallbacks) {
        callback.updateAvailableNetworks(mWifiInfoBeanList);
      }
    }

    @Override
    public void showConnectedDialog(WifiInfoBean bean) {
      notifyShowConnectDialog(bean);
    }

    @Override
    public void showCancelConnectedDialog(WifiInfoBean bean, WifiAdmin admin) {
      notifyShowDisconnectDialog(bean);
    }

    // Ignored here: no view is notified of this event.
    @Override
    public void showWifiDisconnected() {}

    @Override
    public void onWifiConnecting() {
      for (IWLANContract.IWLANView callback : mCallbacks) {
        callback.onWifiConnecting();
      }
    }

    @Override
    public void onWifiConnectFail(String wifiName, String bssid, int reason) {
      // The SSID, BSSID and reason are only logged; views receive a failure callback with no
      // arguments.
      Trace.i(TAG, "onWifiConnectFail() called with: ssid = [" + wifiName + "], "
          + "bssid = [" + bssid + "], "
          + "reason = [" + reason + "]");
      for (IWLANContract.IWLANView callback : mCallbacks) {
        callback.onWifiConnectingFailed();
      }
    }

    @Override
    public void onWifiConnectSuccess(String ssid, String bssid) {
      notifyOnWifiConnectSuccess(ssid, bssid);
    }

    @Override
    public void onPasswordError(WifiInfoBean currentWifiInfo) {
      LogUtil.debugD(TAG, "");
      notifyOnPasswordError(currentWifiInfo);
    }

    @Override
    public void onWifiSearching() {
      notifyOnWifiSearching();
    }

    @Override
    public void onWifiSearchFinish() {
      notifyOnWifiSearchFinish();
    }
  };
}
