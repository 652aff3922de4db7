/*
 * Reconnects a device off the main thread. Given a profile and an address, it disconnects the
 * current HFP or A2DP device, or every device for any other profile. It then waits three seconds
 * and asks the depend manager to connect all profiles to the address.
 */
package com.vallanix.bpresenter.bluetooth.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.vallanix.component.log.Trace;
import com.vallanix.fpresenter.bluetooth.interfaces.IBluetoothDependManager;

public class ConnectDeviceTask extends AsyncTask<String, Object, Object> {

	private static final String TAG = "ConnectDeviceTask";
	private IBluetoothDependManager mBTServiceManager = null;
	
	public ConnectDeviceTask(final IBluetoothDependManager btServiceManager) {
		Trace.d(TAG, "ConnectDeviceTask()");
		mBTServiceManager = btServiceManager;
	}

	@Override
	protected Object doInBackground(final String... params) {
		// params[0] is the profile and params[1] the address. A missing parameter or any failure,
		// including an interrupted sleep, is printed, and the task still returns null.
		try {
			Log.d(TAG, "----ChangeConnectionTask() profile=" + params[0] + " ; address=" + params[1]);
			if ("HFP".equals(params[0])) {
				mBTServiceManager.reqHfpDisconnect(mBTServiceManager.getHfpConnectedDeviceAddress());
			} else if ("A2DP".equals(params[0])) {
				mBTServiceManager.reqA2dpDisconnect(mBTServiceManager.getA2dpConnectedDeviceAddress());
			} else {
				mBTServiceManager.reqBluetoothDisconnectAll(null);
			}
			// Gives the disconnect time to finish before the reconnect starts.
			Thread.sleep(3000);
			mBTServiceManager.reqBluetoothConnectAll(params[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
