package com.vallanix.fpresenter.picture.listeners;

/** Stand-in for the outside reverse-gear listener. */
public interface IFBackCarListener {
    void notifyInterrupt();

    void notifyRecovery();

    void notifyStop();

    void notifyBackCarStatus(boolean reversing);
}
