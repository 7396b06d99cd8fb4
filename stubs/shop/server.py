#!/usr/bin/env python3
"""Stand-in for the Shopify shop that the Mobile Buy SDK talks to (a storefront with a mobile
app channel). Serves a catalogue file (catalogue.json) over HTTPS:
  GET  /api/apps/<app_id>/product_listings.json?page=N[&limit=L]  (Authorization: Basic <key>)
       the published products, 25 to a page; published_at is the server's start time less the
       product's published_hours_ago, tags a comma-joined string as the shop sends them
  GET  /images/<product>-<n>.png   a small solid PNG in the image's colour
  POST /api/checkouts.json  {"checkout": {"line_items": [{"variant_id", "quantity"}], "note"}}
       201 with the checkout and its web_url; 422 when a variant is unknown, unavailable or asks
       for more than its stock
  GET  /checkouts/<token>          the checkout page: lines, notes, total and a complete button
  POST /checkouts/<token>/complete takes the stock and redirects to /checkouts/<token>/thank_you
  GET  /pages/<name>               the shop's pages (terms, delivery, size guide)
No payment is taken. Python 3 standard library only.
"""
import base64
import html
import json
import os
import struct
import sys
import threading
import time
import urllib.parse
import uuid
import zlib

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub

PAGE_SIZE = 25


def png(colour, size=64):
    r, g, b = (int(colour.lstrip("#")[i:i + 2], 16) for i in (0, 2, 4))
    row = b"\0" + bytes((r, g, b)) * size
    chunk = lambda kind, data: (struct.pack(">I", len(data)) + kind + data
                                + struct.pack(">I", zlib.crc32(kind + data)))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


class Shop:
    def __init__(self, path, base):
        with open(path) as f:
            data = json.load(f)
        self.base, self.lock, self.checkouts = base, threading.Lock(), {}
        self.key, self.app_id, self.pages = data["api_key"], str(data["app_id"]), data.get("pages", {})
        self.products, self.variants, self.images = [], {}, {}
        started = time.time()
        for p in data["products"]:
            options = {o["id"]: o["name"] for o in p.get("options", [])}
            images = []
            for n, image in enumerate(p.get("images", [])):
                name = "%d-%d.png" % (p["id"], n)
                self.images[name] = image["colour"]
                images.append({"id": p["id"] * 100 + n, "src": "%s/images/%s" % (base, name),
                               "variant_ids": image.get("variant_ids", [])})
            variants = []
            for v in p["variants"]:
                variant = {"id": v["id"], "title": v.get("title", ""), "price": v["price"],
                           "option_values": [{"option_id": ov["option_id"], "name": options[ov["option_id"]],
                                              "value": ov["value"]} for ov in v.get("option_values", [])]}
                self.variants[v["id"]] = {"product": p, "listing": variant, "stock": v.get("stock")}
                variants.append(variant)
            published = started - p.get("published_hours_ago", 0) * 3600
            self.products.append({
                "product_id": p["id"], "title": p["title"], "body_html": p.get("body_html", ""),
                "published_at": time.strftime("%Y-%m-%dT%H:%M:%S+00:00", time.gmtime(published)),
                "tags": ", ".join(p.get("tags", [])), "images": images, "variants": variants,
                "options": [{"id": k, "name": v} for k, v in options.items()]})

    def available(self, variant_id):
        stock = self.variants[variant_id]["stock"]
        return stock is None or stock > 0

    def listings(self, page, limit):
        with self.lock:
            for product in self.products:
                for v in product["variants"]:
                    v["available"] = self.available(v["id"])
                product["available"] = any(v["available"] for v in product["variants"])
            return self.products[(page - 1) * limit:page * limit]

    def create_checkout(self, body):
        lines, errors = {}, []
        for item in body.get("line_items", []):
            vid, quantity = item.get("variant_id"), int(item.get("quantity", 1))
            lines[vid] = lines.get(vid, 0) + quantity
        with self.lock:
            for vid, quantity in lines.items():
                v = self.variants.get(vid)
                if v is None or not self.available(vid) or (v["stock"] is not None and quantity > v["stock"]):
                    errors.append({"variant_id": vid, "code": "not_enough_in_stock",
                                   "message": "is not available in the quantity asked for"})
            if errors or not lines:
                return 422, {"errors": {"line_items": errors or [{"code": "blank", "message": "is empty"}]}}
            token = uuid.uuid4().hex
            items = [{"variant_id": vid, "quantity": q, "title": self.variants[vid]["product"]["title"],
                      "price": self.variants[vid]["listing"]["price"]} for vid, q in lines.items()]
            total = sum(float(i["price"]) * i["quantity"] for i in items)
            checkout = {"token": token, "web_url": "%s/checkouts/%s" % (self.base, token),
                        "line_items": items, "note": body.get("note"), "total_price": "%.2f" % total,
                        "completed_at": None}
            self.checkouts[token] = checkout
            return 201, {"checkout": checkout}

    def complete(self, token):
        with self.lock:
            checkout = self.checkouts[token]
            if checkout["completed_at"] is None:
                for item in checkout["line_items"]:
                    v = self.variants[item["variant_id"]]
                    if v["stock"] is not None and v["stock"] < item["quantity"]:
                        return False
                for item in checkout["line_items"]:
                    v = self.variants[item["variant_id"]]
                    if v["stock"] is not None:
                        v["stock"] -= item["quantity"]
                checkout["completed_at"] = time.strftime("%Y-%m-%dT%H:%M:%S+00:00", time.gmtime())
            return True


