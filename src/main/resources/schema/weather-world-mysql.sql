-- Schema of the weather world database on MariaDB, read by WeatherNewDBMySql.
-- A forecast grid: one row per report date, timestep and longitude row (1 + 2 * longitude, or
-- 721 + 2 * longitude when it is negative); c1..c361 hold latitudes -90..90 (column 181 + 2 * latitude).
SET @grid_columns = (WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 361)
  SELECT GROUP_CONCAT(CONCAT('c', i, ' DOUBLE') ORDER BY i) FROM n);
SET @grid_table = CONCAT('CREATE TABLE IF NOT EXISTS world_forecast (report_date DATE NOT NULL, timestep INT NOT NULL,',
  ' longitude INT NOT NULL, ', @grid_columns, ', PRIMARY KEY (report_date, timestep, longitude))');
PREPARE create_grid FROM @grid_table;
EXECUTE create_grid;
DEALLOCATE PREPARE create_grid;

-- The last map position a user looked at: a single row.
CREATE TABLE IF NOT EXISTS last_gmap (
  id INT NOT NULL PRIMARY KEY,
  timestep INT NOT NULL,
  x DOUBLE NOT NULL,
  y DOUBLE NOT NULL
);
