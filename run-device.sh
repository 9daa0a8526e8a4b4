#!/usr/bin/env bash
# Starts the app under Robolectric with this terminal's input (see README.md, "Start the app").
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
exec java -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/cp.txt)" \
    -Drobolectric.usePreinstrumentedJars=false org.junit.runner.JUnitCore hr.fenmera.adeokds.device.DeviceRunner
