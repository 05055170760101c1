package com.ellavia.hover1.utils;

import com.ellavia.hover1.bluetoothcore.BytesUtils;

/** 十六进制工具 for the lights screens: the hex work itself is BytesUtils'. */
public class Utils {

	/** True when the string is non-empty and holds hex digits only. */
	public static boolean isHexChar(String str) {
		return str.matches("[0-9A-Fa-f]+");
	}

	/** "FF00FF00" → {FF, 00, FF, 00}. */
	public static byte[] hexStringToBytes(String hex) {
		return BytesUtils.StringToBytes(hex);
	}

	/** Two digits a byte, no separators. */
	public static String bytesToHexString(byte[] bytes) {
		return BytesUtils.BytesToString(bytes);
	}
}
