/*
 * Keeps a set of attached settings views in step with a Bluetooth service manager for adapter
 * power, local name, PIN, discoverability, auto-answer, auto-reconnect, contact sync and ringtone
 * choice. Service callbacks and the views' setter and switch calls do not update views directly:
 * they post messages on the inherited mHandler, and handleMessage later reads each current value
 * back from mBTServiceManagerDP and pushes it to every view in mSettingsViews. init() registers
 * the service, PBAP and ring audio-focus listeners; removing the last view unregisters them and
 * clears queued messages. A small MediaPlayer previews ringtones, and ring audio-focus callbacks
 * start and stop it.
 */
package com.vallanix.bpresenter.bluetooth.presenters;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants;
import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.ConnectionStatus;
import com.vallanix.bpresenter.bluetooth.constants.BusinessConstants.SyncState;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract.ISettingsPresenter;
import com.vallanix.bpresenter.bluetooth.contracts.ISettingsContract.ISettingsView;
import com.vallanix.bpresenter.bluetooth.impl.listener.BaseBluetoothPbapCallbackListener;
import com.vallanix.common.bluetooth.bean.RingtoneInfo;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.IAudioFocusChangedListener;
import com.vallanix.fpresenter.bluetooth.listeners.IBluetoothPbapCallbackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance can serve several views at once, so every notify method loops over mSettingsViews
 * instead of holding a single view.
 */
public class SettingsPresenter extends SettingsBasePresenter<ISettingsView> implements ISettingsPresenter {

	public final String TAG = SettingsPresenter.class.getSimpleName();
	private Context mContext;
	/**
	 * Attached views. Every read and write happens inside synchronized (mSettingsViews), so adding
	 * or removing a view never overlaps a notify loop.
	 */
	private Set<ISettingsView> mSettingsViews;

	/**
	 * Message ids must stay distinct, because sendMsg2Handler and sendSyncState2Handler call
	 * removeMessages(what) before posting. Two ids sharing a value would cancel each other's
	 * pending refresh.
	 */
	private final int MSG_ID_UPDATE_BTPOWERSTATUS = 101;
	private final int MSG_ID_UPDATE_AUTOANSWER = 102;
	private final int MSG_ID_UPDATE_AUTOCONNECT = 103;
	private final int MSG_ID_UPDATE_CONNECTSTATUS = 104;
	private final int MSG_ID_UPDATE_BTNAME = 105;
	private final int MSG_ID_UPDATE_PINCODE = 106;
	private final int MSG_ID_UPDATE_DISCOVERABLE = 107;
	private final int MSG_ID_UPDATE_AUTO_DOWNLOAD_PB = 108;
	private final int MSG_ID_UPDATE_PRIVATE_ANSWER_CALL = 109;

	private final int MSG_ID_SYNC_STATE = 110;

	private final int MSG_ID_UPDATE_RINGTONE = 111;
	private final int MSG_ID_UPDATE_RINGTONE_POSITION = 112;

	private final int MSG_ID_UPDATE_THREEPARTYCALL = 113;
	private final int MSG_ID_UPDATE_TWIN_CONN = 114;

	/**
	 * Separate from MSG_ID_UPDATE_BTPOWERSTATUS so that the deferred OFF from
	 * onAdapterStateChanged can be cancelled without touching an ordinary power-state refresh.
	 */
	private final int MSG_ID_UPDATE_BTPOWERSTATUS_DELAY = 115;

	/**
	 * Wait applied after a setter or switch call before the refresh message reads the value back
	 * from the service.
	 */
	private final long DEFAULT_DELAY_TIME = 500;

	private static Map<Integer, ConnectionStatus> btConnectionStatusMap = new HashMap<>(4);

	static {
		btConnectionStatusMap.put(140, ConnectionStatus.CONNECTED);
		btConnectionStatusMap.put(120, ConnectionStatus.CONNECTING);
		btConnectionStatusMap.put(110, ConnectionStatus.DISCONNECTED);
		btConnectionStatusMap.put(125, ConnectionStatus.DISCONNECTING);
	}

	// 300 ~ 303: adapter power states (off, turning on, on, turning off)
	private void onBluetoothStateChanged(int newState) {
		// Values outside 300 to 303 are dropped here and never reach the views.
		if (newState >= 300
				&& newState <= 303) {
			sendMsg2Handler(MSG_ID_UPDATE_BTPOWERSTATUS, newState, 50);
		}
		// Reaching 302 queues all item refreshes here, and handleMessage queues them again when
		// this power message is handled. Because each post removes the pending one with the same
		// id, the views still get a single refresh per item.
		if (newState == 302) {
			updateAllItemUpdate();
		}
	}

	// last reported adapter power state
	private int storeBtPowerState = -1;

