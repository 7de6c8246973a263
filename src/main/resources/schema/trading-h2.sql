-- The trading database (db_trading_name) on H2 in MSSQLServer mode, the SQL Server stand-in; its URL runs this at connect.
-- tblTrading as TradeDBSQL.createTable declares it, with the commodity and cdateonly (the day of cdate) the queries read.
CREATE TABLE IF NOT EXISTS tblTrading (cdate DATETIME NOT NULL, qty NUMERIC(18, 1) NOT NULL, contract VARCHAR(50) NOT NULL,
  price NUMERIC(20, 8) NOT NULL, account VARCHAR(50) NOT NULL, reconciled BIT NULL, source VARCHAR(50),
  commodity VARCHAR(2) GENERATED ALWAYS AS (LEFT(contract, 2)), cdateonly DATE GENERATED ALWAYS AS (CAST(cdate AS DATE)));
-- trading as TransactionDB.createTable declares it, with its commodity.
CREATE TABLE IF NOT EXISTS trading (tdate DATETIME NOT NULL, qty NUMERIC(18, 1) NOT NULL, contract VARCHAR(50) NOT NULL,
  price NUMERIC(20, 8) NOT NULL, account VARCHAR(50) NOT NULL, reconciled BIT NULL, source VARCHAR(50),
  commodity VARCHAR(2) GENERATED ALWAYS AS (LEFT(contract, 2)));
