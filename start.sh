#!/usr/bin/env bash
# The start: builds the app, starts the camera stand-ins (WiFi on loopback, Bluetooth on Robolectric's
# shadows) and launches the manifest's launcher activity in Robolectric, then carries out the typed
# commands of the file named (or of standard input). See README.md "The start".
set -euo pipefail
cd "$(dirname "$0")"
MVN_OPTS=()
[ "${1:-}" = -o ] && { MVN_OPTS=(-o); shift; }
mvn -B -q "${MVN_OPTS[@]}" test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.obnebex.v360.start.Start "$@"
