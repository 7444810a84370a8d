#!/usr/bin/env bash
# Starts the app the way Android does, with Robolectric as the host (src/test/.../StartApp.kt):
# the stub server on loopback (or the one at $NEWGPS_BASE_URL), App, then SplashActivity.
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false)
[ "$(uname -m)" = x86_64 ] && args+=(-Drobolectric.graphicsMode=NATIVE)
[ -n "${NEWGPS_BASE_URL:-}" ] && args+=("-Dnewgps.baseUrl=$NEWGPS_BASE_URL")
rm -rf build/app/target/start
mvn "${args[@]}"
cat build/app/target/start/screen.txt
