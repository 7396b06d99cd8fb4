#!/usr/bin/env python3
"""Stand-in for the Tectonic voting server, which the SDK (com.sybenor.android.sdk) and its
JavaScript core talk to. From a data file (data.json), over HTTPS on one port:
  GET  /config/<serviceId>.json  the SDK's config: apiVersion, status, sdkCore, socketUrl, geoCheck
  GET  /js/<sdkCore>.js          the JavaScript core (<sdkCore>.js beside this file)
  GET  /geo                      the geo check: {"allowed": bool, "country": str}
  GET  /ws                       websocket (RFC 6455) with the core, JSON text messages:
       core -> server  {"type":"hello", serviceId, deviceId, ...}, {"type":"call", id, name, params},
                       {"type":"ping"}
       server -> core  {"type":"state", vars}, {"type":"vars", changes:{"path.var": value}},
                       {"type":"result", id, data} or {"type":"result", id, error:{message, details:{code, message}}},
                       {"type":"pong"}
  POST /control/<action>         for tests, JSON body: register {deviceId, account?},
       window {voteOpen?, voteVisible?}, settings {devicesPerAccount?, customStatus?, maxFreeVotes?,
       maxAdVotes?, liveMessage?}, geo {blocked}, config {<config fields>}, counts {}, reset {}
Keeps devices, accounts (registered or not), free and sponsor votes, credits, contestants and the
vote window; counts votes and pushes variable changes. Python 3 standard library only.
"""
import base64
import hashlib
import json
import os
import sys
import threading
import urllib.parse

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub
from stub import log

SHA1_DIGEST_INFO = bytes.fromhex("3021300906052b0e03021a05000414")
HERE = os.path.dirname(os.path.abspath(__file__))


class Refused(Exception):
    """A call refused with one of the codes the app knows (406 closed, 110 device limit, 515 not
    registered, 402 maximum devices, 404 no votes left) or 400 for a bad call."""

    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def der(buf, i):
    """Tag, content start and content end of the DER element at i."""
    tag, n, i = buf[i], buf[i + 1], i + 2
    if n & 0x80:
        k = n & 0x7F
        n, i = int.from_bytes(buf[i:i + k], "big"), i + k
    return tag, i, i + n


def licence_fields(key, signed, signature):
    """The fields of a Google Play licence response (code|nonce|package|version|userId|ts) whose
    RSA/SHA-1 signature checks against the app's licensing key (base64 X.509 SubjectPublicKeyInfo,
    as in the app); Refused(515) otherwise."""
    try:
        spki = base64.b64decode(key, validate=True)
        _, seq, _ = der(spki, 0)
        _, _, algorithm_end = der(spki, seq)
        _, bits, _ = der(spki, algorithm_end)
        _, rsa, _ = der(spki, bits + 1)
        _, ns, ne = der(spki, rsa)
        _, es, ee = der(spki, ne)
        n, e = int.from_bytes(spki[ns:ne], "big"), int.from_bytes(spki[es:ee], "big")
        data = base64.b64decode(signed, validate=True)
        k = (n.bit_length() + 7) // 8
        em = pow(int.from_bytes(base64.b64decode(signature, validate=True), "big"), e, n).to_bytes(k, "big")
        digest = SHA1_DIGEST_INFO + hashlib.sha1(data).digest()
        fields = data.decode().split("|")
        if em == b"\0\1" + b"\xff" * (k - 3 - len(digest)) + b"\0" + digest and fields[0] == "0" and len(fields) > 4:
            return fields
    except (ValueError, IndexError, OverflowError):
        pass
    raise Refused(515, "Your device could not be registered")


