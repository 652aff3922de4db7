package com.vallanix.fpresenter.bluetooth.interfaces;

import android.app.Activity;

import com.vallanix.common.bluetooth.bean.HfpPhoneNumberInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothMapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothServiceCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.ICallStateListener;
import com.vallanix.fpresenter.bluetooth.listeners.IOperationListener;

import java.util.List;

/**
 * Stand-in for the car Bluetooth stack's interface. Addresses are "XX:XX:XX:XX:XX:XX"; a null
 * address means the active phone. States: profile 110 disconnected, 120 connecting, 125
 * disconnecting, 140 connected; adapter 300 off, 301 turning on, 302 on, 303 turning off.
 */
public interface IBluetoothDependManager {
    // service, registration
    boolean isConnected();

    void setBluetoothDependImplV2Enable(boolean enable);

    void setCallStateChangedListener(ICallStateListener listener);

    void setView(Activity activity);

    String getSoftwareVersion();

    void registerServiceCallBackListener(IBluetoothServiceCallbackListener listener);

    void unRegisterServiceBackListener(IBluetoothServiceCallbackListener listener);

    void registerHfpCallBackListener(IBluetoothHfpCallbackListener listener);

    void unRegisterHfpCallBackListener(IBluetoothHfpCallbackListener listener);

    void registerA2DPCallBackListener(IBluetoothA2dpCallbackListener listener);

    void unRegisterA2DPCallBackListener(IBluetoothA2dpCallbackListener listener);

    void registerPbapCallBackListener(IBluetoothPbapCallbackListener listener);

    void unRegisterPbapCallBackListener(IBluetoothPbapCallbackListener listener);

    void registerMapCallBackListener(IBluetoothMapCallbackListener listener);

    void unRegisterMapCallBackListener(IBluetoothMapCallbackListener listener);

    void setLoadContactsListener(IOperationListener<PeopleInfo> listener);

    void removeLoadContactsListener(IOperationListener<PeopleInfo> listener);

    void setNumberSearchListener(IOperationListener<PeopleInfo> listener);

    void removeNumberSearchListener(IOperationListener<PeopleInfo> listener);

    void setQueryContactsListener(IOperationListener<PeopleInfo> listener);

    void removeQueryContactsListener(IOperationListener<PeopleInfo> listener);

    void setLoadAllForiContactListener(IOperationListener<PeopleInfo> listener);

    void removeLoadAllForiContactListener(IOperationListener<PeopleInfo> listener);

    void setLoadCallLogListener(IOperationListener<PeopleInfo> listener);

    void removeLoadCallLogListener(IOperationListener<PeopleInfo> listener);

    // adapter, scan, pair
    boolean isBluetoothEnable();

    boolean setBluetoothEnable(boolean on);

    int getBluetoothCurrentState();

    String getBluetoothLocalAdapterName();

    String getBluetoothLocalAdapterAddress();

    boolean isBluetoothScanning();

    boolean reqBluetoothScanning(boolean start);

    void reqBluetoothPairedDevices();

    void reqBluetoothPair(String address);

    void reqBluetoothUnpair(String address);

    String getBluetoothRemoteDeviceName(String address);

    // connection, profiles, active phone
    int reqBluetoothConnectAll(String address);

    void reqBluetoothDisconnectAll(String address);

    void reqHfpConnect(String address);

    void reqHfpDisconnect(String address);

    void reqA2dpConnect(String address);

    void reqA2dpDisconnect(String address);

    void reqMapConnect(String address);

    void reqMapDisconnect(String address);

    boolean isBluetoothConnected(String address);

    boolean isHfpConnected(String address);

    boolean isA2dpConnected(String address);

    boolean isAvrcpConnected(String address);

    boolean isMapConnected(String address);

    int getHfpCurrentState(String address);

    int getA2dpCurrentState(String address);

    int getConnectedHfpDeviceCount();

    List<String> getHfpConnectedDevicesAddress();

    String[] getHfpConnectedDeviceNames(List<String> addresses);

    String getHfpConnectedDeviceAddress();

    String getA2dpConnectedDeviceAddress();

    String getMapConnectedDeviceAddress();

    String getPbapConnectedDeviceAddress();

    String getActiveDeviceAddress();

    void setActiveDevice(String address);

    void switchActiveDevice();

    boolean isConnectedLastDevice();

    boolean isTwinConnectEnable();

    void setTwinConnectEnable(boolean enable);

    boolean isA2dpTwinConnectEnable();

    boolean isBluetoothAutoReconnectEnable();

    void setBluetoothAutoReconnect(boolean enable);

    // head-unit settings
    boolean setBluetoothLocalAdapterName(String name);

    String getPinCode();

    void setPinCode(String pin);

    boolean isBluetoothDiscoverable();

    void reqSetLocalBtDiscoverable(boolean discoverable);

