/*
 * Checks the picture module end to end in Robolectric. Each test starts a fresh PictureHarness and
 * mounts temporary folders as sticks. It then drives the presenters, the car container's key,
 * source, reverse-gear and ACC controls, and the image view, and checks the recorded view events
 * and the play manager's state. Background work is waited for with await and timers are driven
 * with idleFor. events is cleared between phases, so each assertion sees only what the last step
 * caused.
 */
package com.vallanix.bpresenter.picture;

import static com.vallanix.commontools.MediaConstants.STORAGE_PORT.STORAGE_USB1;
import static com.vallanix.commontools.MediaConstants.STORAGE_PORT.STORAGE_USB2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallanix.bpresenter.picture.presenters.MessagePresenter;
import com.vallanix.bpresenter.picture.presenters.PhotoListPresenter;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayManager;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayPresenter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.vallanix.bpresenter.picture.utils.PlayManager;
import com.vallanix.bpresenter.picture.view.VallanixImageView;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.KeyConstantsDef;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.commontools.SourceConstantsDef;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
    /**
     * A fresh folder per test, deleted afterwards, so sticks from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PictureHarness h;
    private File stick;

    @Before
    public void setUp() throws Exception {
        h = new PictureHarness().start();
        // Two photos at the top, a text file, two photos in trip, and a folder named empty that
        // holds only a .doc; the expected lists below leave out notes.txt and the whole empty
        // folder.
        stick = PictureHarness.stick(tmp.newFolder("usb1"), "a.jpg", "b.png", "notes.txt", "trip/c.jpg", "trip/d.jpg", "empty/x.doc");
    }

    private PhotoPlayManager manager() {
        return PhotoPlayManager.getInstance();
    }

    /**
     * Waits until the first photo is on screen, then clears events so the caller's checks see only
     * what it triggers.
     */
    private void plugAndOpenFirst() {
        h.plug(STORAGE_USB1, stick);
        h.await(() -> h.saw("display a.jpg a.jpg"));
        h.events.clear();
    }

    @Test
    public void attachWithoutStickShowsNoDevice() {
        // No stick is mounted, so the idle at the end of start has already delivered the no-device
        // message.
        assertTrue(h.events.toString(), h.saw("message MSG_NO_DEVICE"));
    }

    @Test
    public void attachWhileSticksArePluggedShowsTheList() {
        h.plug(STORAGE_USB1, stick);
        h.events.clear();
        // Re-attaching the window view replays the current screen; with a listed stick that is
        // exactly hideLoading, then showList, in that order.
        h.wnd.setView(h.wndView);
        assertEquals(List.of("hideLoading", "showList"), h.events);
    }

    @Test
    public void sticksInTheCarAtStartAreListed() throws Exception {
        // Both properties are set only around start and cleared in finally, so no other test sees
        // them.
        System.setProperty("picture.usb1", stick.getPath());
        System.setProperty("picture.usb2", PictureHarness.stick(tmp.newFolder("usb2"), "z.jpg").getPath());
        try {
            h = new PictureHarness().start();
        } finally {
            System.clearProperty("picture.usb1");
            System.clearProperty("picture.usb2");
        }
        // Both sticks are known when the views attach, so the tab event comes first and no loading
        // or list event appears.
        assertEquals(List.of("usbTabs [STORAGE_USB1, STORAGE_USB2]", "hideLoading", "showList"), h.events);
        assertEquals(List.of(STORAGE_USB1, STORAGE_USB2), manager().getCurrentMountedList());
        // the stick that arrived last is the current one
        PhotoListPresenter.getInstance().updateListAll();
        h.await(() -> h.saw("list STORAGE_USB2 PIC_FILE [z.jpg]"));
    }

    @Test
    public void attachWhileScanningShowsLoading() {
        // Clearing events and re-attaching the view inside fileScanStart makes the window view
        // attach while a scan runs; the first event it gets must be the loading message.
        h.car().getIMediaScanner().registerMediaScannerCallBack(new FilesListenerAdapter() {
            @Override
            public void fileScanStart(MediaConstants.STORAGE_PORT port) {
                h.events.clear();
                h.wnd.setView(h.wndView);
            }
        });
        h.plug(STORAGE_USB1, stick);
        assertEquals("loading MSG_LOADING", h.events.get(0));
    }

    @Test
    public void twoSticksScannedTogetherAreBothListed() throws Exception {
        File second = PictureHarness.stick(tmp.newFolder("usb2"), "z.jpg");
        h.car().getIMediaScanner().registerMediaScannerCallBack(new FilesListenerAdapter() {
            @Override
            public void fileScanStart(MediaConstants.STORAGE_PORT port) {
                // the second stick is scanned while the first one still is
                if (port == STORAGE_USB1) h.car().getIMediaScanner().mount(STORAGE_USB2, second);
            }
        });
        // Only USB1's list is checked; it must still hold all four photos although USB2 was
        // mounted during its scan.
        h.plug(STORAGE_USB1, stick);
        assertTrue(h.events.toString(), h.saw("list STORAGE_USB1 PIC_FILE [a.jpg,b.png,c.jpg,d.jpg]"));
    }

    @Test
    public void pluggingStickBuildsAndShowsAllPhotos() {
        h.plug(STORAGE_USB1, stick);
        assertTrue(h.saw("loading MSG_LOADING"));
        assertTrue(h.saw("showList"));
        // notes.txt and x.doc are dropped, and c.jpg and d.jpg from trip come after the top-level
        // photos.
        assertTrue(h.events.toString(), h.saw("list STORAGE_USB1 PIC_FILE [a.jpg,b.png,c.jpg,d.jpg]"));
        assertTrue(h.saw("selectUsb STORAGE_USB1"));
        assertTrue(h.saw("noDevice false"));
        // the registered play presenter opens the first photo
        h.await(() -> h.saw("display a.jpg a.jpg"));
    }

    @Test
    public void stickWithoutImagesShowsNoFile() throws Exception {
        // Mounted directly and waited on for the message rather than through plug, whose wait
        // needs a list event for the port.
        h.car().getIMediaScanner().mount(STORAGE_USB1, PictureHarness.stick(tmp.newFolder("docs"), "readme.txt"));
        h.await(() -> h.saw("message MSG_NO_FILE"));
    }

    @Test
    public void layeredFoldersOpenAndGoBackUp() {
        plugAndOpenFirst();
        PhotoListPresenter list = PhotoListPresenter.getInstance();
        // asked for while the stick's photos are still being listed, the folder is listed after them
        list.updateListByPort(STORAGE_USB1);
        list.updateListByFolder("");
        // a folder without photos at any depth is not listed
        h.await(() -> h.saw("list INVALID LAYERED_FOLDERS [trip,a.jpg,b.png]"));
        // At the stick's root the back entry names usb1 and leads to its parent, the root of the
        // temporary folder.
        assertTrue(h.events.toString(), h.saw("back 3 usb1 -> " + tmp.getRoot().getName()));
        h.events.clear();
        // Index 0 is trip, because folders come before files in this listing.
        list.itemClick(0);
        h.await(() -> h.saw("list INVALID LAYERED_FOLDERS [c.jpg,d.jpg]"));
        // the back entry names the folder on screen and leads to its parent
        assertTrue(h.events.toString(), h.saw("back 3 trip -> usb1"));
        h.events.clear();
        // Goes back from trip to the root listing, which must show the same three entries again.
        list.goPreFolder();
        h.await(() -> h.saw("list INVALID LAYERED_FOLDERS [trip,a.jpg,b.png]"));
    }

    @Test
    public void allPictureFoldersThenOneFolder() {
        plugAndOpenFirst();
        PhotoListPresenter list = PhotoListPresenter.getInstance();
        list.updateAllPicFolderListByPort(STORAGE_USB1);
        // Lists the folders that hold photos directly: the stick root usb1 and trip, while empty
        // is left out.
        h.await(() -> h.saw("list STORAGE_USB1 ALL_PIC_FOLDERS [usb1,trip]"));
        h.events.clear();
        // Index 1 is trip, so its two photos are listed.
        list.itemClick(1);
        h.await(() -> h.saw("list INVALID ALL_PIC_FOLDERS [c.jpg,d.jpg]"));
    }

    @Test
    public void allPhotosAndSwitchToOtherStick() throws Exception {
        plugAndOpenFirst();
        h.plug(STORAGE_USB2, PictureHarness.stick(tmp.newFolder("usb2"), "z.jpg"));
        PhotoListPresenter list = PhotoListPresenter.getInstance();
        h.events.clear();
        list.updateListByPort(STORAGE_USB1);
        h.await(() -> h.saw("list STORAGE_USB1 PIC_FILE [a.jpg,b.png,c.jpg,d.jpg]"));
        h.events.clear();
        // Checked without await: updateListAll must deliver the USB1 list, built just before, at
        // once.
        list.updateListAll();
        assertTrue(h.events.toString(), h.saw("list STORAGE_USB1 PIC_FILE [a.jpg,b.png,c.jpg,d.jpg]"));
        h.car().getIMediaScanner().unmount(STORAGE_USB2);
        h.events.clear();
        // The port was just unmounted, so asking for its list must show the no-device view.
        list.updateListByPort(STORAGE_USB2);
        assertTrue(h.saw("noDevice true"));
    }

    @Test
    public void openingAPhotoShowsItAndMarksTheList() {
        plugAndOpenFirst();
        // Index 2 of [a.jpg,b.png,c.jpg,d.jpg] is c.jpg; one idle pass must be enough for the play
        // page, the display, and the index and path marked in the list.
        PhotoListPresenter.getInstance().itemClick(2);
        h.idle();
        assertTrue(h.saw("showPlay"));
        assertTrue(h.events.toString(), h.saw("display c.jpg c.jpg"));
        assertTrue(h.saw("index 2"));
        assertTrue(h.saw("playPath c.jpg"));
    }

    @Test
    public void nextAndPreviousStepWithWrapAndSaveThePhoto() {
        plugAndOpenFirst();
        PhotoPlayPresenter play = PhotoPlayPresenter.getInstance();
        // From a.jpg, next shows b.png, reports the slideshow as stopped and saves b.png as the
        // last path.
        play.next();
        h.idleFor(250);
        assertTrue(h.events.toString(), h.saw("display b.png b.png"));
        assertTrue(h.saw("playing false"));
        assertTrue(manager().getLastSavePath().endsWith("b.png"));
        // Two steps back from b.png: first to a.jpg, then wrapping round to the last photo, d.jpg.
        play.prev();
        play.prev();
        h.idleFor(250);
        assertTrue(h.events.toString(), h.saw("display d.jpg d.jpg"));
        assertTrue(manager().getLastSavePath().endsWith("d.jpg"));
        // stepping back over an entry that is no photo lands on the photo before it
        PlayManager steps = new PlayManager();
        steps.setPlayList(new ArrayList<>(Arrays.asList(new ListItem(1, "a.jpg", "/a.jpg", false),
                new ListItem(2, "trip", "/trip", false), new ListItem(1, "z.jpg", "/z.jpg", false))), 2);
        // From position 2 the step back skips the type-2 entry at 1 and ends at 0.
        steps.prev();
        assertEquals(0, steps.getPlayPosition());
    }

    @Test
    public void slideshowPlaysPausesAndChangesInterval() {
        plugAndOpenFirst();
        PhotoPlayPresenter play = PhotoPlayPresenter.getInstance();
        // Starts a slideshow with a 1000 ms interval; 1250 ms of looper time then covers exactly
        // one step, from a.jpg to b.png.
        play.playOrStop(1000);
        h.idle();
        assertTrue(h.saw("playing true"));
        h.idleFor(1250);
        assertTrue(h.events.toString(), h.saw("display b.png b.png"));
        // With the new 3000 ms interval nothing is shown in the next 1250 ms, and by 3250 ms the
        // next step shows c.jpg.
        play.changePlayTime(3000);
        h.events.clear();
        h.idleFor(1250);
        assertFalse(h.events.toString(), h.events.stream().anyMatch(e -> e.startsWith("display")));
        h.idleFor(2000);
        assertTrue(h.events.toString(), h.saw("display c.jpg c.jpg"));
        // A second playOrStop stops the slideshow and reports playing false.
        play.playOrStop(1000);
        h.idle();
        assertTrue(h.saw("playing false"));
        assertFalse(play.getPlayState());
        // a new interval while paused does not start the slideshow
        play.changePlayTime(500);
        assertFalse(play.getPlayState());
    }

    @Test
    public void zoomAndRotatePauseTheSlideshow() {
        plugAndOpenFirst();
        // Play is started before each of scale and rotate, and each must leave the manager
        // stopped.
        manager().playOrPause(1000);
        manager().scale();
        assertFalse(manager().getIsPlay());
        manager().playOrPause(1000);
        manager().rotate();
        assertFalse(manager().getIsPlay());
    }

    @Test
    public void imageViewZoomsStepwiseAndRotates() {
        VallanixImageView image = new VallanixImageView(h.context);
        List<String> rates = new ArrayList<>();
        image.setCallBack((zoomed, rate) -> rates.add(zoomed + " " + rate));
        image.setImageDrawable(new ColorDrawable(Color.RED));
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 800, 480);
        // Four zoom calls step the rate to 2.0, 3.0, 0.5 and back to 1.0, each one reported as
        // zoomed.
        for (int i = 0; i < 4; i++) image.zoom();
        assertEquals(Arrays.asList("true 2.0", "true 3.0", "true 0.5", "true 1.0"), rates);
        // true turns by +90 degrees and false by -90: 90, then 0, then -90, which getRotation
        // reports as 270.
        image.rotation(true);
        assertEquals(90f, image.getRotation(), 0f);
        assertTrue(image.isRotation());
        image.rotation(false);
        image.rotation(false);
        assertEquals(270f, image.getRotation(), 0f);
        // reset reports an unzoomed rate of 1.0 and clears the rotated flag.
        image.reset();
        assertEquals("false 1.0", rates.get(rates.size() - 1));
        assertFalse(image.isRotation());
    }

    /**
     * Builds a MotionEvent with one pointer for each x,y pair, with pointer ids 0, 1 and so on; an
     * odd trailing value is ignored because n rounds down. Times, meta state, device and source
     * are all zero and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageViewPansOnlyWhileZoomedAndFromTheFingerStillDown() {
        VallanixImageView image = new VallanixImageView(h.context);
        image.setImageDrawable(new ColorDrawable(Color.RED));
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 800, 480);
        // Pointer index 1 placed in the action's pointer-index bits, so ACTION_POINTER_DOWN |
        // second means a second finger went down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // a drag at zoom factor 1 leaves the picture where it is
        image.onSingleTouchActionDown(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.onActionMove(touch(MotionEvent.ACTION_MOVE, 200, 100));
        image.onSingleTouchActionUp(touch(MotionEvent.ACTION_UP, 200, 100));
        // At factor 1 a 100-pixel drag must leave the left edge at 0.
        assertEquals(0, image.getLeft());
        // so a pinch to twice the size grows it about the centre
        image.onSingleTouchActionDown(touch(MotionEvent.ACTION_DOWN, 300, 240));
        image.onMultiTouchActionDown(touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 240, 500, 240));
        image.onActionMove(touch(MotionEvent.ACTION_MOVE, 250, 240, 550, 240));
        // -400 is the left edge of the 800-wide view doubled to 1600 about its centre at x 400.
        assertEquals(-400, image.getLeft());
        // one finger lifts, and the other pans on from where it is
        image.onMultiTouchActionUp(touch(MotionEvent.ACTION_POINTER_UP | second, 250, 240, 550, 240));
        image.onActionMove(touch(MotionEvent.ACTION_MOVE, 260, 240));
        // The finger still down moves from 250 to 260, so the left edge shifts by 10, from -400 to
        // -390.
        assertEquals(-390, image.getLeft());
    }

    @Test
    public void photoInfoComesFromTheRealFile() {
        plugAndOpenFirst();
        File a = new File(stick, "a.jpg");
        // Type, name, size and modification time must all match the file on disk.
        ListItem info = PhotoPlayPresenter.getInstance().getPlayPictureInfo(a.getPath());
        assertEquals("jpg", info.getPictureType());
        assertEquals("a.jpg", info.getName());
        assertEquals(a.length(), info.getPictureSize());
        assertEquals(a.lastModified(), info.getPictureModifyTime());
        // A missing file with an extension still yields info, with size 0; a path ending in a dot,
        // or an empty path, yields null.
        ListItem missing = manager().getPlayingPictureInfo(new File(stick, "gone.png").getPath());
        assertEquals(0, missing.getPictureSize());
        assertNull(manager().getPlayingPictureInfo("/x/trailing."));
        assertNull(manager().getPlayingPictureInfo(""));
    }

    @Test
    public void lastPhotoAndPlayStateSurviveARestart() throws Exception {
        plugAndOpenFirst();
        // Opens b.png and starts play, which is the state the restart below must read back.
        PhotoListPresenter.getInstance().itemClick(1);
        manager().playOrPause(1000);
        // Clearing the singletons and calling onServiceCreated again reads back the saved state as
        // a new process would: b.png, USB1, playing, file type 1.
        PictureHarness.resetSingletons();
        PhotoPlayManager.getInstance().onServiceCreated(h.context);
        assertTrue(manager().getLastSavePath().endsWith("b.png"));
        assertEquals(STORAGE_USB1, manager().getCurrentStorage());
        assertTrue(manager().getLastPlayState());
        assertEquals(1, manager().getLastMemoryFileType());
        // going back a level stores file type 0, which must read back as 0
        manager().setIsBackBtn(true);
        PictureHarness.resetSingletons();
        PhotoPlayManager.getInstance().onServiceCreated(h.context);
        assertEquals(0, manager().getLastMemoryFileType());
    }

    @Test
    public void removingTheOnlyStickShowsUnmountedAndResets() {
        plugAndOpenFirst();
        manager().playOrPause(1000);
        h.car().getIMediaScanner().unmount(STORAGE_USB1);
        assertTrue(h.saw("message MSG_UNMOUNTED"));
        assertFalse(manager().getIsPlay());
        assertEquals("", manager().getLastSavePath());
        assertEquals("", manager().getCurrentPath());
    }

    @Test
    public void removingTheCurrentStickFallsBackToTheOther() throws Exception {
        h.plug(STORAGE_USB2, PictureHarness.stick(tmp.newFolder("usb2"), "z.jpg"));
        h.plug(STORAGE_USB1, stick);
        h.events.clear();
        h.car().getIMediaScanner().unmount(STORAGE_USB1);
        assertTrue(h.saw("showList"));
        assertTrue(h.events.toString(), h.saw("list STORAGE_USB2 PIC_FILE [z.jpg]"));
        assertEquals(STORAGE_USB2, manager().getCurrentUsbPort());
    }

    @Test
    public void messageAutoExitReleasesThePhotoSource() {
        // Photo is made the current source, the no-device message gets 50 ms and its auto exit is
        // enabled, all before the update shows the message.
        h.car().getISourceAction().setCurrentSource(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO);
        manager().setMsgShowTime(Constant.MSG_TYPE.MSG_NO_DEVICE, 50);
        h.car().getPictureConfigureInfo().setNoDeviceExit(true);
        // Creates the message presenter before the window update asks for the message.
        MessagePresenter.getInstance();
        h.wnd.updateView();
        assertEquals(Constant.MSG_TYPE.MSG_NO_DEVICE, MessagePresenter.getInstance().getMessage());
        h.await(() -> h.saw("finishUI"));
        // After the auto exit, photo must no longer be the running source.
        assertFalse(h.car().getISourceAction().isCurrentRunningSource());
    }

    @Test
    public void noAutoExitWhenTheConfigurationSaysNo() throws Exception {
        // Without setNoDeviceExit, the 20 ms show time passes five times over during the 100 ms
        // sleep, and the UI must still not close.
        manager().setMsgShowTime(Constant.MSG_TYPE.MSG_NO_DEVICE, 20);
        h.wnd.updateView();
        Thread.sleep(100);
        h.idle();
        assertFalse(h.saw("finishUI"));
    }

    @Test
    public void steeringWheelKeysStepOnlyWhilePhotoIsTheSource() {
        plugAndOpenFirst();
        // Photo is not yet the current source, so NEXT must not step.
        h.car().getIKeyAction().press(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO, KeyConstantsDef.KeyType.NEXT, KeyConstantsDef.KeyState.PRESS_UP);
        h.idleFor(250);
        assertFalse(h.events.toString(), h.events.stream().anyMatch(e -> e.startsWith("display")));
        h.car().getISourceAction().setCurrentSource(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO);
        // A key sent for another source in between must not affect photo; then NEXT with PRESS_UP
        // steps from a.jpg to b.png.
        h.car().getIKeyAction().press(SourceConstantsDef.MEDIA_SOURCE_ID.BTAUDIO, KeyConstantsDef.KeyType.NEXT, KeyConstantsDef.KeyState.NONE);
        h.car().getIKeyAction().press(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO, KeyConstantsDef.KeyType.NEXT, KeyConstantsDef.KeyState.PRESS_UP);
        h.idleFor(250);
        assertTrue(h.events.toString(), h.saw("display b.png b.png"));
        // PREV with state NONE also steps, back to a.jpg.
        h.car().getIKeyAction().press(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO, KeyConstantsDef.KeyType.PREV, KeyConstantsDef.KeyState.NONE);
        h.idleFor(250);
        assertTrue(h.saw("display a.jpg a.jpg"));
    }

    @Test
    public void sourceManagerClosesTheUi() {
        plugAndOpenFirst();
        manager().playOrPause(1000);
        h.car().getISourceAction().setCurrentSource(SourceConstantsDef.MEDIA_SOURCE_ID.PHOTO);
        // Releasing the source closes the UI and clears both the live and the saved play state.
        h.car().getISourceAction().sourceRelease();
        assertTrue(h.saw("finishUI"));
        assertFalse(manager().getIsPlay());
        assertFalse(manager().getLastPlayState());
    }

    @Test
    public void reverseGearInterruptsAndRecoversTheSlideshow() {
        plugAndOpenFirst();
        PhotoPlayPresenter.getInstance().playOrStop(1000);
        // Reverse gear pauses the slideshow at once; leaving reverse resumes it and reports
        // playing true.
        h.car().getIBackCar().setReverse(true);
        assertFalse(manager().getIsPlay());
        h.idle();
        h.events.clear();
        h.car().getIBackCar().setReverse(false);
        h.idle();
        assertTrue(manager().getIsPlay());
        assertTrue(h.saw("playing true"));
        // After stop, leaving reverse no longer resumes play.
        h.car().getIBackCar().stop();
        h.car().getIBackCar().setReverse(false);
        assertFalse(manager().getIsPlay());
    }

    @Test
    public void accOffSavesAndAccOnResumes() {
        plugAndOpenFirst();
        manager().playOrPause(1000);
        // ACC off keeps the play state saved as playing but stops stepping: 1500 ms pass with no
        // display, although the interval is 1000 ms.
        h.car().getIACC().setAcc(false);
        assertTrue(manager().getLastPlayState());
        h.idleFor(1500);
        assertFalse(h.events.toString(), h.events.stream().anyMatch(e -> e.startsWith("display")));
        // ACC on resumes play, and within 1250 ms the slideshow steps from a.jpg to b.png.
        h.car().getIACC().setAcc(true);
        h.idleFor(1250);
        assertTrue(h.events.toString(), h.saw("display b.png b.png"));
    }

    @Test
    public void parkingWarningShownAndDismissed() {
        // Parking on, then off, must show the driving warning and then dismiss it.
        h.car().getIACC().setParking(true);
        h.car().getIACC().setParking(false);
        assertTrue(h.saw("drivingWarning"));
        assertTrue(h.saw("dismissDrivingWarning"));
    }

    @Test
    public void searchMatchesNamesWithoutCase() {
        plugAndOpenFirst();
        // Search ignores case: B.P finds b.png, JPG finds the three .jpg files, and a term with no
        // match gives an empty list.
        assertEquals("[b.png]", PictureHarness.names(manager().search("B.P")));
        assertEquals("[a.jpg,c.jpg,d.jpg]", PictureHarness.names(manager().search("JPG")));
        assertTrue(manager().search("zzz").isEmpty());
    }

    @Test
    public void serviceTeardownReleasesTheContainer() {
        plugAndOpenFirst();
        PhotoPlayManager running = manager();
        // Destroys the service, stops it through the window presenter and releases the containers.
        // Both container singletons end up null, while getInstance still returns a play manager.
        h.service.destroy();
        h.wnd.stopMyService();
        running.releaseBPContainer();
        assertNull(PictureBPContainer.getInstance());
        assertNull(com.vallanix.fpresenter.picture.PictureFPContainer.getInstance());
        assertNotNull(PhotoPlayManager.getInstance());
    }
}
