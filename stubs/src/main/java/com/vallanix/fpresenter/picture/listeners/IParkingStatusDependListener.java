package com.vallanix.fpresenter.picture.listeners;

/** Stand-in for the outside parking listener; true means the driving warning. */
public interface IParkingStatusDependListener {
    void notifyParkingStatus(boolean warning);
}
