/*
 * Runs the whole flow as one test. Every presenter shares one Bt fixture and its recorded list,
 * and at the end each recorded view call is printed rather than asserted. Each step leans on the
 * one before it: the phone has to be connected before its contacts, call log, messages and tracks
 * can be fetched. Between steps the test lets fixed amounts of looper time pass, and around the
 * message steps it also sleeps in real time through settle.
 */
package com.vallanix.bpresenter.bluetooth;

import android.content.Intent;

import com.vallanix.bpresenter.bluetooth.contracts.IA2dpContract;
import com.vallanix.bpresenter.bluetooth.contracts.ICallContract;
import com.vallanix.bpresenter.bluetooth.contracts.ICallLogContract;
import com.vallanix.bpresenter.bluetooth.contracts.IMapsContract;
import com.vallanix.bpresenter.bluetooth.contracts.IPhoneContactsContract;
import com.vallanix.bpresenter.bluetooth.contracts.IPairedContract;
import com.vallanix.bpresenter.bluetooth.contracts.IScanningContract;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract;
import com.vallanix.bpresenter.bluetooth.presenters.A2dpPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.CallLogPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.CallPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.MapsPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.PhoneContactsPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.PairedPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.ScanningPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.SettingsPresenter;
import com.vallanix.bpresenter.bluetooth.services.LocalBluetoothService;
import com.vallanix.common.bluetooth.bean.MessageInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The README's example run: Bluetooth on, a scan with two phones in range, one paired and connected,
 * the head unit renamed, its contacts and calls downloaded and searched, then an incoming call
 * answered and hung up, a message received, read and answered, and a track played and skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothExample {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Bt bt = new Bt();
        // The local service is started, with flags 0 and start id 1, before any presenter is
        // built.
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.action.LOCAL_BLUETOOTH_SERVICE"))
                .create().startCommand(0, 1);
        SettingsPresenter settings = new SettingsPresenter(bt.app);
        settings.setView(bt.view(ISettingsContract.ISettingsView.class));
        settings.init();
        ScanningPresenter scan = new ScanningPresenter(bt.app);
        scan.setView(bt.view(IScanningContract.IScanningView.class));
        scan.init();
        PairedPresenter paired = new PairedPresenter(bt.app);
        paired.setView(bt.view(IPairedContract.IPairedView.class));
        paired.init();
        // Power is switched on before the phones are added. 1500 ms lets the scan finish before
        // the connect.
        settings.setBluetoothEnable(true);
        bt.stack().addPhone(Bt.PHONE1, "Anna's phone");
        bt.stack().addPhone(Bt.PHONE2, "Ben's phone");
        scan.startScan();
        bt.idleFor(1500);
        scan.connectDevice(Bt.PHONE1);
        bt.idleFor(500);
        settings.setLocalBluetoothName("Family Car");
        bt.idleFor(600);
        PeopleInfo ben = new PeopleInfo();
        ben.setName("Ben");
        ben.setNumber("5550101");
        PeopleInfo carla = new PeopleInfo();
        carla.setName("Carla");
        carla.setNumber("5550102");
        // addPhone with the connected phone's address returns its record, which gets its phonebook
        // and call history filled before either is downloaded.
        bt.stack().addPhone(Bt.PHONE1, "Anna's phone").phonebook.addAll(Arrays.asList(ben, carla));
        bt.stack().addPhone(Bt.PHONE1, "Anna's phone").callHistory.add(carla);
        PhoneContactsPresenter contacts = new PhoneContactsPresenter(bt.app);
        contacts.setView(bt.view(IPhoneContactsContract.IPhoneContactsView.class));
        contacts.init();
        contacts.downloadContacts();
        bt.idleFor(1000);
        contacts.setSearchMode(true);
        // Search mode is switched on before the query, and the search runs against the two
        // downloaded contacts.
        contacts.searchContacts("car");
        bt.idleFor(1000);
        CallLogPresenter calls = new CallLogPresenter(bt.app, 1, 8);
        calls.setView(bt.view(ICallLogContract.ICallLogView.class));
        calls.init();
        calls.downloadCallog();
        bt.idleFor(1000);
        CallPresenter call = new CallPresenter(bt.app);
        call.setView(bt.view(ICallContract.ICallView.class));
        call.init();
        bt.stack().incomingCall(Bt.PHONE1, "5550101");
        bt.idleFor(100);
        call.answerCall();
        // The call stays answered for 1100 ms before it is hung up.
        bt.idleFor(1100);
        call.handupCall();
        bt.idleFor(100);
        MapsPresenter maps = new MapsPresenter(bt.app, 1);
        maps.setView(bt.view(IMapsContract.IMapsView.class));
        maps.init();
        bt.stack().receiveMessage(Bt.PHONE1, "5550101", "Running late?");
        settle(bt);
        // The first argument of the last updateMessagesList call is the message list, and its
        // first entry is opened.
        maps.reqMessageData(((List<MessageInfo>) bt.lastArgs.get("updateMessagesList")[0]).get(0));
        settle(bt);
        maps.sendMessage("Ten minutes", "5550101");
        settle(bt);
        // Each track is given as four strings. With two tracks, playNext has a track to move to.
        bt.stack().setTracks(Bt.PHONE1, new String[]{"Road Song", "The Drivers", "Highway", "180000"},
                new String[]{"Night Ride", "The Drivers", "Highway", "200000"});
        A2dpPresenter music = new A2dpPresenter(bt.app);
        music.setView(bt.view(IA2dpContract.IA2DpView.class));
        music.init();
        bt.idleFor(500);
        music.play();
        bt.idleFor(2100);
        // A real 200 ms sleep on top of the looper time comes before the skip.
        Thread.sleep(200);
        music.playNext();
        bt.idleFor(100);
        // The recorded view calls are printed in order, one per line.
        for (String event : bt.events) System.out.println("view <- " + event);
    }

    /** Gives the provider's background queries time to come back. */
    private static void settle(Bt bt) throws InterruptedException {
        // Twenty rounds of 100 ms looper time, each with a 10 ms real sleep, give 2000 ms of
        // simulated time and about 200 ms of real time. That lets work on other threads finish and
        // post its results back.
        for (int i = 0; i < 20; i++) {
            bt.idleFor(100);
            Thread.sleep(10);
        }
    }
}
