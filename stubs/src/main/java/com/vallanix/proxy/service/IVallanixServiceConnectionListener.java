package com.vallanix.proxy.service;

/**
 * Stand-in for the outside service proxy's connection listener.
 */
public interface IVallanixServiceConnectionListener {
    void onServiceConnectionChanged(boolean connected);
}
