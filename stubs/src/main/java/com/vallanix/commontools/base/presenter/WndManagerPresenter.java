package com.vallanix.commontools.base.presenter;

import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the outside commontools window-manager presenter: it keeps its views, records the
 * last page and shows each page on every view.
 */
public class WndManagerPresenter<E, V extends IWndMangerContract.IWndMangerView<E>>
        implements IWndMangerContract.IWndManagerPresenter<E, V> {
    private final Set<V> mViews = new LinkedHashSet<>();
    private E mLastPage;

    public WndManagerPresenter() {
    }

    @Override
    public void setView(V view) {
        if (view != null) {
            mViews.add(view);
        }
    }

    @Override
    public void removeView(V view) {
        mViews.remove(view);
    }

    @Override
    public boolean switch2Page(E page) {
        return switch2Page(page, null);
    }

    @Override
    public boolean switch2Page(E page, Bundle bundle) {
        if (page == null) {
            return false;
        }
        mLastPage = page;
        for (V view : mViews) {
            view.showPage(page, bundle);
        }
        return true;
    }

    @Override
    public E getLastPageType() {
        return mLastPage;
    }
}
