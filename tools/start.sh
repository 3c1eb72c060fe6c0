#!/usr/bin/env bash
# The start command: builds the app and starts it under Robolectric (the launcher activity, the real App class);
# the screen it shows is saved to target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
