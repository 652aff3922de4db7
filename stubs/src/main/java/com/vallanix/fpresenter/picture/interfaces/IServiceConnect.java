package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

/** Stand-in: the connection members that the outside picture services share. */
public interface IServiceConnect {
    boolean isConnected();

    void registerServiceConnectionListener(IVallanixServiceConnectionListener listener);

    void connectServiceUseServiceManager();
}
