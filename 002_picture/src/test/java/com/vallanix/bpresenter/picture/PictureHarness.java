/*
 * Boots the picture module in Robolectric the way the UI would, and turns every view callback into
 * a short text event that tests can wait for and match exactly. start clears the module's
 * singletons, creates the window presenter and the photo service, attaches the list, play and
 * window views, then drains the main looper. Tests then mount folders through the car container's
 * scanner and move the main looper on with idle, idleFor or await. All callbacks append to one
 * shared events list, which tests read and clear between steps.
 */
package com.vallanix.bpresenter.picture;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.vallanix.bpresenter.picture.contracts.IPhotoListContract;
import com.vallanix.bpresenter.picture.contracts.IPhotoPlayContract;
import com.vallanix.bpresenter.picture.contracts.IPictureWndManagerContract;
import com.vallanix.bpresenter.picture.presenters.MessagePresenter;
import com.vallanix.bpresenter.picture.presenters.PhotoListPresenter;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayManager;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayPresenter;
import com.vallanix.bpresenter.picture.presenters.PictureWndLifeManagerPresenter;
import com.vallanix.bpresenter.picture.presenters.PictureWndManagerPresenter;
import com.vallanix.bpresenter.picture.service.PhotoService;
import com.vallanix.bpresenter.picture.utils.ListQueryTask;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.common.picture.constant.Constant;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.fpresenter.picture.PictureFPContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts the picture module as the UI does, with views that record what they receive. */
public class PictureHarness {
    /**
     * A copy-on-write list, so callbacks may append while a test thread streams over it or prints
     * it without a ConcurrentModificationException; tests clear it to start a fresh run of events.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Context context = RuntimeEnvironment.getApplication();
    public PictureWndManagerPresenter wnd;
    /**
     * Controller of the created service; tests call destroy on it to tear the service down.
     */
    public ServiceController<PhotoService> service;

    /**
     * Each method records its name and its argument, so showMessage(MSG_NO_DEVICE) becomes
     * "message MSG_NO_DEVICE"; Bundle arguments are not recorded.
     */
    public final IPictureWndManagerContract.IView wndView = new IPictureWndManagerContract.IView() {
        public void showPage(Constant.SHOW_PAGE p, Bundle b) { events.add("page " + p); }
        public void showPages(Set<Constant.SHOW_PAGE> p, Bundle b) { events.add("pages " + p); }
        public void showLoading(Constant.MSG_TYPE t) { events.add("loading " + t); }
        public void hideLoading() { events.add("hideLoading"); }
        public void showMessage(Constant.MSG_TYPE t) { events.add("message " + t); }
        public void hideMsg() { events.add("hideMsg"); }
        public void showList() { events.add("showList"); }
        public void showPlay() { events.add("showPlay"); }
        public void showDrivingWarning() { events.add("drivingWarning"); }
        public void dismissDrivingWarning() { events.add("dismissDrivingWarning"); }
        public void finishUI() { events.add("finishUI"); }
    };

    public final IPhotoListContract.IPhotoListView listView = new IPhotoListContract.IPhotoListView() {
        public void updatePhotoListView(MediaConstants.STORAGE_PORT p, PhotoListPresenter.LIST_TYPE t, List<ListItem> l) {
            events.add("list " + p + " " + t + " " + names(l));
        }
        public void updateCurrentIndex(int i) { events.add("index " + i); }
        // Only the file name is kept, so expected strings do not depend on where the temporary
        // folder lies.
        public void updateCurrentPlayPath(String path) { events.add("playPath " + new File(path).getName()); }
        public void updateCurrentListTab(PhotoListPresenter.LIST_TYPE t) { events.add("tab " + t); }
        public void updateUSBTab(List<MediaConstants.STORAGE_PORT> ports) { events.add("usbTabs " + ports); }
        public void selectUSBTab(MediaConstants.STORAGE_PORT p) { events.add("selectUsb " + p); }
        // Records the entry's type, its shown name and the last segment of its target path, giving
        // for example "back 3 trip -> usb1" for the trip entry that leads to usb1.
        public void updateBackBtn(ListItem item) {
            events.add("back " + item.getType() + " " + item.getName() + " -> " + new File(item.getFilePath()).getName());
        }
        public void showNoFile(boolean show) { events.add("noFile " + show); }
        public void showNoDevice(boolean show) { events.add("noDevice " + show); }
    };

