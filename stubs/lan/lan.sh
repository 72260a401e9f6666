#!/usr/bin/env bash
# The project's own LAN, a stand-in for the local network the program searches: a network
# namespace whose only interfaces are loopback and a veth pair with both ends inside, so that
# discovery broadcasts never leave this machine. It is made once; then the storage-unit stand-in
# (stubs/unit) is started inside it, the command runs inside it, and the stand-in is stopped.
# LAN_UNITS=none leaves the stand-in out (the tests start their own). The command runs on a
# D-Bus session bus of its own, with the stand-in browser (stubs/browser) as the desktop's web
# browser.
# Usage (as root): stubs/lan/lan.sh COMMAND [ARG...]
set -eu
NS=${LAN_NS:-unitlan}
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)

make_lan() {
	ip netns add "$NS"
	ip netns exec "$NS" sysctl -qw net.ipv6.conf.all.disable_ipv6=1 net.ipv6.conf.default.disable_ipv6=1
	ip -n "$NS" link set lo up
	ip -n "$NS" link add lan0 type veth peer name lan1
	ip -n "$NS" addr add 192.0.2.1/24 dev lan0
	ip -n "$NS" addr add 192.0.2.2/24 dev lan1
	ip -n "$NS" link set lan0 up
	ip -n "$NS" link set lan1 up
}

(
	flock 9
	[ -e "/run/netns/$NS" ] || make_lan
) 9>"/tmp/$NS.lock"

pids=""
trap '[ -z "$pids" ] || kill $pids 2>/dev/null || true' EXIT
trap 'exit 143' TERM INT
if [ "${LAN_UNITS:-}" != none ]; then
	log=$(mktemp)
	ip netns exec "$NS" java "$top/stubs/unit/StorageUnit.java" "$top/stubs/unit/units.txt" >"$log" 2>&1 &
	pids=$!
	until grep -q '^ready' "$log"; do
		kill -0 $pids 2>/dev/null || { cat "$log" >&2; exit 1; }
		sleep 0.2
	done
	# What the stand-in does shows on standard error, prefixed.
	tail -n +1 -f "$log" | sed -u 's/^/[unit] /' >&2 &
	pids="$pids $!"
fi

export XDG_DATA_DIRS="$top/stubs/browser:${XDG_DATA_DIRS:-/usr/local/share:/usr/share}"
export PATH="$top/stubs/browser:$PATH"
ip netns exec "$NS" dbus-run-session -- "$@"
