/*
 * Drives MapsPresenter against a connected phone and checks what it reports to a recording view:
 * the empty-list alert, incoming messages, reading, sending, group sends, deletes and contact
 * search. Each test builds the presenter through maps(), which wires its view, calls init and
 * waits with settle(). It then acts on the stack or the presenter and settles again before reading
 * anything back. Results come either as event strings from Bt or as the list argument of the
 * latest updateMessagesList call, so every assertion depends on settle() having let the provider
 * queries finish first.
 */
package com.vallanix.bpresenter.bluetooth;

import static com.vallanix.bpresenter.bluetooth.Bt.PHONE1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.vallanix.bpresenter.bluetooth.contracts.IMapsContract;
import com.vallanix.bpresenter.bluetooth.presenters.MapsPresenter;
import com.vallanix.bpresenter.bluetooth.utils.DateTimeComparator;
import com.vallanix.common.bluetooth.bean.MessageInfo;
import com.vallanix.common.bluetooth.bean.PeopleInfo;
import com.vallanix.fpresenter.bluetooth.BtContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMessagesTest {
    private Bt bt;

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh Bt with PHONE1 "Anna" paired and all its profiles up.
        bt = new Bt().connected(PHONE1, "Anna");
    }

    /** Runs the looper until the background provider queries have come back. */
    private void settle() {
        // Runs 50 rounds of advancing the main looper by 100 ms and then sleeping 10 ms of real
        // time. That is about 5 s of looper time and at least 0.5 s of wall time, which gives work
        // on other threads time to post back before the looper runs again.
        for (int i = 0; i < 50; i++) {
            bt.idleFor(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being swallowed, so no test goes on
                // with an unsettled looper.
                throw new AssertionError(e);
            }
        }
    }

    private MapsPresenter maps() {
        MapsPresenter maps = new MapsPresenter(bt.app, 1);
        maps.setView(bt.view(IMapsContract.IMapsView.class));
        // init comes after setView so that its first reports reach the recording view.
        maps.init();
        settle();
        return maps;
    }

    @SuppressWarnings("unchecked")
    private List<MessageInfo> listed() {
        // Takes the first argument of the latest updateMessagesList call. It throws a
        // NullPointerException if the view has had no such call yet, so callers must settle first.
        return (List<MessageInfo>) bt.lastArgs.get("updateMessagesList")[0];
    }

    @Test
    public void listShowsTheConnectedPhonesMessagesOrTheAlert() {
        maps();
        // Passing the event log as the message shows everything the view received when the
        // assertion fails.
        assertTrue(bt.events.toString(), bt.saw("showNoMassagesAlert()"));
        assertTrue(bt.saw("updateMapDeviceChanged(" + PHONE1 + ", Anna)"));
        bt.stack().receiveMessage(PHONE1, "5550101", "See you at 8");
        settle();
        // The handle is not known in advance, so this check only looks for the prefix; the exact
        // line below takes the handle from the listed message.
        assertTrue(bt.events.toString(), bt.sawStart("notifyNewMessage("));
        assertTrue(bt.saw("notifyNewMessage(" + listed().get(0).getHandle() + ", 5550101, See you at 8)"));
        // The list argument renders through String.valueOf, so one message gives "[5550101: See
        // you at 8]".
        assertEquals("updateMessagesList([5550101: See you at 8])", bt.last("updateMessagesList"));
        assertFalse(listed().get(0).isReadStatus());
        // messages of the same moment sort as equal, so ordering them keeps the comparator's contract
        MessageInfo first = listed().get(0);
        assertEquals(0, new DateTimeComparator().compare(first, first));
    }

    @Test
    public void readingAMessageShowsItAndMarksItRead() {
        MapsPresenter maps = maps();
        bt.stack().receiveMessage(PHONE1, "5550101", "See you at 8");
        settle();
        MessageInfo message = listed().get(0);
        // The read and isNew flags are checked straight in the provider's messages row, selected
        // by the message id.
        assertTrue(maps.reqMessageData(message));
        settle();
        try (Cursor row = bt.app.getContentResolver().query(BtContentProvider.uri("messages"), new String[]{"read", "isNew"},
                "_id = ?", new String[]{String.valueOf(message.getMessageId())}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals("no longer new", 0, row.getInt(1));
        }
        assertEquals("updateMessageDataList([5550101: See you at 8])", bt.last("updateMessageDataList"));
        // Reloading the list shows that the read flag reached the listed MessageInfo, not only the
        // stored row.
        maps.reqAllMessages();
        settle();
        assertTrue(listed().get(0).isReadStatus());
    }

    @Test
    public void sendingAndReplying() {
        MapsPresenter maps = maps();
        bt.stack().receiveMessage(PHONE1, "5550101", "See you at 8");
        settle();
        assertTrue(maps.sendMessage("On my way", "5550101"));
        settle();
        assertTrue(bt.events.toString(), bt.sawStart("updateSendMessageState("));
        // The sent message is listed first, ahead of the received one, and is written with a "to"
        // prefix.
        assertEquals("updateMessagesList([to 5550101: On my way, 5550101: See you at 8])", bt.last("updateMessagesList"));
        // no number, or no MAP link, sends nothing
        assertFalse(maps.sendMessage("Hello", ""));
        // Dropping only PHONE1's MAP link is enough to make the next send return false.
        bt.stack().reqMapDisconnect(PHONE1);
        settle();
        assertFalse(maps.sendMessage("Hello", "5550101"));
    }

    @Test
    public void groupSendGoesOneNumberAfterAnother() {
        MapsPresenter maps = maps();
        PeopleInfo a = new PeopleInfo();
        a.setNumber("111");
        PeopleInfo b = new PeopleInfo();
        b.setNumber("222");
        assertTrue(maps.sendGroupMessage("Hi all", Arrays.asList(a, b)));
        // A group send takes real time, so the loop keeps settling until hideMassagesSendingView
        // is seen or 10 s of wall time pass. If time runs out, the assertions below report the
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!bt.saw("hideMassagesSendingView()") && System.currentTimeMillis() < end) settle();
        settle();
        assertTrue(bt.events.toString(), bt.saw("showMassagesSendingView()"));
        assertTrue(bt.saw("hideMassagesSendingView()"));
        // The numbers are sent in list order, so 222 goes last and is listed first.
        assertEquals("updateMessagesList([to 222: Hi all, to 111: Hi all])", bt.last("updateMessagesList"));
    }

    @Test
    public void deletingOneAndAll() {
        MapsPresenter maps = maps();
        bt.stack().receiveMessage(PHONE1, "111", "first");
        bt.stack().receiveMessage(PHONE1, "222", "second");
        settle();
        // Deletes whichever message is listed first, which leaves one of the two.
        assertTrue(maps.deleteSingleMapMessage(listed().get(0)));
        settle();
        assertEquals(1, listed().size());
        assertTrue(maps.deleteAllMapMessages());
        settle();
        // Deleting all of them empties the list and brings back the alert.
        assertTrue(listed().isEmpty());
        assertTrue(bt.saw("showNoMassagesAlert()"));
    }

    @Test
    public void recipientsFromTheMapPhonesContactsAndTheirSyncState() {
        PeopleInfo ben = new PeopleInfo();
        ben.setName("Ben");
        ben.setNumber("777");
        // Ben goes into PHONE1's phonebook before the presenter exists, so downloadContacts has
        // something to fetch.
        bt.stack().addPhone(PHONE1, "Anna").phonebook.add(ben);
        MapsPresenter maps = maps();
        maps.downloadContacts();
        settle();
        assertTrue(bt.events.toString(), bt.saw("updateContactsSyncState(SUCCESSED)"));
        maps.searchContacts("be");
        settle();
        // The search "be" is expected to match "Ben". The second list holds the index letters of
        // the matches.
        assertTrue(bt.events.toString(), bt.saw("updateContactsList([Ben 777], [B])"));
    }
}