    boolean isHfpAutoAnswer();

    void setHfpAutoAnswer(boolean enable);

    void setAutoAnswerDelayTime(int ms);

    boolean isPrivateAnswerCall();

    void reqSetPrivateAnswerCall(boolean enable);

    boolean isThreePartyCallEnable();

    void setThreePartyCallEnable(boolean enable);

    boolean isAutoDownloadPb();

    void reqSetAutoDownloadPb(boolean enable);

    String getLocalRingPath();

    void setLocalRingPath(String path);

    void setContactRecordType(int type);

    void setDialContactRecordType(int type);

    void setCallLogRecordType(int type);

    // HFP calls
    int getHfpCallCounts();

    int getHfpCallState();

    int getHfpCallState(String number);

    String getCurrentCallNumber();

    String getThirdWayCallNumber();

    boolean isThirdWayCallActive();

    String getCallTime(String number);

    String getHfpActiveCallDeviceAddress();

    int getHfpCurrentScoState(String address);

    boolean getHfpMicMuteState();

    void reqHfpMicMute();

    void reqHfpAnswerCall(String address);

    void reqHfpRejectIncomingCall(String address);

    void reqHfpTerminateOngoingCall(String address);

    void reqHfpAudioTransfer(String address);

    void reqHfpMultiCallControl(String address, int operation);

    void reqHfpSendDtmf(String address, String digit);

    void reqHfpDialCall(String number);

    void dialCall(String number);

    void reqHfpReDial();

    String getLastDialNumber();

    boolean isCurrentWeChatCall();

    boolean isLastCallWeChatCall();

    int getHfpCallCounts2();

    int getHfpCallStat2();

    String getHfpInvalidDeviceAddress();

    List<HfpPhoneNumberInfo> getHfpInvalidDeviceCalls();

    String getHfpRemoteDeviceName(String address);

    String getHfpRemoteDevicePhoneNumber(String address);

    String getHfpRemoteDeviceNetworkOperator(String address);

    int getHfpRemoteDeviceBatteryStatus(String address);

    int getHfpRemoteDeviceSignalStatus(String address);

    boolean isHfpRemoteDeviceOnRoaming(String address);

    // PBAP phonebook, favourites, call logs
    boolean reqPbapDownloadAllVcards(String address, int storage);

    boolean isPhoneBookDownloading();

    boolean isCalllogDownloading();

    boolean reqCancelSyncContacts();

    String reqPbapQueryName(String address, String number);

    String reqPbapQueryImagePath(String address, String number);

    void reqQueryContact(String key);

    void reqQueryContact(String key, String address);

    void reqQueryContactByNumber(String digits);

    boolean reqDeleteAllContact();

    boolean reqDeleteSingleContact(long id);

    boolean reqNumbersByContactsName(String name);

    boolean reqCallsByNumber(String number);

    boolean reqContactsAndCallsByPeopleName(String name);

    boolean reqAddNewFavoriteContacts(List<PeopleInfo> contacts);

    boolean reqDeleteFavoriteContacts(List<PeopleInfo> contacts);

    boolean reqLoadAllFavoriteContacts();

    void reqLoadAllCallLog(String key);

    void reqLoadMissingCallLog(String key);

    void reqLoadReceivedCallLog(String key);

    void reqLoadOutGoingCallLog(String key);

    boolean reqDeleteSingleCallLog(long id);

    boolean reqDeleteAllCallLog();

    void resetMissedCallCount();

    // MAP messages
    boolean reqMapSendMessage(String address, String text, String target);

    boolean reqDeleteSingleMapMessage(String address, int folder, String handle);

    boolean reqDeleteAllMaps(String address);

    void reqMapChangeReadStatus(String address, int folder, String handle, boolean read);

    void reqMapHandleNewMessage(String handle, boolean all);

    boolean isMapDownloading();

    boolean reqCancelSyncMaps();

    boolean reqMapDownloadMessages(String address, int folder, boolean content, int count, int startPos, int storage,
                                   String periodStart, String periodEnd, String sender, String recipient, int readStatus, int x);

    // A2DP / AVRCP music
    boolean isA2dpPlaying();

    void reqAvrcpPlay(String address);

    void reqAvrcpPause(String address);

    boolean reqAvrcpForward(String address);

    boolean reqAvrcpBackward(String address);

    void reqAvrcp13GetPlayStatus();

    void reqAvrcpUpdateSongStatus();

    void reqAvrcpGetElementAttributesPlaying(String address);

    void reqAvrcpGetCapabilitiesSupportEvent(String address);

    int getAvrcpPlayMode();

    boolean setAvrcpPlayMode(int mode);

    void setA2dpLocalMute(boolean mute);

    void notifyA2dpFocusChanged(boolean focused);

    int getLastMediaButtonCmd();

    void setLastMediaButtonCmd(int cmd);
}
