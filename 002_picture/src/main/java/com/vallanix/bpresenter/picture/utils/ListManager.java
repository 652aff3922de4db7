/*
 * Builds the ListItem lists the picture browser shows, taking every raw listing from the media
 * scanner held by PictureBPContainer. getListFromStorage reads one mounted port, or for
 * STORAGE_ALL it recurses over each mounted port and joins the results. getListDatasInFolder puts
 * a folder's subfolders ahead of its files. The path helpers split a slash-separated path into its
 * last name and its parent, ignoring a trailing slash.
 */
package com.vallanix.bpresenter.picture.utils;

import android.text.TextUtils;

import com.vallanix.bpresenter.picture.PictureBPContainer;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.component.log.Trace;

import java.util.ArrayList;
import java.util.List;

public class ListManager {

    private static String TAG = "ListManager";

    public static List<ListItem> getListFromStorage(MediaConstants.STORAGE_PORT storage) {
        Trace.i(TAG, "getListFromStorage: " + storage);
        List<ListItem> list = new ArrayList<>();
        if (storage == MediaConstants.STORAGE_PORT.STORAGE_ALL) {
            MediaConstants.STORAGE_PORT[] ports = PictureBPContainer.getInstance().getIMediaScanner().getMountedStorage();
            if (null != ports && ports.length > 0) {
                for (int i = 0; i < ports.length; i++) {
                    // Each mounted port goes through the single-port branch, so null or empty
                    // results add nothing.
                    List<ListItem> listItem = getListFromStorage(ports[i]);
                    if (null != listItem && !listItem.isEmpty()) {
                        list.addAll(listItem);
                    }
                }
            }
        } else {
        	
            // A port that is not mounted gives an empty list rather than null.
            if (PictureBPContainer.getInstance().getIMediaScanner().isStorageMounted(storage)) {

                list.addAll(PictureBPContainer.getInstance().getIMediaScanner().getListFromStorage(storage));
            }
        }
        return list;
    }

    public static String getFileName(String path) {

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int idx = path.lastIndexOf("/");
        // A trailing slash is stripped and the name taken again, so "/a/b/" becomes "/a/b" and
        // gives "b". A path without any slash is returned whole.
        if (idx == path.length() - 1) {
            return getFileName(path.substring(0, idx));
        } else if (idx < 0) {
            return path;
		}
        return path.substring(idx + 1);
    }

    public static List<ListItem> getListDatasInFolder(String path) {
        List<ListItem> listData = new ArrayList<>();
        List<ListItem> folders = getFolderList(path);
        // Folders come first, then files. An empty path yields an empty list, because both helpers
        // return null for it.
        if (null != folders && !folders.isEmpty()) {
            listData.addAll(folders);
        }
        List<ListItem> files = getFilesInFolder(path);
        if (null != files && !files.isEmpty()) {
            listData.addAll(files);
        }
        return listData;
    }

    public static List<ListItem> getAllHasImageFolder(MediaConstants.STORAGE_PORT storage) {
        return PictureBPContainer.getInstance().getIMediaScanner().getAllHasImageFolder(storage);
    }

    private static List<ListItem> getFolderList(String path) {
        if (TextUtils.isEmpty(path))
            return null;

        return PictureBPContainer.getInstance().getIMediaScanner().getFolderList(path);
    }

    public static List<ListItem> getFilesInFolder(String path) {
        if (TextUtils.isEmpty(path))
            return null;

        return PictureBPContainer.getInstance().getIMediaScanner().getFilesInFolder(path);
    }

    /**
     * 判断是不是存储设备的根目录：
     * 
     * @param path
     *            文件夹路径
     */
    public static boolean isRootPath(String path) {
        String[] sPaths = PictureBPContainer.getInstance().getIMediaScanner().getMountedPaths(MediaConstants.STORAGE_PORT.STORAGE_ALL);

        // True when any mounted root path contains the given string as a substring. A null path,
        // or no mounted paths, gives false.
        if (null != sPaths && sPaths.length > 0 && null != path) {
            for (String rootPath : sPaths) {
                if (rootPath.contains(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ListItem getBackFolderPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String folderName = getFileName(path);

        // The item has type 2, the path's last segment as its name and the parent as its path. For
        // "/mnt/usb/pics" these are "pics" and "/mnt/usb".
        return new ListItem(2, folderName, getParentPath(path), false);
    }

    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int idx = path.lastIndexOf("/");
        // As in getFileName, a trailing slash is dropped first, so "/a/b/" gives "/a". A path with
        // no slash is returned as its own parent.
        if (idx == path.length() - 1) {
            return getParentPath(path.substring(0, idx));
        } else if (idx < 0) {
            return path;
        }
        return path.substring(0, idx);
    }

}
