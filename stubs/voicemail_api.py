#!/usr/bin/env python3
"""Stand-in for the voicemail HTTPS JSON API, which can't be had here.

Serves the routes the app calls on 127.0.0.1:443 with server.pem (named for every host the code
calls; stubs/hosts points those names here) and asks for the app's client certificate
(client.pem). Data comes from data.json and stays in memory; posts and deletes change it. An
unknown user, line, message or contact answers 404, a body that isn't JSON 400.
"""
import base64
import json
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
USERS, LINES = DATA["users"], DATA["lines"]
POSTABLE = ("Settings", "purger", "metasettings")


class NotFound(Exception):
    pass


def line(svc):
    if svc not in LINES:
        raise NotFound
    return LINES[svc]


def message(svc, number):
    for m in line(svc)["messages"]:
        if str(m["MessageNumber"]) == number:
            return m
    raise NotFound


def get(p):
    if len(p) == 2 and p[0] == "userdata" and p[1] in USERS:
        return USERS[p[1]]
    if p[:2] == ["voicemail", "platform"] and len(p) == 3:
        return line(p[2])["platform"]
    if p[:2] == ["voicemail", "delete"] and len(p) == 4:
        line(p[2])["messages"].remove(message(p[2], p[3]))
        return True
    if len(p) == 3 and p[0] == "voicemail" and p[1] in POSTABLE:
        return line(p[2])[p[1]]
    if len(p) == 2 and p[0] == "voicemail":
        return [{k: v for k, v in m.items() if k != "File"} for m in line(p[1])["messages"]]
    if len(p) == 3 and p[0] == "voicemail":
        with open(os.path.join(HERE, message(p[1], p[2])["File"]), "rb") as f:
            return base64.b64encode(f.read()).decode()
    if p[:2] == ["contacts", "syl"] and len(p) == 4 and p[3] == "false":
        return line(p[2])["contacts"]
    raise NotFound


def post(p, body):
    if len(p) == 3 and p[0] == "voicemail" and p[1] in POSTABLE:
        line(p[2])[p[1]] = body
        return True
    if p[:2] == ["contacts", "syl"] and len(p) == 3:
        contacts = line(p[2])["contacts"]
        for i, c in enumerate(contacts):
            if c["ContactID"] == body.get("ContactID"):
                contacts[i] = body
                return True
    raise NotFound


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, value):
        # The audio and fax routes answer the Base64 text itself, the others JSON.
        text = value if isinstance(value, str) else json.dumps(value)
        data = text.encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_route(self, route):
        path = [part for part in self.path.split("?")[0].split("/") if part]
        try:
            self.reply(200, route(path))
        except NotFound:
            self.reply(404, "not found")
        except ValueError:
            self.reply(400, "bad request")

    def do_GET(self):
        self.handle_route(get)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        self.handle_route(lambda path: post(path, json.loads(body)))


def main():
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.pem"), os.path.join(HERE, "server.key"))
    context.verify_mode = ssl.CERT_REQUIRED
    context.load_verify_locations(os.path.join(HERE, "client.pem"))
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("voicemail stub API listening on https://127.0.0.1:443", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    sys.exit(main())

