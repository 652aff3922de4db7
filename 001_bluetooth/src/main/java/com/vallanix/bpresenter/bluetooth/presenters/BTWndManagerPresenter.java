/*
 * Keeps a set of Bluetooth window views showing the right page for the current app module (phone
 * over HFP, audio over A2DP), driven by service readiness, adapter, HFP, A2DP and call-state
 * callbacks. Callbacks mostly post coalesced messages to mHandler, and handleMessage re-reads the
 * service manager and picks a page through getCurrentFragment or showFragment. State shared with
 * the base class (current, last and selected page, cached HFP/A2DP states, the view list) is
 * updated here and pushed to every view by the notify helpers. init or init(Intent) must run
 * first: it sets mIsInit and registers the listeners, and removing the last view unregisters them
 * and clears pending messages.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.APP_MODULE;
import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.FRAGMENT_INDEX;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract.IBTWndManagerPresenter;
import com.vallanix.bpresenter.bluetooth.contracts.IBTWndMangerContract.IBTWndMangerView;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBlutoothA2dpCallbackListener;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseIBluetoothHfpCallbackListener;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothA2dpCallbackListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothHfpCallbackListener;

import java.util.Map;
import java.util.Set;

/**
 * P层窗口管理类（用于HFP模式和A2DP模式切换逻辑）
 */
public class BTWndManagerPresenter extends BTBaseWndManagerPresenter implements IBTWndManagerPresenter {
	/** 类名 **/
	private static final String TAG = BTWndManagerPresenter.class.getSimpleName();

	/**
	 * Message codes for mHandler; senders remove any pending copy of a code before posting it, so
	 * a burst of callbacks leads to one handling of the latest data.
	 */
	private final int MSG_ID_UPDATE_BT_STATUS = 101;
	private final int MSG_ID_ON_CALL_END = 102;
	private final int MSG_ID_UPDATE_A2DP_STATE = 103;

	private final int MSG_ID_UPDATE_HFP_CONNECTSTATUS = 105;
	private final int MSG_ID_UPDATE_A2DP_CONNECTSTATUS = 106;

	/**
	 * Chooses which profile decides the page (HFP for BTPHONE, A2DP otherwise) and which callbacks
	 * are allowed to switch pages; setCurrentAppModule changes it.
	 */
	private APP_MODULE mCurrentModule = APP_MODULE.BTPHONE;
	/**
	 * Launch intent from init(Intent), cleared by init(); its extras entry "map" holds a "phone"
	 * value that selects the starting tab.
	 */
	private Intent mIntent;
	/**
	 * Makes the intent-driven path show HFP_CONNECTED only once per presenter, whether it runs in
	 * init(Intent) or later in onServiceReady; only the constructor resets it.
	 */
	private boolean isReturnStatus = false;

