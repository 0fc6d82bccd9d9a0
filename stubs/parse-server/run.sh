#!/usr/bin/env bash
# Stand-in for the hosted Parse service: the real parse-server from npm on a PostgreSQL of this
# machine. Usage: run.sh start (waits until /parse/health answers 200) | run.sh stop
set -e
here=$(cd "$(dirname "$0")" && pwd)
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pgdata=${SUMUP_PGDATA:-/tmp/sumup-pg}
pgport=54329
run=/tmp/sumup-parse
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

case "$1" in
start)
  if [ ! -f "$pgdata/PG_VERSION" ]; then
    mkdir -p "$pgdata"
    [ "$(id -u)" = 0 ] && chown postgres "$pgdata"
    as_postgres "$pgbin/initdb" -D "$pgdata" --auth=trust -U postgres >/dev/null
  fi
  as_postgres "$pgbin/pg_ctl" -D "$pgdata" status >/dev/null ||
    as_postgres "$pgbin/pg_ctl" -D "$pgdata" -o "-h 127.0.0.1 -p $pgport -k $pgdata" -l "$pgdata/log" -w start
  as_postgres "$pgbin/createdb" -h 127.0.0.1 -p $pgport -U postgres sumup 2>/dev/null || true
  cd "$here"
  [ -d node_modules ] || npm ci --no-audit --no-fund
  nohup node_modules/.bin/parse-server config.json > $run.log 2>&1 &
  echo $! > $run.pid
  for i in $(seq 90); do
    curl -sf http://localhost:1337/parse/health >/dev/null && exit 0
    sleep 1
  done
  cat $run.log
  exit 1
  ;;
stop)
  if [ -f $run.pid ]; then kill "$(cat $run.pid)" 2>/dev/null || true; rm -f $run.pid; fi
  as_postgres "$pgbin/pg_ctl" -D "$pgdata" -m fast stop || true
  ;;
*)
  echo "usage: $0 start|stop" >&2
  exit 2
  ;;
esac
