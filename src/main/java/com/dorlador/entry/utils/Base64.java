/*
 * Wraps java.util.Base64: decoding uses the MIME decoder, which skips line breaks, and encoding
 * adds none.
 */
package com.dorlador.entry.utils;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