	@Override
	protected void handleMessage(Message msg) {
		Trace.i("BT:BP:Receive:" + TAG, "---handleMessage(), msg.what : " + msg.what + " ---");
		switch (msg.what) {
		case MSG_ID_UPDATE_BT_STATUS:
			switch (msg.arg1) {
			// For example, onAdapterStateChanged(302) posts arg1 302 after 50 ms and lands here,
			// so the page is recomputed from the module and live connection state.
			case 302:
				showFragment(getCurrentFragment());
				break;
			case 300:
				// A pending call-end message is dropped so it cannot later replace the power-off
				// page with mLastFragmentIndex.
				mHandler.removeMessages(MSG_ID_ON_CALL_END);
				showFragment(FRAGMENT_INDEX.BT_POWEROFF);
				break;
			default:
				break;
			}
			break;
		case MSG_ID_ON_CALL_END:
			// Arrives 1500 ms after the last call ends (see onCallEnd); re-enables the bottom bar
			// and returns to the page that was current when CALL was shown.
			notifyCallStateChanged(false);
			showFragment(mLastFragmentIndex);
			break;
		case MSG_ID_UPDATE_A2DP_STATE:
			showFragment(getCurrentFragment());
			break;
		case MSG_ID_UPDATE_HFP_CONNECTSTATUS:
			// The connection status is read when the message is handled, not when it was posted,
			// so the views get the newest value.
			notifyHfpConnectedState(mBTServiceManagerDP.isHfpConnected(null));
			break;
		case MSG_ID_UPDATE_A2DP_CONNECTSTATUS:
			notifyA2dpConnectedState(mBTServiceManagerDP.isA2dpConnected(null));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onServiceReady(boolean isReady) {
		Trace.i("BT:BP:Receive:" + TAG, "---onServiceReady() isReady=" + isReady);
		// Both conditions are needed: a ready signal that comes before init is ignored here, and
		// init itself then does the setup when the service is already connected.
		if (isReady && mIsInit) {
			// 服务可以使用了,隐藏加载界面
			notifyWelcomeLoading(false);
			// Same intent routing as init(Intent); a matched page returns early, so
			// communicateWithService and its HFP/A2DP status refresh are skipped on that path.
			if (mIntent != null
					&& (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0)) {
				Bundle bd = mIntent.getExtras();
				if (bd != null) {
					Map m = (Map) bd.get("map");
					if (m != null) {
						String page = (String) m.get("phone");
						Trace.i("BT:BP:Call:" + TAG, "---getLastPageType() go to pager=" + page + " ; isReturnStatus=" + isReturnStatus);
						if (!isReturnStatus) {
							isReturnStatus = true;
							showFragment(FRAGMENT_INDEX.HFP_CONNECTED);
						}
						// For example, "3" opens FAVORITES; null or any other value falls through
						// to communicateWithService.
						if ("1".equals(page)) {
							switch2Page(FRAGMENT_INDEX.CONTACTS);
							return;
						} else if ("2".equals(page)) {
							switch2Page(FRAGMENT_INDEX.CALLLOG);
							return;
						} else if ("3".equals(page)) {
							switch2Page(FRAGMENT_INDEX.FAVORITES);
							return;
						} else if ("4".equals(page)) {
							switch2Page(FRAGMENT_INDEX.DIAL_PAD);
							return;
						}
					}
				}
			}

			communicateWithService();
		}
	}

	@Override
	protected void onAdapterStateChanged(int newState) {
		Trace.i("BT:BP:Receive:" + TAG, "---onAdapterStateChanged() newState=" + newState);
		// Delayed by 50 ms through the coalescing helper, so rapid adapter transitions result in a
		// single page update for the last state.
		sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, newState, 50);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BTWndManagerPresenter(Context context) {
		super(context);
		Trace.i("BT:BP:Call:" + TAG, "----BTWndManagerPresenter()----");
		isReturnStatus = false;
		mContext = context;
	}

	/**
	 * 跟服务层通信接口
	 * 
	 */
	@Override
	protected void communicateWithService() {
		Trace.i("BT:BP:Call:" + TAG, "---communicateWithService()---");
		// These cached states are what the HFP and A2DP listeners compare against to ignore
		// repeated callbacks.
		mCurHfpState = mBTServiceManagerDP.getHfpCurrentState(null);
		mCurA2dpState = mBTServiceManagerDP.getA2dpCurrentState(null);
		mHandler.sendEmptyMessage(MSG_ID_UPDATE_HFP_CONNECTSTATUS);
		mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
		// With the adapter off, the current adapter state goes through the same delayed message as
		// onAdapterStateChanged, so handleMessage picks the page.
		if (!mBTServiceManagerDP.isBluetoothEnable()) {// 蓝牙电源状态:关闭
			sendMsg2Handler2Update(MSG_ID_UPDATE_BT_STATUS, mBTServiceManagerDP.getBluetoothCurrentState(), 50);
		} else {
			// 显示当前Fragment
			showFragment(getCurrentFragment());
		}
	}

	public void init() {
		Trace.i("BT:BP:Call:" + TAG, "----init()----");
		// Clearing the intent makes getLastPageType fall back to the saved tab instead of the
		// launch extras.
		mIntent = null;
		initView();
	}

	/**
	 * 初始化窗口
	 */
	private void initView() {
		// mIsInit must be true before the service becomes ready, otherwise onServiceReady does
		// nothing.
		mIsInit = true;
		registerCallbackListener();
		// If the service is not connected yet, the loading view stays up until
		// onServiceReady(true) hides it and calls communicateWithService.
		if (mBTServiceManagerDP.isConnected()) {
			notifyWelcomeLoading(false);
			communicateWithService();
		} else {
			Trace.e("BT:BP:Call:" + TAG, "----init() BT Sercice not ready----");
			notifyWelcomeLoading(true);
		}
	}

	@Override
	public void init(Intent i) {
		Trace.i("BT:BP:Call:" + TAG, "----init(i)----");
		mIntent = i;
		mIsInit = true;
		registerCallbackListener();
		if (mBTServiceManagerDP.isConnected()) {
			notifyWelcomeLoading(false);
			if (mIntent != null
					&& (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0)) {
				Bundle bd = mIntent.getExtras();
				if (bd != null) {
					Map m = (Map) bd.get("map");
					if (m != null) {
						String page = (String) m.get("phone");
						Trace.i("BT:BP:Call:" + TAG, "---getLastPageType() go to pager=" + page + " ; isReturnStatus=" + isReturnStatus);
						if (!isReturnStatus) {
							isReturnStatus = true;
							showFragment(FRAGMENT_INDEX.HFP_CONNECTED);
						}
						if ("1".equals(page)) {
							switch2Page(FRAGMENT_INDEX.CONTACTS);
							return;
						} else if ("2".equals(page)) {
							switch2Page(FRAGMENT_INDEX.CALLLOG);
							return;
						} else if ("3".equals(page)) {
							switch2Page(FRAGMENT_INDEX.FAVORITES);
							return;
						} else if ("4".equals(page)) {
							switch2Page(FRAGMENT_INDEX.DIAL_PAD);
							return;
						}
					}
				}
			}

			communicateWithService();
		} else {
			Trace.e("BT:BP:Call:" + TAG, "----init() BT Sercice not ready----");
			notifyWelcomeLoading(true);
		}
	}

	/**
	 * 获取当前应显示的Fragment
	 * @return 窗口标签
	 */
	private FRAGMENT_INDEX getCurrentFragment() {
		Trace.i("BT:BP:Call:" + TAG, "----getCurrentFragment() HfpConnectedDevicesCount=" + mBTServiceManagerDP.getConnectedHfpDeviceCount()
				+ " ; isA2dpConnected=" + mBTServiceManagerDP.isA2dpConnected(null));
		FRAGMENT_INDEX tempIndex;
		// Only when HFP devices are connected in phone mode does this also reselect and save the
		// last tab through notifySelTabChanged; A2DP pages change no tab.
		if (mCurrentModule == APP_MODULE.BTPHONE) {
			if (mBTServiceManagerDP.getConnectedHfpDeviceCount() > 0) {
				tempIndex = FRAGMENT_INDEX.HFP_CONNECTED;
				notifySelTabChanged(getLastPageType());
			} else {
				tempIndex = FRAGMENT_INDEX.HFP_DISCONNECTED;
			}
		} else {
			if (mBTServiceManagerDP.isA2dpConnected(null)) {
				tempIndex = FRAGMENT_INDEX.A2DP_CONNECTED;
			} else {
				tempIndex = FRAGMENT_INDEX.A2DP_DISCONNECTED;
			}
		}
		return tempIndex;
	}

	public void setDefaultSelectedTab(FRAGMENT_INDEX tab) {
		mSelFragmentTab = tab;
	}

	/**
	 * 设置当前运行的APP模块
	 * 
	 * @param module
	 *            应用模块
	 * 
	 */
	public void setCurrentAppModule(APP_MODULE module) {
		mCurrentModule = module;
	}

	/**
	 * 所有的View被移除时执行
	 */
	private void onViewRemove() {
		Trace.i("BT:BP:Call:" + TAG, "---onViewRemove()---");
		// Passing null removes every pending message, including a delayed call-end, so no handler
		// work runs after teardown.
		mHandler.removeCallbacksAndMessages(null);
		unregisterCallbackListener();
	}

	/**
	 * 保存标签窗口
	 */
	public void saveTab() {
		// A CALL tab is only logged; it is still saved below.
		if (mSelFragmentTab == FRAGMENT_INDEX.CALL) {
			Trace.e(TAG, "----saveTab() Error----");
		}
		// Persists the selected tab by its enum name; mSelFragmentTab must be non-null or toString
		// throws.
		setLastFragmentIndex(mSelFragmentTab.toString());
	}

	/**
	 * 
	 * 显示一个标签窗口
	 * 
	 * @param pageType
	 *            窗口标签
	 * 
	 * @return 显示是否成功
	 */
	@Override
	public boolean switch2Page(FRAGMENT_INDEX pageType) {
		Trace.i("BT:BP:Call:" + TAG, "---switch2Page(), pageType : " + pageType + " ---");
		return switch2Page(pageType, null);
	}

	@Override
	public boolean switch2Page(FRAGMENT_INDEX pageType, Bundle bundle) {
		if (null == pageType) {
			Trace.e("BT:BP:Call:" + TAG, "---switch2Page(), the \"pageType\" is Null. return!!!---");
			return false;
		}

		// notifySelTabChanged sets mSelFragmentTab again and saves it unless pageType is CALL, in
		// which case only this assignment records it.
		setDefaultSelectedTab(pageType);
		notifySelTabChanged(pageType);

		// Iteration is done while holding the list's lock so the views are walked under the same
		// monitor the notify helpers use.
		if (null != mWndViews) {
			synchronized (mWndViews) {
				for (IBTWndMangerView wndView : mWndViews) {
					wndView.showPage(pageType, bundle);
				}
			}
		}
		return true;
	}

	/**
	 * 获取最后一个页面类型
	 */
	@Override
	public FRAGMENT_INDEX getLastPageType() {
		Trace.i("BT:BP:Call:" + TAG, "----getLastPageType() mIntent=" + mIntent);
		// Launch extras take priority: "1" CONTACTS, "2" CALLLOG, "3" FAVORITES, "4" DIAL_PAD;
		// anything else uses the saved tab.
		if (mIntent != null) {
			Bundle bd = mIntent.getExtras();
			if (bd != null) {
				Map m = (Map) bd.get("map");
				if (m != null) {
					String page = (String) m.get("phone");
					Trace.i("BT:BP:Call:" + TAG, "---getLastPageType() go to pager=" + page);
					if ("1".equals(page)) {
						return FRAGMENT_INDEX.CONTACTS;
					} else if ("2".equals(page)) {
						return FRAGMENT_INDEX.CALLLOG;
					} else if ("3".equals(page)) {
						return FRAGMENT_INDEX.FAVORITES;
					} else if ("4".equals(page)) {
						return FRAGMENT_INDEX.DIAL_PAD;
					}
				}
			}
		}
		// Falls back to the index saved under the selected tab's name. mSelFragmentTab must be
		// non-null here.
		return getLastFragmentIndex(mSelFragmentTab.toString());
	}

	/**
	 * 重置当前页面类型
	 */
	public void clearPageType() {
		// Current and last page both become the launch-or-saved tab, so a later call-end restores
		// that tab.
		mCurrentFragmentIndex = getLastPageType();
		mLastFragmentIndex = mCurrentFragmentIndex;
	}

	/**
	 * 显示多个页面
     * @param pageTypes 多个窗口标签
	 * @return 显示结果
	 */
	public boolean switch2Pages(Set<FRAGMENT_INDEX> pageTypes) {
		return switch2Pages(pageTypes, null);
	}

	/**
	 * 显示多个页面
	 * @param pageTypes 多个窗口标签
	 * @param bundle 传输的数据
	 * 
	 * @return 窗口是否显示
	 */
	public boolean switch2Pages(Set<FRAGMENT_INDEX> pageTypes,
			Bundle bundle) {
		// A null or empty set is rejected before any view is touched.
		if (pageTypes == null || pageTypes.isEmpty()) {
			Trace.w("BT:BP:Call:" + TAG, "---switch2Pages() Error----");
			return false;
		}
		if (null != mWndViews) {
			synchronized (mWndViews) {
				for (IBTWndMangerView wndView : mWndViews) {
					wndView.showPages(pageTypes, bundle);
				}
			}
		}

		return true;
	}

	/**
	 * 
	 * @return null
	 */
	public Set<FRAGMENT_INDEX> getLastPageTypes() {

		// Returns null in every case.
		return null;
	}

	/**
	 * 
	 * 显示一个标签窗口
	 * 
	 * @param index
	 *            窗口标签
	 * @return 是否显示成功
	 */
	private boolean showFragment(FRAGMENT_INDEX index, Bundle bundle) {
		// Only entering CALL records the page being left, which MSG_ID_ON_CALL_END later restores;
		// other switches overwrite only the current index.
		if (index == FRAGMENT_INDEX.CALL) {
			mLastFragmentIndex = mCurrentFragmentIndex;
		}
		mCurrentFragmentIndex = index;
		
		Trace.e("BT:BP:Call:" + TAG, "----showFragment(), to show the page, index : " + index + "----");
		if (null != mWndViews) {
			synchronized (mWndViews) {
				for (IBTWndMangerView wndView : mWndViews) {
					wndView.showPage(mCurrentFragmentIndex, bundle);
				}	
			}
		}
		return true;
	}

	/**
	 * 显示某一窗口的标签
	 * @param index 窗口标签
	 */
	private void showFragment(FRAGMENT_INDEX index) {
		showFragment(index, null);
	}

	/**
	 * 向集合中添加蓝牙窗口控制类
	 */
	@Override
	public void setView(IBTWndMangerView view) {
		Trace.i("BT:BP:Call:" + TAG, "---setView(), view : " + view + " ---");
		// Null and already-registered views are ignored, so a view receives each notification
		// once.
		if (null != view && !mWndViews.contains(view)) {
			mWndViews.add(view);
		}
	}

	/**
	 * 向集合中移除某一蓝牙类
	 */
	@Override
	public void removeView(IBTWndMangerView view) {
		Trace.i("BT:BP:Call:" + TAG, "---removeView(), view : " + view + " ---");
		if (null != view && mWndViews.contains(view)) {
			mWndViews.remove(view);
		}
		// Runs whenever the list is empty after the call, even if the given view was never
		// registered.
		if (mWndViews.size() == 0) {
			onViewRemove();
		}
	}

	@Override
	public void showDeaultFragment() {
	}

	/***************************************
	 * HFP状态改变监听器
	 ****************************************/

	private IBluetoothHfpCallbackListener mHfpCallbackListener = new BaseIBluetoothHfpCallbackListener() {
		@Override
		public void onHfpStateChanged(String address, int prevState, int newState) {
			Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged mCurHfpState : " + mCurHfpState + " newState: " + newState);
			// Repeated reports of the cached state are ignored; every real change also refreshes
			// the HFP status shown by the views.
			if (mCurHfpState != newState) {
				mCurHfpState = newState;
				if (mCurrentModule == APP_MODULE.BTPHONE) {
					if (newState >= 140) {// 连接成功
						// Exactly one connected device means this was the first connection, so
						// adding a second device does not switch pages again.
						if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 1) {
							notifySelTabChanged(getLastPageType());
							showFragment(FRAGMENT_INDEX.HFP_CONNECTED);
						}
					} else {// 未连接成功
						// The page changes only when no HFP device is left; with the adapter off
						// the power-off page takes precedence.
						if (mBTServiceManagerDP.getConnectedHfpDeviceCount() == 0) {
							FRAGMENT_INDEX tempIndex = FRAGMENT_INDEX.HFP_DISCONNECTED;
							if (!mBTServiceManagerDP.isBluetoothEnable()) {
								tempIndex = FRAGMENT_INDEX.BT_POWEROFF;
							}
							showFragment(tempIndex);
						}
					}
				}
				// This refresh runs in both modules, unlike the page switching above.
				mHandler.removeMessages(MSG_ID_UPDATE_HFP_CONNECTSTATUS);
				mHandler.sendEmptyMessage(MSG_ID_UPDATE_HFP_CONNECTSTATUS);
			}
		}

		@Override
		public void onHfpCallStateChanged(String address, int prevState, int newState) {
			Trace.i("BT:BP:Receive:" + TAG, "---onHfpCallStateChanged State : " + prevState + " -> " + newState + " ---");
			// states below 160 mean no active call; a call starts when the state crosses 160
			if (newState >= 160) {
				// Any active call state cancels a pending call-end, so a short dip below 160
				// followed by a new call does not restore the old page.
				mHandler.removeMessages(MSG_ID_ON_CALL_END);
				// Only the transition from below 160 shows the call page; moves between active
				// states leave the page alone.
				if (prevState < 160) {
					notifyCallStateChanged(true);
					showFragment(FRAGMENT_INDEX.CALL);
				}
			} else if (mBTServiceManagerDP.getHfpCallCounts() < 1) {
				onCallEnd();
			}
		}
	};

	/**
	 * 通话结束
	 */
	private void onCallEnd() {
		mHandler.removeMessages(MSG_ID_ON_CALL_END);
		// Each call end restarts the 1500 ms timer, so only the last end in a quick sequence
		// restores the page.
		mHandler.sendEmptyMessageDelayed(MSG_ID_ON_CALL_END, 1500);
	}
	/***************************************
	 * A2DP状态改变监听器
	 ****************************************/
	private IBluetoothA2dpCallbackListener mA2dpCallbackListener = new BaseBlutoothA2dpCallbackListener() {
		@Override
		public void onA2dpStateChanged(String address, int prevState, int newState) {
			Trace.i("BT:BP:Receive:" + TAG, "onA2dpStateChanged(), mCurA2dpState : " + mCurA2dpState + " ->  newState: " + newState);
			// In audio mode the page is recomputed 500 ms after the last A2DP change;
			// handleMessage does not read the states placed in arg1/arg2.
			if (mCurrentModule == APP_MODULE.BTAUDIO) {
				mHandler.removeMessages(MSG_ID_UPDATE_A2DP_STATE);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ID_UPDATE_A2DP_STATE, prevState, newState), 500);
			}
			// The status message reads live state when handled, so updating the cache after
			// posting has no effect on it.
			if (mCurA2dpState != newState) {
				mHandler.removeMessages(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
				mHandler.sendEmptyMessage(MSG_ID_UPDATE_A2DP_CONNECTSTATUS);
				mCurA2dpState = newState;
			}
		}
	};