class Voting:
    """The voting service's state; every access holds lock."""

    def __init__(self, path, images):
        self.lock = threading.RLock()
        self.path, self.images = path, images
        self.conns = {}  # open websocket handler -> its device id
        self.reset()

    def reset(self):
        self.data = json.loads(open(self.path, encoding="utf-8").read().replace("$IMAGES", self.images))
        self.settings = dict(self.data["settings"])
        self.window = dict(self.data["window"])
        self.geo = dict(self.data["geo"])
        self.contestants = {c["id"]: c for c in self.data["contestants"]}
        self.counts = {c: 0 for c in self.contestants}
        self.devices = {}  # device id -> account name (only registered devices)
        self.accounts = {}  # name -> {devices, freeUsed, sponsorLeft, claimed}
        self.questions = []

    def user_account(self, device):
        s, acc = self.settings, self.accounts.get(self.devices.get(device))
        if acc is None:
            return {"authenticated": False, "freeVotesLeft": s["maxFreeVotes"], "sponsorVotesLeft": 0,
                    "canClaimSponsorCredits": s["maxAdVotes"] > 0}
        return {"authenticated": True, "freeVotesLeft": max(s["maxFreeVotes"] - acc["freeUsed"], 0),
                "sponsorVotesLeft": acc["sponsorLeft"], "canClaimSponsorCredits": not acc["claimed"] and s["maxAdVotes"] > 0}

    def vars(self, device):
        primary = dict(self.window, contestants=list(self.contestants.values()))
        return dict(self.settings, primaryVote=primary, userAccount=self.user_account(device))

    def account_changes(self, device):
        return {"userAccount." + k: v for k, v in self.user_account(device).items()}

    def push(self, changes, devices=None):
        """Sends variable changes (a dict, or a function of the device) to the open websockets of
        every device or of those listed."""
        for conn, device in list(self.conns.items()):
            if devices is None or device in devices:
                # Only the values that differ from what this connection last got, as a server
                # that keeps its clients' state would send.
                sent = conn.__dict__.setdefault("sent", {})
                update = {k: v for k, v in (changes(device) if callable(changes) else changes).items() if sent.get(k, sent) != v}
                sent.update(update)
                if update:
                    conn.send_json({"type": "vars", "changes": update})

    def register(self, device, name):
        if device not in self.devices:
            acc = self.accounts.setdefault(name, {"devices": [], "freeUsed": 0, "sponsorLeft": 0, "claimed": False})
            if len(acc["devices"]) >= self.settings["devicesPerAccount"]:
                raise Refused(402, "This account has registered the maximum number of devices")
            acc["devices"].append(device)
            self.devices[device] = name
            self.push(self.account_changes, [device])
        return self.user_account(device)

    def voter(self, device):
        """The account of a device that may vote now."""
        if not (self.window["voteOpen"] and self.window["voteVisible"]):
            raise Refused(406, "Voting is closed")
        if device not in self.devices:
            raise Refused(515, "This device is not registered")
        acc = self.accounts[self.devices[device]]
        if acc["devices"].index(device) >= self.settings["devicesPerAccount"]:
            raise Refused(110, "This account has reached its limit of devices")
        return acc

    def call_login(self, device, params):
        auth = params.get("authData") or {}
        fields = licence_fields(self.data["licenseKey"], auth.get("license", ""), auth.get("signature", ""))
        self.register(device, "google-" + fields[4])
        return {"success": True}

    def call_vote(self, device, params):
        acc = self.voter(device)
        contestant, votes = self.contestants.get(params.get("contestantId")), params.get("votes", 1)
        if contestant is None or not contestant["eligibleForVote"] or type(votes) is not int or votes < 1:
            raise Refused(400, "Bad vote")
        free = max(self.settings["maxFreeVotes"] - acc["freeUsed"], 0)
        if votes > free + acc["sponsorLeft"]:
            raise Refused(404, "No votes left")
        acc["freeUsed"] += min(votes, free)
        acc["sponsorLeft"] -= votes - min(votes, free)
        self.counts[contestant["id"]] += votes
        self.push(self.account_changes, acc["devices"])
        return {"success": True}

    def call_claimSponsorCredits(self, device, params):
        acc = self.voter(device)
        if acc["claimed"] or self.settings["maxAdVotes"] <= 0:
            raise Refused(404, "Sponsor votes already claimed")
        acc["claimed"] = True
        acc["sponsorLeft"] += self.settings["maxAdVotes"]
        self.push(self.account_changes, acc["devices"])
        return {"success": True, "sponsorVotesLeft": acc["sponsorLeft"]}

    def call_sendQuestion(self, device, params):
        if not params.get("question"):
            raise Refused(400, "No question")
        self.questions.append(dict(params, deviceId=device))
        return {"success": True}

    def call(self, device, name, params):
        method = getattr(self, "call_" + name, None)
        if method is None:
            raise Refused(400, "Unknown call: " + name)
        return method(device, params or {})

    def control(self, action, body):
        if action == "register":
            return self.register(body["deviceId"], body.get("account") or "account-" + body["deviceId"])
        if action == "window":
            changes = {"primaryVote." + k: bool(body[k]) for k in ("voteOpen", "voteVisible") if k in body}
            self.window.update({k.split(".")[1]: v for k, v in changes.items()})
            self.push(changes)
            return self.window
        if action == "settings":
            changes = {k: body[k] for k in self.settings if k in body}
            self.settings.update(changes)
            self.push(lambda device: dict(changes, **self.account_changes(device)))
            return self.settings
        if action == "geo":
            self.geo["blocked"] = bool(body["blocked"])
            return self.geo
        if action == "config":
            self.data["config"].update(body)
            return self.data["config"]
        if action == "counts":
            return {"counts": {str(k): v for k, v in self.counts.items()}, "accounts": self.accounts,
                    "devices": self.devices, "questions": self.questions}
        if action == "reset":
            self.reset()
            for conn in list(self.conns):  # the cores reconnect and get the new state
                conn.shutdown()
            return {"ok": True}
        raise KeyError(action)


