#!/usr/bin/env bash
# Starts the app as a phone would (see README): ./start.sh [seconds] [file | text | velvovan://pair?u=...]
# SKIP_BUILD=1 reuses the last build, e.g. for a second instance started beside a running one.
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${SKIP_BUILD:-}" ]; then
  mvn -B -q -ntp -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null
fi
exec java -Dlantransfer.ip=127.0.0.1 --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  com.velvovan.lantransfer.StartApp "$@"
