"""Plumbing that the stub servers (<name>/server.py) share: the log line, the command line's
--cert/--key/--port, threading HTTPS servers, the HTTP reply and an RFC 6455 websocket.
A server puts this folder on its path and imports it. Python 3 standard library only.
"""
import argparse
import base64
import hashlib
import json
import socket
import ssl
import struct
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"


def log(*args):
    print(time.strftime("%H:%M:%S"), *args, flush=True)


def arguments(doc, port):
    """A command line parser with --cert, --key and --port (PORT when not given); DOC describes the server."""
    ap = argparse.ArgumentParser(description=doc, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument("--cert", required=True, help="PEM certificate")
    ap.add_argument("--key", required=True, help="PEM private key")
    ap.add_argument("--port", type=int, default=port, help="HTTPS port")
    return ap


def tls(args):
    """The server side TLS context of the certificate and key on the command line."""
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    return context


class TLSMixin:
    """A thread per connection, which wraps its socket in TLS (when ssl_context is set) itself,
    so one slow client blocks nothing."""
    ssl_context = None
    daemon_threads = True
    allow_reuse_address = True

    def finish_request(self, request, client_address):
        if self.ssl_context:
            request = self.ssl_context.wrap_socket(request, server_side=True)
        try:
            super().finish_request(request, client_address)
        finally:
            request.close()

    def handle_error(self, request, client_address):
        log("connection error", client_address)


class Server(TLSMixin, ThreadingHTTPServer):
    pass


def https_server(args, handler, host=""):
    """An HTTPS server of HANDLER on --port of HOST (every address when empty)."""
    server = Server((host, args.port), handler)
    server.ssl_context = tls(args)
    return server


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body=b"", content_type="application/json", headers=()):
        """Answers BODY: bytes as they are, a str in UTF-8, anything else as JSON."""
        if isinstance(body, str):
            body = body.encode()
        elif not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)


class WebSocket:
    """RFC 6455 over a request handler's rfile, wfile and connection: the upgrade, text messages
    in (pings and close answered), frames out one at a time."""

    def upgrade(self, headers):
        """Answers an upgrade request whose header fields HEADERS gives (by lower-case name) with
        101 and returns True; False, with nothing sent, for any other request."""
        key = headers.get("sec-websocket-key")
        if not key or "websocket" not in headers.get("upgrade", "").lower():
            return False
        self.send_lock, self.closed = threading.Lock(), False
        accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
        self.wfile.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                          "Sec-WebSocket-Accept: %s\r\n\r\n" % accept).encode())
        return True

    def read_exact(self, n):
        data = self.rfile.read(n)
        if len(data) < n:
            raise ValueError("connection closed mid-frame")
        return data

    def read_message(self):
        """The next text message, answering pings and close; None when the connection ends."""
        parts = []
        while True:
            head = self.rfile.read(2)
            if len(head) < 2:  # the peer went away without a close frame
                return None
            b1, b2 = head
            opcode, length = b1 & 0x0F, b2 & 0x7F
            if length == 126:
                length = struct.unpack(">H", self.read_exact(2))[0]
            elif length == 127:
                length = struct.unpack(">Q", self.read_exact(8))[0]
            mask = self.read_exact(4) if b2 & 0x80 else None
            payload = self.read_exact(length)
            if mask:
                payload = bytes(b ^ mask[i % 4] for i, b in enumerate(payload))
            if opcode == 0x8:  # close: answer with the peer's code and end the TCP connection
                self.send_frame(0x8, payload[:2])
                self.shutdown()
                return None
            if opcode == 0x9:
                self.send_frame(0xA, payload)
            elif opcode in (0x0, 0x1, 0x2):
                parts.append(payload)
                if b1 & 0x80:
                    if opcode != 0x2:
                        return b"".join(parts).decode("utf-8")
                    parts = []  # a binary message is passed over

    def send_frame(self, opcode, payload):
        header = bytes([0x80 | opcode])
        n = len(payload)
        if n < 126:
            header += bytes([n])
        elif n < 65536:
            header += bytes([126]) + struct.pack(">H", n)
        else:
            header += bytes([127]) + struct.pack(">Q", n)
        with self.send_lock:
            if not self.closed:
                self.wfile.write(header + payload)

    def send_text(self, text):
        try:
            self.send_frame(0x1, text.encode("utf-8"))
        except OSError:
            self.shutdown()

    def shutdown(self):
        with self.send_lock:
            self.closed = True
        try:
            self.connection.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass
        self.connection.close()
