package com.vallanix.commontools.base.presenter;

/**
 * Stand-in for the outside commontools window-life contract. No member of it is called here.
 */
public interface IWndLifeManagerContract {

    interface IWndLifePresenter {
    }
}
