/*
 * Drives admin sign-in and per-session page state through DWR calls on a running WebApp. adminUser
 * writes a user file with one entry and points AdminMgmt at it, so it must run before any
 * loginAsAdmin call. Each WebApp instance carries its own session, which the second test relies on
 * to show that a tab set in one session is not seen by another.
 */
package com.fe.client;

import static org.junit.Assert.assertTrue;

import com.fe.util.PasswordService;
import com.fe.web.WebApp;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** W1 sign-in and W2 page state, through DWR on the running webapp. */
public class SessionJobsTest {

	/** Makes the one admin user of a temp user file that sign-in reads. */
	static void adminUser(String user, String password) throws Exception {
		File users = File.createTempFile("admin-users", ".properties");
		users.deleteOnExit();
		FileWriter w = new FileWriter(users);
		// The line holds the user name and the password as PasswordService encrypts it, not the
		// plain password.
		w.write(user + "=" + PasswordService.getInstance().encrypt(password) + "\n");
		w.close();
		// The path is a static field, so the file written by the most recent caller is the one
		// every later sign-in reads, across all tests.
		AdminMgmt.DB_USER_PROPERTY_FILE = users.getPath();
	}

	@Test
	public void adminSignInGatesTrading() throws Exception {
		adminUser("alice", "s3cret");
		WebApp web = new WebApp();

		// The name is sent capitalised while the file holds it in lower case; the wrong password
		// is refused, yet the same name with the right password succeeds below.
		String wrong = web.call("MigrationMgmt", "loginAsAdmin", "string:Alice", "string:nope");
		assertTrue(wrong, wrong.contains("Invalid User or Password"));
		String refused = web.call("TradingMgmt", "listAllCommodities");
		assertTrue(refused, refused.contains("You're not authorized to use this functionalities"));

		String right = web.call("MigrationMgmt", "loginAsAdmin", "string:Alice", "string:s3cret");
		assertTrue(right, right.contains("success:true"));

		// Logging out must shut trading again; the earlier successful sign-in must not stay in
		// force.
		web.call("MigrationMgmt", "logoutAsAdmin");
		refused = web.call("TradingMgmt", "listAllCommodities");
		assertTrue(refused, refused.contains("You're not authorized"));
	}

	@Test
	public void pageStateLivesInTheSession() throws Exception {
		WebApp web = new WebApp();
		assertTrue(web.call("MigrationMgmt", "getActiveTab").contains("\"0\",1)"));
		assertTrue(web.call("MigrationMgmt", "getMessageFromServe").contains("\"0\",\"\")"));
		web.call("MigrationMgmt", "setActiveTab", "number:4");
		assertTrue(web.call("MigrationMgmt", "getActiveTab").contains("\"0\",4)"));
		// A new WebApp starts a new session, so it reads the default tab 1 and not the 4 set
		// above.
		assertTrue(new WebApp().call("MigrationMgmt", "getActiveTab").contains("\"0\",1)"));
	}
}
