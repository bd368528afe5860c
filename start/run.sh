#!/usr/bin/env bash
# The start command: builds the app, starts the stand-in server (stubs/server), then launches the manifest's
# launcher activity under Robolectric (start/Start.java) and reads commands from standard input.
# Usage: bash start/run.sh [link]   e.g. bash start/run.sh 'japantransit://timetable?station=Tokyo' < commands.txt
# START_MAIN names another class of start/ to run the same way (start/sdk-example.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
bash stubs/server/run.sh < /dev/null >&2
trap 'bash stubs/server/run.sh stop' EXIT
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-certs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -Dstart.data="${1:-}" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" "${START_MAIN:-start.Start}"
