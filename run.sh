#!/usr/bin/env bash
# Runs the stand-in, Butta or a job through the example, with the settings that point the hosts the
# code names at this machine (see README.md).
#   ./run.sh standin DATA_FOLDER      serve a data folder on 127.0.0.1:443 until stopped
#   ./run.sh butta                    Butta's three CRM ticket counts
#   ./run.sh [--region de] CLASS METHOD ARG...   a job through the example
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
build=$(cd "$root" && mvn -q -B -ntp install -DskipTests 2>&1 &&
        mvn -q -B -ntp -pl example dependency:build-classpath -Dmdep.outputFile=target/classpath.txt 2>&1) || { echo "$build" >&2; exit 1; }
cp="$root/example/target/classes:$root/stubs/standin/target/classes:$(cat "$root/example/target/classpath.txt")"
flags=(-Djdk.net.hosts.file="$root/stubs/hosts" -Djavax.net.ssl.trustStore="$root/stubs/standin/truststore.p12"
       -Djavax.net.ssl.trustStorePassword=changeit -Duser.timezone=Europe/Rome)
case "${1:-}" in
  standin) exec java -cp "$cp" com.obdelia.standin.StandIn "$2" ;;
  butta) exec java "${flags[@]}" -cp "$cp" com.obdelia.purecloud.client.Butta ;;
  *) exec java "${flags[@]}" -cp "$cp" com.obdelia.example.Example "$@" ;;
esac
