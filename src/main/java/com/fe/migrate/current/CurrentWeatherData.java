/*
 * Current import for category weather, reading the db_weather and folder_weather_current keys.
 */
package com.fe.migrate.current;

import com.fe.client.MigrationMgmt;

public class CurrentWeatherData extends CurrentData {

	public CurrentWeatherData(MigrationMgmt mgmt) {
		super(mgmt, "weather");
	}
}
