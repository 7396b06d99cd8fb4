#!/usr/bin/env bash
# Starts the stub servers in the background (pid and log in stubs/.run/), once: a server whose pid
# file names a live process is left running. Makes, when missing, a self-signed certificate for
# localhost and the PKCS12 trust store (password changeit) that the tests' JVM trusts.
set -euo pipefail
cd "$(dirname "$0")"
RUN=.run
mkdir -p "$RUN"

if [ ! -f "$RUN/localhost.key" ] || [ ! -f "$RUN/localhost.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
    -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
    -keyout "$RUN/localhost.key" -out "$RUN/localhost.pem" 2>/dev/null
  rm -f "$RUN/truststore.p12"
fi
if [ ! -f "$RUN/truststore.p12" ]; then
  keytool -importcert -noprompt -alias localhost -file "$RUN/localhost.pem" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi

# alive PID: the process runs (a zombie, gone but not yet reaped, does not count).
alive() {
  local stat
  stat=$(ps -o stat= -p "$1" 2>/dev/null) && [[ $stat != Z* ]]
}

answers() {
  curl -fs --cacert "$RUN/localhost.pem" -o /dev/null "$1"
}

# start_stub NAME CHECK_URL COMMAND...: runs COMMAND unless NAME runs already or CHECK_URL
# answers, then waits until CHECK_URL answers.
start_stub() {
  local name=$1 url=$2; shift 2
  local pid_file="$RUN/$name.pid"
  if [ -f "$pid_file" ] && alive "$(cat "$pid_file")"; then
    echo "$name already running (pid $(cat "$pid_file"))"
  elif answers "$url"; then
    echo "$name already answers at $url"
    return 0
  else
    nohup "$@" >"$RUN/$name.log" 2>&1 &
    echo $! >"$pid_file"
    echo "$name started (pid $!, log $RUN/$name.log)"
  fi
  for _ in $(seq 1 50); do
    if answers "$url"; then return 0; fi
    if ! alive "$(cat "$pid_file")"; then break; fi
    sleep 0.2
  done
  echo "$name does not answer at $url; see $RUN/$name.log" >&2
  return 1
}

start_stub lvis https://localhost:8443/config/enmasse.json \
  python3 lvis/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key"

start_stub shop https://localhost:8455/pages/terms \
  python3 shop/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key"

start_stub tectonic https://localhost:8445/config/100.json \
  python3 tectonic/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key" --port 8445 \
    --images https://localhost:8443/assets
start_stub cpt https://localhost:8451/events \
  python3 cpt/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key" --port 8451

start_stub ads https://localhost:8447/control/hits \
  python3 ads/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key"
start_stub s3 https://localhost:8457/ \
  python3 s3/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key" --port 8457
start_stub sns https://localhost:8459/ \
  python3 sns/server.py --cert "$RUN/localhost.pem" --key "$RUN/localhost.key" --port 8459
