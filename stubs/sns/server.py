#!/usr/bin/env python3
"""Stand-in for Amazon SNS (the mobile push part) that the app's AWS SNS client talks to.

HTTPS, the SNS Query API as the AWS SDK sends it: POST / with a form body (Action, Version and
the action's parameters), signed with AWS Signature Version 4 by one of the access keys in the
data file (403 InvalidClientTokenId / SignatureDoesNotMatch otherwise); XML answers in the
2010-03-31 namespace, errors as <ErrorResponse>.
  CreatePlatformEndpoint    PlatformApplicationArn, Token[, CustomUserData]: a new endpoint
                            (Enabled=true), or the existing one for that token when its
                            CustomUserData matches (InvalidParameter otherwise, as SNS does)
  SetEndpointAttributes     EndpointArn, Attributes.entry.N.key/value (CustomUserData, Enabled, Token)
  GetEndpointAttributes     EndpointArn
  Subscribe                 TopicArn, Protocol=application, Endpoint=<endpoint arn>: the subscription
                            ARN (the same one again for the same topic and endpoint)
  Unsubscribe               SubscriptionArn
  ListSubscriptionsByTopic  TopicArn
Platform applications and topics exist when the data file (sns.json) lists them; endpoints and
subscriptions are kept in memory. Python 3 standard library only.
"""
import hashlib
import hmac
import json
import os
import re
import sys
import threading
import uuid
from urllib.parse import parse_qsl
from xml.sax.saxutils import escape

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub

NS = "http://sns.amazonaws.com/doc/2010-03-31/"
data = {}
endpoints = {}      # endpoint arn -> {"app": arn, "attributes": {...}}
subscriptions = {}  # subscription arn -> {"topic": arn, "endpoint": arn}
lock = threading.Lock()


class SnsError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message


def need(params, name):
    if not params.get(name):
        raise SnsError(400, "InvalidParameter", "Invalid parameter: %s" % name)
    return params[name]


def attributes(params):
    """The Attributes.entry.N.key/value pairs of a request."""
    found = {}
    for name, value in params.items():
        m = re.fullmatch(r"Attributes\.entry\.(\d+)\.key", name)
        if m:
            found[value] = params.get("Attributes.entry.%s.value" % m.group(1), "")
    return found


def endpoint(arn):
    if arn not in endpoints:
        raise SnsError(404, "NotFound", "Endpoint does not exist")
    return endpoints[arn]


def topic(arn):
    if arn not in data["topics"]:
        raise SnsError(404, "NotFound", "Topic does not exist")
    return arn


def create_platform_endpoint(p):
    app = need(p, "PlatformApplicationArn")
    if app not in data["applications"]:
        raise SnsError(404, "NotFound", "PlatformApplication does not exist")
    token = need(p, "Token")
    wanted = dict(attributes(p), CustomUserData=p.get("CustomUserData", ""))
    for arn, e in endpoints.items():
        if e["app"] == app and e["attributes"]["Token"] == token:
            if any(e["attributes"].get(k, "") != v for k, v in wanted.items()):
                raise SnsError(400, "InvalidParameter", "Invalid parameter: Token Reason: Endpoint %s "
                               "already exists with the same Token, but different attributes." % arn)
            return "<EndpointArn>%s</EndpointArn>" % escape(arn)
    arn = "%s:endpoint/%s/%s" % (app.split(":app/")[0], app.split(":app/")[1], uuid.uuid4())
    endpoints[arn] = {"app": app, "attributes": dict(wanted, Enabled="true", Token=token)}
    return "<EndpointArn>%s</EndpointArn>" % escape(arn)


def set_endpoint_attributes(p):
    e = endpoint(need(p, "EndpointArn"))
    changes = attributes(p)
    for key, value in changes.items():
        if key not in ("CustomUserData", "Enabled", "Token"):
            raise SnsError(400, "InvalidParameter", "Invalid parameter: Attributes Reason: unknown %s" % key)
        if key == "Enabled" and value not in ("true", "false"):
            raise SnsError(400, "InvalidParameter", "Invalid parameter: Attributes Reason: Enabled")
    e["attributes"].update(changes)
    return None


def get_endpoint_attributes(p):
    e = endpoint(need(p, "EndpointArn"))
    return "<Attributes>%s</Attributes>" % "".join(
        "<entry><key>%s</key><value>%s</value></entry>" % (escape(k), escape(v))
        for k, v in sorted(e["attributes"].items()))


