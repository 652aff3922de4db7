package com.vallanix.fpresenter.picture;

import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.MediaConstants.STORAGE_PORT;
import com.vallanix.fpresenter.picture.interfaces.IMediaScanner;
import com.vallanix.fpresenter.picture.listeners.IFilesStateChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the car's USB media scanner. A folder stands for a stick: mount(port, dir) reports
 * the mount, a scan start, walks the folder for images and reports the scan end; unmount(port)
 * reports the unmount. Listeners are called on the caller's thread. The system properties
 * "picture.usb1" and "picture.usb2" name folders that are mounted when the service connects.
 * Only folders that hold images at some depth are listed.
 */
public class UsbMediaScanner extends ServiceConnectStandIn implements IMediaScanner {
    public static final String NO_DEVICE = "DEVID.NULL";
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
    private final Set<IFilesStateChangedListener> mListeners = new CopyOnWriteArraySet<>();
    private final Map<STORAGE_PORT, File> mMounted = new LinkedHashMap<>();
    private final Map<STORAGE_PORT, List<ListItem>> mScanned = new LinkedHashMap<>();

    @Override
    public void connectServiceUseServiceManager() {
        super.connectServiceUseServiceManager();
        mountFromSetting(STORAGE_PORT.STORAGE_USB1, System.getProperty("picture.usb1"));
        mountFromSetting(STORAGE_PORT.STORAGE_USB2, System.getProperty("picture.usb2"));
    }

    private void mountFromSetting(STORAGE_PORT port, String dir) {
        if (dir != null && !isStorageMounted(port)) {
            mount(port, new File(dir));
        }
    }

    /** Plugs a stick, given as a folder, into a port. */
    public void mount(STORAGE_PORT port, File dir) {
        synchronized (this) {
            mMounted.put(port, dir.getAbsoluteFile());
            mScanned.remove(port);
        }
        for (IFilesStateChangedListener l : mListeners) l.mediaStorageMounted(port);
        for (IFilesStateChangedListener l : mListeners) l.fileScanStart(port);
        List<ListItem> images = new ArrayList<>();
        walk(dir.getAbsoluteFile(), images);
        images.sort((a, b) -> a.getFilePath().compareTo(b.getFilePath()));
        synchronized (this) {
            if (!mMounted.containsKey(port)) return;
            mScanned.put(port, images);
        }
        for (IFilesStateChangedListener l : mListeners) l.fileScanEnd(port);
    }

    /** Pulls the stick out of a port. */
    public void unmount(STORAGE_PORT port) {
        synchronized (this) {
            if (mMounted.remove(port) == null) return;
            mScanned.remove(port);
        }
        for (IFilesStateChangedListener l : mListeners) l.mediaStorageUnmounted(port);
    }

    private static void walk(File dir, List<ListItem> out) {
        out.addAll(images(dir));
        for (File sub : children(dir)) {
            if (sub.isDirectory()) walk(sub, out);
        }
    }

    private static File[] children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static boolean isImage(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return f.isFile() && dot >= 0 && IMAGE_TYPES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static List<ListItem> images(File dir) {
        List<ListItem> out = new ArrayList<>();
        for (File f : children(dir)) {
            if (isImage(f)) out.add(new ListItem(1, f.getName(), f.getPath(), false));
        }
        return out;
    }

    @Override
    public void registerMediaScannerCallBack(IFilesStateChangedListener listener) {
        if (!mListeners.add(listener)) return;
        // A new listener hears of the sticks already in, stick after stick, as if just plugged.
        for (STORAGE_PORT port : getMountedStorage()) {
            listener.mediaStorageMounted(port);
            listener.fileScanStart(port);
            if (isScanEnd(port)) listener.fileScanEnd(port);
        }
    }

    @Override
    public void unRegisterMediaScannerCallBack(IFilesStateChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public synchronized boolean hasDevice() {
        return !mMounted.isEmpty();
    }

    @Override
    public synchronized boolean isScanEnd(STORAGE_PORT port) {
        if (port == STORAGE_PORT.STORAGE_ALL) {
            return mScanned.keySet().containsAll(mMounted.keySet());
        }
        return mScanned.containsKey(port);
    }

    @Override
    public synchronized STORAGE_PORT[] getMountedStorage() {
        return mMounted.keySet().toArray(new STORAGE_PORT[0]);
    }

    @Override
    public synchronized boolean isStorageMounted(STORAGE_PORT port) {
        return mMounted.containsKey(port);
    }

    @Override
    public synchronized String getStorageMountPath(STORAGE_PORT port) {
        File dir = mMounted.get(port);
        return dir == null ? null : dir.getPath();
    }

    @Override
    public synchronized String[] getMountedPaths(STORAGE_PORT port) {
        List<String> paths = new ArrayList<>();
        for (Map.Entry<STORAGE_PORT, File> e : mMounted.entrySet()) {
            if (port == STORAGE_PORT.STORAGE_ALL || port == e.getKey()) paths.add(e.getValue().getPath());
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public synchronized String getDevID(String mountPath) {
        for (File dir : mMounted.values()) {
            if (dir.getPath().equals(mountPath)) {
                return "DEVID." + Integer.toHexString(mountPath.hashCode());
            }
        }
        return NO_DEVICE;
    }

    @Override
    public synchronized List<ListItem> getListFromStorage(STORAGE_PORT port) {
        List<ListItem> list = mScanned.get(port);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public List<ListItem> getAllHasImageFolder(STORAGE_PORT port) {
        List<ListItem> folders = new ArrayList<>();
        for (String root : getMountedPaths(port)) {
            collectImageFolders(new File(root), folders);
        }
        return folders;
    }

    private static void collectImageFolders(File dir, List<ListItem> out) {
        if (!images(dir).isEmpty()) out.add(new ListItem(2, dir.getName(), dir.getPath(), false));
        for (File sub : children(dir)) {
            if (sub.isDirectory()) collectImageFolders(sub, out);
        }
    }

    @Override
    public List<ListItem> getFolderList(String path) {
        List<ListItem> out = new ArrayList<>();
        for (File f : children(new File(path))) {
            if (f.isDirectory() && holdsImages(f)) out.add(new ListItem(2, f.getName(), f.getPath(), false));
        }
        return out;
    }

    /** Whether the folder holds images at some depth below it. */
    private static boolean holdsImages(File dir) {
        List<ListItem> folders = new ArrayList<>();
        collectImageFolders(dir, folders);
        return !folders.isEmpty();
    }

    @Override
    public List<ListItem> getFilesInFolder(String path) {
        return images(new File(path));
    }
}
