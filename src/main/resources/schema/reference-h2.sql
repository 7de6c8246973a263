-- The reference database (db_bbsync_name) on H2 in MSSQLServer mode, the SQL Server stand-in; its URL runs this at connect.
CREATE TABLE IF NOT EXISTS contract_info (id INT IDENTITY PRIMARY KEY, name VARCHAR(100) NOT NULL, commodity_specify VARCHAR(50), last_trade_date DATETIME);
CREATE TABLE IF NOT EXISTS contract_info_fields (contract_id INT NOT NULL, bb_fieldname VARCHAR(100) NOT NULL, value VARCHAR(4000));
CREATE TABLE IF NOT EXISTS static_field_mapping (id INT IDENTITY PRIMARY KEY, friendly_name VARCHAR(100), bb_fieldname VARCHAR(100));
CREATE TABLE IF NOT EXISTS security_info (id INT IDENTITY PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE IF NOT EXISTS security_info_fields (security_id INT NOT NULL, bb_fieldname VARCHAR(100) NOT NULL, value VARCHAR(4000));
CREATE TABLE IF NOT EXISTS security_static_fieldmapping (id INT IDENTITY PRIMARY KEY, friendly_name VARCHAR(100), bb_fieldname VARCHAR(100));
CREATE TABLE IF NOT EXISTS commodity_info (commodity VARCHAR(50) NOT NULL PRIMARY KEY, bbticker VARCHAR(100), fepricesample VARCHAR(100),
  fetradeunit VARCHAR(100), glsample VARCHAR(100), glticker VARCHAR(100), multiplefactorbn VARCHAR(100), name VARCHAR(200),
  nepricesample VARCHAR(100), netradeunit VARCHAR(100), nename VARCHAR(200), sector VARCHAR(100), units VARCHAR(100), multiplefactor VARCHAR(100));
-- the tickers of each Bloomberg sync schedule (query)
CREATE TABLE IF NOT EXISTS bbsync_query_ticker (query_id INT NOT NULL, ticker VARCHAR(100) NOT NULL);
-- user-defined fields of a reference table, and their values in <table>_flexi_data keyed by the table's own key column
CREATE TABLE IF NOT EXISTS flexi_field (id BIGINT IDENTITY PRIMARY KEY, tablename VARCHAR(100) NOT NULL, name VARCHAR(100) NOT NULL, fieldorder INT DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS security_flexi_data (ticker VARCHAR(100) NOT NULL, field_id BIGINT NOT NULL, value VARCHAR(4000));
CREATE TABLE IF NOT EXISTS commodity_flexi_data (commodity VARCHAR(50) NOT NULL, field_id BIGINT NOT NULL, value VARCHAR(4000));
CREATE TABLE IF NOT EXISTS fundamental_flexi_data (ticker VARCHAR(100) NOT NULL, field_id BIGINT NOT NULL, value VARCHAR(4000));
