package com.quararia.travel.util;

/**
 * Bytes as lower-case hex, two digits each.
 */
final class HexEncoder {
	static String encode(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
