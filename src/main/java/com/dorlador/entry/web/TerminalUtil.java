/*
 * Two static helpers: one reads a whole file into a byte array sized from the file's length, the
 * other uses Gson to parse a JSON object into a map of string keys to string values.
 */
package com.dorlador.entry.web;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

public class TerminalUtil {

	/**
	 * The file's bytes, or null when it cannot be read.
	 */
	public static byte[] getByteArrayFromFile(String path) {
		try {
			File file = new File(path);
			byte[] buffer = new byte[(int) file.length()];
			InputStream in = new FileInputStream(file);
			int read = 0;
			// A single read may return fewer bytes than asked, so the loop keeps filling from the
			// offset reached. It stops early at end of stream.
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Map<String, String> getMapFromJson(String json) {
		return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
	}
}
