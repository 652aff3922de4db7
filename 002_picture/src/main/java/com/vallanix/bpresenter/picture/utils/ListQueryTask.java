/*
 * Runs list queries one at a time through a lazily created singleton, so only one background
 * UpdateListTask is in flight. A request that arrives while a task runs is parked with its query
 * type, a folder path in one slot and a storage port in another. A newer request overwrites an
 * older one in the same slot. When a task finishes, onPostExecute calls taskExecuted. taskExecuted
 * clears the busy flag, starts at most one parked query, and then passes the finished result with
 * its type and port to PhotoPlayManager.updateList.
 */
package com.vallanix.bpresenter.picture.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.vallanix.bpresenter.picture.PictureBPContainer;
import com.vallanix.bpresenter.picture.presenters.PhotoPlayManager;
import com.vallanix.common.picture.bean.ListItem;
import com.vallanix.commontools.MediaConstants;
import com.vallanix.component.log.Trace;

import java.util.List;

public class ListQueryTask {
    private static final String TAG = "ListQueryTask";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ListQueryTask mInstance = null;
    /**
     * Set from the moment a task starts until its result comes back in taskExecuted. While it is
     * set, new requests are parked instead of run.
     */
    private boolean mIsListQuerying = false;
    private String mWaitQueryPath = null;
    private int mWaitQueryPathType = 0;
    /**
     * queryAll, queryPort and queryAllPicFolderByPort all share this port slot, so the last of
     * them to be parked wins.
     */
    private MediaConstants.STORAGE_PORT mWaitQueryStoragePort = MediaConstants.STORAGE_PORT.INVALID;
    private int mWaitQueryStoragePortType = 0;

    public static ListQueryTask getInstance() {
        if (mInstance == null) {
            synchronized (ListQueryTask.class) {
                if (mInstance == null) {
                    mInstance = new ListQueryTask();
                }
            }
        }
        return mInstance;
    }

    public void queryLayerFolder(int type, String folder) {
        Trace.i(TAG, "goToFolder: " + folder);
        // Only the latest waiting path is kept, with its type. A previously parked path is
        // overwritten.
        if (mIsListQuerying) {
            mWaitQueryPath = folder;
            mWaitQueryPathType = type;
        } else {
            mIsListQuerying = true;
            UpdateListTask task = new UpdateListTask(type, folder);
            task.execute();
        }
    }

    public void queryAll(int type, MediaConstants.STORAGE_PORT storage) {
        if (mIsListQuerying) {
            mWaitQueryStoragePort = storage;
            mWaitQueryStoragePortType = type;
        } else {
            mIsListQuerying = true;
            UpdateListTask task = new UpdateListTask(type, storage);
            task.execute();
        }
    }

    public void queryPort(int type, MediaConstants.STORAGE_PORT port) {
        if (mIsListQuerying) {
            mWaitQueryStoragePort = port;
            mWaitQueryStoragePortType = type;
        } else {
            mIsListQuerying = true;
            UpdateListTask task = new UpdateListTask(type, port);
            task.execute();
        }
    }

    public void queryAllPicFolderByPort(int type, MediaConstants.STORAGE_PORT port) {
        if (mIsListQuerying) {
            mWaitQueryStoragePort = port;
            mWaitQueryStoragePortType = type;
        } else {
            mIsListQuerying = true;
            UpdateListTask task = new UpdateListTask(type, port);
            task.execute();
        }
    }

    /**
     * The busy flag is cleared first so the replayed query starts at once instead of being parked
     * again. The replay runs with the type the parked request was given.
     */
    private void taskExecuted(int type, List<ListItem> result, MediaConstants.STORAGE_PORT storage) {
        mIsListQuerying = false;

        // Only one parked query runs here, in the order STORAGE_ALL, then a path, then USB1 or
        // USB2. A path left parked behind a STORAGE_ALL replay runs after that task finishes. The
        // final branch discards any other parked port together with the path slot.
        if (mWaitQueryStoragePort == MediaConstants.STORAGE_PORT.STORAGE_ALL) {
            mWaitQueryStoragePort = MediaConstants.STORAGE_PORT.INVALID;
            queryAll(mWaitQueryStoragePortType, MediaConstants.STORAGE_PORT.STORAGE_ALL);
        } else if (mWaitQueryPath != null) {
            String path = mWaitQueryPath;
            mWaitQueryPath = null;
            queryLayerFolder(mWaitQueryPathType, path);
        } else if (mWaitQueryStoragePort == MediaConstants.STORAGE_PORT.STORAGE_USB1) {
            mWaitQueryStoragePort = MediaConstants.STORAGE_PORT.INVALID;
            queryPort(mWaitQueryStoragePortType, MediaConstants.STORAGE_PORT.STORAGE_USB1);
        } else if (mWaitQueryStoragePort == MediaConstants.STORAGE_PORT.STORAGE_USB2) {
            mWaitQueryStoragePort = MediaConstants.STORAGE_PORT.INVALID;
            queryPort(mWaitQueryStoragePortType, MediaConstants.STORAGE_PORT.STORAGE_USB2);
        } else {
            mWaitQueryStoragePort = MediaConstants.STORAGE_PORT.INVALID;
            mWaitQueryPath = null;
        }

        // The result is delivered after any replay has been started, so the next query may already
        // be running when the manager receives it.
        PhotoPlayManager.getInstance().updateList(type, result, storage);
    }

    /**
     * Runs one query off the main thread, chosen by mType. Type 0 gives a port's folders that hold
     * images, 1 a port's whole listing, 2 a folder's subfolders then files, and 3 only a folder's
     * files. Any other type yields null.
     */
    public static class UpdateListTask extends AsyncTask<Integer, Integer, List<ListItem>> {
        private MediaConstants.STORAGE_PORT mStoragePort;
        private String mPath = "";
        private int mType = 0;

        UpdateListTask(int type, MediaConstants.STORAGE_PORT storagePort) {
            Trace.i("ListQueryTaskManager", "UpdateListTask: " + storagePort);
            mStoragePort = storagePort;
            mType = type;
        }

        UpdateListTask(int type, String path) {
            // A path query carries INVALID as its port, and taskExecuted forwards that value with
            // the result.
            mStoragePort = MediaConstants.STORAGE_PORT.INVALID;
            Trace.i("ListQueryTaskManager", "UpdateListTask: " + path);
            mPath = path;
            mType = type;
        }

        @Override
        protected List<ListItem> doInBackground(Integer... params) {

            switch (mType) {
            case 0:
                return ListManager.getAllHasImageFolder(mStoragePort);
            case 1:
                return ListManager.getListFromStorage(mStoragePort);
            case 2:
                // 未指定路径时使用当前USB端口的挂载路径
                if (TextUtils.isEmpty(mPath)) {
                    mPath = PictureBPContainer.getInstance().getIMediaScanner().getStorageMountPath(PhotoPlayManager.getInstance().getCurrentUsbPort());
                }
                return ListManager.getListDatasInFolder(mPath);
            case 3:
                return ListManager.getFilesInFolder(mPath);
            default:
                break;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(List<ListItem> result) {
            Trace.i("ListQueryTask", "onPostExecute: ");
            // onPostExecute runs on the main thread, so the busy flag and the wait slots are
            // updated there.
            ListQueryTask.getInstance().taskExecuted(mType, result, mStoragePort);
            super.onPostExecute(result);
        }
    }

}
