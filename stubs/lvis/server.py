#!/usr/bin/env python3
"""Stand-in for the LViS live-voting server and its EnMasse websocket server.

Serves, from a project data file (project.json), over HTTPS:
  GET  /config/enmasse.json, /projects/<uuid[0:2]>/<uuid>/settings.json,
       /events/<id[0:2]>/<id>/history.json, /assets/<name>.png (a small solid PNG),
       /<page> (pages/<page>.html, the web pages of the menus; pages/bridge.js their script)
       /tweets/<id>.json, /instagram/p/<code>/ and /oembed/ (posts of the grid's social cells)
  GET/POST /tracker: the content tracker (element views and reactions, GraphQL-like queries)
  POST /control/<action> with a JSON body (for tests and the start example):
       publish {event, element}, update {event, element}, revoke {event, id},
       start {poll}, stop {poll}, reveal {poll, option}, drop {}, votes {poll}, tracker {event, element},
       offline {seconds} (HTTPS GETs close unanswered for that long),
       event {event, ...fields} (creates an event or changes its fields), remove {event},
       clock {offset} (the server's clock runs offset seconds ahead of this machine's)
and the EnMasse protocol over websockets (ws://host:WS_PORT/ws, wss on WSS_PORT): auth/authr/
authok, sub/unsub with replay and eoc, user sign-in, v votes counted into fb results, pings.
Python 3 standard library only.
"""
import hashlib
import json
import os
import re
import socketserver
import struct
import sys
import threading
import time
import urllib.parse
import uuid
import zlib

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub
from stub import log

AUTH_CHANNEL = "enmasse"
PING_INTERVAL = 10  # seconds; well under the client's inactivity timeout (config + 10)
POLL_TYPES = ("rpoll", "prediction", "trivia", "powerbar", "cpoll", "emo", "dpoll", "poll")
clock_offset = 0  # seconds that the server's clock runs ahead of this machine's (control "clock")


def now():
    return int(time.time() + clock_offset)


def option_ids(element):
    """EnMasse option ids (1-based) of a poll element, as the client's vote() encodes them."""
    options = element["data"].get("options", [])
    kind = element["type"]
    if kind in ("emo", "dpoll"):  # option * 5 + strength 1..5
        return list(range(1, len(options) * 5 + 1))
    if kind == "powerbar":  # power 1..10
        return list(range(1, 11))
    return list(range(1, len(options) + 1))


