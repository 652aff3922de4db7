/*
 * Bridges the mobile network settings views and the function-layer presenter, pushing switch
 * states and SIM or device identifiers to every attached view. Unlike the presenters that register
 * in their constructor, this one listens for function-layer changes only while at least one view
 * is attached. setView registers the listener when the set reaches one view, and removeView
 * unregisters it when the set empties. Setters write through and then read the value back for
 * views. update() pushes every value at once, including identifiers that the listener never
 * delivers.
 */
package com.vallanix.bpresenter.settings.presenters;

import android.content.Context;

import com.vallanix.bpresenter.settings.SettingsBPContainer;
import com.vallanix.bpresenter.settings.contracts.IMobileNetworkContract.IMobileNetworkPresenter;
import com.vallanix.bpresenter.settings.contracts.IMobileNetworkContract.IMobileNetworkView;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.settings.interfaces.IMobileNetworkFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IMobileNetworkSettingsChangedListener;

import java.util.Map;

/**
 * 描述: 移动网络的Presenter类
 */
public class MobileNetworkPresenter extends SettingsBasePresenter<IMobileNetworkView> implements IMobileNetworkPresenter {

    private static volatile MobileNetworkPresenter sInstance;
    private IMobileNetworkFuncPresenter mFPresenter;


    /**
     * Only the network switch, ICCID and IMSI arrive as change callbacks. Data roaming reaches
     * views through its setter or update(). IMEI, MEID and the SIM serial number reach views only
     * through update().
     */
    IMobileNetworkSettingsChangedListener mIMobileNetworkSettingsChangedListener = new IMobileNetworkSettingsChangedListener() {
        @Override
        public void onMobileNetworkSwitchChanged(boolean enabled) {
            notifyUpdateMobileNetworkSwitch(enabled);
        }

        @Override
        public void onICCIDChanged(String iccid) {
            notifyUpdateICCID(iccid);
        }

        @Override
        public void onIMSIChanged(String imsi) {
            notifyUpdateIMSI(imsi);
        }

    };

    /**
     * 获取单例
     *
     * @return MobileNetworkPresenter实例对象
     */
    public static MobileNetworkPresenter getInstance(Context context) {

        // Same double-checked locking as the other settings presenters; later calls ignore their
        // context argument.
        if (sInstance == null) {

            synchronized (MobileNetworkPresenter.class) {
                if (sInstance == null) {
                    sInstance = new MobileNetworkPresenter(context);
                }
            }
        }
        return sInstance;
    }


    private MobileNetworkPresenter(Context context) {
        super(context);
        // No listener is registered here. Registration waits until the first view is attached in
        // setView.
        mFPresenter = SettingsBPContainer.getInstance(context).getMobileNetworkFuncPresenter();
    }

    @Override
    public boolean getMobileNetworkSwitch() {

        return mFPresenter.getMobileNetworkSwitch();
    }

    @Override
    public void setMobileNetworkSwitch(boolean state) {
        Trace.d(TAG, "setMobileNetworkSwitch() called with: state = [" + state + "]");
        mFPresenter.setMobileNetworkSwitch(state);
        // Views get getMobileNetworkSwitch()'s read-back value, not the argument, so they display
        // whatever the function layer holds after the write.
        updateMobileNetworkSwitch();
    }

    public void updateMobileNetworkSwitch() {
        notifyUpdateMobileNetworkSwitch(getMobileNetworkSwitch());
    }

    private void notifyUpdateMobileNetworkSwitch(boolean state) {
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateMobileNetworkSwitch(state);
        }
    }

    @Override
    public boolean getDataRoamingSwitch() {
        return mFPresenter.getDataRoamingSwitch();
    }

    @Override
    public void setDataRoamingSwitch(boolean state) {
        mFPresenter.setDataRoamingSwitch(state);
        updateDataRoamingSwitch();
    }

    public void updateDataRoamingSwitch() {
        notifyUpdateDataRoamingSwitch(getDataRoamingSwitch());
    }

    private void notifyUpdateDataRoamingSwitch(boolean state) {
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateDataRoamingSwitch(state);
        }
    }

    @Override
    public void update() {
        Trace.d(TAG, "update() called");
        // Roaming and the network switch go first, then ICCID, IMSI, IMEI, MEID and the SIM serial
        // number. Each is read once from the function layer and the same value goes to all views.
        updateDataRoamingSwitch();
        updateMobileNetworkSwitch();
        updateICCID();
        updateIMSI();
        updateIMEI();
        updateMEID();
        updateSimSN();
    }

    private void updateSimSN() {
        // A raw Map is passed to the views unchanged. Its key and value types are decided by the
        // function layer, and nothing here inspects it.
        Map simSN = mFPresenter.getSimSN();
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateSimSN(simSN);
        }
    }

    private void updateMEID() {
        Map meid = mFPresenter.getMEID();
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateMEID(meid);
        }
    }

    private void updateIMEI() {
        Map imei = mFPresenter.getIMEI();

        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateIMEI(imei);
        }
    }

    private void updateIMSI() {
        String imsi = mFPresenter.getIMSI();
        Trace.d(TAG, "updateIMSI() imsi " + imsi);
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateIMSI(imsi);
        }
    }

    private void updateICCID() {
        String iccid = mFPresenter.getICCID();
        Trace.d(TAG, "updateICCID() iccid " + iccid);
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateICCID(iccid);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void setView(IMobileNetworkView iMobileNetworkView) {
        Trace.d(TAG, "setView() called with: iMobileNetworkView = [" + iMobileNetworkView + "]");
        // Overrides the base setView without calling it, and adds to the same mCallbacks set so
        // the size check below counts the new view.
        mCallbacks.add(iMobileNetworkView);
        // register with the function layer once the first view is attached
        if (mCallbacks.size() == 1) {
            mFPresenter.registerChangedListener(mIMobileNetworkSettingsChangedListener);
        }
    }

    @Override
    public void removeView(IMobileNetworkView iMobileNetworkView) {
        Trace.d(TAG, "removeView() called with: iMobileNetworkView = [" + iMobileNetworkView + "]");
        mCallbacks.remove(iMobileNetworkView);
        // Once the last view leaves, function-layer changes are no longer received. A view
        // attached later hears nothing from the listener until the next change, so update() is how
        // it is brought up to date.
        if (mCallbacks.size() == 0) {
            mFPresenter.unregisterChangedListener(mIMobileNetworkSettingsChangedListener);
        }
    }


    /**
     * The listener-driven path for IMSI. Unlike updateIMSI, it uses the value from the callback
     * instead of reading the function layer again.
     */
    private void notifyUpdateIMSI(String imsi) {
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateIMSI(imsi);
        }
    }

    private void notifyUpdateICCID(String iccid) {
        for (IMobileNetworkView iMobileNetworkView : mCallbacks) {
            iMobileNetworkView.updateICCID(iccid);
        }
    }
}
