package com.fe.client;

import com.fe.Config;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AdminMgmt {
	public static String LOGGED_IN_ATTRIBUTE = "adminLoggedIn";
	public static String LOGGED_IN_USERNAME = "adminUsername";
	/** Properties file of admin users: lower-case user name = PasswordService hash of the password. */
	public static String DB_USER_PROPERTY_FILE = Config.getString("db_user_property_file");

	private HttpServletRequest request = null;
	private Logger log = Logger.getLogger(AdminMgmt.class);

	public AdminMgmt(HttpServletRequest request) {
		this.request = request;
	}

	public Object getMarketDBStruct() throws Exception {
		throw new UnsupportedOperationException("issue D");
	}
}
