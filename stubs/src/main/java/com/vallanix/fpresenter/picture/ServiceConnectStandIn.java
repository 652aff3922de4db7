package com.vallanix.fpresenter.picture;

import com.vallanix.fpresenter.picture.interfaces.IServiceConnect;
import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the outside services' connection: connecting succeeds at once and tells the
 * connection listeners.
 */
public class ServiceConnectStandIn implements IServiceConnect {
    private final Set<IVallanixServiceConnectionListener> mConnListeners = new CopyOnWriteArraySet<>();
    private volatile boolean mConnected;

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void registerServiceConnectionListener(IVallanixServiceConnectionListener listener) {
        mConnListeners.add(listener);
    }

    public void unregisterServiceConnectionListener(IVallanixServiceConnectionListener listener) {
        mConnListeners.remove(listener);
    }

    @Override
    public void connectServiceUseServiceManager() {
        mConnected = true;
        for (IVallanixServiceConnectionListener l : mConnListeners) {
            l.onServiceConnectionChanged(true);
        }
    }
}