	/***************************************
	 *           private method区             * 
	 ****************************************/
	/**
	 * 向handler中发送一个消息
	 * @param msgId 消息id
	 * @param state 消息的数据
	 * @param delayTime 消息延迟的时间
	 */
	private void sendMsg2Handler2Update(int msgId, int state, long delayTime) {
		// Removing earlier copies first keeps one pending message per id, carrying the newest
		// state in arg1.
		mHandler.removeMessages(msgId);
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.arg1 = state;
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	/***************************************
	 * 回调给V层
	 ****************************************/
	/**
	 * 通知视图Fragment改变标签
	 */
	private void notifySelTabChanged(FRAGMENT_INDEX index) {
		Trace.i("BT:BP:Callback:" + TAG, "---notifySelTabChanged(), state : " + index + " ---");
		if (null == mWndViews) {
			Trace.e("BT:BP:Callback:" + TAG, "--notifySelTabChanged(), view is NULL and return!!!---");
			return;
		}
		// A CALL page keeps the previous tab selected, so it is neither stored in mSelFragmentTab
		// nor saved.
		if (index == FRAGMENT_INDEX.CALL) {// call happens,not need to change the
											// tab selected.
			Trace.e("BT:BP:Callback:" + TAG, "--notifySelTabChanged() Set Tab CALL Return---");
			return;
		}
		mSelFragmentTab = index;
		saveTab();
		
		synchronized (mWndViews) {
			for (IBTWndMangerView wndView : mWndViews) {
				wndView.onTabSelectedChanged(index);
			}			
		}		
	}

	/**
	 * 通知视图通话状态改变
	 * @param isOnCall 是否通话
	 */
	private void notifyCallStateChanged(boolean isOnCall) {
		if (null == mWndViews) {
			Trace.e("BT:BP:Callback:" + TAG, "--notifyCallStateChanged(), view is NULL and return!!!---");
			return;
		}
		synchronized(mWndViews) {
			for(IBTWndMangerView wndView : mWndViews) {
				// During a call the views hide or disable the bottom bar; after it they show or
				// enable it again.
				if (isOnCall) {
					wndView.hideOrDisableBottomBar();
				} else {
					wndView.showOrEnableBottomBar();
				}
			}
		}
	}

	/**
	 *  通知视图进行welcome loading
	 */
	private void notifyWelcomeLoading(boolean isShow) {
		if (null == mWndViews) {
			Trace.e("BT:BP:Callback:" + TAG, "--notifyWelcomeLoading(), view is NULL and return!!!---");
			return;
		}
		synchronized (mWndViews) {
			for (IBTWndMangerView wndView : mWndViews) {
				if (isShow) {
					wndView.showWelcomeLoadingView();
				} else {
					wndView.hideWelcomeLoadingView();
				}
			}	
		}
	}

	/**
	 * 通知视图Hfp连接状态
	 */
	private void notifyHfpConnectedState(boolean isConn) {
		if (null == mWndViews) {
			Trace.e("BT:BP:Callback:" + TAG, "--notifyHfpConnectedState(), view is NULL and return!!!---");
			return;
		}

		synchronized (mWndViews) {
			for (IBTWndMangerView wndView : mWndViews) {
				wndView.updateHfpState(isConn);
			}
		}
	}

	/**
	 * 通知视图A2DP连接状态
	 */
	private void notifyA2dpConnectedState(boolean isConn) {
		if (null == mWndViews) {
			Trace.e("BT:BP:Callback:" + TAG, "--notifyA2dpConnectedState(), view is NULL and return!!!---");
			return;
		}

		synchronized (mWndViews) {
			for (IBTWndMangerView wndView : mWndViews) {
				wndView.updateA2DPState(isConn);
			}
		}
	}

	////////////////////////////////////////// 服务监听器注册&反注册////////////////////////////////////////////////////////////
	private void registerCallbackListener() {
		// Registered in the reverse of the order used by unregisterCallbackListener; both must be
		// paired, as removeView only unregisters once the last view leaves.
		registerServiceListener();
		mBTServiceManagerDP.registerHfpCallBackListener(mHfpCallbackListener);
		mBTServiceManagerDP.registerA2DPCallBackListener(mA2dpCallbackListener);
	}

	private void unregisterCallbackListener() {
		unregisterServiceListener();
		mBTServiceManagerDP.unRegisterA2DPCallBackListener(mA2dpCallbackListener);
		mBTServiceManagerDP.unRegisterHfpCallBackListener(mHfpCallbackListener);
	}
}
