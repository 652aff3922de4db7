package com.vallanix.commontools.base.presenter;

import android.os.Bundle;

import java.util.Set;

/**
 * Stand-in for the outside commontools window-manager contract: a window that shows pages of type T.
 */
public interface IWndMangerContract {

    interface IWndMangerView<T> {
        void showPage(T page, Bundle bundle);

        void showPages(Set<T> pages, Bundle bundle);
    }

    interface IWndManagerPresenter<T, V> extends IBasePresenter<V> {
        boolean switch2Page(T page);

        boolean switch2Page(T page, Bundle bundle);

        T getLastPageType();
    }
}
