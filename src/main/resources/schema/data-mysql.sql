-- Schema of each data database on MariaDB; field tables <commodity>_<field> are created by ContractDB.createTable.
CREATE TABLE IF NOT EXISTS asset_master (
  commodity VARCHAR(100) NOT NULL,
  commodity_field VARCHAR(200) NOT NULL PRIMARY KEY,
  commodity_fieldoriginal VARCHAR(200)
);
