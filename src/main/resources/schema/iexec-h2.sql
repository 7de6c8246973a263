-- The strategy database of IExecDBSQL on H2 in MSSQLServer mode, the SQL Server stand-in; its URL runs this at connect.
CREATE TABLE IF NOT EXISTS ie_group (group_uid VARCHAR(50) NOT NULL PRIMARY KEY, disp_order INT);
CREATE TABLE IF NOT EXISTS ie_folder (id INT IDENTITY PRIMARY KEY, folder_name VARCHAR(200) NOT NULL, group_uid VARCHAR(50));
CREATE TABLE IF NOT EXISTS ie_strategy (id INT IDENTITY PRIMARY KEY, folder_id INT, strategy_name VARCHAR(200) NOT NULL,
  file_name VARCHAR(200), parent_strategy VARCHAR(200));
CREATE TABLE IF NOT EXISTS ie_parameter (strategy_name VARCHAR(200) NOT NULL, contract VARCHAR(50) NOT NULL,
  placeholder VARCHAR(100) NOT NULL, value VARCHAR(4000));
