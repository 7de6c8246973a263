-- The strategy database of IExecDBSQL on H2 in MSSQLServer mode, the SQL Server stand-in; its URL runs this at connect.
CREATE TABLE IF NOT EXISTS ie_group (group_uid VARCHAR(50) NOT NULL PRIMARY KEY, disp_order INT);
CREATE TABLE IF NOT EXISTS ie_folder (id INT IDENTITY PRIMARY KEY, folder_name VARCHAR(200) NOT NULL, group_uid VARCHAR(50));
CREATE TABLE IF NOT EXISTS ie_strategy (id INT IDENTITY PRIMARY KEY, folder_id INT, strategy_name VARCHAR(200) NOT NULL,
  file_name VARCHAR(200), parent_strategy VARCHAR(200));
CREATE TABLE IF NOT EXISTS ie_parameter (strategy_name VARCHAR(200) NOT NULL, contract VARCHAR(50) NOT NULL,
  placeholder VARCHAR(100) NOT NULL, value VARCHAR(4000));
-- What getParameterValuesUnique, getContractTree and getCommodityTree read besides: SQL Server's DATALENGTH, the
-- contract allocations of trading..tblContractAllocation and the commodities of TradingRef..commodityRef (H2 ignores
-- the database part of db..table, IGNORE_CATALOGS, so they are tables here), and dbo.udf_GetPrevNextWorkDay: the
-- working day (Monday to Friday) before a date, or after it for 'Next'.
CREATE ALIAS IF NOT EXISTS DATALENGTH AS $$ Integer datalength(String value) { return value == null ? null : value.length(); } $$;
CREATE TABLE IF NOT EXISTS tblContractAllocation (contract VARCHAR(50) NOT NULL, commodity VARCHAR(50) NOT NULL, date DATE NOT NULL,
  [YEAR] INT, [MONTH] INT);
CREATE TABLE IF NOT EXISTS commodityRef (commodity VARCHAR(50) NOT NULL, orderNo INT);
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE ALIAS IF NOT EXISTS dbo.udf_GetPrevNextWorkDay AS $$
java.time.LocalDate prevNextWorkDay(java.time.LocalDate day, String direction) {
  int step = "Next".equalsIgnoreCase(direction) ? 1 : -1;
  do day = day.plusDays(step); while (day.getDayOfWeek().getValue() > 5);
  return day;
} $$;
