/*
 * Plays a sample run in Robolectric and prints every recorded view event. It asserts nothing, so
 * it fails only if a step throws, for example when plug times out waiting for the list.
 */
package com.vallanix.bpresenter.picture;

import com.vallanix.bpresenter.picture.presenters.PhotoListPresenter;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayPresenter;
import com.vallanix.commontools.MediaConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The README's example run: a stick of three photos, one opened, then the next one. */
@RunWith(RobolectricTestRunner.class)
public class PictureExample {
    @Test
    public void run() throws Exception {
        PictureHarness h = new PictureHarness().start();
        // Builds three files in a new temporary folder, one of them in a subfolder, and returns
        // that folder for mounting.
        File stick = PictureHarness.stick(Files.createTempDirectory("stick").toFile(), "beach.jpg", "city.png", "trip/hills.jpg");
        h.plug(MediaConstants.STORAGE_PORT.STORAGE_USB1, stick);
        PhotoListPresenter.getInstance().itemClick(1);
        // Advances the main looper by 250 ms so that delayed posts from the click run before next
        // is called.
        h.idleFor(250);
        PhotoPlayPresenter.getInstance().next();
        h.idleFor(250);
        for (String event : h.events) System.out.println("view <- " + event);
    }
}
