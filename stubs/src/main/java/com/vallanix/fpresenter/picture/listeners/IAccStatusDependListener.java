package com.vallanix.fpresenter.picture.listeners;

/** Stand-in for the outside ACC listener. */
public interface IAccStatusDependListener {
    void notifyAccStatus(boolean on);
}
