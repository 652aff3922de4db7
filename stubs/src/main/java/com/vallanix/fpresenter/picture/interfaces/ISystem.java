package com.vallanix.fpresenter.picture.interfaces;

import com.vallanix.fpresenter.picture.listeners.IAccStatusDependListener;
import com.vallanix.fpresenter.picture.listeners.IParkingStatusDependListener;
import com.vallanix.proxy.service.IVallanixServiceConnectionListener;

/** Stand-in for the outside system service: ACC and parking. */
public interface ISystem {
    void registerAccDepandListener(IAccStatusDependListener listener);

    void unRegisterAccDepandListener(IAccStatusDependListener listener);

    void registerParkingDependListener(IParkingStatusDependListener listener);

    void unRegisterParkingDependListener(IParkingStatusDependListener listener);

    void unregisterServiceConnectionListener(IVallanixServiceConnectionListener listener);
}
