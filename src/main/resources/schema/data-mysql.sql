-- Schema of each data database on MariaDB; field tables <commodity>_<field> are created by ContractDB.createTable.
CREATE TABLE IF NOT EXISTS asset_master (
  commodity VARCHAR(100) NOT NULL,
  commodity_field VARCHAR(200) NOT NULL PRIMARY KEY,
  commodity_fieldoriginal VARCHAR(200)
);

-- charts saved by name (ChartMgmt) and the dates of the Bloomberg syncs (UtilDB.lastSyncDate)
CREATE TABLE IF NOT EXISTS saved_chart (
  id INT AUTO_INCREMENT PRIMARY KEY,
  chartname VARCHAR(200) NOT NULL,
  datestring VARCHAR(1000),
  source1 VARCHAR(100), security1 VARCHAR(1000), field1 VARCHAR(200), commodity1 VARCHAR(100),
  source2 VARCHAR(100), security2 VARCHAR(1000), field2 VARCHAR(200), commodity2 VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS last_sync_date (
  syncdate DATETIME NOT NULL
);
