/*
 * Runs the Bluetooth background service. It starts or stops the shared BluetoothController
 * according to the action of the start intent. It also turns phone hard-key broadcasts and
 * screen-mirroring broadcasts into controller calls. onCreate registers the receiver, and
 * onDestroy unregisters it and clears the call-state listener, so every receiver event falls
 * between the two. The action from the last start or bind is kept in mAction and decides whether
 * keys are handled at all. Subclasses supply the call view: when getCallViewType returns 2, show
 * and hide events are posted through mHandler to showCallView and hideCallView.
 */
package com.vallanix.bpresenter.bluetooth.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.vallanix.bpresenter.bluetooth.BluetoothBPContainer;
import com.vallanix.bpresenter.bluetooth.presenters.BluetoothController;
import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.listeners.ICallStateListener;
import com.vallanix.proxy.infrastructure.share.ShareDataManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class BluetoothService extends Service {

	private static final String TAG = "LocalBTService_03.08.230410";
	public static final String ACTION_CHANGE_SCREEN_STATUS = "com.vallanix.systemui.action.ACTION_CHANGE_SCREEN_STATUS";
	public static final String SCREEN_STATUS = "screen_status";
	public static final String STATUS_ON = "on";
	public static final String STATUS_OFF = "off";
	/**
	 * Holds the action of the most recent start or bind intent. It stays empty until
	 * OnStartCommandHandler runs, and while it is empty every key broadcast is handled.
	 */
	private String mAction = "";
	private static final String ONKEYDOWN = "vallanix.keyEvent.onKeyDown";
	private static final String ONKEYUP = "vallanix.keyEvent.onKeyUp";
	private static final String ONKEYLONGPRESS = "vallanix.keyEvent.onKeyLongPress";

	private static final String MSG_SYS_STD_SCREEN_START = "net.easyconn.mirror.in";
	private static final String MSG_SYS_STD_SCREEN_PAUSE = "net.easyconn.mirror.out";
	/** Senders of the key and mirror broadcasts must hold this permission (see the manifest). */
	public static final String KEY_EVENT_PERMISSION = "com.vallanix.permission.KEY_EVENT";

	/**
	 * Filled on the first key broadcast, before isOnTboxCall reads it.
	 */
	private ShareDataManager mShareDataManager;

	public abstract int getCallViewType();

	public abstract void showCallView();

	public abstract void hideCallView();

	public abstract void initFloatView();
	

	@Override
	public IBinder onBind(Intent intent) {
		Trace.i(TAG, "----onBind()----");
		// Binding runs the same intent handling as a start. The null return means clients get no
		// binder.
		OnStartCommandHandler(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The guard keeps a controller that is already running from being created a second time.
		if (!BluetoothController.getInstance().isServiceRunning()){
			BluetoothController.getInstance().onServiceCreated(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ONKEYDOWN);
		filter.addAction(ONKEYUP);
		filter.addAction(ONKEYLONGPRESS);
		filter.addAction(MSG_SYS_STD_SCREEN_START);
		filter.addAction(MSG_SYS_STD_SCREEN_PAUSE);
		// Only senders that hold KEY_EVENT_PERMISSION can reach the receiver.
		registerReceiver(mReceiver, filter, KEY_EVENT_PERMISSION, null);
		// A failing float-view setup is printed and ignored, so creation still finishes with the
		// receiver registered.
		try {
			initFloatView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Trace.i(TAG, "----onCreate()----");
	}

	/**
	 * Registers an empty Binder under serviceName by calling android.os.ServiceManager.addService
	 * through reflection. A missing class or method, or a refused call, is only printed.
	 */
	public void addServiceToServiceManager(String serviceName) {
		Trace.i(TAG, "----addServiceToServiceManager()----");
		try {
			@SuppressLint("PrivateApi")
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			try {
				Object serviceManagerObject = new Object();
				@SuppressLint("BlockedPrivateApi")
				Method addService = serviceManager.getMethod("addService", String.class, IBinder.class);
				addService.invoke(serviceManagerObject, serviceName, new Binder());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Trace.i(TAG, "----onStartCommand()----");
		OnStartCommandHandler(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller is torn down only if it was started.
		if (BluetoothController.getInstance().isServiceRunning()){
			BluetoothController.getInstance().onServiceDestroy();
		}
		// Pairs with the registration in onCreate. The listener is then cleared so that call-view
		// events stop reaching this destroyed service's handler.
		unregisterReceiver(mReceiver);
		BluetoothBPContainer.getInstance(this).getBluetoothDepand().setCallStateChangedListener(null);
		Trace.i(TAG, "----onDestroy()----");
	}

	/**
	 * A long press of the phone key sets this, so the key-up that follows does not also trigger
	 * the short-press action. Every phone key-up resets it.
	 */
	private boolean isLongPress = false;
	private final boolean isDoublePhoneKey = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			Trace.i(TAG, "----onReceive() ReceiverAction=" + intentAction + " ; mServiceAction=" + mAction);

			// Mirror start and stop broadcasts are handled before the mAction check, so they
			// update the controller even when key handling is skipped.
			if (MSG_SYS_STD_SCREEN_START.equals(intentAction)) {
				BluetoothController.getInstance().setEasyScreenOn(true);
				Trace.i(TAG, "----onReceive() action=MSG_SYS_STD_SCREEN_START----");
			} else if (MSG_SYS_STD_SCREEN_PAUSE.equals(intentAction)) {
				BluetoothController.getInstance().setEasyScreenOn(false);
				Trace.i(TAG, "----onReceive() action=MSG_SYS_STD_SCREEN_PAUSE----");
			}else{
				// Key broadcasts are ignored when mAction is non-empty and is a substring of the
				// A2DP service action string.
				if (!TextUtils.isEmpty(mAction) && "com.vallanix.bluetooth.a2dp.action.LOCAL_BLUETOOTH_SERVICE".contains(mAction)){
					Trace.e(TAG, "----Current Service Is BT Audio No Need Handler Phone Key----");
					return;
				}
				if(mShareDataManager == null){
					mShareDataManager = ShareDataManager.getShareDataManager();
				}
				String hardKey = intent.getStringExtra("hardKey");
				// A key arrives either as a hardKey name or as an InputKey code. A missing code
				// reads as 0, which matches none of the KeyEvent codes below.
				int keyCode = intent.getIntExtra("InputKey",0);
				Trace.i(TAG, intent.getAction() + "==" + intentAction + ",hardKey == " + hardKey + " ; keyCode=" + keyCode);
				if (ONKEYUP.equals(intentAction)) {
					if ("K_PHONE".equals(intent.getStringExtra("hardKey")) || keyCode == KeyEvent.KEYCODE_CALL){
						boolean isTboxCalling = isOnTboxCall();
						Trace.i(TAG, "----onReceive() hardKey=K_PHONE ; isLongPress=" + isLongPress + " ; isDoublePhoneKey=" + isDoublePhoneKey + "; isOnTboxCall=" + isTboxCalling);
						// For a short press during a call, control goes to handlerPhoneKey;
						// otherwise a screen request is sent and the phone UI is opened. Nothing
						// happens if this key-up ends a long press or a tbox call is active.
						if (!isLongPress && !isTboxCalling) {
							if (BluetoothController.getInstance().isOnCalling()) {
								BluetoothController.getInstance().handlerPhoneKey();
							} else {
								reqScreenOn();
								BluetoothController.getInstance().startUIPhone();
							}
						}
						isLongPress = false;
					}else if ("K_PHONE_ON".equals(intent.getStringExtra("hardKey"))){
						if (!isOnTboxCall()) {
							if (BluetoothController.getInstance().isOnCalling()) {
								BluetoothController.getInstance().answerCall();
							} else {
								reqScreenOn();
								BluetoothController.getInstance().startUIPhone();
							}
						}
					}else if ("K_PHONE_OFF".equals(intent.getStringExtra("hardKey")) || keyCode == KeyEvent.KEYCODE_ENDCALL){
						// Ends the call unless a tbox call is active.
						if (!isOnTboxCall()) {
							BluetoothController.getInstance().handupCall();
						}
					}else if (keyCode == KeyEvent.KEYCODE_MUTE){
						// The mute key toggles the microphone only during a call.
						if (!isOnTboxCall()){
							if (BluetoothController.getInstance().isOnCalling()){
								BluetoothController.getInstance().switchMicMute();
							}
						}
					}
				} else if (ONKEYDOWN.equals(intentAction)) {

				} else if (ONKEYLONGPRESS.equals(intentAction)) {
					if ("K_PHONE".equals(intent.getStringExtra("hardKey")) || keyCode == KeyEvent.KEYCODE_CALL){
						// isLongPress is set before the tbox check, so the later key-up is still
						// swallowed even when a tbox call blocks the long-press action.
						isLongPress = true;
						if (!isOnTboxCall()) {
							if (BluetoothController.getInstance().isOnCalling()) {
								BluetoothController.getInstance().onPhoneKeyLongHandle();
							} else {
								reqScreenOn();
								BluetoothController.getInstance().startUIPhone();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Broadcasts ACTION_CHANGE_SCREEN_STATUS with screen_status set to STATUS_OFF, just before the
	 * phone UI is opened.
	 */
	private void reqScreenOn() {
		Trace.i(TAG, "----reqScreenOn()----");
		Intent intent = new Intent();
		intent.setAction(ACTION_CHANGE_SCREEN_STATUS);
		intent.putExtra(SCREEN_STATUS, STATUS_OFF);
		sendBroadcast(intent);
	}

	/**
	 * Reads share-data entry 52 as JSON and reports a tbox call when tboxcall_state is above 1: a
	 * value of 2 gives true and a value of 1 gives false. An empty entry, a missing field or any
	 * exception, including a still-null mShareDataManager, leaves the state at 0 and returns
	 * false.
	 */
	private boolean isOnTboxCall() {
		int callState = 0;
		try {
			String teleStatus = mShareDataManager.getShareData(52);
			if (!TextUtils.isEmpty(teleStatus)) {
				JSONObject callJson = new JSONObject(teleStatus);
				callState = callJson.optInt("tboxcall_state");
				Trace.i(TAG, "----isOnTboxCall() tbox call State = " + callState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callState > 1;
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the service and moves
	 * call-view changes from the listener's thread onto it. An arg1 of 1 shows the view and any
	 * other value hides it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == 1) {
					showCallView();
				} else {
					hideCallView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ICallStateListener mICallStateListener = new ICallStateListener() {

		@Override
		public void onCallViewStateChanged(boolean show) {
			Trace.i(TAG, "----onCallViewStateChanged() show=" + show);
			// The message uses what 1, and arg1 carries show as 1 or 0.
			mHandler.sendMessage(mHandler.obtainMessage(1, (show ? 1 : 0), 0));
		}
	};

	public void OnStartCommandHandler(Intent intent) {
		// A null intent changes nothing, not even mAction.
		if (null != intent) {
			mAction = intent.getAction();
			Trace.i(TAG, "onStartCommand() mAction=" + mAction + " ; isServiceRunning="
					+ BluetoothController.getInstance().isServiceRunning() + " ;mCallViewType=" + getCallViewType());
			// The HFP and generic actions enable the V2 dependency. They attach the call-state
			// listener only for call view type 2 and clear it otherwise.
			if ("com.vallanix.bluetooth.hfp.action.LOCAL_BLUETOOTH_SERVICE".equals(mAction) || "com.vallanix.bluetooth.action.LOCAL_BLUETOOTH_SERVICE".equals(mAction)){
				BluetoothBPContainer.getInstance(this).getBluetoothDepand().setBluetoothDependImplV2Enable(true);
				if (getCallViewType() == 2){
					BluetoothBPContainer.getInstance(this).getBluetoothDepand().setCallStateChangedListener(mICallStateListener);
				} else {
					BluetoothBPContainer.getInstance(this).getBluetoothDepand().setCallStateChangedListener(null);
				}
			}
			// The HFP action stops the controller. Any other action starts it if needed and
			// resumes music when lastMode is Start and lastModeName is VALLANIX_SOURCE_BT_AUDIO.
			if("com.vallanix.bluetooth.hfp.action.LOCAL_BLUETOOTH_SERVICE".equals(mAction)){
				if(BluetoothController.getInstance().isServiceRunning()){
					BluetoothController.getInstance().onServiceDestroy();
				}
			} else {
				if (!BluetoothController.getInstance().isServiceRunning()){
	    			BluetoothController.getInstance().onServiceCreated(this);
	    		}
				String lastMode = intent.getStringExtra("lastMode");
				String lastModeName = intent.getStringExtra("lastModeName");
				Trace.i(TAG, "----onStartCommand(1) lastMode = " + lastMode + " ; lastModeName=" + lastModeName);
				if ("Start".equals(lastMode) && "VALLANIX_SOURCE_BT_AUDIO".equals(lastModeName)) {
					BluetoothController.getInstance().lastModePlayMusic();
				}
			}
		}
	}

}
