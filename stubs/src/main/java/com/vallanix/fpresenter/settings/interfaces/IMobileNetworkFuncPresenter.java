package com.vallanix.fpresenter.settings.interfaces;

import java.util.Map;
import com.vallanix.fpresenter.settings.listeners.IMobileNetworkSettingsChangedListener;

/** Stand-in for the outside settings backend of the mobile network. */
public interface IMobileNetworkFuncPresenter {
    void registerChangedListener(IMobileNetworkSettingsChangedListener listener);

    void unregisterChangedListener(IMobileNetworkSettingsChangedListener listener);

    boolean getMobileNetworkSwitch();

    void setMobileNetworkSwitch(boolean value);

    boolean getDataRoamingSwitch();

    void setDataRoamingSwitch(boolean value);

    String getICCID();

    String getIMSI();

    Map<Integer, String> getIMEI();

    Map<Integer, String> getMEID();

    Map<Integer, String> getSimSN();
}
