package com.vallanix.commontools.base.presenter;

/**
 * Stand-in for the outside commontools presenter base type: a presenter that views attach to.
 */
public interface IBasePresenter<V> {
    void setView(V view);

    void removeView(V view);
}
