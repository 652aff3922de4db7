/*
 * Exercises each settings presenter under Robolectric, checking the calls it makes on a recording
 * view and, where it writes through to the platform, the resulting state: Settings values, saved
 * Wi-Fi configurations, shared preferences and cache files. Before every test, setUp nulls the
 * static singleton fields of the container and of all presenters, so each test gets fresh
 * instances that carry no view, values or timers from an earlier one. Most tests call setView
 * first, then setters, then assert on the recorded event strings. They clear the list before
 * update() when they need to count or isolate what update sends.
 */
package com.vallanix.bpresenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vallanix.bpresenter.settings.contracts.*;
import com.vallanix.bpresenter.settings.presenters.*;
import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.fpresenter.settings.impl.WifiHotspotFuncPresenter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Robolectric simulates the application, its system services, the Settings provider and the main
 * looper; work posted to the main thread runs here only when a test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Gives the upgrade test a directory that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance of the class for each test method, so every test starts with an
     * empty event list.
     */
    private final Views v = new Views();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every singleton class a test touches must be listed, the container included; a class
        // left out keeps its instance, and with it the view and stored values, from an earlier
        // test.
        Views.reset(SettingsBPContainer.class, DisplayPresenter.class, DateTimePresenter.class, EQPresenter.class,
                FactoryMainPresenter.class, GeneralPresenter.class, MiscPresenter.class, MobileNetworkPresenter.class,
                NewVersionPresenter.class, PhoneLinkPresenter.class, SoundSettingsPresenter.class, SystemInfoPresenter.class,
                UpgradePresenter.class, VRPresenter.class, VolumePresenter.class, WLANPresenter.class,
                WifiHotspotPresenter.class, SettingsWndLifePresenter.class);
    }

    @Test
    public void displayBrightnessThemeSkinAndWallpaper() {
        DisplayPresenter p = DisplayPresenter.getInstance(app);
        p.setView(v.of(IDisplayContract.IDisplayView.class));
        p.setScreenBrightnessMode(EnumConstant.BRIGHTNESS_CONTROL.AUTO);
        p.setBrightnessProgress(200);
        p.setTheme(2);
        p.setSkinColor(5);
        p.setWallpaper(3);
        p.update();
        assertTrue(v.events.toString(), v.saw("updateScreenBrightnessMode(AUTO)"));
        // AUTO must also reach the system setting, as value 1; the fallback of -1 makes a missing
        // write fail the check.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertTrue(v.events.toString(), v.saw("updateBrightnessProgressInfo(200, 255, 0)"));
        assertTrue(v.saw("updateThemeSettings(2)"));
        assertTrue(v.saw("updateSkinColorSettings(5)"));
        assertEquals(2, p.getTheme());
        assertTrue(v.saw("updateWallpaperSettings(3)"));
        // out of range brightness is held to the panel's range
        p.setBrightnessProgress(900);
        // 900 is expected back as 255, the same value the event carries as its second argument.
        assertTrue(v.saw("updateBrightnessProgressInfo(255, 255, 0)"));
    }

    @Test
    public void dateTimeSetsTheClockAndTicks() {
        DateTimePresenter p = DateTimePresenter.getInstance(app);
        IDateTimeContract.IDateTimeView clock = v.of(IDateTimeContract.IDateTimeView.class);
        p.setView(clock);
        p.setTimeType(true);
        p.setTimeZone(EnumConstant.TIME_ZONE.TOKYO);
        p.setDateTime(2030, 7, 14, 9, 30, 0, EnumConstant.TIME_TYPE.FORMAT_24);
        assertTrue(v.events.toString(), v.saw("updateDateTime(2030, 7, 14, 9, 30, 0, FORMAT_24)"));
        // Switching to 12-hour display is expected to re-send the stored 9:30 marked FORMAT_AM.
        p.setTimeType(false);
        assertTrue(v.saw("updateTimeType(false)"));
        assertTrue(v.events.toString(), v.sawStart("updateDateTime(2030, 7, 14, 9, 30, 0, FORMAT_AM)"));
        // 12 AM is midnight, 7 PM is 19:00
        p.setTime(12, 5, 0, EnumConstant.TIME_TYPE.FORMAT_AM);
        // The view gets the hour in the 12-hour form it was given (12, then 7), not as the 24-hour
        // value 0 or 19.
        assertTrue(v.events.toString(), v.saw("updateDateTime(2030, 7, 14, 12, 5, 0, FORMAT_AM)"));
        p.setTime(7, 0, 0, EnumConstant.TIME_TYPE.FORMAT_PM);
        assertTrue(v.saw("updateDateTime(2030, 7, 14, 7, 0, 0, FORMAT_PM)"));
        p.setSummerTimeSwitch(true);
        p.setDateType(EnumConstant.DATE_DISPLAY.DD_MM_YYYY);
        p.setShutdownShow(true);
        p.setAutoTimeType(EnumConstant.AUTO_TIME_TYPE.NETWORK, true);
        assertTrue(v.saw("updateSummerTimeSwitch(true)"));
        assertTrue(v.saw("updateDateType(DD_MM_YYYY)"));
        assertTrue(v.saw("updateTimeZone(TOKYO)"));
        assertTrue(v.saw("updateShutdownShow(true)"));
        assertTrue(v.saw("updateAutoTimeSwitch(false, true)"));
        // Clearing here leaves only the calls that follow, so the count below covers the ticks and
        // whatever the second view's arrival sends.
        v.events.clear();
        p.startUpdateDateTimeEachSecond();
        // a second view that leaves does not stop the ticks of the one still there
        IDateTimeContract.IDateTimeView other = v.of(IDateTimeContract.IDateTimeView.class);
        p.setView(other);
        p.removeView(other);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        // Both views record into the same list, so this count does not show which view was called;
        // three updateDateTime calls are expected within 2100 ms of looper time while the first
        // view stays attached.
        assertEquals(v.events.toString(), 3, v.events.stream().filter(e -> e.startsWith("updateDateTime(")).count());
        p.removeView(clock);
        v.events.clear();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        // Once the last view has left, another 2100 ms produce no calls at all, so the ticks stop
        // when no view remains.
        assertTrue(v.events.isEmpty());
        // an impossible date is refused
        p.setView(v.of(IDateTimeContract.IDateTimeView.class));
        // Months here are 1-based (7 is July above): month 2 is February, and 30 February 2030
        // does not exist, whereas a 0-based month 2 would be 30 March, a valid date.
        p.setDate(2030, 2, 30);
        assertTrue(v.saw("updateDateTimeFail()"));
    }

    @Test
    public void eqPresetsBandsAndBalance() {
        EQPresenter p = EQPresenter.getInstance(app);
        p.setView(v.of(IEQContract.IEQView.class));
        p.setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN.ROCK);
        assertTrue(v.saw("updateSoundEqMode(ROCK)"));
        // Selecting ROCK is expected to send the preset's bass of 4 together with the bounds -7
        // and 7.
        assertTrue(v.events.toString(), v.saw("updateBaseFreq(4, -7, 7)"));
        p.setBassFreq(-3);
        p.setTrebleFreq(20);
        assertTrue(v.saw("updateBaseFreq(-3)"));
        // -3 lies inside -7..7 and comes back unchanged, while 20 is above the bound and comes
        // back as 7.
        assertTrue(v.saw("updateTrebleFreq(7)"));
        p.setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN.POP);
        p.setSoundEqMode(EnumConstant.SOUND_EFFECT_PATTERN.ROCK);
        // Switching to POP and back to ROCK does not reload ROCK's bass of 4 over the edit; only
        // resetSoundEq below brings back 4.
        assertEquals(-3, p.getBaseFreq());
        p.resetSoundEq();
        assertEquals(4, p.getBaseFreq());
        p.setLoudnessSwitch(true);
        p.setBalance(3, 8, 10);
        p.setDTSEnable(true);
        p.setDTSType(EnumConstant.DTS_TYPE.NEO6);
        p.setSoundQualityReduction(true);
        assertTrue(v.saw("updateLoudnessState(true)"));
        // setBalance(3, 8, 10) is expected to reach the view as its first two values only.
        assertTrue(v.saw("updateBalance(3, 8)"));
        assertTrue(v.saw("updateDTSEnable(true)"));
        assertTrue(v.saw("updateDTSType(NEO6)"));
        assertTrue(v.saw("updateSoundQualityReduction(true)"));
        v.events.clear();
        p.update();
        // update re-sends the whole EQ state as exactly 12 calls, so adding or dropping a field in
        // update changes this count.
        assertEquals(v.events.toString(), 12, v.events.size());
    }

    @Test
    public void soundSettings() {
        SoundSettingsPresenter p = SoundSettingsPresenter.getInstance(app);
        p.setView(v.of(ISoundSettingsContract.ISoundSettingsView.class));
        p.setKeyToneSwitch(false);
        p.setNavigationBroadcast(EnumConstant.NAVIGATION_BROADCAST.ONLY_NAVI);
        p.setSpeedComVolume(EnumConstant.SPEED_COM_VOLUME.HIGH);
        p.setTurnOnVolumeSwitch(true);
        p.setNotificationRingtoneState(false);
        p.setAudioMixRatio(3, 11, 70);
        p.updateAudioMixRatio(3, 11);
        assertTrue(v.saw("updateKeyToneSwitch(false)"));
        // Turning key tones off must also write 0 to SOUND_EFFECTS_ENABLED; the fallback of 1
        // makes a missing write fail.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1));
        assertTrue(v.saw("updateNavigationBroadcast(ONLY_NAVI)"));
        assertTrue(v.saw("updateSpeedComVolume(HIGH)"));
        assertTrue(v.saw("updateTurnOnVolumeSwitch(true)"));
        assertTrue(v.saw("updateNotificationRingtoneState(false)"));
        // updateAudioMixRatio(3, 11) is a query by the two keys and is expected to return the 70
        // stored by setAudioMixRatio just before.
        assertTrue(v.events.toString(), v.saw("updateAudioMixRatio(3, 11, 70)"));
    }

    @Test
    public void volumesAndBootVolume() {
        VolumePresenter p = VolumePresenter.getInstance(app);
        p.setView(v.of(IVolumeContract.IVolumeView.class));
        // 40 is the top of the UI volume scale: UI 20 maps to half of the stream maximum, and 40
        // maps to the full maximum.
        p.init(40);
        p.setVolume(EnumConstant.VOLUME_TYPE.MEDIA, 20);
        // Stream 3 is AudioManager.STREAM_MUSIC, the stream behind MEDIA.
        int mediaMax = ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(3);
        assertEquals(mediaMax / 2, p.getVolume(EnumConstant.VOLUME_TYPE.MEDIA));
        p.setVolume(EnumConstant.VOLUME_TYPE.NAVI, 40);
        int naviMax = SettingsBPContainer.getInstance(app).getVolumeFuncPresenter().getMaxVolume(EnumConstant.VOLUME_TYPE.NAVI);
        // 40 is the top of the UI scale, so NAVI is expected at its own maximum as reported by the
        // container's volume func presenter.
        assertEquals(naviMax, p.getVolume(EnumConstant.VOLUME_TYPE.NAVI));
        p.setBootVolume(12);
        assertTrue(v.saw("updateBootVolume(12)"));
        v.events.clear();
        p.update();
        assertTrue(v.events.toString(), v.saw("updateVolume(NAVI, " + naviMax + ")"));
        // update is expected to report the NAVI value a second time, under the plain number 11 as
        // the first argument.
        assertTrue(v.saw("updateVolume(11, " + naviMax + ")"));
        assertTrue(v.saw("updateVolume(MEDIA, " + mediaMax / 2 + ")"));
        assertTrue(v.saw("updateBootVolume(12)"));
        // a volume set by the type's number is on the same UI scale
        p.setVolume(EnumConstant.VOLUME_TYPE.MEDIA.getValue(), 10);
        // The int overload must scale like the enum one: UI 10 of 40 gives mediaMax*10/40,
        // multiplied before dividing, so a small maximum is not truncated early.
        assertEquals(mediaMax * 10 / 40, p.getVolume(EnumConstant.VOLUME_TYPE.MEDIA));
    }

    private ScanResult network(String ssid, String bssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        // Every seeded network gets the same signal level of -50.
        r.level = -50;
        return r;
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Stands in for the radio joining a network. Connection info is set before the broadcast so
     * that a receiver reading it on arrival sees the new SSID and BSSID. Idling afterwards runs
     * the broadcast's receivers on the main looper.
     */
    private void radioConnects(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        Views.idle();
    }

    @Test
    public void wlanScanSelectConnectForgetAndDisconnect() {
        shadowOf(wifi()).setScanResults(Arrays.asList(network("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]"),
                network("Cafe", "aa:aa:aa:aa:aa:02", "[ESS]")));
        WLANPresenter p = WLANPresenter.getInstance(app);
        p.setView(v.of(IWLANContract.IWLANView.class));
        p.setWiFiSwitch(true);
        // The switch is expected to report the platform's WIFI_STATE_ENABLED number.
        assertTrue(v.saw("updateWifiState(" + WifiManager.WIFI_STATE_ENABLED + ")"));
        p.searchAvailableNetworks();
        // subList(1, 4) skips the first event, the Wi-Fi state update, and expects searching, then
        // the SSIDs in scan order, then finish, as consecutive calls.
        assertEquals(Arrays.asList("onWifiSearching()", "updateAvailableNetworks([Home, Cafe])", "onWifiSearchFinish()"),
                v.events.subList(1, 4));
        p.selectWiFi(0);
        assertTrue(v.saw("showNotHasConnectedDialog(Home, true)"));
        p.selectWiFi("aa:aa:aa:aa:aa:02", "Cafe");
        // The second argument follows the capabilities: true for Home's WPA2 entry, false for
        // Cafe, whose capabilities show only "[ESS]". This selection goes by BSSID and SSID rather
        // than by index.
        assertTrue(v.saw("showNotHasConnectedDialog(Cafe, false)"));
        v.events.clear();
        p.connectWiFi("secret", new com.vallanix.common.settings.bean.WifiInfoBean(network("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]")));
        assertTrue(v.saw("onWifiConnecting()"));
        // The saved configuration holds the password wrapped in double quotes, the form
        // WifiConfiguration uses for a text passphrase.
        assertEquals("\"secret\"", wifi().getConfiguredNetworks().get(0).preSharedKey);
        radioConnects("Home", "aa:aa:aa:aa:aa:01");
        assertTrue(v.events.toString(), v.saw("onWifiConnectSuccess(Home, aa:aa:aa:aa:aa:01)"));
        p.selectWiFi(0);
        // Once Home is the connected network, selecting it again offers to cancel the connection.
        assertTrue(v.saw("showCancelConnectDialog(Home)"));
        p.disconnectWifi();
        // The connection info is replaced with an empty one, so Home is no longer the current
        // network; selecting it then offers the saved-network dialog.
        shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
        p.selectWiFi(0);
        assertTrue(v.saw("showHasConnectedDialog(Home)"));
        // Empty capabilities are passed, and the saved entry is still expected to be removed.
        p.forget(new com.vallanix.common.settings.bean.WifiInfoBean(network("Home", "aa:aa:aa:aa:aa:01", "")));
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        // removeView(null) is expected to return without throwing.
        p.removeView(null);
    }

    @Test
    public void wlanWrongPasswordIsReported() {
        shadowOf(wifi()).setScanResults(Arrays.asList(network("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]")));
        WLANPresenter p = WLANPresenter.getInstance(app);
        p.setView(v.of(IWLANContract.IWLANView.class));
        p.update();
        p.connectWiFi("wrong", new com.vallanix.common.settings.bean.WifiInfoBean(network("Home", "aa:aa:aa:aa:aa:01", "[WPA2-PSK-CCMP][ESS]")));
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        Views.idle();
        assertTrue(v.events.toString(), v.saw("onPasswordError(Home)"));
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
        // a saved network that is gone cannot be joined by name
        p.connectWiFi("Home");
        assertTrue(v.saw("onWifiConnectingFailed()"));
    }

    @Test
    public void hotspotConfigStateAndClients() {
        // After init, setupHotspot and enabling, update is expected to report ENABLED and echo the
        // stored name, password and encryption type.
        WifiHotspotPresenter p = WifiHotspotPresenter.getInstance(app);
        p.setView(v.of(IWifiHotspotContract.IWifiHotspotView.class));
        p.init();
        p.setupHotspot("CarNet", "12345678", EnumConstant.WIFI_AP_ENCRYPTION_TYPE.WPA2_PSK);
        p.setWifiHotspotEnable(true);
        ((WifiHotspotFuncPresenter) SettingsBPContainer.getInstance(app).getWifiHotspotFuncPresenter()).addClient("192.168.43.2", "02:00:00:00:00:02");
        p.update();
        assertTrue(v.events.toString(), v.saw("updateWifiHotspotState(ENABLED)"));
        assertTrue(v.saw("updateHotspotConfigInfo(CarNet, 12345678, WPA2_PSK)"));
        p.startUpdateHotspotClients();
        // The client list may take a while to arrive, so the loop idles the main looper until the
        // event shows up or 5 seconds of wall time pass. The assertion after it then reports the
        // recorded events if the wait ran out.
        long end = System.currentTimeMillis() + 5000;
        while (!v.saw("updateHotspotClients([192.168.43.2/02:00:00:00:00:02])") && System.currentTimeMillis() < end) {
            Views.idle();
        }
        // A client is rendered as "ip/mac" inside the list.
        assertTrue(v.events.toString(), v.saw("updateHotspotClients([192.168.43.2/02:00:00:00:00:02])"));
        p.setWifiHotspotEnable(false);
        // After disabling, updateWifiState is the call that pushes DISABLED to the view.
        p.updateWifiState();
        assertTrue(v.saw("updateWifiHotspotState(DISABLED)"));
    }

    @Test
    public void mobileNetworkSwitchesAndIds() {
        // The ICCID, IMSI and IMEI are read through TelephonyManager, so the permissions and the
        // shadow's values are set before the presenter is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("8986001");
        shadowOf(tm).setSubscriberId("460001");
        shadowOf(tm).setPhoneCount(1);
        shadowOf(tm).setImei(0, "3520990");
        MobileNetworkPresenter p = MobileNetworkPresenter.getInstance(app);
        p.setView(v.of(IMobileNetworkContract.IMobileNetworkView.class));
        p.setMobileNetworkSwitch(true);
        p.setDataRoamingSwitch(true);
        p.update();
        assertTrue(v.events.toString(), v.saw("updateMobileNetworkSwitch(true)"));
        assertTrue(v.saw("updateDataRoamingSwitch(true)"));
        assertTrue(v.saw("updateICCID(8986001)"));
        assertTrue(v.saw("updateIMSI(460001)"));
        // IMEIs arrive as a map from slot index to IMEI, one entry here because the phone count is
        // 1.
        assertTrue(v.saw("updateIMEI({0=3520990})"));
    }

    @Test
    public void phoneLinkStartAppsAndConnectTypes() {
        PhoneLinkPresenter p = PhoneLinkPresenter.getInstance(app);
        p.setView(v.of(IPhoneLinkContract.IPhoneLinkView.class));
        p.setIPhoneStartApp(EnumConstant.PHONE_LINK_APP.CARLIFE);
        p.setAndroidStartApp(EnumConstant.PHONE_LINK_APP.EASY_CONNECTION);
        p.setConnectType(EnumConstant.PHONE_LINK_APP.CARPLAY, EnumConstant.PHONE_LINK_CONNECT_TYPE.WIFI);
        p.setAndroidAppConnectType(EnumConstant.PHONE_LINK_APP.ANDROID_AUTO, EnumConstant.PHONE_LINK_CONNECT_TYPE.WIFI);
        assertTrue(v.saw("updateConnectType(CARPLAY, WIFI)"));
        assertEquals(EnumConstant.PHONE_LINK_CONNECT_TYPE.WIFI, p.getConnectType(EnumConstant.PHONE_LINK_APP.CARPLAY));
        v.events.clear();
        p.update();
        assertTrue(v.events.toString(), v.saw("updateIPhoneStartApp(CARLIFE)"));
        assertTrue(v.saw("updateAndroidStartApp(EASY_CONNECTION)"));
        assertTrue(v.saw("updateAndroidAppConnectType(ANDROID_AUTO, WIFI)"));
        // CARLIFE on iPhone was never given a connect type, so USB is expected as the default.
        assertTrue(v.saw("updateIPhoneAppConnectType(CARLIFE, USB)"));
    }

    @Test
    public void voiceOptions() {
        VRPresenter p = VRPresenter.getInstance(app);
        p.setView(v.of(IVRContract.IVRView.class));
        p.setSpeaker("male");
        p.setWakeUpCorpus("hello car");
        p.setDisplayType(EnumConstant.VR_DISPLAY.FLOAT);
        p.setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION.ALL);
        p.setVoiceWakeUpInterval(9);
        v.events.clear();
        p.update();
        assertTrue(v.events.toString(), v.saw("updateSpeaker([female, male, child], male)"));
        // After the list and the chosen name, the speaker is expected again as an index: "male" is
        // at index 1 of [female, male, child].
        assertTrue(v.saw("updateSpeaker(1)"));
        assertTrue(v.saw("updateWakeUpCorpus(hello car)"));
        assertTrue(v.saw("updateDisplayType(FLOAT)"));
        assertTrue(v.saw("updateSoundSourceLocation(ALL)"));
        assertTrue(v.saw("updateVoiceWakeUpInterval(9)"));
    }

    @Test
    public void systemInfoSerialAndVersions() {
        SystemInfoPresenter p = SystemInfoPresenter.getInstance(app);
        p.setView(v.of(ISystemInfoContract.ISystemInfoView.class));
        p.update();
        assertTrue(v.events.toString(), v.saw("updateOSVersionInfo(" + android.os.Build.VERSION.RELEASE + ")"));
        assertTrue(v.sawStart("updateSerialNumber("));
        assertTrue(v.sawStart("updateModuleVersionInfo({OS="));
        // The MCU version is expected as "unknown" in this environment.
        assertTrue(v.saw("updateMcuVersionInfo(unknown)"));
    }

    @Test
    public void upgradeFileCheckThenConfirm() throws Exception {
        File root = tmp.newFolder("upgrade");
        // The presenter takes its upgrade directory from this system property. The finally block
        // clears it so that later tests do not inherit it.
        System.setProperty("settings.upgrade.dir", root.getPath());
        try {
            UpgradePresenter p = UpgradePresenter.getInstance(app);
            p.setView(v.of(IUpgradeContract.IUpgradeView.class));
            p.startUpgrade(EnumConstant.UPDATE_TYPE.OS);
            assertTrue(v.saw("onOSUpgradeFileExistState(false)"));
            new File(root, "os").mkdirs();
            new File(root, "os/update.zip").createNewFile();
            p.startUpgrade(EnumConstant.UPDATE_TYPE.OS);
            // The existence check is expected to be false before os/update.zip exists under the
            // directory and true after it is created.
            assertTrue(v.saw("onOSUpgradeFileExistState(true)"));
            p.confirmUpgradeOS();
            // Confirmation is expected to persist as os_upgrade_confirmed in the "fp_settings"
            // preferences.
            assertTrue(app.getSharedPreferences("fp_settings", 0).getBoolean("os_upgrade_confirmed", false));
            NewVersionPresenter nv = NewVersionPresenter.getInstance(app);
            nv.setView(v.of(INewVersionContract.INewVerView.class));
            nv.setNewVersionMode(true);
            nv.update();
            assertTrue(v.saw("updateNewVersionMode(true)"));
        } finally {
            System.clearProperty("settings.upgrade.dir");
        }
    }

    @Test
    public void factorySettings() {
        FactoryMainPresenter p = FactoryMainPresenter.getInstance(app);
        p.setView(v.of(IFactorySettingsContract.IFactorySettingsView.class));
        p.setAdbSwitch(true);
        p.writePoint(true);
        p.setBluetoothName("MyCar");
        p.setDeviceId("D-42");
        p.setLogSaveState(true);
        p.update();
        assertTrue(v.events.toString(), v.saw("updateAdbSwitch(true)"));
        assertTrue(v.saw("updateWritePointSwitch(true)"));
        // Only the write-point switch was turned on, so the write-show switch is expected to stay
        // false.
        assertTrue(v.saw("updateWriteShowSwitch(false)"));
        assertTrue(v.saw("updateBluetoothName(MyCar)"));
        assertTrue(v.saw("updateDeviceId(D-42)"));
        assertTrue(v.saw("updateLogSaveState(true)"));
        assertTrue(v.saw("updateHardwareVersion(" + android.os.Build.HARDWARE + ")"));
    }

    @Test
    public void generalCleanAndReset() throws Exception {
        GeneralPresenter p = GeneralPresenter.getInstance(app);
        p.setView(v.of(IGeneralContract.IGeneralView.class));
        File junk = new File(app.getCacheDir(), "junk/thumbs.db");
        junk.getParentFile().mkdirs();
        junk.createNewFile();
        p.systemClean();
        assertTrue(v.saw("onSystemCleanFinish()"));
        // systemClean is expected to empty the whole cache directory, including the junk
        // subfolder, not just its files.
        assertEquals(0, app.getCacheDir().list().length);
        MiscPresenter.getInstance(app).setForbidWatchVideo(false);
        p.resetDefaultSettings();
        // The default for forbidding video is true, so a reset after setting false is expected to
        // bring true back.
        assertTrue(MiscPresenter.getInstance(app).getForbidWatchVideo());
        // resetFactorySettings is only checked to return without throwing.
        p.resetFactorySettings();
    }

    @Test
    public void miscLanguageStandbyVideoAndTerms() {
        MiscPresenter p = MiscPresenter.getInstance(app);
        p.setView(v.of(IMiscContract.IMiscView.class));
        p.setSystemLanguage(EnumConstant.SYSTEM_LANGUAGE.GERMAN);
        p.setStandbyDisplay(EnumConstant.STANDBY_DISPLAY.NONE);
        p.setForbidWatchVideo(false);
        p.setTrafficWatchVideoMaxSpeed(20);
        p.setAcceptedTermState(true);
        assertTrue(v.events.toString(), v.saw("updateSystemLanguage(GERMAN)"));
        assertTrue(v.saw("updateStandbyDisplay(NONE)"));
        // Choosing NONE as standby display is also expected to report the standby state as off.
        assertTrue(v.saw("updateStandbyDisplayState(false)"));
        assertTrue(v.saw("updateTrafficWatchVideo(false)"));
        assertTrue(v.saw("updateTrafficWatchVideoMaxSpeed(20)"));
        assertTrue(v.saw("updateAcceptedTermState(true)"));
        p.setSystemLanguage(null);
        // A null language is expected to produce the failure call instead of an exception.
        assertTrue(v.saw("updateSystemLanguageFail()"));
    }

    @Test
    public void settingsWindowPagesFromIntents() {
        SettingsWndManager wnd = new SettingsWndManager();
        wnd.setView(v.of(ISettingsWndContract.ISettingsWndView.class));
        // Four page names and the later action intent give five inputs but only four expected
        // pages, so one of the last two inputs shows nothing.
        for (String page : new String[]{"soundEq", "btSettings", "wifi", "other"}) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("pageType", page);
            Bundle extras = new Bundle();
            extras.putSerializable("map", map);
            wnd.checkNewIntent(new Intent().putExtras(extras));
        }
        wnd.check(new Intent("vallanix.app.settings.bt"));
        // assertEquals on the whole list fixes both the order and the absence of any other view
        // call.
        assertEquals(Arrays.asList("showPage(SOUND_EQ, null)", "showPage(BT, null)", "showPage(WIFI, null)", "showPage(BT, null)"), v.events);
        wnd.checkNewIntent(new Intent());
        // An intent without extras shows no page, and the last page type stays BT.
        assertEquals(EnumConstant.FRAGMENT_TYPE.BT, wnd.getLastPageType());
    }

    @Test
    public void windowLifeGoesThroughTheContainer() {
        SettingsWndLifePresenter life = SettingsWndLifePresenter.getInstance(app);
        // Compares identities: the delegate must be the very instance the container holds, not an
        // equal copy.
        assertTrue(life.getDelegate() == SettingsBPContainer.getInstance(app).getWndLifeFuncPresenter());
        assertFalse(life.getDelegate() == null);
    }
}
