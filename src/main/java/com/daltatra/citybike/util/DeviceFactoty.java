package com.daltatra.citybike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceFactoty {

	/**
	 * The device id sent as did: the phone's device id when readable, else ANDROID_ID, else a
	 * UUID made once and kept. Never null.
	 */
	public static String currentDeviceMark(Context context) {
		String mark = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				mark = tm.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (mark == null || mark.length() == 0) {
			mark = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (mark == null || mark.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("device_mark", Context.MODE_PRIVATE);
			mark = sp.getString("uuid", null);
			if (mark == null) {
				mark = UUID.randomUUID().toString();
				sp.edit().putString("uuid", mark).commit();
			}
		}
		return mark;
	}

}
