#!/usr/bin/env bash
# Starts the app under Robolectric with the stub server (stubs/java/stubs/Launcher.java);
# remote-control keys come on standard input, e.g.  printf 'down\nok\n' | stubs/start.sh
# Arguments are JVM options, e.g. -Dstubs.port=18080 for a fixed stub server port.
set -e
cd "$(dirname "$0")/.."
stamp=target/test-classes/stubs/Launcher.class
if [ ! -f "$stamp" ] || [ -n "$(find src stubs pom.xml -newer "$stamp" -print -quit)" ]; then
  mvn -B -q test-compile </dev/null >&2
fi
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
fi
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/classpath.txt)" stubs.Launcher
