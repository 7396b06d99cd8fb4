#!/usr/bin/env python3
"""Stand-in for the video ad server (VAST ad tags) and the video host, on this machine.

HTTPS, Python 3 standard library only:
  GET /vast/<ad>.xml      a VAST 2.0 document (ADS below: inline ads, wrappers, an empty answer);
                          an unknown ad is a 404
  GET /track/<ad>/<event> a tracking hit (impression, start, midpoint, complete, click, error...),
                          recorded and answered with a 1x1 GIF
  GET /media/<name>.mp4?ms=N&w=W&h=H  an MP4 header only (ftyp, moov: mvhd with the duration,
                          tkhd with the picture size): what a player reads before it decodes
  GET /media/<name>.m3u8?ms=N         an HLS media playlist of N ms
  GET /landing/<ad>       the click-through page
  GET /control/hits?since=N  the recorded requests of /vast, /track and /media from the N-th on:
                          {"count": total, "hits": [path...]}
  POST /control/offline {"seconds": N}  /vast answers 503 for that long (a failed ad fetch)
"""
import json
import os
import struct
import sys
import threading
import time
import urllib.parse

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))  # stubs/stub.py: shared plumbing
import stub

GIF = (b"GIF89a\x01\x00\x01\x00\x80\x00\x00\x00\x00\x00\xff\xff\xff!\xf9\x04\x01\x00\x00\x00\x00"
       b",\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02D\x01\x00;")

