package com.vallanix.fpresenter.bluetooth.listeners;

/** Stand-in for the car Bluetooth stack's listener of A2DP and AVRCP (music) events. */
public interface IBluetoothA2dpCallbackListener {
    void onA2dpStateChanged(String address, int prev_state, int new_state);

    void retAvrcpElementAttributesPlaying(String address, int[] metadataAttributeIds, String[] stringValues);

    void retAvrcpUpdateSongStatus(String artist, String album, String title);

    void onAvrcpStateChanged(String address, int prev_state, int new_state);

    void onAvrcpBrowsingStateChanged(String address, int prev_state, int new_state);

    void retAvrcpCapabilitiesSupportEvent(String address, byte[] eventIds);

    void retAvrcpPlayerSettingAttributesList(String address, byte[] attributeIds);

    void retAvrcpPlayerSettingValuesList(String address, byte attributeId, byte[] valueIds);

    void retAvrcpPlayerSettingCurrentValues(String address, byte[] attributeIds, byte[] valueIds);

    void retAvrcpPlayerSettingValueSet(String address);

    void retAvrcpPlayStatus(String address, long songLen, long songPos, byte playStatus);

    void onAvrcpEventPlaybackStatusChanged(String address, byte playStatus);

    void onAvrcpEventTrackChanged(String address, long identifier);

    void onAvrcpEventTrackReachedEnd(String address);

    void onAvrcpEventTrackReachedStart(String address);

    void onAvrcpEventPlaybackPosChanged(String address, long playbackPos);

    void onAvrcpEventBatteryStatusChanged(String address, byte batteryStatus);

    void onAvrcpEventSystemStatusChanged(String address, byte systemStatus);

    void onAvrcpEventPlayerSettingChanged(String address, byte[] attributeIds, byte[] valueIds);

    void retAvrcpMetadataReceivingAborted(String address, int opId);

    void retAvrcpPlayerSettingAttributeText(String address, int rspType, byte attributeId, byte[] playValues);

    void retAvrcpPlayerSettingValueText(String address, int rspType, byte valueId, byte[] attributeValues);

    void retAvrcpDisplayableCharsetInformed(String address);

    void retAvrcpBatteryStatusOfCtInformed(String address);

    void onAvrcpEventNowPlayingContentChanged(String address);

    void onAvrcpEventAvailablePlayerChanged(String address);

    void onAvrcpEventAddressedPlayerChanged(String address, int playerid, int uidcounter);

    void onAvrcpEventUidsChanged(String address, int uidcounter);

    void onAvrcpEventVolumeChanged(String address, byte volume);

    void retAvrcpAddressedPlayerSet(String address);

    void retAvrcpBrowsedPlayerSet(String address, int uidcounter, long numberofitems);

    void retAvrcpFolderItems(String address, int uidcounter, long numberofitems);

    void retAvrcpPathChanged(String address, long numberofitems);

    void retAvrcpItemAttributes(String address, int[] metadataAttributeIds, String[] stringValues);

    void retAvrcpSelectedItemPlayed(String address);

    void retAvrcpSearchResult(String address, int uidcounter, long numberofitems);

    void retAvrcpNowPlayingAdded(String address);

    void retAvrcpAbsoluteVolumeSet(String address, byte volume);

    void onAvrcpErrorResponse(String address, int opId, int cause, byte eventId);
}
