/*
 * A shared instance that turns a password into a fixed-length, one-way text form for comparison
 * with stored values.
 */
package com.fe.util;

import java.security.MessageDigest;
import java.util.Base64;

/** One-way hash of admin passwords, as stored in the admin user file. */
public class PasswordService {
	private static PasswordService instance = new PasswordService();

	public static PasswordService getInstance() {
		return instance;
	}

	/** Base64 of the SHA-256 digest of the UTF-8 text. */
	public String encrypt(String plaintext) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// Fixing UTF-8 makes the same password hash alike whatever the platform's charset. The
		// 32-byte digest always gives 44 Base64 characters, with padding.
		return Base64.getEncoder().encodeToString(md.digest(plaintext.getBytes("UTF-8")));
	}
}
