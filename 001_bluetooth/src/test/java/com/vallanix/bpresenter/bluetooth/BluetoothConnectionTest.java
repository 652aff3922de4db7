/*
 * Covers Bluetooth power, scanning, pairing and connecting, the paired list, head-unit settings,
 * ringtones, and the status and window presenters. All of it runs against the simulated stack in
 * the Bt fixture. Each test starts with no phone connected and adds phones or links as it needs
 * them. It then drives a presenter and checks either the recorded view calls or the stack's state.
 * Timing matters: connection steps get multiples of CarBluetoothStack.PROFILE_STEP_MS, and failure
 * cases wait long enough for a connect attempt to give up. sawStart is used where the recorded
 * call carries more arguments after the address.
 */
package com.vallanix.bpresenter.bluetooth;

import static com.vallanix.bpresenter.bluetooth.Bt.PHONE1;
import static com.vallanix.bpresenter.bluetooth.Bt.PHONE2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vallanix.bpresenter.bluetooth.contracts.IBTIndicatorContract;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract;
import com.vallanix.bpresenter.bluetooth.contracts.IConnectStateContract;
import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;
import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;
import com.vallanix.bpresenter.bluetooth.presenters.BTIndicatorPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.BTWndLifeManagerPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.BTWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.BluetoothController;
import com.vallanix.bpresenter.bluetooth.presenters.ConnectStatePresenter;
import com.vallanix.bpresenter.bluetooth.presenters.PairedPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.ScanningPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.SettingsPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.TabsWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.services.LocalBluetoothService;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.fpresenter.bluetooth.BluetoothFPContainer;
import com.vallanix.fpresenter.bluetooth.CarBluetoothStack;
import com.vallanix.module.servicecenterproxy.ServiceCenterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {
    /**
     * A new fixture for each test, with no phone connected.
     */
    private Bt bt;

    @Before
    public void setUp() throws Exception {
        bt = new Bt();
    }

    /**
     * Builds the settings screen with a recording view. The 100 ms idle lets the values read
     * during init reach the view before the test continues.
     */
    private SettingsPresenter settings() {
        SettingsPresenter settings = new SettingsPresenter(bt.app);
        settings.setView(bt.view(ISettingsContract.ISettingsView.class));
        settings.init();
        bt.idleFor(100);
        return settings;
    }

    @Test
    public void serviceStartsWithEachActionAndRegistersTheController() {
        for (String action : new String[]{"com.vallanix.bluetooth.action.LOCAL_BLUETOOTH_SERVICE",
                "com.vallanix.bluetooth.a2dp.action.LOCAL_BLUETOOTH_SERVICE"}) {
            Robolectric.buildService(LocalBluetoothService.class, new Intent(action)).create().startCommand(0, 1);
            assertTrue(action, BluetoothController.getInstance().isServiceRunning());
        }
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.hfp.action.LOCAL_BLUETOOTH_SERVICE"))
                .create().startCommand(0, 1);
        assertFalse(BluetoothController.getInstance().isServiceRunning());
        BTWndLifeManagerPresenter life = new BTWndLifeManagerPresenter(bt.app);
        // The window life presenter's delegate is the very object the container hands out, not a
        // copy.
        assertSame(BluetoothFPContainer.getInstance(bt.app).getWndLifeMngDepend(), life.getDelegate());
    }

    @Test
    public void powerOnAndOffReachesSettingsAndIndicator() {
        // Power on goes through the settings screen and power off through the indicator's switch.
        // Both views are fed by the same stack and record into one list.
        SettingsPresenter settings = settings();
        BTIndicatorPresenter indicator = new BTIndicatorPresenter(bt.app);
        indicator.setView(bt.view(IBTIndicatorContract.IIndicatorView.class));
        indicator.init();
        bt.idle();
        bt.events.clear();
        assertTrue(settings.setBluetoothEnable(true));
        bt.idle();
        assertTrue(bt.stack().isBluetoothEnable());
        assertTrue(bt.events.toString(), bt.saw("updateBluetoothStateChanged(TURN_ON)"));
        // With power on but no phone connected, the indicator shows the disconnected icon.
        assertTrue(bt.saw("showDisconnectedIcon()"));
        bt.events.clear();
        indicator.switchBluetoothEnable();
        // Power off is given 9000 ms to finish before the stack state and the views are checked.
        bt.idleFor(9000);
        assertFalse(bt.stack().isBluetoothEnable());
        assertTrue(bt.events.toString(), bt.saw("updateBluetoothStateChanged(TURN_OFF)"));
        assertTrue(bt.saw("hideBluetoothIcon()"));
    }

    @Test
    public void scanListsFoundPhonesOrNone() {
        bt.stack().setBluetoothEnable(true);
        ScanningPresenter scan = new ScanningPresenter(bt.app);
        scan.setView(bt.view(IScanningContract.IScanningView.class));
        scan.init();
        bt.idle();
        scan.startScan();
        // With no phone in range, the scan ends within 1500 ms with the not-found message.
        bt.idleFor(1500);
        assertTrue(bt.events.toString(), bt.saw("showScanFinished()"));
        assertTrue(bt.saw("showDevicesNotFindMsg()"));
        bt.stack().addPhone(PHONE1, "Anna");
        bt.stack().addPhone(PHONE2, "Ben");
        bt.events.clear();
        scan.startScan();
        bt.idle();
        // Cancelling ends the running scan. The found list keeps the two phones in the order they
        // were added to the stack.
        scan.cancelScan();
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("showScanning()"));
        assertEquals("updateFoundedDevices([Anna(" + PHONE1 + "), Ben(" + PHONE2 + ")])", bt.last("updateFoundedDevices"));
        assertTrue(bt.saw("showScanFinished()"));
        // another module clears the list through the service center
        ServiceCenterManager.getInstance().call("VALLANIX_SOURCE_BT_SETTING", "clearFoundDevices", 1L, null);
        bt.idle();
        assertEquals("updateFoundedDevices([])", bt.last("updateFoundedDevices"));
    }

    @Test
    public void pairAndConnectAFoundPhone() {
        bt.stack().setBluetoothEnable(true);
        bt.stack().addPhone(PHONE1, "Anna");
        ScanningPresenter scan = new ScanningPresenter(bt.app);
        scan.setView(bt.view(IScanningContract.IScanningView.class));
        scan.init();
        scan.startScan();
        bt.idleFor(1500);
        bt.events.clear();
        scan.connectDevice(PHONE1);
        // Two profile steps are enough for HFP and A2DP to connect. The connected phone then
        // leaves the found list and, as the only phone, becomes the active device.
        bt.idleFor(2 * CarBluetoothStack.PROFILE_STEP_MS);
        assertTrue(bt.events.toString(), bt.saw("updateConnectionStatus(CONNECTING, " + PHONE1 + ")"));
        assertTrue(bt.saw("updateConnectionStatus(SUCCESSED, " + PHONE1 + ")"));
        assertEquals("updateFoundedDevices([])", bt.last("updateFoundedDevices"));
        assertTrue(bt.stack().isHfpConnected(PHONE1));
        assertTrue(bt.stack().isA2dpConnected(PHONE1));
        assertEquals(PHONE1, bt.stack().getActiveDeviceAddress());
        // The fixture address used throughout passes the address format check.
        assertTrue(BluetoothUtils.checkBluetoothAddress(PHONE1));
    }

    @Test
    public void pairingRefusedByThePhoneFails() {
        bt.stack().setBluetoothEnable(true);
        // The phone turns pairing down, so the attempt ends at PAIR_FAILED and HFP never connects.
        bt.stack().addPhone(PHONE1, "Anna").acceptsPairing = false;
        ScanningPresenter scan = new ScanningPresenter(bt.app);
        scan.setView(bt.view(IScanningContract.IScanningView.class));
        scan.init();
        bt.idle();
        scan.connectDevice(PHONE1);
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("updateConnectionStatus(PAIR_FAILED, " + PHONE1 + ")"));
        assertFalse(bt.stack().isHfpConnected(PHONE1));
    }

    @Test
    public void connectingAPhoneThatLeftTimesOut() {
        bt.connected(PHONE1, "Anna");
        // The phone stays paired but has no link and is out of range, so a connect from the paired
        // list can only fail. 16000 ms lets the attempt run out and report FAILED.
        bt.stack().reqBluetoothDisconnectAll(PHONE1);
        bt.stack().leaveRange(PHONE1);
        PairedPresenter paired = new PairedPresenter(bt.app);
        paired.setView(bt.view(IPairedContract.IPairedView.class));
        paired.init();
        bt.idle();
        bt.events.clear();
        paired.connectDevice(PHONE1);
        bt.idleFor(16000);
        assertTrue(bt.events.toString(), bt.sawStart("updateConnectionStatus(FAILED, " + PHONE1));
    }

    @Test
    public void connectingWhileBluetoothIsOffFails() {
        bt.connected(PHONE1, "Anna");
        // Bluetooth is turned off after the phone is paired. The connect then fails within 16000
        // ms and leaves no link.
        bt.stack().setBluetoothEnable(false);
        PairedPresenter paired = new PairedPresenter(bt.app);
        paired.setView(bt.view(IPairedContract.IPairedView.class));
        paired.init();
        bt.idle();
        paired.connectDevice(PHONE1);
        bt.idleFor(16000);
        assertFalse(bt.stack().isBluetoothConnected(PHONE1));
        assertTrue(bt.events.toString(), bt.sawStart("updateConnectionStatus(FAILED, " + PHONE1));
    }

    @Test
    public void replacingTheConnectedPhoneWhenTwinConnectIsOff() {
        bt.connected(PHONE1, "Anna");
        // With twin connect off, connecting the second phone leaves only that phone on HFP within
        // 3000 ms.
        bt.stack().setTwinConnectEnable(false);
        bt.stack().addPhone(PHONE2, "Ben");
        ScanningPresenter scan = new ScanningPresenter(bt.app);
        scan.setView(bt.view(IScanningContract.IScanningView.class));
        scan.init();
        bt.idle();
        scan.connectDevice(PHONE2);
        bt.idleFor(3000);
        assertTrue(bt.stack().isHfpConnected(PHONE2));
        assertFalse(bt.stack().isHfpConnected(PHONE1));
    }

    @Test
    public void pairedListConnectDisconnectAndDelete() {
        bt.connected(PHONE1, "Anna");
        PairedPresenter paired = new PairedPresenter(bt.app);
        paired.setView(bt.view(IPairedContract.IPairedView.class));
        paired.init();
        bt.idleFor(500);
        // The single paired phone is listed and the empty-list message is hidden.
        assertEquals("updatePairedDevices([Anna(" + PHONE1 + ")])", bt.last("updatePairedDevices"));
        assertTrue(bt.saw("hideNoPairedDeviceMsg()"));
        // Dropping only A2DP leaves HFP up, and connectA2dp brings A2DP back.
        paired.disconnectA2dp(PHONE1);
        bt.idleFor(500);
        assertFalse(bt.stack().isA2dpConnected(PHONE1));
        assertTrue(bt.stack().isHfpConnected(PHONE1));
        paired.connectA2dp(PHONE1);
        bt.idleFor(500);
        assertTrue(bt.stack().isA2dpConnected(PHONE1));
        // disconnectDevice drops every link to the phone.
        paired.disconnectDevice(PHONE1);
        bt.idleFor(500);
        assertFalse(bt.stack().isBluetoothConnected(PHONE1));
        bt.events.clear();
        paired.connectDevice(PHONE1);
        bt.idleFor(2 * CarBluetoothStack.PROFILE_STEP_MS);
        assertTrue(bt.events.toString(), bt.stack().isHfpConnected(PHONE1));
        // the profiles come up one after another, and the attempt ends on the phone's address
        assertTrue(bt.events.toString(), bt.sawStart("updateConnectionStatus(SUCCESSED, " + PHONE1 + ","));
        bt.events.clear();
        // Deleting the only paired phone empties the list and shows the no-device message within
        // 2000 ms.
        paired.deleteDevice(PHONE1);
        bt.idleFor(2000);
        assertTrue(bt.events.toString(), bt.saw("showNoPairedDeviceMsg()"));
        assertEquals("updatePairedDevices([])", bt.last("updatePairedDevices"));
    }

    @Test
    public void switchingTheActivePhone() {
        bt.connected(PHONE1, "Anna").connected(PHONE2, "Ben");
        SettingsPresenter settings = settings();
        PairedPresenter paired = new PairedPresenter(bt.app);
        paired.setView(bt.view(IPairedContract.IPairedView.class));
        paired.init();
        bt.idle();
        bt.events.clear();
        // With both phones connected, switchActiveDevice makes PHONE2 the active phone.
        // setActiveDevice then picks PHONE1 by address.
        paired.switchActiveDevice();
        bt.idleFor(500);
        assertEquals(PHONE2, bt.stack().getActiveDeviceAddress());
        assertTrue(bt.events.toString(), bt.sawStart("updateActiveDeviceChanged(" + PHONE2));
        paired.setActiveDevice(PHONE1);
        bt.idleFor(500);
        assertEquals(PHONE1, bt.stack().getActiveDeviceAddress());
        assertTrue(settings != null);
    }

    @Test
    public void headUnitSettingsReadBack() {
        bt.stack().setBluetoothEnable(true);
        SettingsPresenter settings = settings();
        bt.events.clear();
        // Each setter goes to the stack and comes back to the settings view as an update. One 600
        // ms idle covers all of them.
        assertTrue(settings.setLocalBluetoothName("My Car"));
        settings.setPinCode("4321");
        settings.setLocalBtDiscoverable(true);
        settings.setHfpAutoAnswerEnable(true);
        settings.setAutoAnswerTime(5000);
        settings.setAutoDownloadPbEnable(true);
        settings.setPrivateAnswerCallEnable(true);
        settings.setThreePartyCallEnable(false);
        settings.setTwinConnectEnable(false);
        settings.setBluetoothAutoReconnectEnable(false);
        bt.idleFor(600);
        assertTrue(bt.events.toString(), bt.saw("updateLocalBluetoothName(My Car)"));
        assertTrue(bt.saw("updatePinCode(4321)"));
        assertTrue(bt.saw("updateLocalBluetoothDiscoverable(true)"));
        assertTrue(bt.saw("updateAutoAnswer(true)"));
        assertEquals(5000, bt.stack().getAutoAnswerDelayTime());
        assertTrue(bt.saw("updateAutoDownloadContact(true)"));
        assertTrue(bt.saw("updatePrivateAnswerCall(true)"));
        assertTrue(bt.saw("updateThreePartyCallEnable(false)"));
        assertTrue(bt.saw("updateTwinConnectEnable(false)"));
        assertTrue(bt.saw("updateAutoReconnect(false)"));
        // too long a name, a PIN out of range and an answer delay out of range are refused
        bt.events.clear();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 65; i++) name.append('x');
        // The empty name, a seven-digit PIN and an answer delay of 20000 are all turned down, so
        // the name stays My Car, the PIN stays 4321 and the delay stays 5000.
        settings.setLocalBluetoothName("");
        settings.setPinCode("1234567");
        settings.setAutoAnswerTime(20000);
        bt.idleFor(600);
        assertEquals("My Car", bt.stack().getBluetoothLocalAdapterName());
        // a name over 64 characters is cut to 64
        settings.setLocalBluetoothName(name.toString());
        bt.idleFor(600);
        assertEquals(name.substring(0, 64), bt.stack().getBluetoothLocalAdapterName());
        assertEquals("4321", bt.stack().getPinCode());
        assertEquals(5000, bt.stack().getAutoAnswerDelayTime());
    }

    @Test
    public void ringtoneListAndPreviewThroughTheRingFocus() {
        bt.stack().setBluetoothEnable(true);
        SettingsPresenter settings = settings();
        // The five ringtone names reach the view during init.
        assertTrue(bt.events.toString(), bt.saw("updateRingtoneInfos([Orion, Pegasus, Perseus, Rigel, UrsaMinor])"));
        // Position 3 counts from 0 in the listed order, so it picks Rigel and its path under the
        // system ringtones folder.
        settings.setLocalRingPosition(3);
        assertEquals("/system/media/audio/ringtones/Rigel.ogg", bt.stack().getLocalRingPath());
        // Robolectric's media player can only play a path that has media info registered for it,
        // here with a length of 3000 ms.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                "/system/media/audio/ringtones/Rigel.ogg"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        settings.startPlayRing("/system/media/audio/ringtones/Rigel.ogg");
        bt.idle();
        // Playing the preview holds the ring focus. When the source takes the focus back, the view
        // is told the ring stopped.
        assertTrue(bt.source().hasRingFocus());
        bt.source().takeRingFocus();
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("notifyRingStop()"));
    }

    @Test
    public void profileStateForOtherScreens() {
        ConnectStatePresenter state = new ConnectStatePresenter(bt.app);
        state.setView(bt.view(IConnectStateContract.IConnectStateView.class));
        state.init();
        bt.idle();
        // The view hears that the service bound before any phone connects.
        assertTrue(bt.events.toString(), bt.saw("onBindServiceSuccess(true)"));
        bt.connected(PHONE1, "Anna");
        // Connecting reports HFP, A2DP and MAP each as true without an idle.
        assertTrue(bt.events.toString(), bt.saw("updateHfpState(true)"));
        assertTrue(bt.saw("updateA2DPState(true)"));
        assertTrue(bt.saw("updateMapState(true)"));
        bt.events.clear();
        // Dropping the link reports HFP as false.
        bt.stack().dropLink(PHONE1);
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("updateHfpState(false)"));
    }

    @Test
    public void statusBarIndicatorShowsSignalBatteryAndRoaming() {
        bt.connected(PHONE1, "Anna");
        // addPhone with the connected phone's address gives that phone's record, whose signal and
        // roaming are set before the indicator starts and reads them.
        bt.stack().addPhone(PHONE1, "Anna").signal = 3;
        bt.stack().addPhone(PHONE1, "Anna").roaming = true;
        BTIndicatorPresenter indicator = new BTIndicatorPresenter(bt.app);
        indicator.setView(bt.view(IBTIndicatorContract.IIndicatorView.class));
        indicator.init();
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("updateSignalStrength(3)"));
        assertTrue(bt.saw("updateBatteryIndicator(5)"));
        assertTrue(bt.saw("updateRoamingStatus(true)"));
        bt.events.clear();
        // Losing the link switches the indicator to the disconnected icon.
        bt.stack().dropLink(PHONE1);
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("showDisconnectedIcon()"));
    }

    @Test
    public void windowTabsFollowTheIntentAndThePhone() {
        TabsWndManagerPresenter tabs = new TabsWndManagerPresenter(bt.app);
        tabs.setView(bt.view(IBTWndMangerContract.IBTWndMangerView.class));
        tabs.init();
        bt.idleFor(100);
        // With Bluetooth off, the tabs open on the power-off page.
        assertTrue(bt.events.toString(), bt.saw("showPage(BT_POWEROFF, null)"));
        bt.events.clear();
        bt.connected(PHONE1, "Anna");
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", "2");
        TabsWndManagerPresenter tabs2 = new TabsWndManagerPresenter(bt.app);
        tabs2.setView(bt.view(IBTWndMangerContract.IBTWndMangerView.class));
        // An intent whose map carries phone set to 2 opens the call log page and selects its tab.
        tabs2.init(new Intent().putExtra("map", map));
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("showPage(CALLLOG, null)"));
        assertTrue(bt.saw("onTabSelectedChanged(CALLLOG)"));
        bt.events.clear();
        BTWndManagerPresenter wnd = new BTWndManagerPresenter(bt.app);
        wnd.setView(bt.view(IBTWndMangerContract.IBTWndMangerView.class));
        // With a phone connected, the window manager shows the connected page.
        wnd.init();
        bt.idle();
        assertTrue(bt.events.toString(), bt.saw("showPage(HFP_CONNECTED, null)"));
        bt.events.clear();
        // Dropping the link is recorded as updateHfpState(false) on the shared list.
        bt.stack().dropLink(PHONE1);
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("updateHfpState(false)"));
    }
}
