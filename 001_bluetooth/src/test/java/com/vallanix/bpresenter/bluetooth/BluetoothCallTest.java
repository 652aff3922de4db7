/*
 * Drives the call side of the Bluetooth presenters under Robolectric. Each test builds presenters
 * against the shared Bt fixture and makes the simulated stack dial, ring, answer or hang up, or
 * sends key broadcasts. It then lets time pass and checks the view calls, which are recorded as
 * strings, or the stack's own call state. setUp leaves one phone already connected before every
 * test. Presenters are always wired as setView then init. The event list is cleared before a
 * checked step so that calls from an earlier step can't satisfy the assertion.
 */
package com.vallanix.bpresenter.bluetooth;

import static com.vallanix.bpresenter.bluetooth.Bt.PHONE1;
import static com.vallanix.bpresenter.bluetooth.Bt.PHONE2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.vallanix.bpresenter.bluetooth.contracts.IBTCallWndMangerContract;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract;
import com.vallanix.bpresenter.bluetooth.contracts.ICallContract;
import com.vallanix.bpresenter.bluetooth.contracts.IDialContract;
import com.vallanix.bpresenter.bluetooth.presenters.BTWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.BluetoothController;
import com.vallanix.bpresenter.bluetooth.presenters.BtCallWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.CallPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.DialPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.HfpPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.TabsWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.services.BluetoothService;
import com.vallanix.bpresenter.bluetooth.services.LocalBluetoothService;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.proxy.infrastructure.share.ShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BluetoothCallTest {
    /**
     * A new fixture for each test, holding the application, the simulated stack and the list of
     * recorded view calls that every presenter in the test writes into.
     */
    private Bt bt;

    @Before
    public void setUp() throws Exception {
        bt = new Bt().connected(PHONE1, "Anna");
    }

    /**
     * The presenter gets its recording view before init, so anything init reports reaches the
     * list. The idle afterwards runs whatever init posted before the test starts acting on the
     * screen.
     */
    private CallPresenter callScreen() {
        CallPresenter call = new CallPresenter(bt.app);
        call.setView(bt.view(ICallContract.ICallView.class));
        call.init();
        bt.idle();
        return call;
    }

    /**
     * Sends a key the way the head unit broadcasts it. hardKey names a car key and InputKey
     * carries an Android key code; either extra is left off when it is null or zero. The 100 ms
     * idle lets the receiver handle the broadcast before the caller reads the stack.
     */
    private void key(String action, String hardKey, int keyCode) {
        Intent key = new Intent(action);
        if (hardKey != null) key.putExtra("hardKey", hardKey);
        if (keyCode != 0) key.putExtra("InputKey", keyCode);
        bt.app.sendBroadcast(key);
        bt.idleFor(100);
    }

    @Test
    public void dialPadKeysLookupAndDial() {
        PeopleInfo anna = new PeopleInfo();
        anna.setName("Anna Mum");
        anna.setNumber("555123");
        // The contact is put in the phone's phonebook and downloaded before the dial pad opens, so
        // the number lookup has an entry to match.
        bt.stack().addPhone(PHONE1, "Anna").phonebook.add(anna);
        bt.stack().reqPbapDownloadAllVcards(PHONE1, 2);
        bt.idleFor(500);
        DialPresenter dial = new DialPresenter(bt.app);
        dial.setView(bt.view(IDialContract.IDialView.class));
        dial.init();
        bt.idleFor(100);
        bt.events.clear();
        // Five digits then one backspace: 55519 becomes 5551, which the last updateInputNumber
        // shows. The 600 ms idle lets the contact search for that prefix come back with the
        // matching entry.
        for (String k : new String[]{"5", "5", "5", "1", "9"}) dial.onKeyboardClick(k);
        dial.backSpace();
        bt.idleFor(600);
        assertEquals("updateInputNumber(5551)", bt.last("updateInputNumber"));
        assertTrue(bt.events.toString(), bt.saw("updateContacts([Anna Mum 555123])"));
        dial.clear();
        bt.idleFor(100);
        assertEquals("updateInputNumber()", bt.last("updateInputNumber"));
        // With a limit of 3, the keys 1, 2 and 3 are taken and the fourth is refused with a
        // warning, so the input stays 123.
        dial.setInputNumberMaxLength(3);
        for (String k : new String[]{"1", "2", "3", "4"}) dial.onKeyboardClick(k);
        bt.idleFor(100);
        assertTrue(bt.saw("showInputMaxWarning()"));
        assertEquals("updateInputNumber(123)", bt.last("updateInputNumber"));
        dial.dialCall("555123");
        bt.idleFor(100);
        // ALERTING shows the dial reached the stack and is ringing out. The far end then hangs up
        // so the redial steps start with no call.
        assertEquals(CarStates.ALERTING, bt.stack().getHfpCallState());
        bt.stack().farEndHangsUp(PHONE1, "555123");
        bt.idleFor(100);
        // dialling an empty entry fills in the last number; redial calls it
        dial.clear();
        dial.dialCall("");
        bt.idleFor(100);
        assertEquals("updateInputNumber(555123)", bt.last("updateInputNumber"));
        dial.reDial();
        bt.idleFor(100);
        // reDial calls the last dialled number, 555123, which the stack then reports as its
        // current call.
        assertEquals("555123", bt.stack().getCurrentCallNumber());
    }

    @Test
    public void outgoingCallAnsweredTimedAndEnded() {
        CallPresenter call = callScreen();
        BtCallWndManagerPresenter wnd = new BtCallWndManagerPresenter(bt.app);
        wnd.setView(bt.view(IBTCallWndMangerContract.IBTCallWndMangerView.class));
        wnd.init();
        bt.idleFor(100);
        // The call is started on the stack itself, not through a presenter, so the screen is
        // reacting to stack events.
        bt.stack().dialCall("5551");
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("showOutgoingCallView()"));
        assertTrue(bt.saw("updateCallerNumber(5551)"));
        bt.stack().farEndAnswers(PHONE1);
        // After the far end answers, 2100 ms lets the call timer tick twice, giving 00:00:02.
        bt.idleFor(2100);
        assertTrue(bt.events.toString(), bt.saw("showActiveCallView()"));
        assertTrue(bt.saw("updateCallingTime(00:00:02)"));
        bt.stack().farEndHangsUp(PHONE1, "5551");
        // A full second is allowed after hang-up before the end-call view and finishUI are
        // expected.
        bt.idleFor(1000);
        assertTrue(bt.events.toString(), bt.saw("showEndCallView()"));
        assertTrue(bt.saw("finishUI()"));
        assertTrue(call != null);
    }

    @Test
    public void theBluetoothWindowsShowEachCallAndReturnWhenItEnds() {
        TabsWndManagerPresenter tabs = new TabsWndManagerPresenter(bt.app);
        tabs.setView(bt.view(IBTWndMangerContract.IBTWndMangerView.class));
        tabs.init();
        BTWndManagerPresenter wnd = new BTWndManagerPresenter(bt.app);
        wnd.setView(bt.view(IBTWndMangerContract.IBTWndMangerView.class));
        wnd.init();
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("showPage(DIAL_PAD, null)"));
        assertTrue(bt.saw("showPage(HFP_CONNECTED, null)"));
        bt.events.clear();
        bt.stack().dialCall("5551");
        bt.stack().farEndAnswers(PHONE1);
        bt.idleFor(100);
        // One showPage(CALL, null) and one hideOrDisableBottomBar from each presenter gives a
        // count of 2.
        assertEquals(bt.events.toString(), 2, bt.events.stream().filter("showPage(CALL, null)"::equals).count());
        assertEquals(2, bt.events.stream().filter("hideOrDisableBottomBar()"::equals).count());
        bt.events.clear();
        bt.stack().farEndHangsUp(PHONE1, "5551");
        bt.idleFor(1000);
        // 1000 ms after hang-up the bottom bar is still hidden. After another 1000 ms it is back,
        // along with the dial pad and connected pages.
        assertFalse(bt.events.toString(), bt.saw("showOrEnableBottomBar()"));
        bt.idleFor(1000);
        assertTrue(bt.events.toString(), bt.saw("showOrEnableBottomBar()"));
        assertTrue(bt.saw("showPage(DIAL_PAD, null)"));
        assertTrue(bt.saw("showPage(HFP_CONNECTED, null)"));
        bt.events.clear();
        // An incoming call switches both windows in the same way an outgoing one did.
        bt.stack().incomingCall(PHONE1, "7777");
        bt.idleFor(100);
        assertEquals(bt.events.toString(), 2, bt.events.stream().filter("showPage(CALL, null)"::equals).count());
        assertEquals(2, bt.events.stream().filter("hideOrDisableBottomBar()"::equals).count());
    }

    @Test
    public void incomingCallAnsweredOrRejectedWithTheCallerName() {
        PeopleInfo ben = new PeopleInfo();
        ben.setName("Ben");
        ben.setNumber("777");
        bt.stack().addPhone(PHONE1, "Anna").phonebook.add(ben);
        bt.stack().reqPbapDownloadAllVcards(PHONE1, 2);
        bt.idleFor(500);
        CallPresenter call = callScreen();
        bt.stack().incomingCall(PHONE1, "777");
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("showIncomingCallView()"));
        assertTrue(bt.saw("updateCallerName(Ben)"));
        call.answerCall();
        bt.idleFor(100);
        assertTrue(bt.saw("showActiveCallView()"));
        // Answering from the call screen keeps the audio on the car.
        assertTrue(bt.saw("showAudioOnCarState()"));
        call.handupCall();
        bt.idleFor(1000);
        bt.stack().incomingCall(PHONE1, "888");
        bt.idleFor(100);
        // The second call, 888, is hung up without being answered. The stack counts it as the one
        // missed call; the first call was answered, so it isn't counted.
        call.handupCall();
        bt.idleFor(1000);
        assertEquals(CarStates.IDLE, bt.stack().getHfpCallState());
        assertEquals(1, bt.stack().getMissedCallCount());
    }

    @Test
    public void inCallMuteAudioDtmfAndTheSecondCall() {
        CallPresenter call = callScreen();
        // There is no call yet, so the key sends no tone.
        call.onKeyboardClick("5");
        assertEquals("", bt.stack().getSentDtmf());
        bt.stack().dialCall("5551");
        bt.stack().farEndAnswers(PHONE1);
        bt.idleFor(100);
        call.switchMicMute();
        // 600 ms lets the mute state come back to the view.
        bt.idleFor(600);
        assertTrue(bt.events.toString(), bt.saw("showMicMuteState()"));
        call.onKeyboardClick("7");
        // During a call the key is sent as a tone at once, with no idle needed.
        assertEquals("7", bt.stack().getSentDtmf());
        call.switchAudioChannel();
        bt.idleFor(100);
        assertTrue(bt.saw("showAudioOnPhoneState()"));
        // with the audio on the phone the mic can't be muted
        call.switchMicMute();
        assertFalse(bt.stack().getHfpMicMuteState());
        // The audio is switched back to the car before the second call arrives.
        call.switchAudioChannel();
        bt.stack().incomingCall(PHONE1, "5552");
        bt.idleFor(100);
        assertTrue(bt.saw("showMutiIncomingCallView()"));
        assertTrue(bt.saw("updateMutiIncomingCallerNumber(5552)"));
        // Holding the first call and answering the second gives TWO_CALLS. switchCall swaps which
        // call is active and keeps both. handupActiveCallAndAnwserCall ends the active call,
        // leaving one ACTIVE call.
        call.holdActiveCallAndAnwserCall();
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("showMutiCallView()"));
        assertEquals(CarStates.TWO_CALLS, bt.stack().getHfpCallState());
        call.switchCall();
        bt.idleFor(100);
        assertEquals(CarStates.TWO_CALLS, bt.stack().getHfpCallState());
        call.handupActiveCallAndAnwserCall();
        bt.idleFor(100);
        assertEquals(CarStates.ACTIVE, bt.stack().getHfpCallState());
        assertEquals(1, bt.stack().getHfpCallCounts());
    }

    @Test
    public void aSecondPhonesCallShowsAsInvalid() {
        bt.connected(PHONE2, "Ben");
        CallPresenter call = callScreen();
        bt.stack().dialCall("5551");
        bt.stack().farEndAnswers(PHONE1);
        bt.stack().incomingCall(PHONE2, "999");
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("showInvalidCallView()"));
        call.handupCallInvalid();
        bt.idleFor(100);
        assertEquals(0, bt.stack().getHfpCallCounts2());
        assertTrue(bt.saw("hideInvalidCallView()"));
    }

    @Test
    public void phoneKeysAnswerHangUpAndOpenThePhone() {
        // The local service is started, with flags 0 and start id 1, before any key broadcast is
        // sent.
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.action.LOCAL_BLUETOOTH_SERVICE"))
                .create().startCommand(0, 1);
        // a sender without the key permission is not heard
        key("vallanix.keyEvent.onKeyUp", "K_PHONE", 0);
        assertEquals("", bt.source().getRequestedUi());
        Shadows.shadowOf(bt.app).grantPermissions(BluetoothService.KEY_EVENT_PERMISSION);
        // The mirror-in and mirror-out broadcasts set and then clear the controller's
        // isEasyScreenOn flag.
        key("net.easyconn.mirror.in", null, 0);
        assertTrue(BluetoothController.getInstance().isEasyScreenOn());
        key("net.easyconn.mirror.out", null, 0);
        assertFalse(BluetoothController.getInstance().isEasyScreenOn());
        // With the permission granted and no call, K_PHONE asks for the btphone UI.
        key("vallanix.keyEvent.onKeyUp", "K_PHONE", 0);
        assertEquals("btphone", bt.source().getRequestedUi());
        bt.stack().incomingCall(PHONE1, "777");
        // With a call ringing, the same key answers it.
        key("vallanix.keyEvent.onKeyUp", "K_PHONE", 0);
        assertEquals(CarStates.ACTIVE, bt.stack().getHfpCallState());
        // During the call, the mute key code turns the mic mute on.
        key("vallanix.keyEvent.onKeyUp", null, KeyEvent.KEYCODE_MUTE);
        assertTrue(bt.stack().getHfpMicMuteState());
        // A long press followed by the release moves the audio off the car, so the SCO link for
        // the phone reads DISCONNECTED.
        key("vallanix.keyEvent.onKeyLongPress", "K_PHONE", 0);
        key("vallanix.keyEvent.onKeyUp", "K_PHONE", 0);
        assertEquals(CarStates.DISCONNECTED, bt.stack().getHfpCurrentScoState(PHONE1));
        // The end-call key code hangs the call up.
        key("vallanix.keyEvent.onKeyUp", null, KeyEvent.KEYCODE_ENDCALL);
        assertEquals(CarStates.IDLE, bt.stack().getHfpCallState());
        bt.stack().incomingCall(PHONE1, "778");
        // K_PHONE_ON answers a new ringing call.
        key("vallanix.keyEvent.onKeyUp", "K_PHONE_ON", 0);
        assertEquals(CarStates.ACTIVE, bt.stack().getHfpCallState());
        // during a t-box call the keys are left alone
        ShareDataManager.getShareDataManager().setShareData(52, "{\"tboxcall_state\":2}");
        key("vallanix.keyEvent.onKeyUp", "K_PHONE_OFF", 0);
        assertEquals(CarStates.ACTIVE, bt.stack().getHfpCallState());
        // Once the shared state is set back to 0, K_PHONE_OFF hangs up.
        ShareDataManager.getShareDataManager().setShareData(52, "{\"tboxcall_state\":0}");
        key("vallanix.keyEvent.onKeyUp", "K_PHONE_OFF", 0);
        assertEquals(CarStates.IDLE, bt.stack().getHfpCallState());
    }

    @Test
    public void controllerAndHfpPresenterCallEntryPoints() {
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.action.LOCAL_BLUETOOTH_SERVICE"))
                .create().startCommand(0, 1);
        HfpPresenter hfp = new HfpPresenter(bt.app);
        assertFalse(hfp.isOnCalling());
        bt.stack().incomingCall(PHONE1, "777");
        assertTrue(hfp.isOnCalling());
        assertTrue(BluetoothController.getInstance().isOnCalling());
        BluetoothController.getInstance().answerCall();
        assertEquals(CarStates.ACTIVE, bt.stack().getHfpCallState());
        BluetoothController.getInstance().handupCall();
        assertFalse(BluetoothController.getInstance().isOnCalling());
    }
}
