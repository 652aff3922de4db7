/*
 * Declares the settings screen's view and presenter interfaces, each bound to the other through
 * the generic parameter of its IBTBaseContract supertype. The presenter groups several options as
 * a boolean query, a setter and a no-argument switch method, for example isHfpAutoAnswerEnable,
 * setHfpAutoAnswerEnable and switchAutoAnswer. The view has an update method taking a boolean for
 * each such option. Three-party calling and twin connect have a query and a setter but no switch
 * method. Ringtone work spans both sides: the presenter has ring path, position and playback
 * methods, and the view has ringtone list, position and stop methods.
 */
package com.vallanix.bpresenter.bluetooth.contracts;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.common.bluetooth.bean.RingtoneInfo;

import java.util.List;

public interface ISettingsContract {
    interface ISettingsView extends IBTBaseContract.IBTView<ISettingsPresenter> {

        void updateAutoAnswer(boolean isEnable);

        void updateBluetoothStateChanged(BusinessConstants.BTStateType status);

        void updateAutoReconnect(boolean isEnable);

        void updateLocalBluetoothName(String name);

        void updatePinCode(String pinCode);

        void updateLocalBluetoothDiscoverable(boolean isEnable);

        void updateAutoDownloadContact(boolean isEnable);

        void updatePrivateAnswerCall(boolean isEnable);

        void updateContactsSyncState(BusinessConstants.SyncState state);

        void updateServiceConnectState(boolean bIsServiceConnected);

        void updateRingtoneInfos(List<RingtoneInfo> arrayList);

        void updataCurRingtonePosition(int position);

        void updateThreePartyCallEnable(boolean isEnable);
        void updateTwinConnectEnable(boolean isEnable);
        void notifyRingStop();

        /**
         * Takes two device strings and a connection flag in one call, unlike
         * updateServiceConnectState, which takes the flag alone.
         */
        void updateActiveDeviceChanged(String maindevice,String secdevice, boolean bIsServiceConnected);
    }

    interface ISettingsPresenter extends IBTBaseContract.IBTPresenter<ISettingsView> {

        String getLocalAdapterAddress();

        /**
         * Along with downloadAllContacts and setLocalBluetoothName, this returns a boolean, unlike
         * the void setters in the rest of this interface, so only these give the caller a result
         * to check.
         */
        boolean setBluetoothEnable(boolean enable);

        boolean switchBluetoothEnable();

        boolean isBluetoothAutoReconnectEnable();

        void setBluetoothAutoReconnectEnable(boolean enabled);

        void switchAutoConnect();

        boolean isHfpAutoAnswerEnable();

        void setHfpAutoAnswerEnable(boolean enabled);

        void switchAutoAnswer();

        /**
         * The time is a plain int; the signature sets no unit or range. It is separate from
         * setHfpAutoAnswerEnable, which takes the on or off flag.
         */
        void setAutoAnswerTime(int time);

        boolean downloadAllContacts();

        boolean setLocalBluetoothName(String name);

        void setPinCode(String pinCode);

        boolean isBluetoothDiscoverable();

        void setLocalBtDiscoverable(boolean enabled);

        void switchLocalDiscoverable();

        boolean isAutoDownloadPbEnable();

        void setAutoDownloadPbEnable(boolean enabled);

        void switchAutoDownloadPhoneBook();

        boolean isPrivateAnswerCallEnable();

        void setPrivateAnswerCallEnable(boolean isEnable);

        void switchPrivateAnswerCall();

        void setLocalRingPath(String path);

        int getLocalRingPosition();

        void setLocalRingPosition(int ringPosition);

        String getLocalRingPath();

        String getSoftwareVersion();

        boolean isThreePartyCallEnable();

        void setThreePartyCallEnable(boolean isEnable);
        boolean isTwinConnectEnable();

        void setTwinConnectEnable(boolean isEnable);

        void startPlayRing(String path);
        void stopPlayRing();

    }
}
