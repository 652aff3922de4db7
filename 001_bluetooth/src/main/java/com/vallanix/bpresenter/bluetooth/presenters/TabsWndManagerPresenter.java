/*
 * Chooses which page a Bluetooth phone window shows and pushes that choice, plus HFP/A2DP
 * connection state, welcome-loading visibility and bottom-bar state, to every registered view.
 * init or init(Intent) registers the listeners; if the service is already connected the page is
 * chosen at once, otherwise the loading view is shown and onServiceReady finishes the setup. HFP,
 * A2DP and adapter callbacks either pick a page directly or queue messages on mHandler, and
 * handleMessage turns those messages into view notifications. The selected tab is kept in
 * mSelFragmentTab and saved only while an HFP device is connected. Removing the last view clears
 * the queue and unregisters every listener, so init must run again afterwards.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBlutoothA2dpCallbackListener;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseIBluetoothHfpCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;

import java.util.Map;
import java.util.Set;

/**
 * Page logic sits here; the handler, the service proxy, the view list and the fragment indexes it
 * reads and writes come from BTBaseWndManagerPresenter.
 */
public class TabsWndManagerPresenter extends BTBaseWndManagerPresenter
        implements IBTWndMangerContract.IBTWndManagerPresenter {

    private static final String TAG = TabsWndManagerPresenter.class.getSimpleName();

    /**
     * Ids for the messages this class queues on mHandler, which handleMessage switches on.
     */
    private final int MSG_ID_UPDATE_BT_STATUS = 101;
    private final int MSG_ID_ON_CALL_END = 102;
    private final int MSG_ID_UPDATE_HFP_CONNECTSTATUS = 104;
    private final int MSG_ID_UPDATE_A2DP_CONNECTSTATUS = 105;

    /**
     * Page shown when no HFP device is connected, unless the selected tab is A2DP or SETTINGS.
     */
    private BusinessConstants.FRAGMENT_INDEX mDisconnFragment = BusinessConstants.FRAGMENT_INDEX.PAIR;
    /**
     * Its name is passed to getLastFragmentIndex whenever getCurrentFragment re-reads the saved
     * tab.
     */
    private BusinessConstants.FRAGMENT_INDEX mConnFragment = BusinessConstants.FRAGMENT_INDEX.DIAL_PAD;

    /**
     * Kept so onServiceReady can run initView with the launch intent once the service connects;
     * init() sets it to null so the plain communicateWithService path is used instead.
     */
    private Intent mIntent;

    @Override
    protected void handleMessage(Message msg) {
        Trace.i("BT:BP:Receive:" + TAG, "---handleMessage(), msg.what : " + msg.what + " ---");
        switch (msg.what) {
            // Runs 1500 ms after the last call ends. It re-enables the bottom bar and returns to
            // mLastFragmentIndex, the page that showFragment recorded when CALL was first shown.
            case MSG_ID_ON_CALL_END:
                notifyCallStateChanged(false);
                Trace.i(TAG, "----handleMessage() mLastFragmentIndex=" + mLastFragmentIndex);
                switch2Page(mLastFragmentIndex);
                break;

            case MSG_ID_UPDATE_HFP_CONNECTSTATUS:
                // State is read from the service when the message is handled, not carried in it,
                // so a message that replaced an earlier one still reports the current value.
                notifyHfpConnectedState(mBTServiceManagerDP.isHfpConnected(null));
                break;

            case MSG_ID_UPDATE_A2DP_CONNECTSTATUS:
                notifyA2dpConnectedState(mBTServiceManagerDP.isA2dpConnected(null));
                break;

            // arg1 is the adapter state set by sendMsg2Handler2Update; any value other than 300 or
            // 302 is ignored.
            case MSG_ID_UPDATE_BT_STATUS:
                switch (msg.arg1) {
                    case 300:
                        // Drops a pending call-end message so it cannot switch away from the
                        // BT_POWEROFF page later.
                        mHandler.removeMessages(MSG_ID_ON_CALL_END);
                        showFragment(BusinessConstants.FRAGMENT_INDEX.BT_POWEROFF);
                        break;
                    case 302:
                        showFragment(getCurrentFragment());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onServiceReady(boolean isReady) {
        Trace.i("BT:BP:Receive:" + TAG, "---onServiceReady() isReady=" + isReady);
        // A service that becomes ready before init has run does nothing here; init then checks the
        // connection itself.
        if (isReady && mIsInit) {
            initView(mIntent);
            notifyWelcomeLoading(false);
        }
    }

    @Override
    protected void onAdapterStateChanged(int newState) {
        Trace.i("BT:BP:Receive:" + TAG, "---onAdapterStateChanged() newState=" + newState);
        // The 50 ms delay, together with the removeMessages call in the helper, means a burst of
        // adapter changes is handled only once, with the last state.
        sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, newState, 50L);
    }

    public TabsWndManagerPresenter(Context context) {
        super(context);
        Trace.i("BT:BP:Call:" + TAG, "----BTWndManagerPresenter()----");
        mContext = context;
    }

    @Override
    protected void communicateWithService() {
        Trace.i("BT:BP:Call:" + TAG, "---communicateWithService()---");
        // These cached states are what the listeners compare incoming states against, so repeated
        // callbacks with the same state post nothing.
        mCurHfpState = mBTServiceManagerDP.getHfpCurrentState(null);
        mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
        mHandler.sendEmptyMessage(MSG_ID_UPDATE_HFP_CONNECTSTATUS);

        mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);

        // With the adapter off, the page choice is left to the status message. Otherwise any
        // active call forces CALL, and with no call getCurrentFragment decides.
        if (!mBTServiceManagerDP.isBluetoothEnable()) {
            sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, mBTServiceManagerDP.getBluetoothCurrentState(),
                    50L);
        } else {
            if (mBTServiceManagerDP.getHfpCallCounts() > 0) {
                showFragment(BusinessConstants.FRAGMENT_INDEX.CALL);
            } else {
                showFragment(getCurrentFragment());
            }
        }
    }

    /**
     * Follows communicateWithService for a null intent. For a non-null intent it does the same
     * steps without refreshing the cached HFP/A2DP states, and it can also jump straight to a tab
     * named in the extras.
     */
    private void initView(Intent i) {
        if (null == i) {
            communicateWithService();
        } else {
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_HFP_CONNECTSTATUS);

            mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);

            if (!mBTServiceManagerDP.isBluetoothEnable()) {
                sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, mBTServiceManagerDP.getBluetoothCurrentState(),
                        50L);
            } else {
                if (mBTServiceManagerDP.getHfpCallCounts() > 0) {
                    showFragment(BusinessConstants.FRAGMENT_INDEX.CALL);
                } else {
                    // The extras jump applies only while an HFP device is connected. A missing
                    // bundle, a missing "map" or an unknown "phone" value falls through to
                    // getCurrentFragment.
                    if(mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0) {
                        Bundle bd = i.getExtras();
                        if (null != bd) {
                            final Map m = (Map) bd.get("map");
                            if(null != m) {
                                // "1" contacts, "2" call log, "3" favorites, "4" dial pad
                                String page = (String) m.get("phone");
                                Trace.i("BT:BP:Call:" + TAG, "---init(i) go to pager=" + page);
                                if("1".equals(page)) {
                                    // For example, a "map" extra holding "phone" = "2" shows
                                    // CALLLOG and saves it as the selected tab. Each matched case
                                    // returns so the fallback below is skipped.
                                    showFragment(BusinessConstants.FRAGMENT_INDEX.CONTACTS);
                                    notifySelTabChanged(BusinessConstants.FRAGMENT_INDEX.CONTACTS);
                                    return;
                                } else if("2".equals(page)) {
                                    showFragment(BusinessConstants.FRAGMENT_INDEX.CALLLOG);
                                    notifySelTabChanged(BusinessConstants.FRAGMENT_INDEX.CALLLOG);
                                    return;
                                } else if("3".equals(page)) {
                                    showFragment(BusinessConstants.FRAGMENT_INDEX.FAVORITES);
                                    notifySelTabChanged(BusinessConstants.FRAGMENT_INDEX.FAVORITES);
                                    return;
                                } else if("4".equals(page)) {
                                    showFragment(BusinessConstants.FRAGMENT_INDEX.DIAL_PAD);
                                    notifySelTabChanged(BusinessConstants.FRAGMENT_INDEX.DIAL_PAD);
                                    return;
                                }
                            }
                        }
                    }
                    showFragment(getCurrentFragment());
                }
            }
        }
    }

    /**
     * Entry point without a launch intent. The listeners are registered before the connection
     * check so that a later onServiceReady can complete the setup.
     */
    public void init() {
        Trace.i("BT:BP:Call:" + TAG, "---init()---");
        mIsInit = true;
        mIntent = null;
        registerCallbackListener();
        // When already connected, the page is chosen first and then the loading view is hidden.
        // init(Intent) does these two steps in the opposite order.
        if(mBTServiceManagerDP.isConnected()) {
            communicateWithService();
            notifyWelcomeLoading(false);
        } else {
            Trace.e("BT:BP:Call:" + TAG, "----init() BT Sercice not ready----");
            notifyWelcomeLoading(true);
        }
    }

    @Override
    public void init(Intent i) {
        Trace.i("BT:BP:Call:" + TAG, "---init(i) i=" + i);
        mIntent = i;
        if (null == i) {
            init();
            return;
        }
        // Same flag and listener setup as init(), but the intent is kept so the deep-link tab can
        // be honoured.
        mIsInit = true;
        registerCallbackListener();
        if(mBTServiceManagerDP.isConnected()) {
            notifyWelcomeLoading(false);
            initView(i);
        }else {
            Trace.e("BT:BP:Call:" + TAG, "----init(i) BT Sercice not ready----");
            notifyWelcomeLoading(true);
        }
    }

    /**
     * Worked cases with no active call. With an HFP device connected and a saved tab of PAIR, SCAN
     * or SETTINGS, the result is DIAL_PAD; with no device connected and a saved tab of CONTACTS,
     * the result is mDisconnFragment (PAIR by default). An A2DP tab is kept whatever the HFP
     * state.
     */
    private BusinessConstants.FRAGMENT_INDEX getCurrentFragment() {
        Trace.i("BT:BP:Call:" + TAG, "----getCurrentFragment()----");
        BusinessConstants.FRAGMENT_INDEX tempIndex;
        // A SETTINGS selection is not replaced by the saved tab, so the settings page survives the
        // re-evaluation.
        if (mSelFragmentTab != BusinessConstants.FRAGMENT_INDEX.SETTINGS) {
            mSelFragmentTab = getLastFragmentIndex(mConnFragment.toString());
        }
        Trace.i("BT:BP:Call:" + TAG, "----getCurrentFragment() mSelFragmentTab=" + mSelFragmentTab.toString());
        if (mBTServiceManagerDP.getHfpCallCounts() > 0) {
            tempIndex = BusinessConstants.FRAGMENT_INDEX.CALL;
            // Setting this to the selected tab makes the showFragment(CALL) that follows record
            // that tab as the page to return to after the call.
            mCurrentFragmentIndex = mSelFragmentTab;
        } else {
            if(mSelFragmentTab == BusinessConstants.FRAGMENT_INDEX.A2DP) {
                tempIndex = mSelFragmentTab;
            } else {
                if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0) {
                    if (mSelFragmentTab == BusinessConstants.FRAGMENT_INDEX.PAIR
                            || mSelFragmentTab == BusinessConstants.FRAGMENT_INDEX.SCAN ||
                            mSelFragmentTab == BusinessConstants.FRAGMENT_INDEX.SETTINGS) {
                        tempIndex = BusinessConstants.FRAGMENT_INDEX.DIAL_PAD;
                    } else {
                        tempIndex = mSelFragmentTab;
                    }
                } else {
                    if (mSelFragmentTab == BusinessConstants.FRAGMENT_INDEX.SETTINGS) {
                        tempIndex = mSelFragmentTab;
                    } else {
                        tempIndex = mDisconnFragment;
                    }
                }
            }
            // Side effect: the chosen tab becomes mSelFragmentTab and is saved if an HFP device is
            // connected. The CALL branch skips this step.
            notifySelTabChanged(tempIndex);
        }
        return tempIndex;
    }

    /**
     * Takes effect the next time getCurrentFragment runs; nothing is redrawn here.
     */
    public void setDefaultDisconnectedFragment(BusinessConstants.FRAGMENT_INDEX fragment) {
        mDisconnFragment = fragment;
    }

    /**
     * Must not be null, because getCurrentFragment calls toString on this value.
     */
    public void setDefaultConnectedFragment(BusinessConstants.FRAGMENT_INDEX fragment) {
        mConnFragment = fragment;
    }

    /**
     * Called from removeView once no views remain. It removes every pending message, including a
     * delayed call-end, and stops all callbacks until init registers them again.
     */
    private void onViewRemove() {
        Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
        mHandler.removeCallbacksAndMessages(null);
        unregisterCallbackListener();
    }

    /**
     * Saving only while an HFP device is connected stops tabs forced during disconnection, such as
     * PAIR, from overwriting the saved tab.
     */
    public void saveTab() {
        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0) {
            Trace.i("BT:BP:Call:" + TAG, "----saveTab() mSelFragmentTab=" + mSelFragmentTab.toString());
            setLastFragmentIndex(mSelFragmentTab.toString());
        }
    }

    @Override
    public boolean switch2Page(BusinessConstants.FRAGMENT_INDEX pageType) {
        Trace.i("BT:BP:Call:" + TAG, "---switch2Page(), pageType : " + pageType + " ---");
        return switch2Page(pageType, null);
    }

    @Override
    public boolean switch2Page(BusinessConstants.FRAGMENT_INDEX pageType, Bundle bundle) {
        if(null == pageType){
            Trace.e("BT:BP:Call:" + TAG, "---switch2Page(), the pageType is Null. return!!!---");
            return false;
        }
        // The tab is recorded before the SETTINGS remap below, so the saved and highlighted tab
        // stays SETTINGS even when SETTINGS_DISCONNECTED is the page actually shown.
        notifySelTabChanged(pageType);

        if(pageType == BusinessConstants.FRAGMENT_INDEX.SETTINGS && mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
            pageType = BusinessConstants.FRAGMENT_INDEX.SETTINGS_DISCONNECTED;
        }
        // Unlike showFragment, this path leaves mCurrentFragmentIndex and mLastFragmentIndex
        // unchanged.
        if (null != mWndViews) {
            synchronized (mWndViews) {
                for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews) {
                    wndView.showPage(pageType, bundle);
                }
            }
        }

        return true;
    }

    @Override
    public BusinessConstants.FRAGMENT_INDEX getLastPageType() {
        // Passes the current tab's name to getLastFragmentIndex.
        return getLastFragmentIndex(mSelFragmentTab.toString());
    }

    public void clearPageType() {

    }

    public boolean switch2Pages(Set<BusinessConstants.FRAGMENT_INDEX> pageTypes) {
        return switch2Pages(pageTypes, null);
    }

    public boolean switch2Pages(Set<BusinessConstants.FRAGMENT_INDEX> pageTypes, Bundle bundle) {
        return false;
    }

    public Set<BusinessConstants.FRAGMENT_INDEX> getLastPageTypes() {
        return null;
    }

    /**
     * The previous page is stored only on the switch into CALL, so repeated CALL requests during a
     * call keep the original return page.
     */
    private boolean showFragment(BusinessConstants.FRAGMENT_INDEX index, Bundle bundle) {
        Trace.e("BT:BP:Call:" + TAG, "----showFragment(), index = " + index + " ; mCurrentFragmentIndex=" + mCurrentFragmentIndex);
        if (index == BusinessConstants.FRAGMENT_INDEX.CALL && mCurrentFragmentIndex != BusinessConstants.FRAGMENT_INDEX.CALL) {
            mLastFragmentIndex = mCurrentFragmentIndex;
        }
        mCurrentFragmentIndex = index;

        if (null != mWndViews) {
            synchronized (mWndViews) {
                for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                    wndView.showPage(mCurrentFragmentIndex, bundle);
                }
            }
        }
        return true;
    }

    private void showFragment(BusinessConstants.FRAGMENT_INDEX index) {
        showFragment(index, null);
    }

    @Override
    public void showDeaultFragment() {

    }

    @Override
    public void setView(IBTWndMangerContract.IBTWndMangerView view) {
        Trace.i("BT:BP:Call:" + TAG, "---setView(), view : " + view + " ---");
        // Null and duplicate views are ignored, so each view receives each notification once.
        if(null != view && !mWndViews.contains(view)){
            mWndViews.add(view);
        }
    }

    @Override
    public void removeView(IBTWndMangerContract.IBTWndMangerView view) {
        Trace.i("BT:BP:Call:" + TAG, "---removeView(), view : " + view + " ---");
        if (view != null && mWndViews.contains(view)) {
            mWndViews.remove(view);
        }
        // This check runs even when the view was not in the list, so any removeView call that
        // leaves the list empty triggers teardown.
        if (mWndViews.size() == 0) {
            onViewRemove();
        }
    }

    /**
     * Handles HFP connection and call-state callbacks from the service proxy once
     * registerCallbackListener has run.
     */
    private IBluetoothHfpCallbackListener mHfpCallbackListener =
            new BaseIBluetoothHfpCallbackListener() {

                @Override
                public void onHfpStateChanged(String address, int prevState, int newState) {
                    Trace.i("BT:BP:Receive:" + TAG,
                            "---onHfpStateChanged getHfpConnectedDevicesCount : " +
                                    mBTServiceManagerDP.getConnectedHfpDeviceCount()
                                    + " newState: " + newState);
                    // The page is re-chosen only on the edges: when a transition at or above 140
                    // leaves exactly one device connected, or a lower one leaves none. For
                    // example, a second device connecting, which gives a count of 2, leaves the
                    // page alone.
                    if (newState >= 140) {
                        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
                            showFragment(getCurrentFragment());
                        }
                    } else {
                        if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
                            showFragment(getCurrentFragment());
                        }
                    }

                    Trace.i("BT:BP:Receive:" + TAG, "onHfpStateChanged(), State : "
                            + mCurHfpState + " -> " + newState);
                    // Replacing any queued update means only one connection-status refresh is
                    // pending at a time.
                    if (mCurHfpState != newState) {
                        mCurHfpState = newState;
                        mHandler.removeMessages(MSG_ID_UPDATE_HFP_CONNECTSTATUS);
                        mHandler.sendEmptyMessage(MSG_ID_UPDATE_HFP_CONNECTSTATUS);
                    }
                }

                @Override
                public void onHfpCallStateChanged(String address, int prevState, int newState) {
                    Trace.i("BT:BP:Receive:" + TAG, "---onHfpCallStateChanged State : " + prevState + " -> " + newState + " ---");
                    // states below 160 mean no active call; a call starts when the state crosses 160
                    if (newState >= 160) {
                        // Cancelling a pending call-end keeps the CALL page when a new call starts
                        // within the 1500 ms window.
                        mHandler.removeMessages(MSG_ID_ON_CALL_END);
                        // Only the crossing from below 160 switches pages, so later call-state
                        // updates during the same call do not redraw.
                        if (prevState < 160) {
                            notifyCallStateChanged(true);
                            showFragment(BusinessConstants.FRAGMENT_INDEX.CALL);
                        }
                    } else if (mBTServiceManagerDP.getHfpCallCounts() < 1) {
                        onCallEnd();
                    }
                }
            };

    private IBluetoothA2dpCallbackListener mA2dpCallbackListener =
            new BaseBlutoothA2dpCallbackListener() {

                @Override
                public void onA2dpStateChanged(String address, int prevState, int newState) {
                    Trace.i("BT:BP:Receive:" + TAG, "onA2dpStateChanged(), State : "
                            + mCurA2dpState + " -> " + newState);
                   // The cached state is updated after the message is queued; this is harmless
                   // because handleMessage reads the live state from the service.
                   if (mCurA2dpState != newState) {
                       mHandler.removeMessages(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
                       mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);

                       mCurA2dpState = newState;
                   }
                }
            };

    /**
     * Each call rescheduling restarts the 1500 ms delay, so a quick sequence of end events
     * restores the page only once.
     */
    private void onCallEnd() {
        Trace.i("BT:BP:Receive:" + TAG, "----onCallEnd()----");
        mHandler.removeMessages(MSG_ID_ON_CALL_END);
        mHandler.sendEmptyMessageDelayed(MSG_ID_ON_CALL_END, 1500L);
    }

    /**
     * removeMessages matches on the id alone, whatever arg1 holds, so only the most recent state
     * survives for each id.
     */
    private void sendMsg2Handler2Update(int msgId, int state, long delayTime) {
        mHandler.removeMessages(msgId);
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = state;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Each of the notify methods below iterates while holding the mWndViews lock, the same lock
     * switch2Page and showFragment take.
     */
    private void notifyWelcomeLoading(boolean isShow) {
        if (null == mWndViews) {
            Trace.e("BT:BP:Callback:" + TAG, "--notifyWelcomeLoading(), view is NULL and return!!!---");
            return;
        }
        synchronized (mWndViews) {
            for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                if(isShow) {
                    wndView.showWelcomeLoadingView();
                } else {
                    wndView.hideWelcomeLoadingView();
                }
            }
        }
    }

    private void notifySelTabChanged(BusinessConstants.FRAGMENT_INDEX index) {
        Trace.i("BT:BP:Callback:" + TAG, "----notifySelTabChanged(), state : " + index + " ---");
        if (null == mWndViews) {
            Trace.e("BT:BP:Callback:" + TAG, "----notifySelTabChanged(), view is NULL and return!!!---");
            return;
        }

        // CALL never becomes the selected tab, so the tab bar and the saved tab keep the selection
        // made before the call.
        if(index == BusinessConstants.FRAGMENT_INDEX.CALL) {
            Trace.e("BT:BP:Callback:" + TAG, "----notifySelTabChanged() Current is Call No Need Save----");
            return;
        }

        mSelFragmentTab = index;
        saveTab();

        synchronized (mWndViews) {
            for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                wndView.onTabSelectedChanged(index);
            }
        }
    }

    private void notifyHfpConnectedState(boolean isConn) {
        if (null == mWndViews) {
            Trace.e("BT:BP:Callback:" + TAG, "--notifyHfpConnectedState(), view is NULL and return!!!---");
            return;
        }
        synchronized(mWndViews) {
            for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                wndView.updateHfpState(isConn);
            }
        }
    }

    private void notifyA2dpConnectedState(boolean isConn) {
        if (null == mWndViews) {
            Trace.e("BT:BP:Callback:" + TAG, "--notifyA2dpConnectedState(), view is NULL and return!!!---");
            return;
        }
        synchronized (mWndViews) {
            for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                wndView.updateA2DPState(isConn);
            }
        }
    }

    /**
     * During a call the bottom bar is hidden or disabled in every view; the call-end message
     * restores it.
     */
    private void notifyCallStateChanged(boolean isOnCall) {
        if (null == mWndViews) {
            Trace.e("BT:BP:Callback:" + TAG, "--notifyCallStateChanged(), view is NULL and return!!!---");
            return;
        }
        synchronized (mWndViews) {
            for(IBTWndMangerContract.IBTWndMangerView wndView : mWndViews){
                if(isOnCall) {
                    wndView.hideOrDisableBottomBar();
                } else {
                    wndView.showOrEnableBottomBar();
                }
            }
        }
    }

    /**
     * Must run before callbacks are expected. Both init paths call it, and onViewRemove undoes it
     * through unregisterCallbackListener.
     */
    private void registerCallbackListener() {
        registerServiceListener();
        mBTServiceManagerDP.registerHfpCallBackListener(mHfpCallbackListener);
        mBTServiceManagerDP.registerA2DPCallBackListener(mA2dpCallbackListener);
    }

    private void unregisterCallbackListener() {
        unregisterServiceListener();
        mBTServiceManagerDP.unRegisterHfpCallBackListener(mHfpCallbackListener);
        mBTServiceManagerDP.unRegisterA2DPCallBackListener(mA2dpCallbackListener);
    }

}
