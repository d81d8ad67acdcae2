#!/usr/bin/env bash
# The start: builds the app and its test class path, then runs the API stand-in and the app in
# Robolectric, reading the user's commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2 </dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" co.syteren.wallet.start.Main