	@Override
	public void onAdapterStateChanged(final int newState) {
		Trace.i("BT:BP:Receive:" + TAG, "onAdapterStateChanged(), newState : " + newState
				+ " ; storeBtPowerState=" + storeBtPowerState);
		// Any new adapter state cancels a pending deferred OFF. If ON arrives within 8000 after a
		// filtered OFF, the OFF never reaches the views.
		mHandler.removeMessages(MSG_ID_UPDATE_BTPOWERSTATUS_DELAY);
		// 过滤：ON / TURNING_ON 之后收到的 OFF 延迟 8 秒再处理
		if ((storeBtPowerState == 302
				&& newState == 300)
				|| (storeBtPowerState == 301
				&& newState == 300)
				) {
			// Trace: stored 302, OFF (300) arrives. The stored value becomes 300 and
			// MSG_ID_UPDATE_BTPOWERSTATUS_DELAY is queued for 8000. A later 301 cancels it and is
			// dispatched at once. If nothing arrives, handleMessage calls
			// onBluetoothStateChanged(300), which posts TURN_OFF after a further 50.
			storeBtPowerState = newState;
			mHandler.sendEmptyMessageDelayed(MSG_ID_UPDATE_BTPOWERSTATUS_DELAY, 8000);
			return;
		}
		// An OFF that follows another OFF is not filtered. It goes straight through, and the
		// removal above has already dropped any pending deferred OFF.
		storeBtPowerState = newState;
		onBluetoothStateChanged(newState);
	}

