/*
 * Stand-in for the device crypto SDK's signing result: a code, the certificate id and the result.
 */
package com.sansec.SWCrypto;

public class Envelop {
	private final int code;
	private final byte[] certID;
	private final byte[] result;

	public Envelop(int code, byte[] certID, byte[] result) {
		this.code = code;
		this.certID = certID;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public byte[] getCertID() {
		return certID;
	}

	public byte[] getResult() {
		return result;
	}
}
