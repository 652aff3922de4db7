package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.IFBackCarListener;
import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

/** Stand-in for the outside reverse-gear service. */
public interface IBackCar {
    boolean isConnected();

    void registerServiceConnectionListener(IVallanixServiceConnectionListener listener);

    void bindService();

    void setBackCarStatusListener(IFBackCarListener listener);

    void removeBackCarStatusListener(IFBackCarListener listener);
}
