/*
 * Static helpers for the Bluetooth code. They keep int, boolean and string settings in the private
 * "bluetooth" SharedPreferences file, show progress dialogs, check Bluetooth addresses, format
 * call and track times, and check whether a remote device advertises the iAP UUID. All preference
 * methods share one static instance, so newSPInstance must run with a Context before any get or
 * set, or they throw a NullPointerException.
 */
package com.vallanix.bpresenter.bluetooth.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.vallanix.common.bluetooth.constant.BtDef;

import java.util.Formatter;

public class BluetoothUtils {

	private static SharedPreferences sharedPreferences = null;

	public static void newSPInstance(final Context context) {
		// Only the first call opens the file; later calls, even with another Context, keep the
		// first instance.
		if (null == sharedPreferences) {
			sharedPreferences = context.getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
		}
	}

	public static void setPreference(final String key, final int val){
		// commit writes synchronously on the calling thread, and its result is ignored; the same
		// holds for the other setters.
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null != editor) {
			final SharedPreferences.Editor ee = editor.putInt(key, val);
			if (null != ee) {
				ee.commit();
			}
		}
	}

	public static int getPreference(final String key, final int defaultVal) {
		return sharedPreferences.getInt(key, defaultVal);
	}

	public static void setPreference(final String key, final boolean val){
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null != editor) {
			final SharedPreferences.Editor ee = editor.putBoolean(key, val);
			if (null != ee) {
				ee.commit();
			}
		}
	}

	public static boolean getPreference(final String key, final boolean defaultVal) {
		return sharedPreferences.getBoolean(key, defaultVal);
	}
	
	public static String getPreference(final String key, final String defaultVal) {
		return sharedPreferences.getString(key, defaultVal);
	}
	
	public static void setPreference(final String key, final String val){
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (null != editor) {
			final SharedPreferences.Editor ee = editor.putString(key, val);
			if (null != ee) {
				ee.commit();
			}
		}
	}

	public static String getCurrentCountryIso(final Context context) {
		return "";
	}

	public static ProgressDialog showProgressDialog(final Context mContext, final String msg) {
		// Shows an indeterminate, non-cancelable dialog titled Loading..., which the caller must
		// dismiss.
		return ProgressDialog.show(mContext, "Loading...", msg, true, false);
	}
	
	public static ProgressDialog showProgressDialog(final Context mContext, final int resid) {
		return showProgressDialog(mContext, mContext.getString(resid));
	}

	/**
	 * 检查蓝牙地址是否合法
	 *
	 * @param address 蓝牙地址
	 * @return 是否合法
	 */
	public static boolean checkBluetoothAddress(final String address) {
		// Null, empty and the all-zero address fail first. After that only the length is checked,
		// so any 17-character string such as AA:BB:CC:DD:EE:FF passes.
		if (TextUtils.isEmpty(address) || "00:00:00:00:00:00".equals(address)) {
			return false;
		}
		if (address.length() != 17) {
			return false;
		}
		return true;
	}

    /**
     * 格式转换
     */
    @SuppressWarnings("unused")
    public static String parseSecond2String(final int second) {
        // Splits whole seconds into two-digit fields: 3725 gives 1 hour, 2 minutes and 5 seconds,
        // returned as 01:02:05. Hours past 99 simply take more digits.
        int min = 60;
        int hour = min * 60;
        long hours = second / hour; // 整数部分代表小时
        long minutes = (second - hours * hour) / min; // 整数部分代表分
        long seconds = second - hours * hour - minutes * min; // 整数部分代表秒

        String hourText = hours < 10 ? "0" + hours : "" + hours;
        String minuteText = minutes < 10 ? "0" + minutes : "" + minutes;
        String secondText = seconds < 10 ? "0" + seconds : "" + seconds;
        return hourText + ":" + minuteText + ":" + secondText;
    }
    
    public static String formatTrackTimeMS(final int timeMs){
    	// Only whole seconds count, so 1999 ms formats as 00:01.
    	return formatTrackTimeSec(timeMs / 1000);
    }
    
    @SuppressWarnings("resource")
    @SuppressLint("DefaultLocale")
	public static String formatTrackTimeSec(final int timeSec) {
    	// The hour appears only when it is non-zero and is not padded: 3725 gives 1:02:05, while
    	// 125 gives 02:05.
    	final int hour = timeSec / 3600;
    	final int minute = (timeSec % 3600) / 60;
    	final int second = (timeSec % 3600) % 60;

    	final Formatter formatter = new Formatter();
    	if (hour > 0) {
    		formatter.format("%d:%02d:%02d", hour, minute, second);
    	} else {
    		formatter.format("%02d:%02d", minute, second);
    	}

    	final String time = formatter.toString();
    	// Closed once the string has been taken out.
    	formatter.close();
    	return time;
    }

	public static boolean isConnectIPhone(final String address){
		boolean isConnectIPhone = false;
		// Reports whether the device at address lists BtDef.UUID_IAP among its cached UUIDs. No
		// adapter, no cached UUIDs or no match gives false, and getRemoteDevice throws
		// IllegalArgumentException for a malformed address.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = null;
		if (null != mBluetoothAdapter){
			device = mBluetoothAdapter.getRemoteDevice(address);
			if (null != device){
				ParcelUuid [] uuids = device.getUuids();
				if (null != uuids && uuids.length > 0){
					for (int i = 0; i < uuids.length; i ++){
						if (BtDef.UUID_IAP.equals(uuids[i])){
							isConnectIPhone = true;
							break;
						}
					}
				}
			}
		}
		return isConnectIPhone;
	}

}
