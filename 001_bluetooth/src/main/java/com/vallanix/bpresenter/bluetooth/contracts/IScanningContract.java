/*
 * Declares the interfaces a scanning screen and its presenter implement, each bound to the other
 * through the generic parameter of its IBTBaseContract supertype. The view side has only void
 * show, hide and update methods. Every presenter method except setDismissDelayTime returns a
 * boolean.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.BluetoothDevice;

import java.util.List;

public interface IScanningContract {
    interface IScanningView extends IBTBaseContract.IBTView<IScanningPresenter> {

        void showScanning();

        void showScanFinished();

        void updateFoundedDevices(List<BluetoothDevice> periodicList);

        void showDevicesNotFindMsg();

        void hideDevicesNotFindMsg();

        void showPairFailedMsg(String address);

        void showConnectingView();

        void hideConnectingView();

        void updateConnectionStatus(BusinessConstants.ConnectionStatus status, String address);

        /**
         * Takes one device string and two String arrays; nothing in the signature ties the two
         * arrays' lengths together, so implementers must not assume they match.
         */
        void showSelectReplaceDeviceView(String deviceToAdd, String[] deviceToReplace,
                                         String[] profilesToReplace);

        void showPairingView();
    }

    interface IScanningPresenter extends IBTBaseContract.IBTPresenter<IScanningView> {
        boolean startScan();

        boolean cancelScan();

        boolean disconnectAndConnectOtherDevice(String address);

        void setDismissDelayTime(int delayTime);

        boolean connectDevice(String address, String name);

        boolean isBluetoothScanning();

        boolean disconnectDeviceAndCheckDevice(String address);

        boolean connectDeviceCheckDevice(String address);
    }
}
