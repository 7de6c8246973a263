/*
 * Loads config.properties from the classpath once, on first use, and hands out its values trimmed.
 * Later calls reuse the same Properties, so changes to the file after the first read are not seen.
 */
package com.fe;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the back end, read once from config.properties on the classpath.
 */
public class Config {

	private static Properties props = null;

	/**
	 * Synchronized so that concurrent first calls load the file only once. A missing file leaves
	 * an empty set, so every key reads null. A read failure throws and leaves props null, so the
	 * next call tries again.
	 */
	private static synchronized Properties getProperties() {
		if (props == null) {
			Properties p = new Properties();
			try {
				InputStream in = Config.class.getClassLoader().getResourceAsStream("config.properties");
				if (in != null) {
					p.load(in);
					in.close();
				}
			} catch (Exception e) {
				throw new RuntimeException("config.properties could not be read", e);
			}
			props = p;
		}
		return props;
	}

	/** The value of the key, or null when the key is missing. */
	public static String getValue(String key) {
		String value = getProperties().getProperty(key);
		// Surrounding spaces are dropped: "  abc " comes back as "abc".
		return value == null ? null : value.trim();
	}

	public static String getString(String key) {
		return getValue(key);
	}
}