def subscribe(p):
    topic_arn = topic(need(p, "TopicArn"))
    if need(p, "Protocol") != "application":
        raise SnsError(400, "InvalidParameter", "Invalid parameter: Protocol")
    target = need(p, "Endpoint")
    if target not in endpoints:
        raise SnsError(400, "InvalidParameter", "Invalid parameter: Endpoint Reason: not a platform endpoint")
    for arn, s in subscriptions.items():
        if s["topic"] == topic_arn and s["endpoint"] == target:
            break
    else:
        arn = "%s:%s" % (topic_arn, uuid.uuid4())
        subscriptions[arn] = {"topic": topic_arn, "endpoint": target}
    return "<SubscriptionArn>%s</SubscriptionArn>" % escape(arn)


def unsubscribe(p):
    arn = need(p, "SubscriptionArn")
    if subscriptions.pop(arn, None) is None:
        raise SnsError(404, "NotFound", "Subscription does not exist")
    return None


def list_subscriptions_by_topic(p):
    topic_arn = topic(need(p, "TopicArn"))
    account = topic_arn.split(":")[4]
    return "<Subscriptions>%s</Subscriptions>" % "".join(
        "<member><TopicArn>%s</TopicArn><Protocol>application</Protocol><SubscriptionArn>%s</SubscriptionArn>"
        "<Owner>%s</Owner><Endpoint>%s</Endpoint></member>"
        % (escape(topic_arn), escape(arn), account, escape(s["endpoint"]))
        for arn, s in subscriptions.items() if s["topic"] == topic_arn)


ACTIONS = {f.__name__.title().replace("_", ""): f for f in (
    create_platform_endpoint, set_endpoint_attributes, get_endpoint_attributes,
    subscribe, unsubscribe, list_subscriptions_by_topic)}


def hmac256(key, text):
    return hmac.new(key, text.encode(), hashlib.sha256).digest()


def check_signature(method, path, headers, body):
    """Raises SnsError unless the request carries a valid AWS Signature Version 4."""
    m = re.fullmatch(r"AWS4-HMAC-SHA256 Credential=([^/]+)/(\d{8})/([^/]+)/([^/]+)/aws4_request,\s*"
                     r"SignedHeaders=([^,]+),\s*Signature=([0-9a-f]+)", headers.get("Authorization", ""))
    if not m:
        raise SnsError(403, "MissingAuthenticationToken", "Request is missing Authentication Token")
    key_id, day, region, service, signed, signature = m.groups()
    secret = data["credentials"].get(key_id)
    if secret is None:
        raise SnsError(403, "InvalidClientTokenId", "The security token included in the request is invalid.")
    names = signed.split(";")
    canonical = "\n".join([method, path, "",
                           "".join("%s:%s\n" % (n, " ".join(headers.get(n, "").split())) for n in names),
                           signed, hashlib.sha256(body).hexdigest()])
    to_sign = "\n".join(["AWS4-HMAC-SHA256", headers.get("X-Amz-Date", ""),
                         "%s/%s/%s/aws4_request" % (day, region, service),
                         hashlib.sha256(canonical.encode()).hexdigest()])
    k = ("AWS4" + secret).encode()
    for part in (day, region, service, "aws4_request"):
        k = hmac256(k, part)
    if not hmac.compare_digest(hmac.new(k, to_sign.encode(), hashlib.sha256).hexdigest(), signature):
        raise SnsError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match "
                       "the signature you provided.")


class Handler(stub.Handler):
    def answer(self, status, xml):
        self.reply(status, '<?xml version="1.0"?>\n' + xml, "text/xml")

    def do_POST(self):
        request_id = str(uuid.uuid4())
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        params = dict(parse_qsl(body.decode(), keep_blank_values=True))
        action = params.get("Action", "")
        try:
            check_signature("POST", self.path, self.headers, body)
            if action not in ACTIONS:
                raise SnsError(400, "InvalidAction", "Could not find operation %s" % action)
            with lock:
                result = ACTIONS[action](params)
        except SnsError as e:
            stub.log(action, e.code, e.message)
            return self.answer(e.status, '<ErrorResponse xmlns="%s"><Error><Type>Sender</Type><Code>%s</Code>'
                                         '<Message>%s</Message></Error><RequestId>%s</RequestId></ErrorResponse>'
                               % (NS, e.code, escape(e.message), request_id))
        stub.log(action)
        self.answer(200, '<%sResponse xmlns="%s">%s<ResponseMetadata><RequestId>%s</RequestId>'
                         '</ResponseMetadata></%sResponse>'
                    % (action, NS, "" if result is None else "<%sResult>%s</%sResult>" % (action, result, action),
                       request_id, action))

    def do_GET(self):
        # Answers the start script's liveness check; the API itself is POST only.
        self.answer(200 if self.path == "/" else 404, "<SNS/>")

    def log_message(self, fmt, *args):
        pass


def main():
    ap = stub.arguments(__doc__, 8459)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "sns.json"))
    args = ap.parse_args()
    data.update(json.load(open(args.data)))
    server = stub.https_server(args, Handler)
    print("sns stub: https :%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
