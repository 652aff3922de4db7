/*
 * Checks the phonebook, favourites and call-log presenters against PHONE1, which setUp fills with
 * three contacts and three call-history entries. phonebook() and callLog() each wire a presenter
 * to a recording view and give it 200 ms of looper time to report its first state. Downloads,
 * searches and deletes then run on the looper and are read back through Bt.last. Several tests
 * also act as the phone through the stack, to hang up, ring, start a second phone's download or
 * switch the active device, and check how the lists and sync state follow.
 */
package com.vallanix.bpresenter.bluetooth;

import static com.vallanix.bpresenter.bluetooth.Bt.PHONE1;
import static com.vallanix.bpresenter.bluetooth.Bt.PHONE2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallanix.bpresenter.bluetooth.contracts.ICallLogContract;
import com.vallanix.bpresenter.bluetooth.contracts.IFavoriteContactsContract;
import com.vallanix.bpresenter.bluetooth.contracts.IPhoneContactsContract;
import com.vallanix.bpresenter.bluetooth.presenters.CallLogPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.FavoriteContactsPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.PhoneContactsPresenter;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.fpresenter.bluetooth.CarBluetoothStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPhonebookTest {
    private Bt bt;

    /**
     * Builds a PeopleInfo. Call type and time matter only for call history, so contacts pass 0 for
     * both.
     */
    private static PeopleInfo person(String name, String number, int callType, long time) {
        PeopleInfo p = new PeopleInfo();
        p.setName(name);
        p.setNumber(number);
        p.setCallType(callType);
        p.setCallTime(time);
        return p;
    }

    @Before
    public void setUp() throws Exception {
        bt = new Bt().connected(PHONE1, "Anna");
        // addPhone for the already-paired PHONE1 is relied on to return that phone's existing
        // record; its lists are filled here and read again later.
        CarBluetoothStack.Phone phone = bt.stack().addPhone(PHONE1, "Anna");
        // The lower-case "bob" is expected to sort between Ben and Carla in the lists below, so
        // name ordering ignores case.
        phone.phonebook.addAll(Arrays.asList(person("Ben", "777", 0, 0), person("Carla", "888", 0, 0), person("bob", "799", 0, 0)));
        // The times 3000, 2000 and 1000 fix the call-log order, newest first. The third entry has
        // an empty name and renders as " 999".
        phone.callHistory.addAll(Arrays.asList(person("Ben", "777", CarBluetoothStack.MISSED, 3000),
                person("Carla", "888", CarBluetoothStack.RECEIVED, 2000), person("", "999", CarBluetoothStack.OUTGOING, 1000)));
    }

    private PhoneContactsPresenter phonebook() {
        PhoneContactsPresenter pb = new PhoneContactsPresenter(bt.app);
        pb.setView(bt.view(IPhoneContactsContract.IPhoneContactsView.class));
        pb.init();
        bt.idleFor(200);
        return pb;
    }

    private CallLogPresenter callLog() {
        CallLogPresenter log = new CallLogPresenter(bt.app, 1, 8);
        log.setView(bt.view(ICallLogContract.ICallLogView.class));
        log.init();
        bt.idleFor(200);
        return log;
    }

    @Test
    public void phonebookAsksThenDownloadsListsAndSearches() {
        PhoneContactsPresenter pb = phonebook();
        assertTrue(bt.events.toString(), bt.saw("showAsk2LoadContacts()"));
        pb.downloadContacts();
        bt.idleFor(1000);
        assertTrue(bt.events.toString(), bt.saw("updateContactsSyncState(SYNCHRONIZING)"));
        assertTrue(bt.saw("updateContactsSyncState(SUCCESSED)"));
        // The contacts come sorted by name, with the index letters B and C.
        assertEquals("updateContactsList([Ben 777, bob 799, Carla 888], [B, C])", bt.last("updateContactsList"));
        pb.setSearchMode(true);
        // "b" matches Ben and bob but not Carla.
        pb.searchContacts("b");
        bt.idleFor(1000);
        assertEquals("updateContactsList([Ben 777, bob 799], [B])", bt.last("updateContactsList"));
        pb.searchContacts("zed");
        bt.idleFor(1000);
        // A search with no match raises showNotFoundContactsAlert with the search text.
        assertTrue(bt.events.toString(), bt.saw("showNotFoundContactsAlert(zed)"));
        pb.reqNumbersByContactsName("Carla");
        pb.reqCallsByNumber("777");
        bt.idleFor(100);
        assertTrue(bt.events.toString(), bt.saw("updateNumbersByContactsName([Carla 888])"));
        pb.dialCall("888");
        // dialCall reaches the stack at once, with no idling needed.
        assertEquals("888", bt.stack().getCurrentCallNumber());
    }

    @Test
    public void deletingContactsAndAnInterruptedDownload() {
        PhoneContactsPresenter pb = phonebook();
        pb.downloadContacts();
        bt.idleFor(1000);
        // An empty search lists all contacts again before the id lookup.
        pb.searchContacts("");
        bt.idleFor(1000);
        PeopleInfo ben = bt.stack().addPhone(PHONE1, "Anna").phonebook.get(0);
        // The presenter deletes by provider row id, so the id is read from the contacts table.
        long benId = idOf("Ben");
        assertTrue(pb.deleteSingleContact(benId));
        bt.idleFor(1000);
        assertEquals("updateContactsList([bob 799, Carla 888], [B, C])", bt.last("updateContactsList"));
        assertTrue(pb.deleteAllContacts());
        bt.idleFor(1000);
        assertTrue(bt.events.toString(), bt.saw("showNoContactsAlert()"));
        // Deleting on the car side leaves the phone's own phonebook entry unchanged.
        assertEquals("Ben", ben.getName());
        bt.events.clear();
        pb.downloadContacts();
        // Cancelling straight after starting must leave no SUCCESSED state and no download running
        // at the stack.
        pb.cancelDownloadContacts();
        bt.idleFor(1000);
        assertFalse(bt.events.toString(), bt.saw("updateContactsSyncState(SUCCESSED)"));
        assertFalse(bt.stack().isPhoneBookDownloading());
    }

    private long idOf(String name) {
        // Returns the _id of the first contacts row with exactly this name, and fails the test if
        // there is none.
        try (android.database.Cursor c = bt.app.getContentResolver().query(com.vallanix.fpresenter.bluetooth.BtContentProvider.uri("contacts"),
                null, "name = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow("_id"));
        }
    }

    @Test
    public void anotherPhoneSyncingDisablesTheSyncButton() {
        bt.connected(PHONE2, "Ben");
        bt.stack().addPhone(PHONE2, "Ben").phonebook.add(person("Dora", "111", 0, 0));
        PhoneContactsPresenter pb = phonebook();
        // The stack runs one phonebook download at a time: PHONE2's request is accepted and
        // PHONE1's is refused while it runs.
        assertTrue(bt.stack().reqPbapDownloadAllVcards(PHONE2, CarBluetoothStack.STORAGE_PHONEBOOK));
        assertFalse(bt.stack().reqPbapDownloadAllVcards(PHONE1, CarBluetoothStack.STORAGE_PHONEBOOK));
        bt.idle();
        // While another phone downloads, the state stays DISABLE even after downloadContacts, and
        // the sync button is turned off.
        assertEquals("updateContactsSyncState(DISABLE)", bt.last("updateContactsSyncState"));
        pb.downloadContacts();
        bt.idle();
        assertEquals("updateContactsSyncState(DISABLE)", bt.last("updateContactsSyncState"));
        assertEquals("updateSyncButtonState(false)", bt.last("updateSyncButtonState"));
    }

    @Test
    public void favouritesAddListDeleteAndCall() {
        PhoneContactsPresenter pb = phonebook();
        pb.downloadContacts();
        bt.idleFor(1000);
        FavoriteContactsPresenter fav = new FavoriteContactsPresenter(bt.app);
        fav.setView(bt.view(IFavoriteContactsContract.IFavoriteContactsView.class));
        fav.init();
        bt.idleFor(200);
        // Favourites start empty because Bt cleared the favorites table.
        assertTrue(bt.events.toString(), bt.saw("showNoContactsAlert()"));
        pb.addNewFavoriteContact(person("Ben", "777", 0, 0));
        fav.addNewFavoriteContacts(Arrays.asList(person("Carla", "888", 0, 0), person("Ben", "777", 0, 0)));
        bt.idleFor(500);
        // Ben is added twice, through each presenter, yet is listed once.
        assertEquals("updateFavoriteContactsList([Ben 777, Carla 888])", bt.last("updateFavoriteContactsList"));
        fav.deleteFavoriteContacts(Arrays.asList(person("Ben", "777", 0, 0)));
        bt.idleFor(500);
        assertEquals("updateFavoriteContactsList([Carla 888])", bt.last("updateFavoriteContactsList"));
        fav.dialCall("888");
        assertEquals("888", bt.stack().getCurrentCallNumber());
    }

    @Test
    public void callLogDownloadsListsByTypeAndDeletes() {
        CallLogPresenter log = callLog();
        assertTrue(bt.events.toString(), bt.saw("showNoCallLogDataAlert()"));
        log.downloadCallog();
        bt.idleFor(1000);
        assertTrue(bt.saw("updateCalllogSyncState(SUCCESSED)"));
        // Newest first by call time: Ben at 3000, Carla at 2000, then the nameless 999 at 1000.
        assertEquals("updateAllCallLog([Ben 777, Carla 888,  999])", bt.last("updateAllCallLog"));
        log.loadMissCallCallLog();
        bt.idleFor(1000);
        log.loadReceivedCallCallLog();
        bt.idleFor(1000);
        log.loadOutgoingCallCallLog();
        bt.idleFor(1000);
        assertEquals("updateMissCallCallLog([Ben 777])", bt.last("updateMissCallCallLog"));
        assertEquals("updateReceivedCallCallLog([Carla 888])", bt.last("updateReceivedCallCallLog"));
        assertEquals("updateOutGoingCallCallLog([ 999])", bt.last("updateOutGoingCallCallLog"));
        log.dialCall("777");
        assertEquals("777", bt.stack().getCurrentCallNumber());
        // Dialling 777 and having the far end hang up adds a nameless " 777" entry at the top,
        // ahead of the downloaded ones.
        bt.stack().farEndHangsUp(PHONE1, "777");
        log.loadAllCallLog();
        bt.idleFor(1000);
        assertEquals("updateAllCallLog([ 777, Ben 777, Carla 888,  999])", bt.last("updateAllCallLog"));
        assertTrue(log.deleteAllCallLog());
        bt.idleFor(1000);
        assertEquals("updateAllCallLog([])", bt.last("updateAllCallLog"));
        // A ring that ends unanswered counts one missed call, and resetMissedCallCount sets the
        // count back to 0 at the stack straight away.
        bt.stack().incomingCall(PHONE1, "123");
        bt.stack().farEndHangsUp(PHONE1, "123");
        assertEquals(1, bt.stack().getMissedCallCount());
        log.resetMissedCallCount();
        assertEquals(0, bt.stack().getMissedCallCount());
        log.downloadCallog();
        log.cancelDownloadCallLog();
        bt.idleFor(1000);
        assertFalse(bt.stack().isCalllogDownloading());
    }

    @Test
    public void listsFollowTheActivePhoneAndItsLink() {
        PhoneContactsPresenter pb = phonebook();
        pb.downloadContacts();
        bt.idleFor(1000);
        bt.stack().addPhone(PHONE2, "Ben");
        bt.stack().reqBluetoothPair(PHONE2);
        // made active as soon as its HFP is up, before its other profiles follow
        bt.stack().setActiveDevice(PHONE2);
        // Waits two profile steps of looper time, the same wait Bt.connected uses.
        bt.idleFor(2 * CarBluetoothStack.PROFILE_STEP_MS);
        // PHONE2 has downloaded no contacts, so only the start of the message is compared, to
        // check that the list is empty.
        assertTrue(bt.events.toString(), bt.last("updateContactsList").startsWith("updateContactsList([]"));
        bt.stack().setActiveDevice(PHONE1);
        bt.idleFor(1000);
        // Switching back brings back PHONE1's contacts from the earlier download.
        assertEquals("updateContactsList([Ben 777, bob 799, Carla 888], [B, C])", bt.last("updateContactsList"));
        // a phone that connects while the page is open gets its sync button and state
        bt.stack().dropLink(PHONE2);
        bt.stack().dropLink(PHONE1);
        bt.idleFor(1000);
        bt.events.clear();
        // PHONE1 alone reconnects while the page is open.
        bt.stack().reqBluetoothConnectAll(PHONE1);
        bt.idleFor(1000);
        assertTrue(bt.events.toString(), bt.saw("updateSyncButtonState(true)"));
        assertTrue(bt.saw("updateContactsSyncState(READY)"));
    }
}
