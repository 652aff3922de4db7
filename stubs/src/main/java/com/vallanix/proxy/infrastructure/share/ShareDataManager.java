package com.vallanix.proxy.infrastructure.share;

import com.vallanix.proxy.infrastructure.share.interfaces.IShareDataListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the outside system-wide share-data store: an in-memory JSON string per channel that
 * calls the channel's listeners when it changes.
 */
public class ShareDataManager {
    private static ShareDataManager sInstance;
    private final Map<Integer, String> mData = new ConcurrentHashMap<>();
    private final Map<Integer, Set<IShareDataListener>> mListeners = new ConcurrentHashMap<>();

    public static synchronized ShareDataManager getShareDataManager() {
        if (sInstance == null) sInstance = new ShareDataManager();
        return sInstance;
    }

    public void registerShareDataListener(int channel, IShareDataListener listener) {
        mListeners.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void unregisterShareDataListener(int channel, IShareDataListener listener) {
        Set<IShareDataListener> set = mListeners.get(channel);
        if (set != null) set.remove(listener);
    }

    public String getShareData(int channel) {
        return mData.get(channel);
    }

    /** Sets a channel's data, as another part of the car would, and tells its listeners. */
    public void setShareData(int channel, String data) {
        if (data == null) mData.remove(channel); else mData.put(channel, data);
        Set<IShareDataListener> set = mListeners.get(channel);
        if (set != null) {
            for (IShareDataListener l : set) l.notifyShareData(channel, data);
        }
    }
}
