/*
 * Gives every IBluetoothA2dpCallbackListener method an empty body. These cover A2DP connection
 * state and a large set of AVRCP playback, metadata, player setting, browsing and volume
 * callbacks. A subclass overrides just the events it reacts to, and each one it skips does
 * nothing. No fields or shared state are kept, so overriding one method leaves the others
 * unaffected.
 */
package com.vallanix.bpresenter.bluetooth.impl.listener;

import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;

public class BaseBlutoothA2dpCallbackListener implements IBluetoothA2dpCallbackListener {
    @Override
    public void onA2dpStateChanged(String address, int prev_state, int new_state) {

    }

    /**
     * IDs and values arrive as two separate arrays, and nothing in the signature ties their
     * lengths together. An override that pairs them by index should check both lengths first.
     */
    @Override
    public void retAvrcpElementAttributesPlaying(String address, int[] metadataAttributeIds, String[] stringValues) {

    }

    /**
     * Unlike the other callbacks in this class, it carries no device address, so an override
     * cannot tell from its arguments which device sent the artist, album and title.
     */
    @Override
    public void retAvrcpUpdateSongStatus(String artist, String album, String title) {

    }

    @Override
    public void onAvrcpStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void onAvrcpBrowsingStateChanged(String address, int prev_state, int new_state) {

    }

    @Override
    public void retAvrcpCapabilitiesSupportEvent(String address, byte[] eventIds) {

    }

    @Override
    public void retAvrcpPlayerSettingAttributesList(String address, byte[] attributeIds) {

    }

    @Override
    public void retAvrcpPlayerSettingValuesList(String address, byte attributeId, byte[] valueIds) {

    }

    /**
     * Takes attribute and value IDs as two byte arrays, the same shape as
     * onAvrcpEventPlayerSettingChanged. By contrast, retAvrcpPlayerSettingValuesList takes one
     * attribute ID byte with an array of value IDs.
     */
    @Override
    public void retAvrcpPlayerSettingCurrentValues(String address, byte[] attributeIds, byte[] valueIds) {

    }

    @Override
    public void retAvrcpPlayerSettingValueSet(String address) {

    }

    @Override
    public void retAvrcpPlayStatus(String address, long songLen, long songPos, byte playStatus) {

    }

    @Override
    public void onAvrcpEventPlaybackStatusChanged(String address, byte playStatus) {

    }

    @Override
    public void onAvrcpEventTrackChanged(String address, long identifier) {

    }

    @Override
    public void onAvrcpEventTrackReachedEnd(String address) {

    }

    @Override
    public void onAvrcpEventTrackReachedStart(String address) {

    }

    @Override
    public void onAvrcpEventPlaybackPosChanged(String address, long playbackPos) {

    }

    @Override
    public void onAvrcpEventBatteryStatusChanged(String address, byte batteryStatus) {

    }

    @Override
    public void onAvrcpEventSystemStatusChanged(String address, byte systemStatus) {

    }

    @Override
    public void onAvrcpEventPlayerSettingChanged(String address, byte[] attributeIds, byte[] valueIds) {

    }

    @Override
    public void retAvrcpMetadataReceivingAborted(String address, int opId) {

    }

    /**
     * Mixes an int rspType with a single byte ID and a byte array. Java bytes are signed, so an
     * override reading an ID such as 0xC8 sees -56 unless it masks with & 0xFF.
     */
    @Override
    public void retAvrcpPlayerSettingAttributeText(String address, int rspType, byte attributeId, byte[] playValues) {

    }

    @Override
    public void retAvrcpPlayerSettingValueText(String address, int rspType, byte valueId, byte[] attributeValues) {

    }

    @Override
    public void retAvrcpDisplayableCharsetInformed(String address) {

    }

    @Override
    public void retAvrcpBatteryStatusOfCtInformed(String address) {

    }

    @Override
    public void onAvrcpEventNowPlayingContentChanged(String address) {

    }

    @Override
    public void onAvrcpEventAvailablePlayerChanged(String address) {

    }

    @Override
    public void onAvrcpEventAddressedPlayerChanged(String address, int playerid, int uidcounter) {

    }

    @Override
    public void onAvrcpEventUidsChanged(String address, int uidcounter) {

    }

    @Override
    public void onAvrcpEventVolumeChanged(String address, byte volume) {

    }

    @Override
    public void retAvrcpAddressedPlayerSet(String address) {

    }

    @Override
    public void retAvrcpBrowsedPlayerSet(String address, int uidcounter, long numberofitems) {

    }

    @Override
    public void retAvrcpFolderItems(String address, int uidcounter, long numberofitems) {

    }

    @Override
    public void retAvrcpPathChanged(String address, long numberofitems) {

    }

    /**
     * Same parameters as retAvrcpElementAttributesPlaying, but it is a separate callback, so an
     * override of one does not handle the other.
     */
    @Override
    public void retAvrcpItemAttributes(String address, int[] metadataAttributeIds, String[] stringValues) {

    }

    @Override
    public void retAvrcpSelectedItemPlayed(String address) {

    }

    @Override
    public void retAvrcpSearchResult(String address, int uidcounter, long numberofitems) {

    }

    @Override
    public void retAvrcpNowPlayingAdded(String address) {

    }

    @Override
    public void retAvrcpAbsoluteVolumeSet(String address, byte volume) {

    }

    /**
     * The final callback carries an operation ID, a cause and an event ID byte. Like the rest, it
     * is empty, so these reports are ignored unless a subclass overrides it.
     */
    @Override
    public void onAvrcpErrorResponse(String address, int opId, int cause, byte eventId) {

    }
}
