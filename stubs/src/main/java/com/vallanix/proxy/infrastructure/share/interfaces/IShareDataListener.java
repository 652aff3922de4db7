package com.vallanix.proxy.infrastructure.share.interfaces;

/**
 * Stand-in for the outside share-data listener: told of each change on a channel.
 */
public interface IShareDataListener {
    void notifyShareData(int channel, String data);
}
