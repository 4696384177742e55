/*
 * Byte helpers for card replies: upper-case hex printing, collecting record data without the
 * status word, and big-endian integer reads.
 */
package com.daltatra.citybike.nfc;

import java.util.ArrayList;
import java.util.Arrays;

public class Util {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 大写十六进制 */
	public static String ByteArrayToHexString(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble comes first, and & 0x0F removes sign extension, so byte 0xAB gives
			// 'A' and then 'B'.
			out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	/** 把记录数据（去掉状态字）加入log；应答不成功或无数据时返回false */
	public static boolean addLog(Iso7816.Response response, ArrayList<byte[]> log) {
		byte[] bytes = response.getBytes();
		// A reply made of only the status word counts as empty.
		if (!response.isOkey() || bytes.length <= 2) {
			return false;
		}
		log.add(Arrays.copyOf(bytes, bytes.length - 2));
		return true;
	}

	/** 大端序 */
	public static int toInt(byte[] b, int offset, int len) {
		int ret = 0;
		for (int i = offset; i < offset + len; i++) {
			// For example, bytes 01 02 with len 2 give 0x0102 = 258; a len above 4 pushes the
			// earliest bytes out of the int.
			ret = (ret << 8) | (b[i] & 0xFF);
		}
		return ret;
	}
}
