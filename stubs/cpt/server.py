#!/usr/bin/env python3
"""Stand-in for the CPT analytics collection endpoint that the app's SendRunnable posts to.

Over HTTPS:
  POST /<version>/event  one CPT event as JSON; kept when it names its version (matching the
                         path), event, screen type and platform, answered 202 {"received": n};
                         otherwise 400 with the reason
  GET  /events           the events kept so far, oldest first (for tests and the start example)
Python 3 standard library only.
"""
import json
import os
import sys
import threading

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub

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


class Handler(stub.Handler):
    def do_GET(self):
        if self.path != "/events":
            return self.reply(404, {"error": "not found"})
        with lock:
            self.reply(200, events)

    def do_POST(self):
        parts = self.path.split("/")
        if len(parts) != 3 or parts[2] != "event":
            return self.reply(404, {"error": "not found"})
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            event = json.loads(body)
        except ValueError:
            return self.reply(400, {"error": "body is not JSON"})
        reason = problem(self.path, event)
        if reason:
            return self.reply(400, {"error": reason})
        with lock:
            events.append(event)
            n = len(events)
        stub.log("event", event["event"], event["screen"]["type"])
        self.reply(202, {"received": n})

    def log_message(self, fmt, *args):
        pass


def main():
    args = stub.arguments(__doc__, 8451).parse_args()
    server = stub.https_server(args, Handler)
    print("cpt stub: https :%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
