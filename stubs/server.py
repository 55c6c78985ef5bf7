"""Replacement for the app's backend, which can't be had here.

Answers the calls the app makes (see the README): content comes from the JSON files in data/ beside
this file, tracking and status calls are recorded (one JSON line per call, in memory for GET /records
and appended to --record FILE) and acknowledged, and a premade status update changes what
GET /photobook/premade serves next.

    python3 stubs/server.py --port 8765 [--record FILE]     (--port 0 picks a free port)
"""
import argparse
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
FILES = {
    "/photobook/welcome": "welcome.json",
    "/photobook/templates": "templates.json",
    "/photobook/prices": "prices.json",
    "/app/config": "config.json",
}
TRACKING = ("/tracking/pcu_choice", "/tracking/pca_choice", "/tracking/crafty_click")

lock = threading.Lock()
records = []
record_file = None
with open(os.path.join(DATA, "premade.json"), encoding="utf-8") as f:
    premade = json.load(f)


def read(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = self.path.split("?")[0]
        with lock:
            if path == "/records":
                return self.reply(200, {"records": records})
            if path == "/photobook/premade":
                return self.reply(200, premade)
        if path in FILES:
            return self.reply(200, read(FILES[path]))
        name = path[len("/banner/"):]
        if path.startswith("/banner/") and name and "/" not in name and ".." not in name \
                and os.path.isfile(os.path.join(DATA, "banner", name + ".json")):
            return self.reply(200, read(os.path.join("banner", name + ".json")))
        self.reply(404, {"status": "fail", "message": "not found"})

    def do_POST(self):
        path = self.path.split("?")[0]
        if path not in TRACKING + ("/photobook/premade/status", "/device/register"):
            return self.reply(404, {"status": "fail", "message": "not found"})
        length = int(self.headers.get("Content-Length") or 0)
        fields = dict(parse_qsl(self.rfile.read(length).decode("utf-8"), keep_blank_values=True))
        line = {"path": path, "fields": fields}
        with lock:
            records.append(line)
            if record_file:
                with open(record_file, "a", encoding="utf-8") as f:
                    f.write(json.dumps(line) + "\n")
            if path == "/photobook/premade/status":
                book_id = fields.get("book_id", "")
                for book in premade["books"]:
                    if not book_id or book["id"] == book_id:
                        book["type"] = fields.get("status", "")
        if path == "/device/register":
            return self.reply(200, read("promo.json"))
        self.reply(200, {"status": "success"})


def main():
    global record_file
    parser = argparse.ArgumentParser(description="Replacement for the app's backend")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--record", help="file to append one JSON line per recorded call to")
    args = parser.parse_args()
    record_file = args.record
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
