/*
 * Returns a device identifier: the ANDROID_ID when it is present, otherwise a random UUID that is
 * made once and stored in private preferences, so later calls return the same value.
 */
package com.daltatra.citybike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceFactoty {

	public static String currentDeviceMark(Context context) {
		String mark = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (mark == null || mark.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("device_mark", Context.MODE_PRIVATE);
			mark = sp.getString("uuid", null);
			if (mark == null) {
				mark = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is stored before this method returns.
				sp.edit().putString("uuid", mark).commit();
			}
		}
		return mark;
	}

}
