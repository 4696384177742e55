/*
 * Builds ISO 7816-4 READ RECORD commands for an IsoDep tag and wraps each reply so the trailing
 * status word can be checked. Tag sends the commands; Response holds the raw reply, with the two
 * status bytes still at its end.
 */
package com.daltatra.citybike.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * ISO 7816-4 指令（读记录）
 */
public class Iso7816 {

	/** 卡片应答：数据 + 状态字SW1 SW2 */
	public static class Response {
		private final byte[] bytes;

		public Response(byte[] bytes) {
			this.bytes = bytes;
		}

		public boolean isOkey() {
			int n = bytes.length;
			// Success means at least two bytes ending in 90 00. A two-byte reply passes even
			// though it carries no data.
			return n >= 2 && bytes[n - 2] == (byte) 0x90 && bytes[n - 1] == 0x00;
		}

		public byte[] getBytes() {
			return bytes;
		}
	}

	public static class Tag {
		private final IsoDep isoDep;

		public Tag(IsoDep isoDep) {
			this.isoDep = isoDep;
		}

		/** 读SFI文件从第1条到最后一条的全部记录（P2低3位为101） */
		public Response readRecord(int sfi) throws IOException {
			// The SFI fills the upper five bits of P2, so it must fit in 0..31; for example, sfi
			// 0x18 gives (0x18<<3)|5 = 0xC5.
			return transceive(1, (sfi << 3) | 5);
		}

		/** 读SFI文件的第index条记录（P2低3位为100） */
		public Response readRecord(int sfi, int index) throws IOException {
			// index goes into P1, so it must fit in one byte; for example, sfi 0x18 with index 3
			// sends P1 03 and P2 C4.
			return transceive(index, (sfi << 3) | 4);
		}

		/**
		 * CLA is fixed at 00 and INS at B2, and Le 00 lets the card return as much record data as
		 * it has.
		 */
		private Response transceive(int p1, int p2) throws IOException {
			// CLA INS P1 P2 Le
			byte[] cmd = { 0x00, (byte) 0xB2, (byte) p1, (byte) p2, 0x00 };
			return new Response(isoDep.transceive(cmd));
		}
	}
}