# ad name -> ("inline", media duration ms) | ("wrapper", ad it wraps) | ("empty",)
ADS = {
    "preroll": ("inline", 2000),
    "sponsor": ("inline", 1000),
    "sponsor-wrapper": ("wrapper", "sponsor"),
    "broken-wrapper": ("wrapper", "missing"),
    "noad": ("empty",),
}
EVENTS = ("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "fullscreen", "close")

INLINE = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="2.0">
  <Ad id="{ad}">
    <InLine>
      <AdSystem>stubs/ads</AdSystem>
      <AdTitle>{ad}</AdTitle>
      <Error>{base}/track/{ad}/error</Error>
      <Impression>{base}/track/{ad}/impression</Impression>
      <Creatives>
        <Creative>
          <Linear>
            <Duration>{duration}</Duration>
            <TrackingEvents>
{tracking}
            </TrackingEvents>
            <VideoClicks>
              <ClickThrough>{base}/landing/{ad}</ClickThrough>
              <ClickTracking>{base}/track/{ad}/click</ClickTracking>
            </VideoClicks>
            <MediaFiles>
              <MediaFile delivery="progressive" type="video/webm" width="640" height="360">{base}/media/{ad}.webm</MediaFile>
              <MediaFile delivery="progressive" type="video/mp4" width="1920" height="1080">{base}/media/{ad}-1080.mp4?ms={ms}&amp;w=1920&amp;h=1080</MediaFile>
              <MediaFile delivery="progressive" type="video/mp4" width="640" height="360">{base}/media/{ad}.mp4?ms={ms}</MediaFile>
            </MediaFiles>
          </Linear>
        </Creative>
      </Creatives>
      <Extensions>
        <Extension platformType="Android"><Prompt>{ad}: find out more</Prompt></Extension>
      </Extensions>
    </InLine>
  </Ad>
</VAST>
"""

WRAPPER = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="2.0">
  <Ad id="{ad}">
    <Wrapper>
      <AdSystem>stubs/ads</AdSystem>
      <VASTAdTagURI>{base}/vast/{target}.xml</VASTAdTagURI>
      <Error>{base}/track/{ad}/error</Error>
      <Impression>{base}/track/{ad}/impression</Impression>
      <Creatives>
        <Creative>
          <Linear>
            <TrackingEvents>
{tracking}
            </TrackingEvents>
          </Linear>
        </Creative>
      </Creatives>
    </Wrapper>
  </Ad>
</VAST>
"""

EMPTY = """<?xml version="1.0" encoding="UTF-8"?>
<VAST version="2.0"/>
"""


def vast(ad, base):
    spec = ADS.get(ad)
    if spec is None:
        return None
    tracking = "\n".join('              <Tracking event="%s">%s/track/%s/%s</Tracking>' % (e, base, ad, e)
                         for e in EVENTS)
    if spec[0] == "inline":
        seconds = spec[1] // 1000
        duration = "%02d:%02d:%02d" % (seconds // 3600, seconds // 60 % 60, seconds % 60)
        return INLINE.format(ad=ad, base=base, ms=spec[1], duration=duration, tracking=tracking)
    if spec[0] == "wrapper":
        return WRAPPER.format(ad=ad, base=base, target=spec[1], tracking=tracking)
    return EMPTY


def box(kind, body):
    return struct.pack(">I", 8 + len(body)) + kind + body


def mp4(ms, width, height):
    """ftyp + moov(mvhd, trak(tkhd)): timescale 1000, so the duration is in ms."""
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = struct.pack(">IIIIIIH10x", 0, 0, 0, 1000, ms, 0x10000, 0x100) + matrix + bytes(24) + struct.pack(">I", 2)
    tkhd = struct.pack(">IIIIII8xHHH2x", 7, 0, 0, 1, 0, ms, 0, 0, 0) + matrix + struct.pack(">II", width << 16, height << 16)
    return box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41") + \
        box(b"moov", box(b"mvhd", mvhd) + box(b"trak", box(b"tkhd", tkhd)))


def m3u8(ms):
    segments, left, lines = 0, ms, ["#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:2"]
    while left > 0:
        part = min(left, 2000)
        lines += ["#EXTINF:%.3f," % (part / 1000.0), "segment%d.ts" % segments]
        segments, left = segments + 1, left - part
    return "\n".join(lines + ["#EXT-X-ENDLIST", ""])


class Handler(stub.Handler):
    def log_message(self, fmt, *args):
        stub.log(fmt % args)

    def do_GET(self):
        server = self.server
        url = urllib.parse.urlparse(self.path)
        query = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        if parts[0] in ("vast", "track", "media"):
            with server.lock:
                server.hits.append(self.path)
        if parts == ["control", "hits"]:
            with server.lock:
                since = int(query.get("since", 0))
                return self.reply(200, json.dumps({"count": len(server.hits), "hits": server.hits[since:]}),
                                  "application/json")
        if len(parts) == 2 and parts[0] == "vast" and parts[1].endswith(".xml"):
            if time.time() < server.offline_until:
                return self.reply(503, "offline", "text/plain")
            document = vast(parts[1][:-4], server.base)
            if document is not None:
                return self.reply(200, document, "application/xml")
        if len(parts) == 3 and parts[0] == "track":
            return self.reply(200, GIF, "image/gif")
        if len(parts) == 2 and parts[0] == "media":
            ms = int(query.get("ms", 3000))
            if parts[1].endswith(".mp4"):
                return self.reply(200, mp4(ms, int(query.get("w", 640)), int(query.get("h", 360))), "video/mp4")
            if parts[1].endswith(".m3u8"):
                return self.reply(200, m3u8(ms), "application/vnd.apple.mpegurl")
        if len(parts) == 2 and parts[0] == "landing":
            return self.reply(200, "<html><body><h1>%s</h1></body></html>" % parts[1], "text/html")
        self.reply(404, "not found", "text/plain")

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        if self.path != "/control/offline":
            return self.reply(404, "not found", "text/plain")
        self.server.offline_until = time.time() + float(body["seconds"])
        self.reply(200, json.dumps({"offline_until": self.server.offline_until}), "application/json")


def main():
    ap = stub.arguments(__doc__, 8447)
    ap.add_argument("--host", default="localhost", help="host name in the served URLs")
    args = ap.parse_args()

    server = stub.https_server(args, Handler)
    server.base, server.hits, server.lock = "https://%s:%d" % (args.host, args.port), [], threading.Lock()
    server.offline_until = 0
    print("ads stub: https :%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
