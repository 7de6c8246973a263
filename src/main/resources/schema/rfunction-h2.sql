-- The R function database of RFunctionDBSQL on H2 in MSSQLServer mode, the SQL Server stand-in; its URL runs this at connect.
-- The tags, and the tags and follow tags of each function (RFunctionDB's tag table names).
CREATE TABLE IF NOT EXISTS tags (id INT IDENTITY PRIMARY KEY, tagname VARCHAR(100) NOT NULL);
CREATE TABLE IF NOT EXISTS function_tags (id INT IDENTITY PRIMARY KEY, function_id INT NOT NULL, tag_id INT NOT NULL);
CREATE TABLE IF NOT EXISTS function_followtags (id INT IDENTITY PRIMARY KEY, function_id INT NOT NULL, tag_id INT NOT NULL);
