/*
 * Hashes a string's default-charset bytes with MD5 and passes the digest to HexEncoder.encode. Any
 * exception, including the one from a null input, gives an empty string.
 */
package com.quararia.travel.util;

import java.security.MessageDigest;
import java.util.Random;

public final class Md5Util {
	public static Random random = new Random();

	public static String md5(String text) {
		String md5 = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			md5 = HexEncoder.encode(messageDigest.digest(text.getBytes()));
		} catch (Exception e) {
			md5 = "";
		}
		return md5;
	}
}