def page(title, body):
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head>"
            "<body><h1>%s</h1>%s</body></html>" % (html.escape(title), html.escape(title), body)).encode()


def checkout_page(checkout):
    notes = json.loads(checkout["note"] or "{}")
    rows = "".join("<li>%d &times; %s &pound;%s%s</li>" % (
        i["quantity"], html.escape(i["title"]), i["price"],
        "".join(" [%s]" % html.escape(n) for n in notes.get(str(i["variant_id"]), [])))
        for i in checkout["line_items"])
    return page("Checkout", "<ul>%s</ul><p>Total: &pound;%s</p>"
                "<form method='post' action='/checkouts/%s/complete'><button>Complete order</button></form>"
                % (rows, checkout["total_price"], checkout["token"]))


class Handler(stub.Handler):
    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)

    def authorised(self):
        expected = "Basic " + base64.b64encode(self.server.shop.key.encode()).decode()
        return self.headers.get("Authorization") == expected

    def do_GET(self):
        shop, url = self.server.shop, urllib.parse.urlparse(self.path)
        parts, query = url.path.strip("/").split("/"), urllib.parse.parse_qs(url.query)
        if parts[:2] == ["api", "apps"] and parts[3:] == ["product_listings.json"]:
            if not self.authorised():
                return self.reply(401, {"errors": "Invalid API key or access token"})
            if parts[2] != shop.app_id:
                return self.reply(404, {"errors": "Not Found"})
            pg, limit = int(query.get("page", ["1"])[0]), int(query.get("limit", [str(PAGE_SIZE)])[0])
            return self.reply(200, {"product_listings": shop.listings(pg, limit)})
        if len(parts) == 2 and parts[0] == "images" and parts[1] in shop.images:
            return self.reply(200, png(shop.images[parts[1]]), "image/png")
        if len(parts) == 2 and parts[0] == "pages" and parts[1] in shop.pages:
            p = shop.pages[parts[1]]
            return self.reply(200, page(p["title"], p["body_html"]), "text/html; charset=utf-8")
        if parts[0] == "checkouts" and len(parts) in (2, 3) and parts[1] in shop.checkouts:
            checkout = shop.checkouts[parts[1]]
            if len(parts) == 2:
                return self.reply(200, checkout_page(checkout), "text/html; charset=utf-8")
            if parts[2] == "thank_you" and checkout["completed_at"]:
                return self.reply(200, page("Thank you", "<p>Order %s is confirmed.</p>" % checkout["token"]),
                                  "text/html; charset=utf-8")
        self.reply(404, {"errors": "Not Found"})

    def do_POST(self):
        shop, parts = self.server.shop, urllib.parse.urlparse(self.path).path.strip("/").split("/")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if parts == ["api", "checkouts.json"]:
            if not self.authorised():
                return self.reply(401, {"errors": "Invalid API key or access token"})
            try:
                request = json.loads(body)["checkout"]
            except (ValueError, KeyError, TypeError):
                return self.reply(400, {"errors": "Bad Request"})
            return self.reply(*shop.create_checkout(request))
        if len(parts) == 3 and parts[0] == "checkouts" and parts[2] == "complete" and parts[1] in shop.checkouts:
            if not shop.complete(parts[1]):
                return self.reply(422, page("Checkout", "<p>Some items are no longer in stock.</p>"),
                                  "text/html; charset=utf-8")
            return self.reply(303, headers=[("Location", "/checkouts/%s/thank_you" % parts[1])])
        self.reply(404, {"errors": "Not Found"})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = stub.arguments(__doc__, 8455)
    ap.add_argument("--data", default=os.path.join(here, "catalogue.json"))
    ap.add_argument("--host", default="localhost", help="host name in the served URLs")
    args = ap.parse_args()

    server = stub.https_server(args, Handler)
    server.shop = Shop(args.data, "https://%s:%d" % (args.host, args.port))
    print("shop stub: https :%d, %d products" % (args.port, len(server.shop.products)), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