    public final IPhotoPlayContract.IPhotoPlayView playView = new IPhotoPlayContract.IPhotoPlayView() {
        public void display(String name, String path) { events.add("display " + name + " " + new File(path).getName()); }
        public void showFullScreenPhoto(boolean f) { events.add("fullScreen " + f); }
        public void updatePlayPauseBtn(boolean playing) { events.add("playing " + playing); }
    };

    /**
     * Joins item names with bare commas inside brackets. After the opening bracket the builder's
     * length is 1, so only the later names get a comma: a.jpg and b.png give "[a.jpg,b.png]", and
     * an empty list gives "[]".
     */
    public static String names(List<ListItem> list) {
        StringBuilder sb = new StringBuilder("[");
        for (ListItem i : list) sb.append(sb.length() > 1 ? "," : "").append(i.getName());
        return sb.append("]").toString();
    }

    /** Clears the module's singletons, as a new process would have them. */
    public static void resetSingletons() throws Exception {
        // The car container is released through its own method rather than by clearing a field,
        // because PictureFPContainer is not among the classes below.
        if (PictureFPContainer.getInstance() != null) PictureFPContainer.getInstance().release();
        Class<?>[] classes = {PhotoPlayManager.class, PhotoListPresenter.class, PhotoPlayPresenter.class,
                MessagePresenter.class, PictureWndManagerPresenter.class, PictureWndLifeManagerPresenter.class,
                PictureBPContainer.class, ListQueryTask.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Clears only a static field whose declared type is exactly the class itself, that
                // is, the singleton slot; other statics such as a String tag keep their values.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The UI opens the photo window: presenters, the service and the three views. */
    public PictureHarness start() throws Exception {
        // Clearing first lets a test call start a second time and get new presenters on that call.
        resetSingletons();
        wnd = PictureWndManagerPresenter.getInstance(context);
        // create runs the service's onCreate; the controller is kept for the teardown later.
        service = Robolectric.buildService(PhotoService.class).create();
        PhotoListPresenter.getInstance().setView(listView);
        PhotoPlayPresenter.getInstance().setView(playView);
        wnd.setView(wndView);
        // Delivers what setup posted to the main looper, so events such as the no-device message
        // are already there when start returns.
        idle();
        return this;
    }

    /**
     * Returns whatever PictureFPContainer holds now; tests reach the scanner, key, source,
     * reverse-gear and ACC controls through it.
     */
    public PictureFPContainer car() {
        return PictureFPContainer.getInstance();
    }

    /**
     * Returns once any list event for that port has arrived, of any list type; a list event for
     * the same port still left in events would end the wait at once.
     */
    public void plug(MediaConstants.STORAGE_PORT port, File dir) {
        car().getIMediaScanner().mount(port, dir);
        await(() -> events.stream().anyMatch(e -> e.startsWith("list " + port)));
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due, which is how
     * tests drive slideshow and step delays.
     */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; work on other threads posts back to it. */
    public void await(BooleanSupplier done) {
        // A wall-clock limit of 10 seconds, because background scans progress in real time and not
        // on the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            // The failure message carries the whole event list, so a timeout shows what did
            // arrive.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; events: " + events);
            try {
                // A short real-time pause lets other threads post their results before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Exact string match against any recorded event.
     */
    public boolean saw(String event) {
        return events.contains(event);
    }

    /** A folder standing for a stick, with the given image (or other) files in it. */
    public static File stick(File root, String... files) throws IOException {
        // Each file's content is its own relative name, so every file is non-empty and the lengths
        // differ. Subfolders in names like trip/c.jpg are created first, and existing files are
        // overwritten.
        for (String name : files) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(name.getBytes());
            }
        }
        return root;
    }
}
