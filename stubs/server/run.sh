#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) in the background as its own JVM, on 127.0.0.1:443 and :80.
# Makes its self-signed certificate and the runs' trust store on first use and when the hosts change (target/stub-certs).
# Usage: bash stubs/server/run.sh [start|stop]   (log: target/stub-server.log)
set -euo pipefail
cd "$(dirname "$0")/../.."
C=target/stub-certs; OUT=target/stub-server
if [ "${1:-start}" = stop ]; then
  [ -f $OUT.pid ] && kill "$(cat $OUT.pid)" 2>/dev/null || true; rm -f $OUT.pid; exit 0
fi
if [ ! -f $C/truststore.jks ] || [ stubs/server/hosts -nt $C/truststore.jks ]; then   # made anew when a host is added
  rm -rf $C && mkdir -p $C
  san=$(awk '!/^#/ && NF>1 {for(i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/server/hosts)ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore $C/server.jks -storepass changeit -keypass changeit -noprompt 2>/dev/null
  keytool -exportcert -alias stub -keystore $C/server.jks -storepass changeit -file $C/stub.cer 2>/dev/null
  keytool -importcert -alias stub -file $C/stub.cer -keystore $C/truststore.jks -storepass changeit -noprompt 2>/dev/null
fi
pkill -f 'stub[.]StubServer' && sleep 0.5 || true   # one stand-in server a machine: it holds ports 443 and 80
rm -rf $OUT && mkdir -p $OUT
javac -d $OUT $(find stubs/server/src -name '*.java')
nohup java -cp $OUT stub.StubServer $C/server.jks < /dev/null > $OUT.log 2>&1 &
echo $! > $OUT.pid
for i in $(seq 1 50); do
  grep -q ready $OUT.log 2>/dev/null && exit 0
  kill -0 "$(cat $OUT.pid)" 2>/dev/null || break
  sleep 0.2
done
echo "stub server did not start:"; cat $OUT.log; exit 1
