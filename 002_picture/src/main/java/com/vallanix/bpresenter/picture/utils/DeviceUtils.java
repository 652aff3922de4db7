/*
 * Static helpers that answer storage questions for the picture module. Each one asks the media
 * scanner taken from the PictureBPContainer singleton. They report whether any device is present
 * and whether a port's scan is still running. They also check whether a port is among the mounted
 * ones, and map a port to its mount path or device id.
 */
package com.vallanix.bpresenter.picture.utils;

import com.vallanix.bpresenter.picture.PictureBPContainer;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.component.log.Trace;

public class DeviceUtils {

    private static String TAG = " DeviceUtils";

    public static boolean hasDevice() {
        return PictureBPContainer.getInstance().getIMediaScanner().hasDevice();
    }

    public static boolean isScanningFile(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "[isScanningFile] port = " + port);
        // Scanning is reported as the negation of the scanner's scan-end flag for that port.
        return !PictureBPContainer.getInstance().getIMediaScanner().isScanEnd(port);
    }

    public static boolean isStorageExisted(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "[isStorageExisted] port = " + port);
        final MediaConstants.STORAGE_PORT[] mountedPorts = PictureBPContainer.getInstance().getIMediaScanner().getMountedStorage();
        // A null or empty mounted list means the port is reported as not existing.
        if (null != mountedPorts && mountedPorts.length > 0) {
            for (int i = 0; i < mountedPorts.length; i++) {
                if (mountedPorts[i] == port) {
                    return true;
                }
            }
        }
        Trace.i(TAG, "isStorageExisted-->false");
        return false;
    }

    public static String getDeviceId(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "getDeviceId: port = " + port);
        String deviceId = "";
        // STORAGE_ALL gets a fixed id without asking the scanner, and INVALID keeps the initial
        // empty string. Any other port is resolved to an id through its mount path.
        if (port == MediaConstants.STORAGE_PORT.STORAGE_ALL) {
            return "STORAGE_ALL_ID";
        }
        if (port != MediaConstants.STORAGE_PORT.INVALID) {
            final String mountPath = PictureBPContainer.getInstance().getIMediaScanner().getStorageMountPath(port);
            deviceId = PictureBPContainer.getInstance().getIMediaScanner().getDevID(mountPath);
        }
        Trace.i(TAG, "getDeviceId: deviceId = " + deviceId);
        return deviceId;
    }

    public static String getStorageMountPath(MediaConstants.STORAGE_PORT port) {
        Trace.i(TAG, "getStorageMountPath: port = " + port);
        return PictureBPContainer.getInstance().getIMediaScanner().getStorageMountPath(port);
    }
}