	@Override
	public void onHfpStateChanged(String address, int prevState, int newState) {
		Trace.i("BT:BP:Receive:" + TAG, "---onHfpStateChanged mBTServiceManagerDP.getHfpConnectedDevicesCount() : "
				+ mBTServiceManagerDP.getConnectedHfpDeviceCount()
				+ " ;newState: " + newState);
		// From 140 upward, views are updated only when more than one HFP device is connected, and
		// they are flagged multi-device. Below 140, views are updated only when exactly one device
		// is still connected, and they are flagged single-device. Any other count leaves the views
		// untouched.
		if (newState >= 140) {
			if (1 < mBTServiceManagerDP.getConnectedHfpDeviceCount()) {
				updateActiveDevice(mBTServiceManagerDP.getActiveDeviceAddress(),
						mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress()),
						true);
			}
		} else {
			if (1 == mBTServiceManagerDP.getConnectedHfpDeviceCount()) {
				updateActiveDevice(mBTServiceManagerDP.getActiveDeviceAddress(),
						mBTServiceManagerDP.getBluetoothRemoteDeviceName(mBTServiceManagerDP.getActiveDeviceAddress()),
						false);
			}
		}
	}

	@Override
	public void onA2dpStateChanged(String address, int prevState, int newState) {
	}

	@Override
	public void retBluetoothPairedDevices(int elements, String[] address,
			String[] name, int[] supportProfiles, byte[] category) {

	}

	@Override
	public void onDevicePaired(final String address, final String name, final int supportProfile, final byte category) {

	}

	@Override
	public void onDeviceUnpaired(String address, String name) {

	}

	@Override
	public void onDevicePairFailed(String address, String name) {

	}

	@Override
	public void retBluetoothFoundDevices(int elements,
			String[] addresses, String[] name, int[] supportProfiles,
			byte[] category) {

	}

	@Override
	public void onDeviceFound(String address, String name, byte category, boolean isRealName) {

	}

	@Override
	public void onConnectedChanged(String address, int connectionState) {

	}

	@Override
	public void onLocalAdapterNameChanged(String address, String name) {
		Trace.i("BT:BP:Receive:" + TAG, "onLocalAdapterNameChanged(), name : " + name);
		// Only the message id carries meaning here. handleMessage reads the name from the service
		// rather than using the name passed in.
		sendMsg2Handler(MSG_ID_UPDATE_BTNAME, -1, 50);
	}

	@Override
	public void onServiceConnected(boolean connected) {
		Trace.i("BT:BP:Receive:" + TAG, "onServiceConnected(), connected : " + connected);
		// Views learn of the connection state in both cases. Values are loaded only on connect,
		// because initValue queries the service manager.
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateServiceConnectState(connected);
			}
		}
		if (connected) {
			initValue();
		}
	}

	@Override
	public void onActiveDeviceChanged(String address, String name) {
		Trace.i("BT:BP:Receive:" + TAG, "onActiveDeviceChanged(), address : "
				+ address + " ; name=" + name);
		// The multi-device flag is recomputed from the live HFP count, so it can differ from the
		// flag sent by onHfpStateChanged for the same event.
		updateActiveDevice(address, name, mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1);
	}

	@Override
	public void onSecureSimplePairingRequest(final String address,
			final int sspMode, final String passKey) {

	}

	public SettingsPresenter(Context context) {
		super(context);
		Trace.i("BT:BP:Call:" + TAG, "---SettingsPresenter()---");
		mContext = context;
		mRingPath = "";
		// Views are held in a HashSet, so each view object is notified once no matter how often
		// setView is called with it.
		mSettingsViews = new HashSet<ISettingsView>();
		if (null == mRingList) {
			// Builds one RingtoneInfo per entry of paths, with position i, names[i] and paths[i].
			// The two arrays must stay the same length and order, or this loop throws or mislabels
			// a ringtone. Field initializers for paths and names have already run by this point,
			// because they run before the constructor body.
			mRingList = new ArrayList<>();
			for (int i = 0; i < paths.length; i++) {
				RingtoneInfo info = new RingtoneInfo();
				info.setPosition(i);
				info.setRingName(names[i]);
				info.setRingPath(paths[i]);
				mRingList.add(info);
			}
		}
	}

	@Override
	public void init() {
		Trace.i("BT:BP:Call:" + TAG, "---init()---");
		// Listeners are registered before the base class init runs.
		onViewInit();
		super.init();
	}

	@Override
	public void update() {
		Trace.i("BT:BP:Call:" + TAG, "----update() isConnected="
				+ mBTServiceManagerDP.isConnected());
		// When the service is not yet connected, nothing is sent. onServiceConnected(true) does
		// the same work later.
		if (mBTServiceManagerDP.isConnected()) {
			synchronized (mSettingsViews) {
				for (ISettingsView settingsView : mSettingsViews) {
					settingsView.updateServiceConnectState(true);
				}
			}
			initValue();
		}
	}


	private void initValue() {
		// Sent with no delay, so the power state reaches the views before the item refreshes
		// below, which wait 10.
		sendMsg2Handler(MSG_ID_UPDATE_BTPOWERSTATUS, mBTServiceManagerDP.getBluetoothCurrentState(), 0);
		Trace.i("BT:BP:Call:" + TAG, "----initValue() isBluetoothEnable="
				+ mBTServiceManagerDP.isBluetoothEnable());
		if (mBTServiceManagerDP.isBluetoothEnable()) {
			updateAllItemUpdate();
		} else {
			// With the adapter off, the only item refreshed is the local name, with a delay of 1.
			sendMsg2Handler(MSG_ID_UPDATE_BTNAME, -1, 1 );
		}

		if( isHfpConnected() || isA2dpConnected() ) {
			// The multi-device flag comes from the HFP count alone, even when only A2DP is
			// connected.
			updateActiveDevice( mBTServiceManagerDP.getActiveDeviceAddress(),
					mBTServiceManagerDP.getBluetoothRemoteDeviceName( mBTServiceManagerDP.getActiveDeviceAddress()),
					mBTServiceManagerDP.getConnectedHfpDeviceCount() > 1 );
		}

		Trace.i("BT:BP:Call:" + TAG, "---initValue(), is isPhoneBookDownloading ? "
				+ mBTServiceManagerDP.isPhoneBookDownloading());
		// 查询一次电话本同步状态
		if (mBTServiceManagerDP.isPhoneBookDownloading()) {
			// Seeds the sync state once, because a download that was already running before
			// registration produces no new PBAP state change.
			sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING,	0);
		} else {
			sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.READY, 0);
		}
	}

	private void onViewInit() {
		registerServiceCallBackListener();
		// Registers the same three kinds of listener that onViewRemove unregisters, so the two
		// methods must be changed together.
		BluetoothBPContainer.getInstance(mContext).getSourceDepand().registerRingFocusChangeListener(mAudioFocusChangeListener);
		mBTServiceManagerDP.registerPbapCallBackListener( mPbapCallbackListener);
	}

	private void onViewRemove() {
		unRegisterServiceCallBackListener();
		BluetoothBPContainer.getInstance(mContext).getSourceDepand().unRegisterRingFocusChangeListener(mAudioFocusChangeListener);
		mBTServiceManagerDP.unRegisterPbapCallBackListener( mPbapCallbackListener );
		// Passing null removes every queued message, including a deferred OFF, so nothing is
		// delivered to an empty view set.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void setView(ISettingsView view) {
		Trace.i("BT:BP:Call:" + TAG, "setView()");
		synchronized (mSettingsViews) {
			// A null view is ignored.
			if (null != view && !mSettingsViews.contains(view)) {
				mSettingsViews.add(view);
			}
		}
	}

	@Override
	public void removeView(ISettingsView view) {
		Trace.i("BT:BP:Call:" + TAG, "removeView()");
		// The base class is told first, then the local set is updated.
		super.removeView(view);
		synchronized (mSettingsViews) {
			if (mSettingsViews.contains(view)) {
				mSettingsViews.remove(view);
			}
			// Teardown runs only when the last view leaves. Until then the listeners stay
			// registered for the remaining views.
			if (mSettingsViews.size() == 0) {
				onViewRemove();
			}
		}
		// Preview playback stops on every removal, even when other views remain attached.
		stopPlayRing();
	}


	@Override
	protected void handleMessage(Message msg) {
		Trace.i("BT:BP:Call:" + TAG, "handleMessage(), msg.what : " + msg.what);
		switch (msg.what) {
		case MSG_ID_UPDATE_BTPOWERSTATUS:
			// arg1 holds the raw adapter state. Values outside 300 to 303 are ignored.
			switch (msg.arg1) {
			case 300: {
				notifyBTPowerStateChanged(BusinessConstants.BTStateType.TURN_OFF);
				break;
			}
			case 302: {
				notifyBTPowerStateChanged(BusinessConstants.BTStateType.TURN_ON);
				// Each item is re-read whenever the adapter reports on, because values read while
				// it was off may be stale.
				updateAllItemUpdate();
				break;
			}
			case 303: {
				notifyBTPowerStateChanged(BusinessConstants.BTStateType.TURNING_OFF);
				break;
			}
			case 301: {
				notifyBTPowerStateChanged(BusinessConstants.BTStateType.TURNING_ON);
				break;
			}
			default: {
				break;
			}
			}
			break;
		case MSG_ID_UPDATE_AUTOANSWER:
			notifyAnswerStatusChanged(mBTServiceManagerDP.isHfpAutoAnswer());
			break;
		case MSG_ID_UPDATE_AUTOCONNECT:
			notifyAutoConnectStateChanged(mBTServiceManagerDP.isBluetoothAutoReconnectEnable());
			break;
		case MSG_ID_UPDATE_CONNECTSTATUS:
			// The HFP check uses the active device address at the time the message is handled, not
			// at the time it was posted.
			notifyHfpConnectStateChanged(mBTServiceManagerDP.isHfpConnected(mBTServiceManagerDP.getActiveDeviceAddress()));
			break;
		case MSG_ID_UPDATE_BTNAME:
			notifyBTNameChanged(mBTServiceManagerDP.getBluetoothLocalAdapterName());
			break;
		case MSG_ID_UPDATE_PINCODE:
			notifyBTPincodeChanged(mBTServiceManagerDP.getPinCode());
			break;
		case MSG_ID_UPDATE_DISCOVERABLE:
			notifyBtDiscoverable(mBTServiceManagerDP.isBluetoothDiscoverable());
			break;
		case MSG_ID_UPDATE_AUTO_DOWNLOAD_PB:
			notifyAtuoDownloadContact(mBTServiceManagerDP.isAutoDownloadPb());
			break;
		case MSG_ID_UPDATE_PRIVATE_ANSWER_CALL:
			notifyPrivateAnswerCall(mBTServiceManagerDP.isPrivateAnswerCall());
			break;
		case MSG_ID_SYNC_STATE:
			SyncState syncState = SyncState.READY;
			try {
				// arg1 holds an ordinal set by sendSyncState2Handler. An index outside values()
				// throws, is caught, and leaves READY in place. For example, arg1 of -1 yields
				// READY.
				syncState = SyncState.values()[msg.arg1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			Trace.i(TAG, "---handleMessage(MSG_ID_SYNC_STATE) syncState=" + syncState);
			notifySyncStateChanged(syncState);
			break;
		case MSG_ID_UPDATE_RINGTONE:
			notifyRingtoneList();
			break;
		case MSG_ID_UPDATE_RINGTONE_POSITION:
			notifyRingtonePosition(getCurRingtonePosition());
			break;
		case MSG_ID_UPDATE_THREEPARTYCALL:
			notifyThreePartyCallChanged(mBTServiceManagerDP.isThreePartyCallEnable());
			break;
		case MSG_ID_UPDATE_TWIN_CONN:
			notifyTwinConnChanged(mBTServiceManagerDP.isTwinConnectEnable());
			break;
		case MSG_ID_UPDATE_BTPOWERSTATUS_DELAY:
			// Runs only when the 8000 wait from onAdapterStateChanged expired uncancelled. It goes
			// through the normal path, which posts TURN_OFF after 50.
			onBluetoothStateChanged(300);
			break;
		default:
			break;
		}
	}

	private void updateAllItemUpdate() {
		// Queues twelve refreshes with a delay of 10. Calling this again before they run replaces
		// them rather than doubling them.
		sendMsg2Handler(MSG_ID_UPDATE_CONNECTSTATUS, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_AUTOANSWER, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_AUTOCONNECT, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_BTNAME, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_PINCODE, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_DISCOVERABLE, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_PRIVATE_ANSWER_CALL, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_AUTO_DOWNLOAD_PB, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_RINGTONE, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_RINGTONE_POSITION, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_THREEPARTYCALL, -1, 10);
		sendMsg2Handler(MSG_ID_UPDATE_TWIN_CONN, -1, 10);
	}

	private int getCurRingtonePosition() {
		// Falls back to position 0 when the service path is empty, null or not in paths, so an
		// unknown ringtone shows as the first entry. For example, a path ending in Rigel.ogg gives
		// 3.
		int position = 0;
		String curPath = mBTServiceManagerDP.getLocalRingPath();
		Trace.i(TAG, "----getCurRingtonePosition() curPath=" + curPath);
		if (!TextUtils.isEmpty(curPath)) {
			for (int i = 0; i < paths.length; i++) {
				if (curPath.equals(paths[i])) {
					position = i;
					break;
				}
			}
		}
		Trace.i(TAG,
				"----getCurRingtonePosition() position=" + position);
		return position;
	}

	private void sendMsg2Handler(int msgId, int state, long delayTime) {
		// Coalescing: a pending message with the same id is dropped first. Three switch calls
		// within 500 therefore cause one refresh, which shows the value read after the last call.
		mHandler.removeMessages(msgId);
		Message msg = Message.obtain();
		msg.what = msgId;
		// -1 is passed for messages where handleMessage ignores arg1.
		msg.arg1 = state;
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	// 监听电话本下载状态，转换为BP各View 同步状态
	// BP 不做PBAP 连接请求
	private IBluetoothPbapCallbackListener mPbapCallbackListener = new BaseBluetoothPbapCallbackListener() {

		// Turns PBAP progress into view sync states. Only newState 115 and 110 are handled, and
		// only when itemCounts is 2. The sync state is sent as a message, so views are updated
		// from the handler rather than from this callback.
		@Override
		public void onPbapStateChanged(String address, String deviceName,
				int prevState, int newState, int reason, int itemCounts) {
			Trace.i("BT:BP:Receive:"
					+ TAG, "onPbapStateChanged(), address : " + address
					+ ", deviceName : " + deviceName
					+ ", State : " + prevState + " -> " + newState
					+ ", reason : " + reason + ", itemCounts : " + itemCounts);

			// 110: download completed, 115: downloading; only phone book (type 2) is tracked
			switch (newState) {
			case 115:
				if (2 != itemCounts) {
					Trace.e(TAG, "----STATE_DOWNLOADING Not Sync Phone Book----");
					break;
				}
				sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING, 0);
				break;
			case 110:
				if ( 2 != itemCounts ) {
					Trace.e(TAG, "----STATE_DOWNLOAD_COMPLETED Not Sync Phone Book----");
					break;
				}
				// Only reasons 1, 5 and 8 map to a sync state. Any other completion reason sends
				// nothing, so the views keep their last state, for example SYNCHRONIZING.
				switch (reason) {
				case 1:
					sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SUCCESSED, 0);
					break;
				case 5:
					sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.FAILED, 0);
					break;
				case 8:
					sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.INTERRUPTED, 0);
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}
		}
	};

	private void notifySyncStateChanged(SyncState state) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateContactsSyncState(state);
			}
		}
	}

	private void notifyRingtoneList() {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				// Every view receives the same list instance.
				settingsView.updateRingtoneInfos(mRingList);
			}
		}
	}

	private void notifyRingtonePosition(int position) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updataCurRingtonePosition(position);
			}
		}
	}

	private void updateActiveDevice(String address, String name, boolean isMutiDev) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateActiveDeviceChanged(address, name, isMutiDev);
			}
		}
	}

	// sync state is carried as its ordinal in arg1
	private void sendSyncState2Handler(int what, SyncState syncState, long delayTime) {
		// With a delay of 0, the removal drops only a sync message not yet handled, so the newest
		// state wins.
		mHandler.removeMessages(what);
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = syncState.ordinal();
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	/**
	 * Index into this array is the ringtone position used by getCurRingtonePosition and
	 * setLocalRingPosition. It must match names and mRingList.
	 */
	private String[] paths = { "/system/media/audio/ringtones/Orion.ogg",
			"/system/media/audio/ringtones/Pegasus.ogg",
			"/system/media/audio/ringtones/Perseus.ogg",
			"/system/media/audio/ringtones/Rigel.ogg",
			"/system/media/audio/ringtones/UrsaMinor.ogg" };
	private String[] names = { "Orion", "Pegasus", "Perseus", "Rigel",
			"UrsaMinor" };
	private List<RingtoneInfo> mRingList;

	/**
	 * Upper bound on the local adapter name in chars; longer names are cut, not rejected.
	 */
	private final int MAX_BT_NAME_LENGTH = 64;

	@Override
	public String getLocalAdapterAddress() {
		Trace.i("BT:BP:Call:" + TAG,
				"getLocalAdapterAddress(), Address : " + mBTServiceManagerDP
				.getBluetoothLocalAdapterAddress());

		return mBTServiceManagerDP.getBluetoothLocalAdapterAddress();
	}

	@Override
	public boolean isBluetoothEnable() {
		final boolean isBluetoothEnable = mBTServiceManagerDP
				.isBluetoothEnable();
		Trace.i("BT:BP:Call:" + TAG,
				"isBluetoothEnable(), isBluetoothEnable : "
						+ isBluetoothEnable);

		return isBluetoothEnable;
	}

	@Override
	public boolean setBluetoothEnable(boolean enable) {
		Trace.i("BT:BP:Call:" + TAG,
				"setBluetoothEnable(), enable : " + enable);

		boolean flag = false;
		if (null != mBTServiceManagerDP) {
			// When the service manager is null, false is returned and no request is made.
			flag = mBTServiceManagerDP.setBluetoothEnable(enable);
		}
		return flag;
	}

	@Override
	public boolean switchBluetoothEnable() {
		Trace.i("BT:BP:Call:" + TAG,
				"switchBluetoothEnable(), enable : "
						+ mBTServiceManagerDP.isBluetoothEnable());
		// Reads the current state and sets its inverse. The result reaches the views only through
		// onAdapterStateChanged.
		return mBTServiceManagerDP.setBluetoothEnable( !mBTServiceManagerDP.isBluetoothEnable() );
	}

	// ---------------------自动回连--------------------------
	@Override
	public boolean isBluetoothAutoReconnectEnable() {
		boolean isBluetoothAutoReconnectEnable = mBTServiceManagerDP.isBluetoothAutoReconnectEnable();

		Trace.i("BT:BP:Call:" + TAG,
				"isBluetoothAutoReconnectEnable(), isBluetoothAutoReconnectEnable : "
						+ isBluetoothAutoReconnectEnable );
		return isBluetoothAutoReconnectEnable;
	}

	@Override
	public void setBluetoothAutoReconnectEnable(boolean enable) {
		Trace.i("BT:BP:Call:" + TAG,
				"setBluetoothAutoReconnectEnable(), enable : " + enable);
		mBTServiceManagerDP.setBluetoothAutoReconnect(enable);
		// The view is refreshed from the service after DEFAULT_DELAY_TIME rather than from the
		// requested value.
		sendMsg2Handler( MSG_ID_UPDATE_AUTOCONNECT, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void switchAutoConnect() {
		Trace.i("BT:BP:Call:" + TAG,
				"switchAutoConnect(), enable : "
						+ mBTServiceManagerDP.isBluetoothAutoReconnectEnable());

		if (mBTServiceManagerDP.isBluetoothAutoReconnectEnable()) {
			mBTServiceManagerDP.setBluetoothAutoReconnect(false);
		} else {
			mBTServiceManagerDP.setBluetoothAutoReconnect(true);
		}

		sendMsg2Handler( MSG_ID_UPDATE_AUTOCONNECT, -1, DEFAULT_DELAY_TIME );
	}

	// ---------------------自动接听--------------------------
	@Override
	public boolean isHfpAutoAnswerEnable() {
		boolean isHfpAutoAnswer = mBTServiceManagerDP.isHfpAutoAnswer();
		Trace.i( "BT:BP:Call:" + TAG, "isHfpAutoAnswerEnable() isHfpAutoAnswer="+isHfpAutoAnswer );
		return isHfpAutoAnswer;
	}

	@Override
	public void setHfpAutoAnswerEnable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setHfpAutoAnswerEnable() enable="+enable );
		mBTServiceManagerDP.setHfpAutoAnswer( enable );
		sendMsg2Handler( MSG_ID_UPDATE_AUTOANSWER, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void switchAutoAnswer() {
		Trace.i( "BT:BP:Call:" + TAG,
				"switchAutoAnswer()");
		// Read and inverse happen in one call. Two quick calls read the service twice, so each one
		// sees the result of the previous call only if the service has already applied it.
		mBTServiceManagerDP.setHfpAutoAnswer( !mBTServiceManagerDP.isHfpAutoAnswer() );
		sendMsg2Handler( MSG_ID_UPDATE_AUTOANSWER, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void setAutoAnswerTime(int time) {
		Trace.i( "BT:BP:Call:" + TAG, "setAutoAnswerTime() time="+time );
		// Accepts 1000 up to but not including 20000. For example, 20000 and 999 are both logged
		// and dropped, and no view refresh is posted.
		if ( time >= 1000 && time < 20000) {
			mBTServiceManagerDP.setAutoAnswerDelayTime(time);
		} else {
			Trace.e( "BT:BP:Call:" + TAG,
					"setAutoAnswerTime() time error");
		}
	}

	// ---------------------蓝牙名称--------------------------
	@Override
	public boolean setLocalBluetoothName(String btName) {
		Trace.i( "BT:BP:Call:" + TAG,	"setLocalBluetoothName() btName="+btName);
		boolean flag = false;
		if (null != mBTServiceManagerDP && !TextUtils.isEmpty( btName ) ) {
			// For example, a 70-char name keeps its first 64 chars.
			if (btName.length() > MAX_BT_NAME_LENGTH) {
				btName = btName.substring(0, MAX_BT_NAME_LENGTH);
			}
			flag = mBTServiceManagerDP.setBluetoothLocalAdapterName( btName );
		}

		// A refresh is posted only when the adapter is off and the set succeeded. With the adapter
		// on, views are refreshed by onLocalAdapterNameChanged when the service reports the new
		// name.
		if ( !mBTServiceManagerDP.isBluetoothEnable() && flag ) {
			sendMsg2Handler( MSG_ID_UPDATE_BTNAME, -1, 100 );
		}

		return flag;
	}

	// ---------------------PinCode--------------------------
	@Override
	public void setPinCode(String pinCode) {
		Trace.i( "BT:BP:Call:" + TAG, "setBTPinCode()" );
		// Accepts 1 to 6 chars. Longer or empty input is skipped, but the refresh below still
		// runs, so the view goes back to the stored PIN.
		if (null != mBTServiceManagerDP && !TextUtils.isEmpty( pinCode ) && pinCode.length() <= 6 ) {
			mBTServiceManagerDP.setPinCode(pinCode);
		}

		// Posted whether or not the PIN was stored.
		sendMsg2Handler( MSG_ID_UPDATE_PINCODE, -1, DEFAULT_DELAY_TIME );
	}

	// ---------------------其他--------------------------

	@Override
	public boolean isBluetoothDiscoverable() {
		boolean isBluetoothDiscoverable = mBTServiceManagerDP.isBluetoothDiscoverable();
		Trace.i( "BT:BP:Call:" + TAG, "isBluetoothDiscoverable() isBluetoothDiscoverable="+isBluetoothDiscoverable );
		return isBluetoothDiscoverable;
	}

	@Override
	public void setLocalBtDiscoverable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setLocalBtDiscoverable() enable="+enable );
		mBTServiceManagerDP.reqSetLocalBtDiscoverable(enable);
		sendMsg2Handler( MSG_ID_UPDATE_DISCOVERABLE, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void switchLocalDiscoverable() {
		Trace.i( "BT:BP:Call:" + TAG, "switchLocalDiscoverable()" );
		boolean isDiscoverable = mBTServiceManagerDP.isBluetoothDiscoverable();
		// Toggles using the value read just before the request.
		mBTServiceManagerDP.reqSetLocalBtDiscoverable( !isDiscoverable);
		sendMsg2Handler( MSG_ID_UPDATE_DISCOVERABLE, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public boolean isAutoDownloadPbEnable() {
		boolean isAutoDownloadPB = mBTServiceManagerDP.isAutoDownloadPb();
		Trace.i( "BT:BP:Call:" + TAG, "isAutoDownloadPbEnable() isAutoDownloadPB = "+isAutoDownloadPB );
		return isAutoDownloadPB;
	}

	@Override
	public void setAutoDownloadPbEnable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setAutoDownloadPbEnable() enable="+enable );
		mBTServiceManagerDP.reqSetAutoDownloadPb( enable);
		sendMsg2Handler( MSG_ID_UPDATE_AUTO_DOWNLOAD_PB, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void switchAutoDownloadPhoneBook() {
		Trace.i( "BT:BP:Call:" + TAG, "switchAutoDownloadPhoneBook()" );
		boolean isAutoDownloadPB = mBTServiceManagerDP.isAutoDownloadPb();
		// The refresh after 500 shows whatever the service reports then, which may still be the
		// old value if the request has not completed.
		mBTServiceManagerDP.reqSetAutoDownloadPb( !isAutoDownloadPB);
		sendMsg2Handler( MSG_ID_UPDATE_AUTO_DOWNLOAD_PB, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public boolean isPrivateAnswerCallEnable() {
		boolean isPrivateAnswerCall = mBTServiceManagerDP.isPrivateAnswerCall();
		Trace.i( "BT:BP:Call:" + TAG, "isPrivateAnswerCallEnable() isPrivateAnswerCall="+isPrivateAnswerCall );
		return isPrivateAnswerCall;
	}

	@Override
	public void setPrivateAnswerCallEnable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setPrivateAnswerCallEnable() enable="+enable );
		mBTServiceManagerDP.reqSetPrivateAnswerCall( enable);
		sendMsg2Handler( MSG_ID_UPDATE_PRIVATE_ANSWER_CALL, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void switchPrivateAnswerCall() {
		Trace.i( "BT:BP:Call:" + TAG, "switchPrivateAnswerCall()" );
		boolean isPrivateAnswerCall = mBTServiceManagerDP.isPrivateAnswerCall();
		mBTServiceManagerDP.reqSetPrivateAnswerCall( !isPrivateAnswerCall);
		sendMsg2Handler( MSG_ID_UPDATE_PRIVATE_ANSWER_CALL, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void setLocalRingPath(String path) {
		Trace.i( "BT:BP:Call:" + TAG, "setLocalRingPath() path="+path );
		// Only stores the path. No ringtone position refresh is posted here.
		mBTServiceManagerDP.setLocalRingPath( path);
	}

	@Override
	public int getLocalRingPosition() {
		Trace.i( "BT:BP:Call:" + TAG, "getLocalRingPosition()" );
		return getCurRingtonePosition();
	}

	@Override
	public void setLocalRingPosition(int position) {
		Trace.i( "BT:BP:Call:" + TAG, "setLocalRingPosition() position="+position );
		// Valid positions run from 0 to paths.length - 1. For example, 5 or -1 is logged and
		// ignored.
		if ( 0 > position || position >= paths.length) {
			Trace.e(TAG, "----setLocalRingPosition() Error----");
			return;
		}
		setLocalRingPath(paths[position]);
	}

	@Override
	public String getLocalRingPath() {
		Trace.i( "BT:BP:Call:" + TAG, "getLocalRingPath()" );
		return mBTServiceManagerDP.getLocalRingPath();
	}

	@Override
	public String getSoftwareVersion() {
		Trace.i( "BT:BP:Call:" + TAG, "getLocalRingPath()" );
		return mBTServiceManagerDP.getSoftwareVersion();
	}

	@Override
	public boolean isThreePartyCallEnable() {
		boolean isThreePartyCallEnable = mBTServiceManagerDP.isThreePartyCallEnable();
		Trace.i( "BT:BP:Call:" + TAG, "isThreePartyCallEnable() isThreePartyCallEnable="+isThreePartyCallEnable );
		return isThreePartyCallEnable;
	}

	@Override
	public void setThreePartyCallEnable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setThreePartyCallEnable() enable="+enable );
		mBTServiceManagerDP.setThreePartyCallEnable( enable);
		sendMsg2Handler( MSG_ID_UPDATE_THREEPARTYCALL, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public boolean isTwinConnectEnable() {
		boolean isTwinConnectEnable = mBTServiceManagerDP.isTwinConnectEnable();
		Trace.i( "BT:BP:Call:" + TAG, "isTwinConnectEnable() isTwinConnectEnable="+isTwinConnectEnable );
		return isTwinConnectEnable;
	}

	@Override
	public void setTwinConnectEnable(boolean enable) {
		Trace.i( "BT:BP:Call:" + TAG, "setTwinConnectEnable() enable="+enable );
		mBTServiceManagerDP.setTwinConnectEnable( enable);
		sendMsg2Handler( MSG_ID_UPDATE_TWIN_CONN, -1, DEFAULT_DELAY_TIME );
	}

	@Override
	public void startPlayRing(String path) {
		Trace.i( "BT:BP:Call:" + TAG, "startPlayRing() path="+path );
		// An empty or null path returns before mRingPath or audio focus is touched.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Stored before focus is requested, so onGain can replay this path if focus arrives
		// through the listener.
		mRingPath = path;
		boolean flag = BluetoothBPContainer.getInstance(mContext).getSourceDepand().requestRingAudioFocus();
		Trace.i( "BT:BP:Call:" + TAG, "startPlayRing() flag="+flag );
		if (flag) {
			// Releases any current player first, so playRing always builds a new MediaPlayer for
			// the new path.
			stopRing();
			playRing(path);
		}
	}

	@Override
	public void stopPlayRing() {
		Trace.i( "BT:BP:Call:" + TAG, "----stopPlayRing()----" );
		// Cleared so that a later onGain falls back to the service's ring path instead of
		// replaying this preview.
		mRingPath = "";
		stopRing();
		BluetoothBPContainer.getInstance(mContext).getSourceDepand().abandonRingAudioFocus();
	}

	/**
	 * Path of the preview in progress, or empty. onGain reads it, and startPlayRing and
	 * stopPlayRing write it.
	 */
	private String mRingPath;
	private MediaPlayer mediaPlayer = null;

	/**
	 * Creates the player on demand with STREAM_MUSIC. It loops from the start until stopRing.
	 * Failures in either block are printed and swallowed, so callers get no error.
	 */
	private void playRing(String path) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			mediaPlayer.setLooping(true);
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRing() {
		// Stop and release, then null out, so the next playRing creates a fresh player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean downloadAllContacts() {
		Trace.i( "BT:BP:Call:" + TAG, "downloadAllContacts()" );
		boolean flag = false;
		// Cases: if nothing is downloading, all vCards of type 2 are requested for the HFP device.
		// If a phone book download is running, it reports true and SYNCHRONIZING without a new
		// request. If only call logs are downloading, the request is made anyway. If both are
		// running, the phone book branch wins.
		if ( !mBTServiceManagerDP.isPhoneBookDownloading()
				&& !mBTServiceManagerDP.isCalllogDownloading() ) {
			flag = mBTServiceManagerDP.reqPbapDownloadAllVcards( mBTServiceManagerDP.getHfpConnectedDeviceAddress(),	2 );
			Trace.i( "BT:BP:Call:" + TAG, "downloadAllContacts(2) flag=" + flag);
			// SYNCHRONIZING is sent only when the request was accepted. Otherwise the views keep
			// their current sync state.
			if (flag) {
				sendSyncState2Handler( MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING, 0 );
			}
		} else {
			if (mBTServiceManagerDP.isPhoneBookDownloading()) {
				flag = true;
				Trace.e( "BT:BP:Call:" + TAG,
						"----downloadAllContacts() Current Is Downloading PB----");
				sendSyncState2Handler( MSG_ID_SYNC_STATE,	SyncState.SYNCHRONIZING, 0 );
				return flag;
			} else if (mBTServiceManagerDP.isCalllogDownloading()) {
				Trace.e( "BT:BP:Call:" + TAG,
						"----downloadAllContacts() Current Is Downloading Call Log----");
				flag = mBTServiceManagerDP.reqPbapDownloadAllVcards(mBTServiceManagerDP.getHfpConnectedDeviceAddress(),
						2);
				Trace.i( "BT:BP:Call:" + TAG,
						"downloadAllContacts(1) flag=" + flag);
				if (flag) {
					sendSyncState2Handler(MSG_ID_SYNC_STATE, SyncState.SYNCHRONIZING, 0 );
				}
			}
		}
		return flag;
	}

	private void notifyAnswerStatusChanged(boolean enable) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateAutoAnswer(enable);
			}
		}
	}

	private void notifyBTPowerStateChanged(BusinessConstants.BTStateType type) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateBluetoothStateChanged(type);
			}
		}
	}

	private void notifyAutoConnectStateChanged(boolean enable) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateAutoReconnect(enable);
			}
		}
	}

	private void notifyBTPincodeChanged(String pincode) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updatePinCode(pincode);
			}
		}
	}

	private void notifyThreePartyCallChanged(boolean enable) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateThreePartyCallEnable(enable);
			}
		}
	}

	private void notifyTwinConnChanged(boolean enable) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateTwinConnectEnable(enable);
			}
		}
	}

	private void notifyRingStop() {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				// Called only from onLoss, so views learn the preview stopped for good. A
				// transient loss does not notify them.
				settingsView.notifyRingStop();
			}
		}
	}

	private void notifyHfpConnectStateChanged( boolean flag ){
	}

	private void notifyBTNameChanged(String name) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateLocalBluetoothName( name );
			}
		}
	}

	private void notifyBtDiscoverable(boolean discoverable) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView
						.updateLocalBluetoothDiscoverable(discoverable);
			}
		}
	}

	private void notifyAtuoDownloadContact(boolean autoDownload) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updateAutoDownloadContact(autoDownload);
			}
		}
	}

	private void notifyPrivateAnswerCall(boolean privateAnswer) {
		synchronized (mSettingsViews) {
			for (ISettingsView settingsView : mSettingsViews) {
				settingsView.updatePrivateAnswerCall(privateAnswer);
			}
		}
	}

	private IAudioFocusChangedListener mAudioFocusChangeListener = new IAudioFocusChangedListener() {
		@Override
		public void onGain() {
			Trace.i( "BT:BP:Call:" + TAG, "onGain()" );
			// With no preview recorded, the service's ring path is played instead.
			if (TextUtils.isEmpty(mRingPath)) {
				mRingPath = mBTServiceManagerDP.getLocalRingPath();
			}
			playRing(mRingPath);
		}

		@Override
		public void onLoss() {
			Trace.i( "BT:BP:Call:" + TAG, "onLoss()" );
			// A permanent loss gives up focus, ends playback and tells the views. mRingPath is
			// kept until stopPlayRing or a new startPlayRing changes it.
			BluetoothBPContainer.getInstance(mContext).getSourceDepand()
					.abandonRingAudioFocus();
			stopRing();
			notifyRingStop();
		}

		@Override
		public void onLossTransient() {
			Trace.i( "BT:BP:Call:" + TAG, "onLossTransient()" );
			// Focus and mRingPath are kept, so a later onGain replays the same path from the
			// start.
			stopRing();
		}

		@Override
		public void onLossTransientCanDuck() {
			// Nothing is changed, so the preview keeps playing at its current volume.
			Trace.i( "BT:BP:Call:" + TAG, "onLossTransientCanDuck()" );
		}
	};

}
