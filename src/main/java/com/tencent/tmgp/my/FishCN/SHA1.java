/*
 * Hashes bytes with SHA-1 and writes the 20-byte digest as lowercase hex.
 */
package com.tencent.tmgp.my.FishCN;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	// the SHA-1 digest of the bytes as 40 hex digits
	public String getDigestOfString(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				// %02x keeps a leading zero, so a byte of 10 gives "0a" and every byte adds two
				// digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
