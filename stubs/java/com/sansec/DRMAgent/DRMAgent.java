/*
 * Stand-in for the device crypto SDK's DRMAgent: reads the certificate id from the device
 * certificate file; the PIN opens the key file.
 */
package com.sansec.DRMAgent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DRMAgent {
	private final File cert;
	private final File key;

	public DRMAgent(String certPath, String keyPath) {
		cert = new File(certPath);
		key = new File(keyPath);
	}

	public int DRM_VerifyPIN(byte[] pin) throws IOException {
		if (!key.exists()) {
			throw new IOException("no key file " + key);
		}
		return 0;
	}

	public String DRM_GetCertID() throws IOException {
		return new String(Files.readAllBytes(cert.toPath())).trim();
	}
}
