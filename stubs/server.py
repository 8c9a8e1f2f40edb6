#!/usr/bin/env python3
"""Stand-in for the app's video server, which can't be had: it serves data.json's categories, the
home videos grouped by category id, a search over titles, and the cover images under cover +
"_min". Standard library only. Usage: python3 stubs/server.py [port] (default 8866)."""
import json, os, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def home():
    grouped = {str(t["id"]): [] for t in DATA["types"]}
    for video in DATA["videos"]:
        grouped.setdefault(str(video["type"]), []).append(video)
    return grouped


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/types":
            self.reply_json({"status": 1, "types": DATA["types"]})
        elif url.path == "/videos/home":
            self.reply_json({"status": 1, "videos": home()})
        elif url.path == "/videos/search":
            query = parse_qs(url.query).get("q", [""])[0].strip().lower()
            found = [v for v in DATA["videos"] if query and query in v["title"].lower()]
            self.reply_json({"status": 1, "videos": found})
        elif url.path.endswith("_min"):
            path = os.path.normpath(os.path.join(HERE, url.path[1:-len("_min")]))
            if not path.startswith(HERE + os.sep) or not os.path.isfile(path):
                return self.send_error(404)
            with open(path, "rb") as f:
                self.reply(f.read(), "image/png")
        else:
            self.send_error(404)

    def reply_json(self, body):
        self.reply(json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def reply(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8866
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
