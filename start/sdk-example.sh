#!/usr/bin/env bash
# The README's example of the ticket SDK's calls (start/SdkExample.java): builds, starts the stand-in server, runs it.
# Usage: bash start/sdk-example.sh
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
bash stubs/server/run.sh < /dev/null >&2
trap 'bash stubs/server/run.sh stop' EXIT
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-certs/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" start.SdkExample
