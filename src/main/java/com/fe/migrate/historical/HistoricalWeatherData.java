/*
 * Historical import for category weather, reading the db_weather and folder_weather_historical
 * keys.
 */
package com.fe.migrate.historical;

import com.fe.client.MigrationMgmt;

public class HistoricalWeatherData extends HistoricalData {

	public HistoricalWeatherData(MigrationMgmt mgmt) {
		super(mgmt, "weather");
	}
}
