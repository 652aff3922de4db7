package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.MediaConstants.STORAGE_PORT;
import com.vallanix.fpresenter.picture.listeners.IFilesStateChangedListener;

import java.util.List;

/** Stand-in for the outside media scanner of the USB ports. */
public interface IMediaScanner extends IServiceConnect {
    void registerMediaScannerCallBack(IFilesStateChangedListener listener);

    void unRegisterMediaScannerCallBack(IFilesStateChangedListener listener);

    boolean hasDevice();

    boolean isScanEnd(STORAGE_PORT port);

    STORAGE_PORT[] getMountedStorage();

    boolean isStorageMounted(STORAGE_PORT port);

    String getStorageMountPath(STORAGE_PORT port);

    String[] getMountedPaths(STORAGE_PORT port);

    String getDevID(String mountPath);

    List<ListItem> getListFromStorage(STORAGE_PORT port);

    List<ListItem> getAllHasImageFolder(STORAGE_PORT port);

    List<ListItem> getFolderList(String path);

    List<ListItem> getFilesInFolder(String path);
}
