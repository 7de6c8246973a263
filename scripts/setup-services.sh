#!/usr/bin/env bash
# Installs and starts what the back end and its tests need on this machine (Debian, as root):
# MariaDB with the project's data databases, the data folder, and R with Rserve and JRI.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! mysqladmin -uroot -h127.0.0.1 ping >/dev/null 2>&1; then
  command -v mariadbd >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server; }
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 1 60); do mysqladmin -uroot -h127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
fi

# every data database named in config.properties gets the data schema
for db in $(sed -n 's/^\(fe_[a-z_]*\)\.db_driver=com\.mysql\.jdbc\.Driver$/\1/p' src/main/resources/config.properties); do
  mysql -uroot -h127.0.0.1 -e "CREATE DATABASE IF NOT EXISTS $db"
  mysql -uroot -h127.0.0.1 "$db" < src/main/resources/schema/data-mysql.sql
done

# the weather world database also holds the forecast grid and the last map position
mysql -uroot -h127.0.0.1 "$(sed -n 's/^db_weather_world=//p' src/main/resources/config.properties)" < src/main/resources/schema/weather-world-mysql.sql

mkdir -p data

# R for the scheduled tasks: the Rscript console, Rserve (started on its default port 6311) and JRI
if [ ! -e /usr/lib/R/site-library/rJava/jri/libjri.so ] || [ ! -d /usr/lib/R/site-library/Rserve ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq r-base-core r-cran-rserve r-cran-rjava
fi
if ! (echo > /dev/tcp/127.0.0.1/6311) 2>/dev/null; then
  R --no-echo -e 'Rserve::Rserve(args = "--no-save")' >/dev/null 2>&1 </dev/null
  for i in $(seq 1 30); do (echo > /dev/tcp/127.0.0.1/6311) 2>/dev/null && break; sleep 1; done
fi
