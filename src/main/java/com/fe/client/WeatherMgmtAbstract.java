/*
 * Requires subclasses to supply two strings, through getDB and getTsuffix.
 */
package com.fe.client;

public abstract class WeatherMgmtAbstract {

	protected abstract String getDB();

	protected abstract String getTsuffix();
}
