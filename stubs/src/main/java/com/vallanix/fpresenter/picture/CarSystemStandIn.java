package com.vallanix.fpresenter.picture;

import com.vallanix.fpresenter.picture.interfaces.ISystem;
import com.vallanix.fpresenter.picture.listeners.IAccStatusDependListener;
import com.vallanix.fpresenter.picture.listeners.IParkingStatusDependListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the car's system service: setAcc and setParking act as the car.
 */
public class CarSystemStandIn extends ServiceConnectStandIn implements ISystem {
    private final Set<IAccStatusDependListener> mAcc = new CopyOnWriteArraySet<>();
    private final Set<IParkingStatusDependListener> mParking = new CopyOnWriteArraySet<>();

    @Override
    public void registerAccDepandListener(IAccStatusDependListener listener) {
        mAcc.add(listener);
    }

    @Override
    public void unRegisterAccDepandListener(IAccStatusDependListener listener) {
        mAcc.remove(listener);
    }

    @Override
    public void registerParkingDependListener(IParkingStatusDependListener listener) {
        mParking.add(listener);
    }

    @Override
    public void unRegisterParkingDependListener(IParkingStatusDependListener listener) {
        mParking.remove(listener);
    }

    /** The ignition (ACC) goes on or off. */
    public void setAcc(boolean on) {
        for (IAccStatusDependListener l : mAcc) l.notifyAccStatus(on);
    }

    /** true: the car moves and the driving warning is due; false: it is parked again. */
    public void setParking(boolean warning) {
        for (IParkingStatusDependListener l : mParking) l.notifyParkingStatus(warning);
    }
}
