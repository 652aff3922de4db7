/*
 * Drives the hotspot settings views from a functional hotspot presenter. Enable, configure and
 * state queries pass straight through to it, and results are pushed to every view in mCallbacks.
 * Client-list polling runs on a dedicated HandlerThread: startUpdateHotspotClients queues a work
 * message that fetches clients, reschedules itself every 4 seconds while mUpdateClients is true,
 * and posts a main-thread message that copies the list to the views. endUpdateHotspotClients
 * clears the flag and drops pending work messages, which ends the loop.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IWifiHotspotContract;
import com.vallanix.common.settings.bean.HotspotClientBean;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IWifiHotspotFuncPresenter;

import java.util.ArrayList;
import java.util.List;

public class WifiHotspotPresenter extends SettingsBasePresenter<IWifiHotspotContract.IWifiHotspotView>
    implements IWifiHotspotContract.IWifiHotspotPresenter {
  private static final String TAG = "WifiHotspotPresenter";
  private static volatile WifiHotspotPresenter sInstance;
  /**
   * Started in the constructor; its looper backs mWorkHandler, which runs the client fetches off
   * the main thread.
   */
  HandlerThread mHandlerThread = new HandlerThread("WifiHotspot_fp_handler_thread");
  IWifiHotspotFuncPresenter mFPresenter;
  Handler mWorkHandler;
  Handler mUiHandler;
  private List<HotspotClientBean> mHotspotClientBeans = new ArrayList<>();
  /**
   * Volatile because callers of the start and end methods write it while the worker thread reads
   * it; it decides whether each fetch reschedules itself and publishes its result.
   */
  private volatile boolean mUpdateClients = false;
  /**
   * The same code is sent to both handlers: on the worker queue it means fetch, and on the main
   * queue it means publish to the views.
   */
  private static final int MSG_UPDATE_CLIENTS = 1;

  public static WifiHotspotPresenter getInstance(Context context) {
    if (sInstance == null) {
      synchronized (WifiHotspotPresenter.class) {
        if (sInstance == null) {
          sInstance = new WifiHotspotPresenter(context);
        }
      }
    }
    return sInstance;
  }

  private WifiHotspotPresenter(Context context) {
    super(context);
    mFPresenter = SettingsBPContainer.getInstance(mContext).getWifiHotspotFuncPresenter();
    mHandlerThread.start();
    mWorkHandler = new Handler(mHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        handleWorkMessage(msg);
      }
    };
    // Bound to the main looper, so the view callbacks in updateHotspotClients run on the UI
    // thread.
    mUiHandler = new Handler(mContext.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        WifiHotspotPresenter.this.handleMessage(msg);
      }
    };
  }

  /**
   * UI handler
   *
   * @param msg message
   */
  private void handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_UPDATE_CLIENTS:
        updateHotspotClients();
        break;
      default:
        break;
    }
  }

  private void updateHotspotClients() {
    // Copies the shared list into a fresh ArrayList before notifying, so views never hold the list
    // the worker thread replaces; a null list becomes an empty one.
    List<HotspotClientBean> list = mHotspotClientBeans;
    List<HotspotClientBean> clientBeans;
    if (list != null) {
      clientBeans = new ArrayList<>();
      clientBeans.addAll(list);
    } else {
      clientBeans = new ArrayList<>();
    }
    for (IWifiHotspotContract.IWifiHotspotView callback : mCallbacks) {
      callback.updateHotspotClients(clientBeans);
    }
  }

  /**
   * work handler
   *
   * @param msg message
   */
  private void handleWorkMessage(Message msg) {
    switch (msg.what) {
      case MSG_UPDATE_CLIENTS:
        // Fetched on the worker thread and published through the field; the UI message later reads
        // whichever reference is current when it runs.
        mHotspotClientBeans = mFPresenter.getHotspotClients();
        Trace.i(TAG, "MSG_UPDATE_CLIENTS " + mHotspotClientBeans);
        // If polling was stopped before this check, the fresh list is stored but neither
        // rescheduled nor pushed to the views.
        if (mUpdateClients) {
          // Removing pending messages first keeps a single polling chain. For example, calling
          // startUpdateHotspotClients twice queues two immediate fetches, but the second one
          // cancels the delay the first one scheduled, so only one fetch remains every 4000 ms.
          mWorkHandler.removeMessages(MSG_UPDATE_CLIENTS);
          mWorkHandler.sendEmptyMessageDelayed(MSG_UPDATE_CLIENTS, 4000);
          mUiHandler.sendEmptyMessage(MSG_UPDATE_CLIENTS);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void init() {
    mFPresenter.init();
  }

  @Override
  public void unInit() {
    mFPresenter.unInit();
  }

  @Override
  public void setWifiHotspotEnable(boolean state) {
    Trace.i(TAG, "setWifiHotspotEnable() called with: state = [" + state + "]");
    if (state) {
      mFPresenter.createWifiHotspot();
    } else {
      mFPresenter.closeWifiHotspot();
    }
  }

  @Override
  public EnumConstant.WIFI_AP_STATE getWifiHotspotState() {
    return mFPresenter.getWifiHotspotState();
  }

  /**
   * Pushes clients, hotspot state and configuration in that order; the clients come from the last
   * polled list rather than a fresh fetch, so before any poll the views receive an empty list.
   */
  @Override
  public void update() {
    Trace.i(TAG, "update() called");
    updateHotspotClients();
    updateWifiState();
    updateHotspotConfigInfo();
  }

  @Override
  public void updateWifiState() {
    Trace.i(TAG, "updateWifiState() called");
    EnumConstant.WIFI_AP_STATE wifiHotspotState = getWifiHotspotState();
    for (IWifiHotspotContract.IWifiHotspotView callback : mCallbacks) {
      callback.updateWifiHotspotState(wifiHotspotState);
    }
  }

  @Override
  public void setupHotspot(String ssid, String pwd, EnumConstant.WIFI_AP_ENCRYPTION_TYPE type) {
    Trace.i(TAG, "setupHotspot() called with: ssid = [" + ssid + "], password = [***], type = [" + type + "]");
    mFPresenter.setupHotspot(ssid, pwd, type);
  }

  @Override
  public void updateHotspotConfigInfo() {

    String ssid = mFPresenter.getHotspotSSID();
    String password = mFPresenter.getHotspotPassword();
    EnumConstant.WIFI_AP_ENCRYPTION_TYPE wifiApEncryptionType = mFPresenter.getEncryptionType();

    for (IWifiHotspotContract.IWifiHotspotView callback : mCallbacks) {
      callback.updateHotspotConfigInfo(ssid, password, wifiApEncryptionType);
    }
  }

  @Override
  public List<HotspotClientBean> getHotspotClients() {
    Trace.i(TAG, "getHotspotClients() called");
    // Returns the shared reference itself, which the worker thread replaces on each fetch.
    return mHotspotClientBeans;
  }

  @Override
  public void startUpdateHotspotClients() {
    Trace.i(TAG, "startUpdateHotspotClients() called");
    mUpdateClients = true;
    // The first fetch runs as soon as the worker handles it; the 4-second repeat is scheduled
    // inside handleWorkMessage.
    mWorkHandler.sendEmptyMessage(MSG_UPDATE_CLIENTS);
  }

  @Override
  public void endUpdateHotspotClients() {
    Trace.i(TAG, "endUpdateHotspotClients() called");
    mUpdateClients = false;
    // Any fetch that reads the cleared flag neither reschedules nor publishes, so together with
    // the removal the polling chain stops.
    mWorkHandler.removeMessages(MSG_UPDATE_CLIENTS);
  }
}
