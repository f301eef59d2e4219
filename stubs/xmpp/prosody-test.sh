#!/usr/bin/env bash
# Test XMPP server for the chat library (com.zaltetro.lib): prosody on 127.0.0.1 only
# (c2s 5222, HTTP upload 5280), domains im.example, conference.support.example,
# conference.helpdesk.example, upload.im.example, vjud.im.example (user search); privacy lists;
# in-band registration on, no TLS, data in a temp dir.
#   prosody-test.sh start   starts it in the background and waits until it takes connections
#   prosody-test.sh stop    stops it and removes the temp dir
# The temp dir is kept in $PROSODY_TEST_DIR (default /tmp/prosody-test).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${PROSODY_TEST_DIR:-/tmp/prosody-test}

case "${1:-start}" in
start)
	if [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; then
		echo "prosody already running (pid $(cat "$dir/prosody.pid"))"; exit 0
	fi
	rm -rf "$dir"; mkdir -p "$dir/data" "$dir/modules"
	sed "s|@DIR@|$dir|g" "$here/prosody.cfg.lua" > "$dir/prosody.cfg.lua"
	cp "$here"/mod_*.lua "$dir/modules/"
	# prosody will not run as root: hand the temp dir to its own user
	run=()
	if [ "$(id -u)" = 0 ] && id prosody >/dev/null 2>&1; then
		chown -R prosody: "$dir"; run=(runuser -u prosody --)
	fi
	"${run[@]}" prosody -F --config "$dir/prosody.cfg.lua" >"$dir/stdout.log" 2>&1 &
	echo $! > "$dir/launcher.pid"
	for i in $(seq 1 50); do
		if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody up (dir $dir)"; exit 0; fi
		sleep 0.2
	done
	echo "prosody did not start; see $dir/prosody.log and $dir/stdout.log" >&2
	cat "$dir/stdout.log" "$dir/prosody.log" >&2 || true
	exit 1
	;;
stop)
	for f in "$dir/prosody.pid" "$dir/launcher.pid"; do
		[ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null || true
	done
	sleep 0.5; rm -rf "$dir"
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
