#!/usr/bin/env bash
# The start: runs the app under Robolectric as a phone would (AppStartTest: MyApplication, the launcher
# AppMainActivity, the splash, then guide and login on a first run, or the main screen for a stored user
# with a family), with the stub backend in-process and prosody on loopback. Screens: target/screens/*.png
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/prosody/run.sh target/prosody >/dev/null
trap 'kill "$(cat target/prosody/prosody.pid)" 2>/dev/null || true' EXIT
mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