class Project:
    """The project, its events, elements and polls; every access holds lock."""

    def __init__(self, path, base):
        text = open(path, encoding="utf-8").read().replace("$BASE", base)
        data = json.loads(text)
        self.lock = threading.RLock()
        self.offline_until = 0
        self.uuid = data["uuid"]
        self.config = data["config"]
        self.project = dict(data["project"], uuid=self.uuid)
        self.assets = data["assets"]
        self.settings = data["settings"]
        self.tweets = data.get("tweets", {})  # tweet id -> tweet JSON (Twitter API shape)
        self.base = base
        self.instagram = data.get("instagram", {})  # post code -> {username, full_name, image, video}
        self.views = {}  # "event/element" -> views recorded by the content tracker
        self.reactions = {}  # "event/element" -> {reaction name: count}
        self.events = {}  # id -> event json (without elements)
        self.elements = {}  # event id -> [element json] in publish order
        self.polls = {}  # poll id -> state
        t0 = now()
        for ev in data["events"]:
            elements = ev.pop("elements", [])
            ev["start_at"] = t0 + ev.pop("start")
            ev["end_at"] = t0 + ev.pop("end")
            ev["start_at_iso"] = iso(ev["start_at"])
            ev["end_at_iso"] = iso(ev["end_at"])
            ev.setdefault("on_hold", False)
            self.events[ev["id"]] = ev
            self.elements[ev["id"]] = []
            for el in elements:
                el["published_at"] = t0 + el.pop("published", 0)
                self.add_element(ev["id"], el)

    def add_element(self, event_id, el):
        el.setdefault("published_at", now())
        el["updated_at"] = max(el["published_at"], el.get("updated_at", 0))
        el.setdefault("custom_fields", {})
        self.elements[event_id].append(el)
        self.update_digest(event_id)
        if el["type"] in POLL_TYPES:
            self.polls[el["data"]["id"]] = {
                "event": event_id, "element": el, "ids": option_ids(el),
                "started": el.pop("autostart", True), "stopped": False, "revealed": None,
                "counts": [0] * len(option_ids(el)), "voters": set()}

    def update_digest(self, event_id):
        ev = self.events[event_id]
        stamp = "%s-%s-%s," % (ev["start_at"], ev["end_at"], ev.get("started"))
        stamp += ",".join("%s:%s" % (e["id"], e["updated_at"]) for e in self.elements[event_id])
        ev["digest"] = hashlib.md5(stamp.encode()).hexdigest()

    def put_event(self, body):
        """Creates the event body["event"] (no elements) or changes the fields given; start and
        end are seconds from the server's now."""
        event_id, fields = body["event"], dict(body)
        del fields["event"]
        t = now()
        ev = self.events.setdefault(event_id, {"id": event_id, "name": event_id, "start_at": t, "end_at": t,
                                               "extra_time": 0, "started": False, "on_hold": False,
                                               "custom_fields": {}})
        self.elements.setdefault(event_id, [])
        for key in ("start", "end"):
            if key in fields:
                fields[key + "_at"] = t + fields.pop(key)
        ev.update(fields)
        ev["start_at_iso"], ev["end_at_iso"] = iso(ev["start_at"]), iso(ev["end_at"])
        self.update_digest(event_id)
        return ev

    def remove_event(self, event_id):
        """Drops an event with its elements and polls; False for an unknown event."""
        if self.events.pop(event_id, None) is None:
            return False
        del self.elements[event_id]
        self.polls = {k: p for k, p in self.polls.items() if p["event"] != event_id}
        return True

    def find_element(self, event_id, element_id):
        for el in self.elements.get(event_id, []):
            if el["id"] == element_id:
                return el
        return None

    def timeline(self, event_id):
        t = now()
        return [el for el in self.elements[event_id] if el["published_at"] <= t]

    def listings(self):
        return {"project": self.project, "events": list(self.events.values()), "assets": self.assets}

    # Messages of the poll channel; bodies as Enmasse.handlePollMessage parses them.
    def poll_message(self, poll_id):
        p = self.polls[poll_id]
        el = p["element"]
        data = el["data"]
        question = data.get("question", "")
        if isinstance(question, dict):
            question = question.get("text", "")
        fields = [poll_id, el["published_at"], el.get("duration", 0), str(question).replace("|", " "),
                  ":".join(map(str, p["ids"])), data.get("reveal_results_mode", ""),
                  1 if data.get("requires_validated_user") else 0,
                  data.get("min_options_per_vote", 1), data.get("max_options_per_vote", 1)]
        return "|".join(map(str, fields))

    def fb_message(self, poll_id):
        p = self.polls[poll_id]
        state = "fin" if p["stopped"] else "live"
        return "%s|%s|app:%d|%s|%d" % (poll_id, state, len(p["voters"]), ":".join(map(str, p["counts"])), now())

    def poll_replay(self, poll_id):
        p = self.polls[poll_id]
        msgs = [("p", self.poll_message(poll_id))]
        if p["stopped"]:
            msgs.append(("stop", "%s|%d" % (poll_id, now())))
        if p["revealed"] is not None:
            msgs.append(("reveal", "%s|%s|%d" % (poll_id, p["revealed"], now())))
        if p["voters"] or p["stopped"]:
            msgs.append(("fb", self.fb_message(poll_id)))
        return msgs

    def replay(self, channel):
        """Messages that a new subscriber of channel receives before eoc."""
        if channel == "l-" + self.uuid:
            return [("listings", json.dumps(self.listings()))]
        kind, _, event_id = channel.partition("-")
        if event_id not in self.events:
            return []
        if kind == "l":
            return [("create", json.dumps(el)) for el in self.timeline(event_id)]
        msgs = []
        for el in self.timeline(event_id):
            p = self.polls.get(el.get("data", {}).get("id")) if el["type"] in POLL_TYPES else None
            if p and p["started"]:
                msgs += self.poll_replay(el["data"]["id"])
        return msgs

    def vote(self, session, body):
        """Counts a "v" body pollId|optId:count[:optId:count...]; returns the poll id or None."""
        poll_id, _, pairs = body.partition("|")
        p = self.polls.get(int(poll_id))
        if not p or not p["started"] or p["stopped"]:
            return None
        values = [int(v) for v in pairs.split(":")]
        for opt, count in zip(values[0::2], values[1::2]):
            if opt in p["ids"] and count > 0:
                p["counts"][p["ids"].index(opt)] += count
        p["voters"].add(session)
        return int(poll_id)

    def track(self, query):
        """Applies a content tracker mutation (updateElementViews / updateElementReactions)."""
        args = dict((k, a or b) for k, a, b in GQL_ARG.findall(query))
        key = "%s/%s" % (args["eventId"], args["elementId"])
        if query.startswith("mutation{updateElementViews("):
            self.views[key] = self.views.get(key, 0) + 1
        elif query.startswith("mutation{updateElementReactions("):
            counts = self.reactions.setdefault(key, {})
            if "newReaction" in args:
                counts[args["newReaction"]] = counts.get(args["newReaction"], 0) + 1
            if "oldReaction" in args:
                counts[args["oldReaction"]] = max(0, counts.get(args["oldReaction"], 0) - 1)
        else:
            raise ValueError("unknown mutation")

    def tracked(self, query):
        """Answers a content tracker getElements query: reactions per element id."""
        args = dict((k, a or b) for k, a, b in GQL_ARG.findall(query))
        ids = re.search(r"elementsIds:\[?([\d,\s]*)", query).group(1).replace(" ", "").split(",")
        return {"data": {"getElements": [
            {"elementId": int(i), "reactions": self.reactions.get("%s/%s" % (args["eventId"], i), {})}
            for i in ids[:int(args.get("limit", len(ids)))] if i]}}


