package com.vallanix.fpresenter.settings.impl;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vallanix.fpresenter.settings.interfaces.IMobileNetworkFuncPresenter;
import com.vallanix.fpresenter.settings.listeners.IMobileNetworkSettingsChangedListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Stand-in for the car's mobile-network backend, through TelephonyManager and Settings.Global
 * DATA_ROAMING. A value that the app may not read answers null.
 */
public class MobileNetworkFuncPresenter extends BaseFuncPresenter<IMobileNetworkSettingsChangedListener> implements IMobileNetworkFuncPresenter {

    public MobileNetworkFuncPresenter(Context context) {
        super(context);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static <T> T read(Function<TelephonyManager, T> reader, TelephonyManager tm) {
        try {
            return reader.apply(tm);
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }

    @Override
    public boolean getMobileNetworkSwitch() {
        Boolean on = read(TelephonyManager::isDataEnabled, telephony());
        return on != null && on;
    }

    @Override
    public void setMobileNetworkSwitch(boolean value) {
        read(tm -> {
            tm.setDataEnabled(value);
            return null;
        }, telephony());
        boolean now = getMobileNetworkSwitch();
        fire(l -> l.onMobileNetworkSwitchChanged(now));
    }

    @Override
    public boolean getDataRoamingSwitch() {
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
    }

    @Override
    public void setDataRoamingSwitch(boolean value) {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DATA_ROAMING, value ? 1 : 0);
    }

    @Override
    public String getICCID() {
        return read(TelephonyManager::getSimSerialNumber, telephony());
    }

    @Override
    public String getIMSI() {
        return read(TelephonyManager::getSubscriberId, telephony());
    }

    private Map<Integer, String> perSlot(IntFunction<String> reader) {
        Map<Integer, String> out = new HashMap<>();
        TelephonyManager tm = telephony();
        Integer count = read(TelephonyManager::getPhoneCount, tm);
        for (int slot = 0; count != null && slot < count; slot++) {
            int s = slot;
            out.put(slot, read(t -> reader.apply(s), tm));
        }
        return out;
    }

    @Override
    public Map<Integer, String> getIMEI() {
        return perSlot(slot -> telephony().getImei(slot));
    }

    @Override
    public Map<Integer, String> getMEID() {
        return perSlot(slot -> telephony().getMeid(slot));
    }

    @Override
    public Map<Integer, String> getSimSN() {
        return perSlot(slot -> getICCID());
    }
}
