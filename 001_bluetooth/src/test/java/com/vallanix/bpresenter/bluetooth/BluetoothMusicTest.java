/*
 * Exercises the Bluetooth music side: A2dpPresenter's play, pause, skip, mode and time reports,
 * and steering-wheel keys through Settings.System. It also covers the source manager starting and
 * pausing audio, focus loss and return, a mute flag on a shared-data channel, and the pages of
 * BtMusicWndManagerPresenter. setUp connects PHONE1, loads two tracks into it and starts
 * LocalBluetoothService, so presenters built later find the service running. Time mostly moves on
 * the Robolectric main looper through idleFor, while tap() sleeps in real time because the
 * presenters throttle taps by the wall clock.
 */
package com.vallanix.bpresenter.bluetooth;

import static com.vallanix.bpresenter.bluetooth.Bt.PHONE1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.vallanix.bpresenter.bluetooth.contracts.IA2dpContract;
import com.vallanix.bpresenter.bluetooth.contracts.IBTMusicWndMangerContract;
import com.vallanix.bpresenter.bluetooth.presenters.A2dpPresenter;
import com.vallanix.bpresenter.bluetooth.presenters.BluetoothController;
import com.vallanix.bpresenter.bluetooth.presenters.BtMusicWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.services.LocalBluetoothService;
import com.vallanix.commontools.SourceConstantsDef;
import com.vallanix.proxy.infrastructure.share.ShareDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMusicTest {
    private Bt bt;

    @Before
    public void setUp() throws Exception {
        bt = new Bt().connected(PHONE1, "Anna");
        // Each track is title, artist, album and length in ms; Song A lasts 180000 ms, which is 3
        // minutes.
        bt.stack().setTracks(PHONE1, new String[]{"Song A", "Artist A", "Album A", "180000"},
                new String[]{"Song B", "Artist B", "Album B", "200000"});
        // create() followed by startCommand with flags 0 and start id 1 runs the service lifecycle
        // as a start with this action would.
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.a2dp.action.LOCAL_BLUETOOTH_SERVICE"))
                .create().startCommand(0, 1);
        // idle() runs the tasks due now without moving the looper clock.
        bt.idle();
    }

    /** The presenters drop taps that come too fast, in real time. */
    private void tap() {
        try {
            // Leaves 200 ms of wall time between presenter calls. Without it a second tap could be
            // dropped, and the next assertion would see the earlier state.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private A2dpPresenter music() {
        A2dpPresenter a2dp = new A2dpPresenter(bt.app);
        a2dp.setView(bt.view(IA2dpContract.IA2DpView.class));
        a2dp.init();
        // 500 ms of looper time lets the first ID3 and play-state reports arrive.
        bt.idleFor(500);
        return a2dp;
    }

    @Test
    public void playPauseSkipAndModeReachTheMusicView() {
        A2dpPresenter a2dp = music();
        assertTrue(bt.events.toString(), bt.saw("updateId3Info(Song A, Artist A, Album A)"));
        assertTrue(bt.saw("updatePlayState(false)"));
        a2dp.play();
        // After 2100 ms of looper time the latest reported position is expected to be 2000 of Song
        // A's 180000 ms.
        bt.idleFor(2100);
        assertTrue(bt.events.toString(), bt.saw("updatePlayState(true)"));
        assertEquals("updateSongTime(2000, 180000)", bt.last("updateSongTime"));
        // item attributes carry the position first, then the length
        a2dp.retAvrcpItemAttributes(PHONE1, new int[]{1, 2}, new String[]{"5000", "242300"});
        bt.idle();
        assertEquals("updateSongTime(5000, 242300)", bt.last("updateSongTime"));
        // Playing makes BT_AUDIO the current source of the source manager.
        assertEquals(com.vallanix.fpresenter.bluetooth.CarSourceManager.BT_AUDIO, bt.source().getCurrentSource());
        tap();
        a2dp.playNext();
        bt.idleFor(100);
        // playNext moves from Song A to Song B, and playPrevious below moves back to Song A.
        assertEquals("updateId3Info(Song B, Artist B, Album B)", bt.last("updateId3Info"));
        tap();
        a2dp.playPrevious();
        bt.idleFor(100);
        assertEquals("updateId3Info(Song A, Artist A, Album A)", bt.last("updateId3Info"));
        tap();
        a2dp.pause();
        bt.idleFor(500);
        assertFalse(bt.stack().isA2dpPlaying());
        assertEquals("updatePlayState(false)", bt.last("updatePlayState"));
        tap();
        a2dp.playOrPause();
        bt.idleFor(500);
        assertTrue(bt.stack().isA2dpPlaying());
        tap();
        // Mode 3 is accepted as given and read back unchanged.
        assertTrue(a2dp.setAvrcpPlayMode(3));
        assertEquals(3, a2dp.getAvrcpPlayMode());
        // a mode out of range steps to the next one
        tap();
        // Starting from mode 3, asking for 9 gives 4.
        assertTrue(a2dp.setAvrcpPlayMode(9));
        assertEquals(4, a2dp.getAvrcpPlayMode());
    }

    @Test
    public void steeringWheelKeysReachTheView() {
        music();
        // Writing 1 to these Settings.System keys is expected to reach the view as notifySwcNext
        // and notifySwcPrev.
        Settings.System.putInt(bt.app.getContentResolver(), "BLUETOOTH_A2DP_NEXT", 1);
        bt.idleFor(500);
        Settings.System.putInt(bt.app.getContentResolver(), "BLUETOOTH_A2DP_PREV", 1);
        bt.idleFor(500);
        assertTrue(bt.events.toString(), bt.saw("notifySwcNext()"));
        assertTrue(bt.saw("notifySwcPrev()"));
    }

    @Test
    public void playingNeedsTheMusicLink() {
        A2dpPresenter a2dp = music();
        bt.stack().reqA2dpDisconnect(PHONE1);
        bt.idleFor(100);
        tap();
        // Either play returns false, or, if it returns true, the stack must still not be playing.
        assertFalse(a2dp.play() && bt.stack().isA2dpPlaying());
        bt.idleFor(500);
        assertFalse(bt.stack().isA2dpPlaying());
    }

    @Test
    public void theSourceManagerStartsAndStopsBluetoothAudio() {
        music();
        bt.source().runSource(SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO);
        // 3000 ms of looper time gives the source start room to reach the stack.
        bt.idleFor(3000);
        assertTrue(bt.stack().isA2dpPlaying());
        // another source takes the audio: the music pauses
        bt.source().switchTo("VALLANIX_SOURCE_RADIO");
        bt.idleFor(1000);
        assertFalse(bt.stack().isA2dpPlaying());
        bt.source().runSource(SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO);
        bt.idleFor(3000);
        assertTrue(bt.stack().isA2dpPlaying());
        // a short interruption pauses and the focus coming back resumes
        bt.source().interruptBriefly(true);
        bt.idleFor(1000);
        assertFalse(bt.stack().isA2dpPlaying());
        bt.source().interruptBriefly(false);
        bt.idleFor(3000);
        assertTrue(bt.stack().isA2dpPlaying());
    }

    @Test
    public void focusBackDoesNotResumeWhatTheUserPaused() {
        A2dpPresenter a2dp = music();
        // Plays, then pauses by the user, then loses and regains focus briefly; the user's pause
        // must hold throughout.
        a2dp.play();
        bt.idleFor(3000);
        tap();
        a2dp.pause();
        bt.idleFor(3000);
        bt.source().interruptBriefly(true);
        bt.idleFor(1000);
        bt.source().interruptBriefly(false);
        bt.idleFor(3000);
        assertFalse(bt.stack().isA2dpPlaying());
    }

    @Test
    public void muteChannelPausesAndResumes() {
        A2dpPresenter a2dp = music();
        a2dp.play();
        bt.idleFor(3000);
        // Channel 7 carries JSON. mute_switch true pauses the stream and false resumes it within
        // the looper time given.
        ShareDataManager.getShareDataManager().setShareData(7, "{\"mute_switch\":true}");
        bt.idleFor(2000);
        assertFalse(bt.stack().isA2dpPlaying());
        ShareDataManager.getShareDataManager().setShareData(7, "{\"mute_switch\":false}");
        bt.idleFor(3000);
        assertTrue(bt.stack().isA2dpPlaying());
    }

    @Test
    public void sourceTakenAwayFinishesTheMusicWindow() {
        BtMusicWndManagerPresenter wnd = new BtMusicWndManagerPresenter(bt.app);
        wnd.setView(bt.view(IBTMusicWndMangerContract.IBTMusicWndMangerView.class));
        wnd.init();
        bt.idleFor(500);
        // Taking BTAUDIO away through finishUi must close the music window with finishUI on its
        // view.
        bt.source().finishUi(SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO);
        bt.idleFor(500);
        assertTrue(bt.events.toString(), bt.saw("finishUI()"));
    }

    @Test
    public void lastModeIntentResumesPlay() {
        music();
        // A second start command, with start id 2, carries lastMode "Start" and the Bluetooth
        // audio source name. Once the source runs, playback must follow and the controller must
        // report the service running.
        Robolectric.buildService(LocalBluetoothService.class, new Intent("com.vallanix.bluetooth.a2dp.action.LOCAL_BLUETOOTH_SERVICE")
                .putExtra("lastMode", "Start").putExtra("lastModeName", "VALLANIX_SOURCE_BT_AUDIO")).create().startCommand(0, 2);
        bt.source().runSource(SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO);
        bt.idleFor(3000);
        assertTrue(bt.stack().isA2dpPlaying());
        assertTrue(BluetoothController.getInstance().isServiceRunning());
    }

    @Test
    public void musicWindowPagesFollowPowerAndLink() {
        BtMusicWndManagerPresenter wnd = new BtMusicWndManagerPresenter(bt.app);
        wnd.setView(bt.view(IBTMusicWndMangerContract.IBTMusicWndMangerView.class));
        wnd.init();
        bt.idleFor(500);
        // Either page name is accepted for the first page the window shows.
        assertTrue(bt.events.toString(), bt.saw("showPage(A2DP, null)") || bt.saw("showPage(A2DP_CONNECTED, null)"));
        // Clearing events lets the next check see only what follows the link change.
        bt.events.clear();
        bt.stack().reqA2dpDisconnect(PHONE1);
        bt.idleFor(500);
        assertTrue(bt.events.toString(), bt.saw("updateA2DPState(false)"));
        bt.events.clear();
        // Turning Bluetooth off moves the window to the power-off page.
        bt.stack().setBluetoothEnable(false);
        bt.idleFor(500);
        assertTrue(bt.events.toString(), bt.saw("showPage(BT_POWEROFF, null)"));
    }
}
