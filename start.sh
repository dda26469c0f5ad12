#!/usr/bin/env bash
# The app's start: builds the app, starts the stand-in server (stubs/server) on the port of the resource_url setting,
# launches SplashActivity from the manifest's launcher intent under Robolectric, lets the app run until it settles,
# prints the screen reached and its texts, saves it as target/start.png and stops the server.
# The run is src/test/java/com/melvarel/talktostar/start/AppStart.java (left out of the plain `mvn test`).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test -Dtest=AppStart 2>&1 | grep -v -e '^Invalid ID 0x' -e 'nothing matches overlay file' -e 'Matching wrappers: \[\]'
