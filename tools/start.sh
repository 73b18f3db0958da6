#!/usr/bin/env bash
# Starts the app on this machine: the stand-in server on 127.0.0.1:8086 (the address the app's
# settings name by default) with the files of tools/standin-data and a fresh path list, then the
# app under Robolectric, its host here. What the home screen shows is written to
# target/home-screen.png and target/home-screen.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
data=target/standin-data
rm -rf "$data" && cp -r tools/standin-data "$data"
empty='{"value":[]}'
cat > "$data/paths.json" <<PATHS
{"version":{"time":"$(date +%s)"},"domain":{"value":["http://127.0.0.1:8086/p1"]},"longacting":$empty,"fo04url":$empty,"ogColl":$empty,"shorturl":$empty,"ogateurl":$empty}
PATHS
java -cp target/classes standin.StandInServer "$data" 8086 &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=AppLauncher
echo "The home screen: target/home-screen.png and target/home-screen.txt"
cat target/home-screen.txt
