package com.vallanix.commontools.base.presenter;

/**
 * Stand-in for the outside commontools presenter with a life cycle of init and unInit.
 */
public interface IExtendBasePresenter<V> extends IBasePresenter<V> {
    void init();

    void unInit();
}
