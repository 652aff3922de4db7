/*
 * Keeps the music window views on the page that matches the Bluetooth adapter and A2DP connection
 * state. Adapter and A2DP changes arrive through listeners and become handler messages.
 * handleMessage then either picks the power-off, connected or disconnected page, or pushes the
 * A2DP connected flag to every view. switch2Page replaces any requested page with BT_POWEROFF
 * while Bluetooth is disabled, and showFragment sends the page to all views. init registers the
 * listeners and either refreshes at once or shows the loading view until onServiceReady(true);
 * removing the last view clears messages and unregisters. Each view is also added to and removed
 * from BluetoothController.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.FRAGMENT_INDEX;
import com.vallanix.bpresenter.bluetooth.contracts.IBTMusicWndMangerContract.IBTMusicWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.contracts.IBTMusicWndMangerContract.IBTMusicWndMangerView;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBlutoothA2dpCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;

import java.util.HashSet;
import java.util.Set;

/**
 * A BtMusicWndManagerPresenter
 */
public class BtMusicWndManagerPresenter extends BaseWndManagerPresenter
        implements IBTMusicWndManagerPresenter {
    private static final String TAG = BtMusicWndManagerPresenter.class.getSimpleName();

    /** The Constant MSG_ID_UPDATE_BT_STATUS. */
    private final int MSG_ID_UPDATE_BT_STATUS = 101;

    /** The Constant MSG_ID_UPDATE_A2DP_CONNECTSTATUS. */
    private final int MSG_ID_UPDATE_A2DP_CONNECTSTATUS = 102;

    /** The m context. */
    private Context mContext;

    /** The m wnd views. */
    protected Set<IBTMusicWndMangerView> mWndViews;

    /**
     * MSG_ID_UPDATE_BT_STATUS carries an adapter state in arg1. MSG_ID_UPDATE_A2DP_CONNECTSTATUS
     * carries nothing and reads the connection state when it is handled.
     */
    @Override
    protected void handleMessage(Message msg) {
        Trace.i(RECEIVER_TAG + TAG, "---handleMessage(), msg.what : " + msg.what + " ---");
        switch (msg.what) {
            case MSG_ID_UPDATE_BT_STATUS:
                switch (msg.arg1) {
                    // 300: Bluetooth off
                    case 300:
                        switch2Page(FRAGMENT_INDEX.BT_POWEROFF);
                        break;
                    // 302: Bluetooth on
                    case 302:
                        // The connection is asked from the service at handling time rather than
                        // taken from mCurA2dpState.
                        if (mBTServiceManagerDP.isA2dpConnected(null)) {
                            switch2Page(FRAGMENT_INDEX.A2DP_CONNECTED);
                        } else {
                            switch2Page(FRAGMENT_INDEX.A2DP_DISCONNECTED);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MSG_ID_UPDATE_A2DP_CONNECTSTATUS:
                // Because the state is read here, several A2DP messages that were merged still
                // report the latest connection state.
                notifyA2dpConnectedState(mBTServiceManagerDP.isA2dpConnected(null));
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
        Trace.i(RECEIVER_TAG + TAG, "---onServiceReady() isReady=" + isReady);
        // Does nothing while mIsInit is false, which includes the call made from the base
        // constructor before mWndViews exists.
        if (isReady && mIsInit) {
            communicateWithService();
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
        // The 50 ms delay, together with the removal in sendMsg2Handler2Update, merges quick
        // changes. Example: states reported at 0 ms and 20 ms lead to a single page switch at 70
        // ms, using the second state.
        sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, newState, 50);
    }

    /**
     * Constructor - BtMusicWndManagerPresenter.
     *
     * @param context The context.
     */
    public BtMusicWndManagerPresenter(Context context) {
        super(context);
        mContext = context;
        // Created after super(context) returns, so nothing reached from the base constructor sees
        // the views.
        if (null == mWndViews) {
            mWndViews = new HashSet<IBTMusicWndMangerView>();
        }
        Trace.i(CALL_TAG + TAG, "----BtMusicWndManagerPresenter()----");
    }

    /**
     * Communicate with service.
     */
    private void communicateWithService() {
        Trace.i(CALL_TAG + TAG, "---" + "communicateWithService()" + "---");
        // Refreshes the stored state so that the A2DP listener compares new states against the
        // current one and not an older one.
        mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
        resumeFragment();
    }

    public void init() {
        Trace.i(CALL_TAG + TAG, "---" + "init()" + "---");
        mIsInit = true;
        registerServiceListener();
        mBTServiceManagerDP.registerA2DPCallBackListener(mA2dpCallbackListener);
        if (mBTServiceManagerDP.isConnected()) {
            communicateWithService();
        } else {
            Trace.e(CALL_TAG + TAG, "----init() BT Sercice not ready----");
            notifyWelcomeLoading(true);
        }
    }

    /**
     * Resume fragment.
     */
    private void resumeFragment() {
        Trace.i(CALL_TAG + TAG,
                "----isHfpConnected=" + mBTServiceManagerDP.isHfpConnected(
                        mBTServiceManagerDP.getActiveDeviceAddress()) + " ; isA2dpConnected="
                + mBTServiceManagerDP.isA2dpConnected(null));

        // With Bluetooth disabled, the connected flag is pushed first. The adapter state is then
        // posted after 50 ms so that handleMessage picks the page. With Bluetooth enabled, the
        // A2DP page is shown and then the flag is pushed.
        if (!mBTServiceManagerDP.isBluetoothEnable()) {
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
            sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS,
                    mBTServiceManagerDP.getBluetoothCurrentState(), 50);
        } else {
            switch2Page(FRAGMENT_INDEX.A2DP);
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
        }
    }

    /**
     * On view remove.
     */
    private void onViewRemove() {
        Trace.i(CALL_TAG + TAG, "---onViewRemove()---");

        mHandler.removeCallbacksAndMessages(null);
        unregisterServiceListener();
        mBTServiceManagerDP.unRegisterA2DPCallBackListener(mA2dpCallbackListener);
    }

    @Override
    public boolean switch2Page(FRAGMENT_INDEX pageType) {
        Trace.i(CALL_TAG + TAG, "---" + "switch2Page()" + ", " + "pageType : " + pageType + " ---");
        return switch2Page(pageType, null);
    }

    @Override
    public boolean switch2Page(FRAGMENT_INDEX pageType, Bundle bundle) {
        if (null == pageType) {
            Trace.e(CALL_TAG + TAG,
                    "----switch2Page(), the \"pageType\" is Null. return!!!----");
            return false;
        }

        // A disabled adapter always wins over the requested page. Example: asking for
        // A2DP_CONNECTED while Bluetooth is off shows BT_POWEROFF.
        if (!mBTServiceManagerDP.isBluetoothEnable()) {
            pageType = FRAGMENT_INDEX.BT_POWEROFF;
        }

        return showFragment(pageType, bundle);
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
        // A null or empty set returns false before any view is called.
        if (pageTypes == null || pageTypes.isEmpty()) {
            Trace.w(CALL_TAG + TAG, "---" + "switch2Pages()" + " Error----");
            return false;
        }

        if (null != mWndViews) {
            synchronized (mWndViews) {
                for (IBTMusicWndMangerView wndView : mWndViews) {
                    wndView.showPages(pageTypes, bundle);
                }
            }
        }

        return false;
    }

    public Set<FRAGMENT_INDEX> getLastPageTypes() {
        return null;
    }

    /**
     * Show fragment.
     *
     * @param index the page to show
     * @param bundle the bundle
     * @return true, if successful
     */
    private boolean showFragment(FRAGMENT_INDEX index, Bundle bundle) {
        Trace.i(CALL_TAG + TAG, "----showFragment(), to show the page, index : " + index + "----");

        if (null != mWndViews) {
            synchronized (mWndViews) {
                for (IBTMusicWndMangerView wndView : mWndViews) {
                    wndView.showPage(index, bundle);
                }
            }
        }

        return true;
    }

    @Override
    public void setView(IBTMusicWndMangerView view) {
        Trace.i(CALL_TAG + TAG, "---setView(), view : " + view + " ---");

        // Null views are ignored, and a view already in the set is not added again.
        if (null != view && !mWndViews.contains(view)) {
            mWndViews.add(view);
        }

        // The view is passed to BluetoothController whether or not it was added to the set above.
        BluetoothController.getInstance().addView(view);
    }

    @Override
    public void removeView(IBTMusicWndMangerView view) {
        Trace.i(CALL_TAG + TAG, "---removeView(), view : " + view + " ---");

        if (view != null && mWndViews.contains(view)) {
            mWndViews.remove(view);
        }

        // Runs whenever the set is empty after the removal, even if the view passed in was null or
        // unknown. BluetoothController is updated after this teardown.
        if (mWndViews.size() == 0) {
            onViewRemove();
        }
        BluetoothController.getInstance().removeView(view);
    }

    /**
     * Notify a 2 dp connected state.
     *
     * @param isConn the is conn
     */
    private void notifyA2dpConnectedState(boolean isConn) {
        if (null == mWndViews) {
            Trace.e(RECEIVER_TAG + TAG, "--notifyA2dpConnectedState(),"
                    + " view is NULL and return!!!---");
            return;
        }

        synchronized (mWndViews) {
            for (IBTMusicWndMangerView wndView : mWndViews) {
                wndView.updateA2DPState(isConn);
            }
        }
    }

    /**
     * A 2 dp回调监听器.
     */
    private IBluetoothA2dpCallbackListener mA2dpCallbackListener =
            new BaseBlutoothA2dpCallbackListener() {
                @Override
                public void onA2dpStateChanged(String address, int prevState, int newState) {

                    Trace.i(RECEIVER_TAG + TAG, "onA2dpStateChanged(), State : " + mCurA2dpState
                            + " -> " + newState);
                    // A repeated report of the same state is ignored. Removing before sending
                    // keeps at most one A2DP message queued. Example: states 0 then 2 post one
                    // message; a second report of 2 posts nothing.
                    if (mCurA2dpState != newState) {
                        mHandler.removeMessages(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
                        mCurA2dpState = newState;
                    }
                }
            };

    /**
     * Send msg 2 handler 2 update.
     *
     * @param msgId the msg id
     * @param state the state
     * @param delayTime the delay time
     */
    private void sendMsg2Handler2Update(int msgId, int state, long delayTime) {
        // Only the newest state for this message id is delivered, because an earlier one still
        // waiting is dropped. Message.obtain takes a Message from Android's shared pool.
        mHandler.removeMessages(msgId);
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = state;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Notify welcome loading.
     *
     * @param isShow the is show
     */
    private void notifyWelcomeLoading(boolean isShow) {
        // mWndViews is null only before the constructor has created it.
        if (null == mWndViews) {
            Trace.e(RECEIVER_TAG + TAG,
                    "--notifyWelcomeLoading(), view is NULL and return!!!---");
            return;
        }

        synchronized (mWndViews) {
            for (IBTMusicWndMangerView wndView : mWndViews) {
                if (isShow) {
                    wndView.showWelcomeLoadingView();
                } else {
                    wndView.hideWelcomeLoadingView();
                }
            }
        }
    }

    @Override
    public void showDeaultFragment() {

    }
}
