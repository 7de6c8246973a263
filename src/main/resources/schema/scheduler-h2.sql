-- Scheduler database (H2 in MSSQLServer mode standing in for SQL Server); run at each connect.
CREATE TABLE IF NOT EXISTS scheduler_exe_logs (
  id int IDENTITY PRIMARY KEY,
  scheduler_id int NOT NULL,
  trigger_time bigint NOT NULL,
  logged_time datetime NOT NULL,
  msg varchar(max),
  status int
);