class Handler(stub.WebSocket, stub.Handler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        log("http", fmt % args)

    def do_GET(self):
        voting = self.server.voting
        path = urllib.parse.urlparse(self.path).path
        base = "https://" + self.headers.get("Host", "localhost")
        with voting.lock:
            data, geo = voting.data, dict(voting.geo)
        if path == "/config/%d.json" % data["serviceId"]:
            return self.reply(200, dict(data["config"], socketUrl="wss" + base[5:] + "/ws", geoCheck=base + "/geo"))
        if path == "/js/%s.js" % data["config"]["sdkCore"]:
            with open(os.path.join(HERE, data["config"]["sdkCore"] + ".js"), "rb") as f:
                return self.reply(200, f.read(), "application/javascript")
        if path == "/geo":
            return self.reply(200, {"allowed": not geo["blocked"], "country": geo["country"]})
        if path == "/ws":
            return self.websocket()
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        parts = urllib.parse.urlparse(self.path).path.strip("/").split("/")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            if len(parts) != 2 or parts[0] != "control":
                raise KeyError(self.path)
            with self.server.voting.lock:
                self.reply(200, self.server.voting.control(parts[1], body))
        except Refused as e:
            self.reply(409, {"error": str(e), "code": e.code})
        except KeyError as e:
            self.reply(404, {"error": "unknown: %s" % e})
        except (ValueError, TypeError) as e:
            self.reply(400, {"error": str(e)})

    # websocket

    def websocket(self):
        if not self.upgrade(self.headers):
            return self.reply(400, {"error": "websocket upgrade expected"})
        self.log_request(101)
        self.close_connection = True
        voting, device = self.server.voting, None
        try:
            while True:
                text = self.read_message()
                if text is None:
                    break
                msg = json.loads(text)
                with voting.lock:
                    if msg["type"] == "hello" and msg.get("serviceId") == voting.data["serviceId"]:
                        device = str(msg["deviceId"])
                        voting.conns[self] = device
                        state = voting.vars(device)
                        self.sent = {"userAccount." + k: v for k, v in state["userAccount"].items()}
                        self.send_json({"type": "state", "vars": state})
                    elif msg["type"] == "call" and device is not None:
                        try:
                            self.send_json({"type": "result", "id": msg["id"], "data": voting.call(device, msg["name"], msg.get("params"))})
                        except Refused as e:
                            error = {"message": str(e), "details": {"code": e.code, "message": str(e)}}
                            self.send_json({"type": "result", "id": msg["id"], "error": error})
                        log("call", device, msg["name"], msg.get("params"))
                    elif msg["type"] == "ping":
                        self.send_json({"type": "pong"})
                    else:
                        raise ValueError("unexpected message: " + text)
        except (OSError, ValueError, KeyError) as e:
            log("ws error", device, e)
        finally:
            with voting.lock:
                voting.conns.pop(self, None)
            log("ws closed", device)

    def send_json(self, msg):
        self.send_text(json.dumps(msg))


def main():
    ap = stub.arguments(__doc__, 8445)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--host", default="localhost")
    ap.add_argument("--images", default="https://localhost:8443/assets", help="base URL of the contestants' images")
    args = ap.parse_args()
    server = stub.https_server(args, Handler, args.host)
    server.voting = Voting(args.data, args.images)
    log("tectonic stub on https://%s:%d" % (args.host, args.port))
    server.serve_forever()


if __name__ == "__main__":
    main()