# name:"value" or name:value arguments of a GraphQL call
GQL_ARG = re.compile(r'(\w+):(?:"([^"]*)"|([^,()\s\[\]"]+))')


def iso(ts):
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(ts))


class Hub:
    """Websocket connections and their channel subscriptions."""

    def __init__(self, project):
        self.project = project
        self.conns = set()
        self.lock = threading.RLock()
        self.offline_until = 0

    def publish(self, channel, klass, body):
        with self.lock:
            targets = [c for c in self.conns if channel in c.channels]
        for c in targets:
            c.send_messages(channel, [(klass, body)])

    def drop_all(self):
        with self.lock:
            conns = list(self.conns)
        for c in conns:
            c.shutdown()
        return len(conns)

    def ping_loop(self):
        while True:
            time.sleep(PING_INTERVAL)
            with self.lock:
                conns = [c for c in self.conns if c.authenticated]
            for c in conns:
                c.send_messages(AUTH_CHANNEL, [("ping", "")])


class WsHandler(stub.WebSocket, socketserver.StreamRequestHandler):
    """One EnMasse client: RFC 6455 handshake and framing, then the EnMasse protocol."""

    def setup(self):
        super().setup()
        self.channels = set()
        self.authenticated = False
        self.session = uuid.uuid4().hex
        self.user = None

    def handle(self):
        hub = self.server.hub
        if not self.handshake():
            return
        with hub.lock:
            hub.conns.add(self)
        log("ws open", self.server.server_address[1], self.client_address, self.session)
        try:
            self.send_messages(AUTH_CHANNEL, [("auth", "%s|%d" % (self.session, PING_INTERVAL))])
            while not self.closed:
                text = self.read_message()
                if text is None:
                    break
                for raw in text.split("\0"):
                    try:
                        if raw:
                            self.on_message(raw)
                    except (ValueError, KeyError, IndexError) as e:
                        log("ws bad message", self.session, raw, e)
        except (OSError, ValueError) as e:
            log("ws error", self.session, e)
        finally:
            with hub.lock:
                hub.conns.discard(self)
            log("ws closed", self.session)

    def handshake(self):
        request = self.rfile.readline().decode("latin-1").split()
        headers = {}
        while True:
            line = self.rfile.readline().decode("latin-1")
            if line in ("\r\n", "\n", ""):
                break
            key, _, value = line.partition(":")
            headers[key.strip().lower()] = value.strip()
        if len(request) < 2 or urllib.parse.urlparse(request[1]).path != "/ws" or not self.upgrade(headers):
            self.wfile.write(b"HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
            return False
        return True

    def send_messages(self, channel, msgs):
        """Sends channel/klass/ts/body messages, each URL-encoded, joined by NUL in one frame."""
        text = "\0".join(urllib.parse.quote("%s/%s/%d/%s" % (channel, k, now(), b), safe="") for k, b in msgs)
        self.send_text(text)

    def on_message(self, raw):
        parts = raw.split("/", 3)
        if len(parts) < 3:
            return
        channel, klass, body = parts[0], parts[1], parts[3] if len(parts) > 3 else ""
        project, hub = self.server.project, self.server.hub
        if klass == "authr":
            self.session = body.split("|")[0] or self.session
            self.authenticated = True
            self.send_messages(channel, [("authok", "")])
        elif klass == "sub":
            with project.lock:
                msgs = project.replay(channel) + [("eoc", "")]
                with hub.lock:
                    self.channels.add(channel)
            self.send_messages(channel, msgs)
        elif klass == "unsub":
            with hub.lock:
                self.channels.discard(channel)
        elif klass == "user":
            self.user = body.split("|")[0]
            log("user signed in", self.session, self.user)
        elif klass == "v":
            with project.lock:
                poll_id = project.vote(self.user or self.session, body)
                fb = project.fb_message(poll_id) if poll_id is not None else None
            if fb:
                hub.publish("p-" + project.polls[poll_id]["event"], "fb", fb)
        log("ws <", self.session, raw)


class WsServer(stub.TLSMixin, socketserver.ThreadingTCPServer):
    pass


def png(name):
    """An 8x8 PNG of one colour derived from the name."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\0" + bytes([r, g, b]) * 8 for _ in range(8))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# An Instagram post page: the og:image / og:video tags and the author's JSON that InstagramTools reads.
INSTAGRAM_PAGE = """<!DOCTYPE html>
<html><head>
<meta property="og:image" content="%s" />
<meta property="og:video" content="%s" />
</head><body><script>window._sharedData = {"owner": %s};</script></body></html>
"""


class HttpHandler(stub.Handler):

    def log_message(self, fmt, *args):
        log("http", fmt % args)

    def do_GET(self):
        project, args = self.server.project, self.server.args
        if time.time() < project.offline_until:
            self.close_connection = True  # unreachable: the connection closes with no answer
            return
        path = urllib.parse.urlparse(self.path).path
        parts = path.strip("/").split("/")
        with project.lock:
            if path == "/config/enmasse.json":
                method = {"type": "websocket", "hosts": [args.ws_host], "port": args.ws_port,
                          "secure_port": args.wss_port, "driver": project.config.get("driver", {})}
                config = {k: v for k, v in project.config.items() if k != "driver"}
                return self.reply(200, dict(config, methods=[method]))
            if parts == ["projects", project.uuid[:2], project.uuid, "settings.json"]:
                return self.reply(200, project.settings)
            if len(parts) == 4 and parts[0] == "events" and parts[3] == "history.json" \
                    and parts[2] in project.events and parts[1] == parts[2][:2]:
                return self.reply(200, {"version": 1, "config": project.events[parts[2]],
                                        "timeline": project.timeline(parts[2])})
        if len(parts) == 2 and parts[0] == "tweets" and parts[1].endswith(".json") \
                and parts[1][:-5] in project.tweets:
            return self.reply(200, project.tweets[parts[1][:-5]])
        if path == "/tracker":
            query = urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query).get("query", [""])[0]
            with project.lock:
                return self.reply(200, project.tracked(query))
        if path == "/oembed/":
            query = urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query).get("url", [""])[0]
            code = urllib.parse.urlparse(query).path.rstrip("/").split("/")[-1]
            if code in project.instagram:
                post = project.instagram[code]
                return self.reply(200, {"author_name": post["username"], "thumbnail_url": post["image"]})
        if len(parts) == 3 and parts[:2] == ["instagram", "p"] and parts[2] in project.instagram:
            post = project.instagram[parts[2]]
            owner = json.dumps({"username": post["username"], "full_name": post["full_name"], "is_private": False},
                               separators=(",", ":"))
            return self.reply(200, (INSTAGRAM_PAGE % (post["image"], post["video"], owner)).encode(), "text/html")
        if len(parts) == 2 and parts[0] == "assets" and parts[1].endswith(".png"):
            return self.reply(200, png(parts[1]), "image/png")
        page = os.path.join(os.path.dirname(os.path.abspath(__file__)), "pages", parts[0])
        page += "" if page.endswith(".js") else ".html"
        if len(parts) == 1 and os.path.isfile(page):
            kind = "text/javascript" if page.endswith(".js") else "text/html"
            return self.reply(200, open(page, "rb").read().replace(b"$BASE", project.base.encode()), kind)
        self.reply(404, {"error": "not found"})

    def parse_request(self):
        # The content tracker's GETs carry their GraphQL query in the URL as it is, spaces included.
        words = self.raw_requestline.split(b" ")
        if len(words) > 3:
            self.raw_requestline = b" ".join([words[0], b"%20".join(words[1:-1]), words[-1]])
        return super().parse_request()

    def do_POST(self):
        parts = urllib.parse.urlparse(self.path).path.strip("/").split("/")
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
            if parts == ["tracker"]:
                with self.server.project.lock:
                    self.server.project.track(body["query"])
                return self.reply(200, {"data": {}})
            if len(parts) != 2 or parts[0] != "control":
                return self.reply(404, {"error": "not found"})
            result = control(self.server.project, self.server.hub, parts[1], body)
        except (KeyError, ValueError, TypeError) as e:
            return self.reply(400, {"error": "bad request: %r" % e})
        if result is None:
            return self.reply(404, {"error": "unknown action or id"})
        self.reply(200, dict(result, ok=True))


def control(project, hub, action, body):
    """The control API; returns a JSON object, or None for an unknown action, event or poll."""
    out = []  # (channel, klass, body) sent after the lock is released
    with project.lock:
        if action in ("publish", "update", "revoke"):
            event_id = body["event"]
            if event_id not in project.events:
                return None
            if action == "publish":
                el = dict(body["element"], published_at=now())
                project.add_element(event_id, el)
                out.append(("l-" + event_id, "create", json.dumps(el)))
                if el["type"] in POLL_TYPES and project.polls[el["data"]["id"]]["started"]:
                    out.append(("p-" + event_id, "p", project.poll_message(el["data"]["id"])))
            elif action == "update":
                el = project.find_element(event_id, body["element"]["id"])
                if el is None:
                    return None
                el.update({k: v for k, v in body["element"].items() if k not in ("published_at", "updated_at")})
                el["updated_at"] = max(now(), el["updated_at"] + 1)
                project.update_digest(event_id)
                out.append(("l-" + event_id, "create", json.dumps(el)))
            else:
                el = project.find_element(event_id, body["id"])
                if el is None:
                    return None
                project.elements[event_id].remove(el)
                project.update_digest(event_id)
                out.append(("l-" + event_id, "revoke", json.dumps({"id": el["id"]})))
            out.append(("l-" + project.uuid, "listings", json.dumps(project.listings())))
            result = {"element": el}
        elif action == "tracker":
            key = "%s/%s" % (body["event"], body["element"])
            result = {"views": project.views.get(key, 0), "reactions": project.reactions.get(key, {})}
        elif action == "drop":
            result = None
        elif action == "offline":
            project.offline_until = time.time() + float(body["seconds"])
            result = {"offline_until": project.offline_until}
        elif action == "event":
            result = {"event": project.put_event(body)}
            out.append(("l-" + project.uuid, "listings", json.dumps(project.listings())))
        elif action == "remove":
            if not project.remove_event(body["event"]):
                return None
            result = {"event": body["event"]}
            out.append(("l-" + project.uuid, "listings", json.dumps(project.listings())))
        elif action == "clock":
            global clock_offset
            clock_offset = float(body["offset"])
            result = {"offset": clock_offset, "now": now()}
        elif action in ("start", "stop", "reveal", "votes"):
            poll_id = int(body["poll"])
            p = project.polls.get(poll_id)
            if p is None:
                return None
            channel = "p-" + p["event"]
            if action == "start" and not p["started"]:
                p["started"] = True
                out.append((channel, "p", project.poll_message(poll_id)))
            elif action == "stop" and p["started"] and not p["stopped"]:
                p["stopped"] = True
                out.append((channel, "stop", "%s|%d" % (poll_id, now())))
                out.append((channel, "fb", project.fb_message(poll_id)))
            elif action == "reveal":
                p["revealed"] = int(body["option"])
                out.append((channel, "reveal", "%s|%s|%d" % (poll_id, p["revealed"], now())))
            result = {"poll": poll_id, "options": p["ids"], "counts": p["counts"], "voters": len(p["voters"]),
                      "started": p["started"], "stopped": p["stopped"], "revealed": p["revealed"]}
        else:
            return None
    if action == "drop":
        return {"dropped": hub.drop_all()}
    for channel, klass, msg in out:
        hub.publish(channel, klass, msg)
    return result


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = stub.arguments(__doc__, 8443)
    ap.add_argument("--data", default=os.path.join(here, "project.json"))
    ap.add_argument("--host", default="localhost", help="host name in the served URLs")
    ap.add_argument("--ws-host", default="localhost", help="websocket host in enmasse.json")
    ap.add_argument("--ws-port", type=int, default=8081)
    ap.add_argument("--wss-port", type=int, default=8444)
    args = ap.parse_args()

    context = stub.tls(args)
    project = Project(args.data, "https://%s:%d" % (args.host, args.port))
    hub = Hub(project)

    servers = [(stub.Server, args.port, context), (WsServer, args.ws_port, None), (WsServer, args.wss_port, context)]
    for cls, port, ctx in servers:
        server = cls(("", port), HttpHandler if cls is stub.Server else WsHandler)
        server.ssl_context, server.project, server.hub, server.args = ctx, project, hub, args
        threading.Thread(target=server.serve_forever, daemon=True).start()
    log("lvis stub: https :%d, ws :%d, wss :%d, project %s" % (args.port, args.ws_port, args.wss_port, project.uuid))
    hub.ping_loop()


if __name__ == "__main__":
    main()
