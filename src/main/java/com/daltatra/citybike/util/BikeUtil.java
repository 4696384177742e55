/*
 * Builds signed request URLs. getPath refreshes two shared static fields, a timestamp string and a
 * millisecond count, hashes the key with them through encrypt, and appends both values, the hash
 * and the app version name as query parameters.
 */
package com.daltatra.citybike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BikeUtil {
	public static String currentTime;
	public static long randomNum;
	public static  String getTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		currentTime = dateFormat.format(new Date());
		return  currentTime;
	}
	public static long getRandom(){
		randomNum = System.currentTimeMillis();
		return randomNum;
	}
	public static String encrypt(String source) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is cut to its low 8 bits before hashing, so only single-byte characters hash
		// as their own code values.
		char[] chars = source.toCharArray();
		byte[] byteArray = new byte[chars.length];

		for (int i = 0; i < chars.length; i++) {
			byteArray[i] = (byte) chars[i];
		}
		byte[] md5Byte = digest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Byte.length; i++) {
			int val = md5Byte[i] & 0xff;
			// Pads each byte to two hex digits, so 10 becomes 0a and a full digest gives 32
			// characters; a missing MD5 provider returns an empty string instead.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}
	public static String getPath(String url,String key,Context context){
		// getTime and getRandom must run first because they set currentTime and randomNum, which
		// the digest and the URL below read back from the static fields.
		getTime();
		getRandom();
		String encrypt = encrypt(key + randomNum + currentTime );
		String version = getVersionName(context);
		String path =  url + "&timestamp=" + currentTime 
				+ "&randomNum=" + randomNum 
				+ "&encrypt=" + encrypt
				+"&vcode="+ version;
		
		return path;
		
	}
	private static String getVersionName(Context context){
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields null, which string concatenation in getPath writes as
			// vcode=null.
			return null;
		}
		return info.versionName;
		
	}

}
