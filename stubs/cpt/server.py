#!/usr/bin/env python3
"""Stand-in for the CPT analytics collection endpoint that the app's SendRunnable posts to.

Over HTTPS:
  POST /<version>/event  one CPT event as JSON; kept when it names its version (matching the
                         path), event, screen type and platform, answered 202 {"received": n};
                         otherwise 400 with the reason
  GET  /events           the events kept so far, oldest first (for tests and the start example)
Python 3 standard library only.
"""
import argparse
import json
import ssl
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

events = []
lock = threading.Lock()


def problem(path, event):
    """The reason why EVENT, posted to PATH, is refused, or None when it is well formed."""
    if not isinstance(event, dict):
        return "body is not a JSON object"
    version = path.split("/")[1]
    if event.get("version") != version:
        return "version %r does not match the path's %r" % (event.get("version"), version)
    if not event.get("event"):
        return "no event name"
    if not (event.get("screen") or {}).get("type"):
        return "no screen type"
    if not (event.get("platform") or {}).get("name"):
        return "no platform"
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path != "/events":
            return self.answer(404, {"error": "not found"})
        with lock:
            self.answer(200, events)

    def do_POST(self):
        parts = self.path.split("/")
        if len(parts) != 3 or parts[2] != "event":
            return self.answer(404, {"error": "not found"})
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            event = json.loads(body)
        except ValueError:
            return self.answer(400, {"error": "body is not JSON"})
        reason = problem(self.path, event)
        if reason:
            return self.answer(400, {"error": reason})
        with lock:
            events.append(event)
            n = len(events)
        print(time.strftime("%H:%M:%S"), "event", event["event"], event["screen"]["type"], flush=True)
        self.answer(202, {"received": n})

    def log_message(self, fmt, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument("--cert", required=True, help="PEM certificate")
    ap.add_argument("--key", required=True, help="PEM private key")
    ap.add_argument("--port", type=int, default=8451)
    args = ap.parse_args()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server = ThreadingHTTPServer(("", args.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("cpt stub: https :%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
