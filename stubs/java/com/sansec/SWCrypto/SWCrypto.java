/*
 * Stand-in for the device crypto SDK's SWCrypto (a native library that can't be had here).
 * A small working replacement with only the members the app calls: initTerminal checks the key,
 * certificate and root files it is given; packageData/unpackageData pack data as Base64, the
 * packaging the stand-in certificate server (stubs/server) reads and writes.
 */
package com.sansec.SWCrypto;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class SWCrypto {
	private static final SWCrypto instance = new SWCrypto();
	private long hkey = -1;
	private String certPath;
	private byte[] authCode;

	public static SWCrypto getInstance() {
		return instance;
	}

	public boolean initTerminal(byte[] keyPath, byte[] certPath, byte[] rootPath, byte[] pin, int type) {
		if (!usable(keyPath) || !usable(certPath) || !usable(rootPath) || pin == null || pin.length == 0) {
			hkey = -1;
			return false;
		}
		this.certPath = new String(certPath);
		hkey = 1;
		return true;
	}

	private static boolean usable(byte[] path) {
		return path != null && new File(new String(path)).length() > 0;
	}

	public boolean destoryOne() {
		hkey = -1;
		return true;
	}

	public long getHkey() {
		return hkey;
	}

	public byte[][] getTerminalEnv() {
		return new byte[][] { "android".getBytes(), Build.VERSION.RELEASE.getBytes(),
				new File(certPath).getParent().getBytes() };
	}

	public byte[] getTerminalAppVersion(byte[] apk) {
		return new byte[0];
	}

	public Envelop signTerminalRequest(byte[] platCert, int flag, int certType, byte[] pass, byte[] request) {
		if (hkey == -1 || platCert == null || request == null) {
			return null;
		}
		return new Envelop(0, getCertInfo(), Base64.getEncoder().encode(request));
	}

	public byte[] getCertInfo() {
		try {
			return new String(Files.readAllBytes(new File(certPath).toPath())).trim().getBytes();
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getAuthCode() {
		return authCode;
	}

	public int setAuthCode(byte[] platCert, int flag, byte[] code) {
		if (hkey == -1 || code == null) {
			return 1;
		}
		authCode = code;
		return 0;
	}

	public byte[] packageData(byte[] platCert, int flag, int type, byte[] pin, byte[] data) {
		if (platCert == null || platCert.length == 0 || data == null) {
			return null;
		}
		return Base64.getEncoder().encode(data);
	}

	public byte[] unpackageData(byte[] platCert, int flag, int type, byte[] pin, byte[] data) {
		if (platCert == null || platCert.length == 0 || data == null) {
			return null;
		}
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
