package com.vallanix.commontools.base.presenter;

/**
 * Stand-in for the outside commontools window-life presenter: it keeps the delegate it is given.
 */
public class WndLifeManagerPresenter {
    private final IWndLifeManagerContract.IWndLifePresenter mDelegate;

    public WndLifeManagerPresenter(IWndLifeManagerContract.IWndLifePresenter delegate) {
        mDelegate = delegate;
    }

    public IWndLifeManagerContract.IWndLifePresenter getDelegate() {
        return mDelegate;
    }
}
