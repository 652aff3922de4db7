package com.vallanix.fpresenter.picture;

import com.vallanix.fpresenter.picture.interfaces.IBackCar;
import com.vallanix.fpresenter.picture.listeners.IFBackCarListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the car's reverse-gear service: setReverse and stop act as the car.
 */
public class BackCarStandIn extends ServiceConnectStandIn implements IBackCar {
    private final Set<IFBackCarListener> mListeners = new CopyOnWriteArraySet<>();

    @Override
    public void bindService() {
        connectServiceUseServiceManager();
    }

    @Override
    public void setBackCarStatusListener(IFBackCarListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeBackCarStatusListener(IFBackCarListener listener) {
        mListeners.remove(listener);
    }

    /** Reverse gear in (the camera interrupts) or out (the UI recovers). */
    public void setReverse(boolean on) {
        for (IFBackCarListener l : mListeners) {
            l.notifyBackCarStatus(on);
            if (on) l.notifyInterrupt(); else l.notifyRecovery();
        }
    }

    /** The reverse camera stops the photo source. */
    public void stop() {
        for (IFBackCarListener l : mListeners) l.notifyStop();
    }
}
