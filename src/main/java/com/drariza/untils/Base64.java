package com.drariza.untils;

/**
 * Base64 text of binary data, on one line, for form fields.
 */
public class Base64 {

	public static String encode(byte[] data){
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
