#!/usr/bin/env bash
# Starts the XMPP stand-in (prosody, see prosody.cfg.lua beside this file) in the background.
#   stubs/prosody/run.sh [workdir]      workdir defaults to target/prosody; data, pid and log go there
#   stop:  kill "$(cat <workdir>/prosody.pid)"
# Waits until 127.0.0.1:5222 answers, then prints the pid.
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=$(mkdir -p "${1:-target/prosody}" && cd "${1:-target/prosody}" && pwd)
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	echo "127.0.0.1:5222 is already in use (another prosody running?)" >&2
	exit 1
fi
mkdir -p "$DIR/data" "$DIR/certs"
export HE_PROSODY_DIR="$DIR"
nohup prosody --config "$HERE/prosody.cfg.lua" -F > "$DIR/console.log" 2>&1 &
echo $! > "$DIR/prosody.pid"
for i in $(seq 1 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "$(cat "$DIR/prosody.pid")"; exit 0; fi
	kill -0 "$(cat "$DIR/prosody.pid")" 2>/dev/null || break
	sleep 0.2
done
echo "prosody did not start, see $DIR/console.log and $DIR/prosody.err" >&2
cat "$DIR/console.log" >&2
exit 1
