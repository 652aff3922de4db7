/*
 * Android service whose lifecycle drives the PhotoPlayManager singleton. Creation hands the
 * service to the manager, and destruction notifies the manager and then releases its instance.
 */
package com.vallanix.bpresenter.picture.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.vallanix.bpresenter.picture.presenters.PhotoPlayManager;
import com.vallanix.component.log.Trace;

public class PhotoService extends Service {
	private final static String TAG = "PhotoService";

	@Override
	public void onCreate() {
		Trace.i(TAG, "---------------onCreate-----------------");
		super.onCreate();
		PhotoPlayManager.getInstance().onServiceCreated(this);
	}

	@Override
	public void onDestroy() {
		Trace.i(TAG, "----------onDestroy---------------");
		// The manager is told of the destruction first, and only then is its singleton released.
		PhotoPlayManager.getInstance().onServiceDestroyed();
		PhotoPlayManager.getInstance().releaseInstance();
		super.onDestroy();
	}

	/**
	 * 可以被其他Component调用的接口
	 */
	public IBinder onBind(Intent intent) {
		Trace.i(TAG,"onBind");
		// The returned Binder has no methods of its own, so binding gives a caller only a
		// connection handle.
		return new Binder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // 服务被kill后不由系统重启
		Trace.i(TAG, "onStartCommand: return START_NOT_STICKY, when service is crashed, it won't be restart!");
        return START_NOT_STICKY;
    }

}
