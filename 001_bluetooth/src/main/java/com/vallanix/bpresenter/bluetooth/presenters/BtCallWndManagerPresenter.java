/*
 * Drives the call window views from the hands-free call state. Once init has run and the Bluetooth
 * service is connected, every registered view is shown the CALL page, or is told to finish when
 * the service counts no call. Call-state changes from the HFP listener become MSG_CALL_END
 * messages on the shared handler, and handleMessage checks the call count again before finishing
 * the views. Views join through setView and leave through removeView; when the last one leaves,
 * pending messages are cleared and both listeners are unregistered. Pages are pushed only to the
 * views present at that moment, so views should be set before init runs.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.FRAGMENT_INDEX;
import com.vallanix.bpresenter.bluetooth.contracts.IBTCallWndMangerContract.IBTCallWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.contracts.IBTCallWndMangerContract.IBTCallWndMangerView;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseIBluetoothHfpCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;

import java.util.HashSet;
import java.util.Set;

/**
 * A BtCallWndManagerPresenter
 */
public class BtCallWndManagerPresenter extends BaseWndManagerPresenter
        implements IBTCallWndManagerPresenter {
    private static final String TAG = BtCallWndManagerPresenter.class.getSimpleName();

    /** The m context. */
    private Context mContext;

    /** The Constant MSG_CALL_END. */
    private final int MSG_CALL_END = 11;

    /** The m wnd views. */
    private Set<IBTCallWndMangerView> mWndViews;

    /**
     * Runs on the thread whose Looper the base class Handler was created on. The call count is
     * read when the message is handled, not when it was posted.
     */
    @Override
    protected void handleMessage(Message msg) {
        Trace.i(RECEIVER_TAG + TAG,
                "---handleMessage(), HfpCallCounts : " + mBTServiceManagerDP.getHfpCallCounts()
                + "--- msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_CALL_END:
                // Example: one of two calls ends, so the count is 1 and the window stays open;
                // when the last call ends, the count is 0 and every view is finished.
                if (mBTServiceManagerDP.getHfpCallCounts() < 1) {
                    notifyUiFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On service ready.
     *
     * @param isReady the is ready
     */
    @Override
    protected void onServiceReady(boolean isReady) {
        // The base constructor also calls this, before mIsInit is set and before mWndViews exists;
        // mIsInit is false then, so nothing happens. Later calls come from the service listener
        // once all profiles are available.
        Trace.i(RECEIVER_TAG + TAG, "---onServiceReady() isReady : " + isReady + " ---");
        if (isReady && mIsInit) {
            communicateWithService();
            // Hides the loading view that init shows while the service is not yet connected.
            notifyWelcomeLoading(false);
        }
    }

    /**
     * On adapter state changed.
     *
     * @param newState the new state
     */
    @Override
    protected void onAdapterStateChanged(int newState) {
        Trace.i(RECEIVER_TAG + TAG, "---onAdapterStateChanged() newState=" + newState);
    }

    /**
     * Constructor - 初始化BtCallWndManagerPresenter.
     *
     * @param context The context.
     */
    public BtCallWndManagerPresenter(Context context) {
        super(context);
        mContext = context;
        // The set is created only after super(context) has returned, so nothing reached from the
        // base constructor can touch the views.
        if (null == mWndViews) {
            mWndViews = new HashSet<IBTCallWndMangerView>();
        }
        Trace.i(CALL_TAG + TAG, "----BtMusicWndManagerPresenter()----");
    }

    protected void communicateWithService() {
        Trace.i(CALL_TAG + TAG, "---" + "communicateWithService()" + "---" + "HfpCallCounts="
                + mBTServiceManagerDP.getHfpCallCounts());
        // With no call counted, the window has nothing to show, so the views are finished and no
        // page is pushed.
        if (mBTServiceManagerDP.getHfpCallCounts() < 1) {
            Trace.e(TAG, "----communicateWithService()"
                    + " Current No Call" + "----");
            notifyUiFinish();
            return;
        }
        // Drops any queued MSG_CALL_END so that a stale end-of-call message cannot finish the
        // views right after the call page is shown.
        mHandler.removeCallbacksAndMessages(null);
        showFragment(null);
    }

    public void init() {
        Trace.i(CALL_TAG + TAG, "---" + "init()" + "---");
        // Set before the listeners are registered, so a service-ready callback arriving afterwards
        // passes the check in onServiceReady.
        mIsInit = true;
        registerServiceListener();
        registerHfpListener();
        if (mBTServiceManagerDP.isConnected()) {
            communicateWithService();
        } else {
            Trace.e(CALL_TAG + TAG, "----init() BT Sercice not ready----");
            // Stays visible until onServiceReady(true) hides it.
            notifyWelcomeLoading(true);
        }
    }

    /**
     * On view remove.
     */
    private void onViewRemove() {
        Trace.i(CALL_TAG + TAG, "---onViewRemove()---");

        // Pending messages are cleared first, so no queued MSG_CALL_END runs against views that
        // are already gone.
        mHandler.removeCallbacksAndMessages(null);
        unregisterServiceListener();
        unregisterHfpListener();
    }


    @Override
    public boolean switch2Page(FRAGMENT_INDEX pageType) {
        Trace.i(CALL_TAG + TAG, "---" + "switch2Page()" + ", " + "pageType : " + pageType + " ---");
        return switch2Page(pageType, null);
    }

    @Override
    public boolean switch2Page(FRAGMENT_INDEX pageType, Bundle bundle) {
        // Whatever pageType is passed, showFragment always shows the CALL page.
        return showFragment(bundle);
    }

    @Override
    public FRAGMENT_INDEX getLastPageType() {
        return null;
    }

    public void clearPageType() {

    }

    public boolean switch2Pages(Set<FRAGMENT_INDEX> pageTypes) {
        return switch2Pages(pageTypes, null);
    }

    public boolean switch2Pages(Set<FRAGMENT_INDEX> pageTypes, Bundle bundle) {
        // A null or empty set returns false; otherwise the whole set and bundle go to each view,
        // and the result is true even when no view is registered.
        if (pageTypes == null || pageTypes.isEmpty()) {
            Trace.e(CALL_TAG + TAG, "---" + "switch2Pages()" + " Error----");
            return false;
        }

        if (null != mWndViews) {
            synchronized (mWndViews) {
                for (IBTCallWndMangerView wndView : mWndViews) {
                    wndView.showPages(pageTypes, bundle);
                }
            }
        }

        return true;
    }

    public Set<FRAGMENT_INDEX> getLastPageTypes() {
        return null;
    }

    /**
     * Show fragment.
     *
     * @param bundle the bundle
     * @return true, if successful
     */
    private boolean showFragment(Bundle bundle) {
        Trace.e(CALL_TAG + TAG, "----showFragment(), to show the page----");

        if (null != mWndViews) {
            synchronized (mWndViews) {
                for (IBTCallWndMangerView wndView : mWndViews) {
                    wndView.showPage(FRAGMENT_INDEX.CALL, bundle);
                }
            }
        }

        return true;
    }

    @Override
    public void setView(IBTCallWndMangerView view) {
        Trace.i(CALL_TAG + TAG, "---setView(), view : " + view + " ---");

        // Null views are ignored, and a view that is already in the set is not added again.
        if (null != view && !mWndViews.contains(view)) {
            mWndViews.add(view);
        }
    }

    @Override
    public void removeView(IBTCallWndMangerView view) {
        Trace.i(CALL_TAG + TAG, "---removeView(), view : " + view + " ---");

        if (view != null && mWndViews.contains(view)) {
            mWndViews.remove(view);
        }

        // Runs whenever the set is empty after the removal, even if the view passed in was null or
        // never registered.
        if (mWndViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * Notify welcome loading.
     *
     * @param isShow the is show
     */
    private void notifyWelcomeLoading(boolean isShow) {
        // mWndViews is null only before the constructor has created it.
        if (null == mWndViews) {
            Trace.e(CALLBACK_TAG + TAG,
                    "--notifyWelcomeLoading(), view is NULL and return!!!---");
            return;
        }

        synchronized (mWndViews) {
            for (IBTCallWndMangerView wndView : mWndViews) {
                if (isShow) {
                    wndView.showWelcomeLoadingView();
                } else {
                    wndView.hideWelcomeLoadingView();
                }
            }
        }
    }

    /**
     * Notify ui finish.
     */
    private void notifyUiFinish() {
        if (null == mWndViews) {
            Trace.e(CALLBACK_TAG + TAG, "----notifyUiFinish(), view is NULL and return!!!----");
            return;
        }

        Trace.e(CALLBACK_TAG + TAG, "----notifyUiFinish()----");

        synchronized (mWndViews) {
            for (IBTCallWndMangerView wndView : mWndViews) {
                wndView.finishUI();
            }
        }
    }

    /**
     * 蓝牙设备回调监听器.
     */
    private IBluetoothHfpCallbackListener mHfpCallbackListener =
            new BaseIBluetoothHfpCallbackListener() {
                @Override
                public void onHfpCallStateChanged(String address, int prevState, int newState) {
                    Trace.i(RECEIVER_TAG + TAG,
                            "---onHfpCallStateChanged State : " + prevState + " -> " + newState
                            + " ---");

                    // states below 160 mean no active call
                    if (newState < 160) {
                        // Posted rather than handled here, so the call-count check runs on the
                        // handler's thread.
                        mHandler.sendEmptyMessage(MSG_CALL_END);
                    } else {
                        // A call that is still or again active cancels any pending end-of-call
                        // message, so the window is not closed.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            };

    /**
     * Register hfp listener.
     */
    private void registerHfpListener() {
        mBTServiceManagerDP.registerHfpCallBackListener(mHfpCallbackListener);
    }

    /**
     * Unregister hfp listener.
     */
    private void unregisterHfpListener() {
        mBTServiceManagerDP.unRegisterHfpCallBackListener(mHfpCallbackListener);
    }

    @Override
    public void showDeaultFragment() {
        Trace.i(TAG, "----showDeaultFragment()----");
        // Shows the CALL page with no bundle, the same page that switch2Page shows.
        showFragment(null);
    }
}
