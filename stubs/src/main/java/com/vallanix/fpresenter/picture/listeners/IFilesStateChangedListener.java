package com.vallanix.fpresenter.picture.listeners;

import com.vallanix.commontools.MediaConstants;

/** Stand-in for the outside media scanner's listener. */
public interface IFilesStateChangedListener {
    void fileScanStart(MediaConstants.STORAGE_PORT port);

    void fileScanEnd(MediaConstants.STORAGE_PORT port);

    void mediaStorageMounted(MediaConstants.STORAGE_PORT port);

    void mediaStorageUnmounted(MediaConstants.STORAGE_PORT port);

    void fileParseID3End(MediaConstants.STORAGE_PORT port);

    void fileParseThumbnailEnd(MediaConstants.STORAGE_PORT port);

    void fileSaveEnd(MediaConstants.STORAGE_PORT port);
}
