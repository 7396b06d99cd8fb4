#!/usr/bin/env python3
"""Stand-in for the Amazon S3 endpoint that ReportProblemFragment uploads the vote log to.

Over HTTPS, path-style addressing (the client uses it for an endpoint given by IP address):
  PUT /<bucket>/<key>   stores the object when the request is signed with the known access key
                        (403 InvalidAccessKeyId otherwise); takes a plain or an aws-chunked body,
                        checks Content-MD5 when sent (400 BadDigest); answers 200 with the
                        ETag (hex MD5 of the content) that the client compares with its own
  GET  /<bucket>/<key>  the object: to anyone when stored with the public-read ACL, else to a
                        signed request (404 NoSuchKey, 403 AccessDenied)
  GET  /                the buckets that hold objects (answers the start script's check)
Errors are S3's XML error documents. Python 3 standard library only.
"""
import base64
import hashlib
import os
import re
import sys
import threading
import urllib.parse

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub

objects = {}  # (bucket, key) -> (content, content type, acl)
lock = threading.Lock()


def unchunk(data):
    """The content of an aws-chunked body: '<hex size>;chunk-signature=...\\r\\n<bytes>\\r\\n'... ending with size 0."""
    content, pos = b"", 0
    while True:
        end = data.index(b"\r\n", pos)
        size = int(data[pos:end].split(b";")[0], 16)
        if size == 0:
            return content
        content += data[end + 2:end + 2 + size]
        pos = end + 2 + size + 2


class Handler(stub.Handler):
    protocol_version = "HTTP/1.1"

    def error(self, status, code, message):
        self.reply(status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>%s</Code>"
                            "<Message>%s</Message></Error>" % (code, message)).encode(), "application/xml")

    def signed(self):
        """True when the Authorization header names the known access key (v2 'AWS key:sig' or v4 'Credential=key/...')."""
        auth = self.headers.get("Authorization", "")
        match = re.match(r"AWS (\S+?):|AWS4-HMAC-SHA256 Credential=([^/]+)/", auth)
        return bool(match) and (match.group(1) or match.group(2)) == self.server.access_key

    def object_name(self):
        parts = urllib.parse.unquote(urllib.parse.urlparse(self.path).path).lstrip("/").split("/", 1)
        return (parts[0], parts[1]) if len(parts) == 2 and parts[0] and parts[1] else None

    def do_PUT(self):
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        name = self.object_name()
        if name is None:
            return self.error(400, "InvalidRequest", "Only objects can be stored")
        if not self.signed():
            return self.error(403, "InvalidAccessKeyId", "The AWS access key Id you provided does not exist in our records.")
        chunked = "aws-chunked" in self.headers.get("Content-Encoding", "") or \
            self.headers.get("x-amz-content-sha256", "").startswith("STREAMING-")
        try:
            content = unchunk(data) if chunked else data
        except ValueError:
            return self.error(400, "IncompleteBody", "The chunked body is malformed")
        md5 = hashlib.md5(content)
        sent_md5 = self.headers.get("Content-MD5")
        if sent_md5 and base64.b64decode(sent_md5) != md5.digest():
            return self.error(400, "BadDigest", "The Content-MD5 you specified did not match what we received.")
        with lock:
            objects[name] = (content, self.headers.get("Content-Type", "binary/octet-stream"),
                             self.headers.get("x-amz-acl", "private"))
        stub.log("stored", "/".join(name), len(content), "bytes")
        self.reply(200, b"", "application/xml", [("ETag", '"%s"' % md5.hexdigest())])

    def do_GET(self):
        if urllib.parse.urlparse(self.path).path == "/":
            with lock:
                buckets = sorted({bucket for bucket, _ in objects})
            return self.reply(200, ("<ListAllMyBucketsResult><Buckets>%s</Buckets></ListAllMyBucketsResult>" % "".join(
                "<Bucket><Name>%s</Name></Bucket>" % b for b in buckets)).encode(), "application/xml")
        with lock:
            stored = objects.get(self.object_name())
        if stored is None:
            return self.error(404, "NoSuchKey", "The specified key does not exist.")
        content, content_type, acl = stored
        if acl != "public-read" and not self.signed():
            return self.error(403, "AccessDenied", "Access Denied")
        self.reply(200, content, content_type, [("ETag", '"%s"' % hashlib.md5(content).hexdigest())])

    def log_message(self, fmt, *args):
        pass


def main():
    ap = stub.arguments(__doc__, 8457)
    ap.add_argument("--access-key", default="AKIAFANCOMPANION0001", help="the access key id that may store objects")
    args = ap.parse_args()
    server = stub.https_server(args, Handler, "127.0.0.1")
    server.access_key = args.access_key
    print("S3 stand-in on https://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
