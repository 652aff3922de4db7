/*
 * Declares the mobile network contract: the presenter, typed on the view, sets and reads the
 * mobile data and data roaming switches.
 */
package com.vallanix.bpresenter.settings.contracts;

import com.vallanix.commontools.base.presenter.IBasePresenter;

import java.util.Map;

public interface IMobileNetworkContract {

    interface IMobileNetworkView {

        void updateMobileNetworkSwitch(boolean isOpen);

        void updateDataRoamingSwitch(boolean isOpen);

        void updateICCID(String iccid);

        void updateIMSI(String imsi);

        /**
         * Integer keys index each entry; this contract does not fix what they stand for.
         */
        void updateIMEI(Map<Integer, String> imeiMap);

        void updateMEID(Map<Integer, String> meidMap);

        void updateSimSN(Map<Integer, String> simSNMap);
    }

    interface IMobileNetworkPresenter extends IBasePresenter<IMobileNetworkView> {

        boolean getMobileNetworkSwitch();

        void setMobileNetworkSwitch(boolean isOpen);

        boolean getDataRoamingSwitch();

        void setDataRoamingSwitch(boolean isOpen);

        void update();
    }
}
