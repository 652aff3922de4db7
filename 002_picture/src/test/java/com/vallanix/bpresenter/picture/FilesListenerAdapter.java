/*
 * Gives tests a scanner listener whose callbacks all do nothing. An anonymous subclass then
 * overrides only the event it reacts to, as the picture tests do with fileScanStart to act in the
 * middle of a scan.
 */
package com.vallanix.bpresenter.picture;

import com.vallanix.commontools.MediaConstants;
import com.vallanix.fpresenter.picture.listeners.IFilesStateChangedListener;

/** A scanner listener that ignores every event unless a test overrides it. */
class FilesListenerAdapter implements IFilesStateChangedListener {
    public void fileScanStart(MediaConstants.STORAGE_PORT port) { }
    public void fileScanEnd(MediaConstants.STORAGE_PORT port) { }
    public void mediaStorageMounted(MediaConstants.STORAGE_PORT port) { }
    public void mediaStorageUnmounted(MediaConstants.STORAGE_PORT port) { }
    public void fileParseID3End(MediaConstants.STORAGE_PORT port) { }
    public void fileParseThumbnailEnd(MediaConstants.STORAGE_PORT port) { }
    public void fileSaveEnd(MediaConstants.STORAGE_PORT port) { }
}
