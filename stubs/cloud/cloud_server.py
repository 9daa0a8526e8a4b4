#!/usr/bin/env python3
# Replacement for the cloud back office, for running the KDS app on this machine.
# It activates a display with its code, hands out and syncs that display's parameters, and offers
# an app update, all read from registry.json (re-read at every call, so edits apply at once).
# The app reaches it through R.string.cloud_endpoint (http://127.0.0.1:8090).
# Python 3 standard library only. See README.md beside this file.

import argparse
import base64
import hashlib
import json
import os
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ERROR_OK = 1                # the only code the app accepts (ActivateTask)
ERROR_UNKNOWN_CODE = 2
ERROR_BAD_REQUEST = 3

CONFIG = {}                 # filled by main(): registry path, expected Authorization header
SYNC_LOG = {}               # KdsGuid -> what this server last heard from that display
SYNC_LOCK = threading.Lock()


def now():
    return datetime.now().isoformat(timespec="seconds")


def log(msg):
    print("[%s] %s" % (now(), msg), flush=True)


def load_registry():
    with open(CONFIG["registry"], encoding="utf-8") as f:
        return json.load(f)


def param_value(value):
    # The app stores every parameter as a string and parses kds_is_active/kds_is_main as a long.
    if value is None:
        return None
    if isinstance(value, bool):
        return "1" if value else "0"
    return str(value)


def parameter_list(entry):
    return [{"Key": k, "Value": param_value(v)} for k, v in entry.get("parameters", {}).items()]


def find_by_code(registry, code):
    for entry in registry.get("kds", []):
        if code is not None and str(entry.get("activation_code")) == code:
            return entry
    return None


def find_by_guid(registry, guid):
    for entry in registry.get("kds", []):
        if guid and str(entry.get("parameters", {}).get("kds_integration_id")) == guid:
            return entry
    return None


def update_file(registry):
    """(version, absolute path) of the offered update, or None when none is configured."""
    update = registry.get("update") or {}
    rel = update.get("file")
    if not rel:
        return None
    path = os.path.join(os.path.dirname(os.path.abspath(CONFIG["registry"])), rel)
    return int(update.get("version", 0)), path


def md5_hex(path):
    h = hashlib.md5()
    with open(path, "rb") as f:
        for chunk in iter(lambda: f.read(8192), b""):
            h.update(chunk)
    return h.hexdigest()


class Handler(BaseHTTPRequestHandler):
    server_version = "CloudStub/1.0"

    # ---- plumbing
    def send_json(self, status, obj, extra_headers=()):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        for k, v in extra_headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        if self.headers.get("Authorization", "") == CONFIG["auth"]:
            return True
        log("401 %s %s (bad or missing Basic credentials)" % (self.command, self.path))
        self.send_json(401, {"Message": "Authorization has been denied for this request."},
                       [("WWW-Authenticate", 'Basic realm="cloud"')])
        return False

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        return json.loads(raw) if raw.strip() else None

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))

    # ---- routes
    def do_POST(self):
        if not self.authorized():
            return
        routes = {
            "/ActivateKDS": self.activate,
            "/GetKDSParameters": self.get_parameters,
            "/KDSSyncStart": self.sync_start,
            "/KDSSyncSuccess": self.sync_success,
            "/CheckForKDSApplicationUpdate": self.check_update,
        }
        route = routes.get(self.path.split("?")[0].rstrip("/"))
        if route is None:
            self.send_json(404, {"Message": "No such call: " + self.path})
            return
        try:
            body = self.read_json()
        except ValueError as e:
            self.send_json(400, {"Message": "Body is not JSON: %s" % e})
            return
        try:
            registry = load_registry()
        except (OSError, ValueError) as e:
            log("registry unreadable: %s" % e)
            self.send_json(500, {"Message": "Registry unreadable: %s" % e})
            return
        route(registry, body)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith("/updates/"):
            self.serve_update(path[len("/updates/"):])
        elif path == "/syncs":
            if self.authorized():
                with SYNC_LOCK:
                    self.send_json(200, SYNC_LOG)
        else:
            self.send_json(404, {"Message": "Not found"})

    # POST /ActivateKDS  {"ActivationCode": "...", "Culture": "..."}
    def activate(self, registry, body):
        code = body.get("ActivationCode") if isinstance(body, dict) else None
        if not isinstance(code, str) or not code:
            self.send_json(200, {"ErrorCode": ERROR_BAD_REQUEST,
                                 "ErrorMessage": "No activation code was sent.",
                                 "ParameterList": None})
            return
        entry = find_by_code(registry, code)
        if entry is None:
            log("ActivateKDS: unknown code %r" % code)
            self.send_json(200, {"ErrorCode": ERROR_UNKNOWN_CODE,
                                 "ErrorMessage": "Activation code %s is not valid." % code,
                                 "ParameterList": None})
            return
        guid = entry.get("parameters", {}).get("kds_integration_id")
        log("ActivateKDS: code %s activates %s (culture %s)" % (code, guid, body.get("Culture")))
        self.send_json(200, {"ErrorCode": ERROR_OK, "ErrorMessage": None,
                             "ParameterList": parameter_list(entry)})

    # POST /GetKDSParameters  "kds integration id" (a JSON string)
    def get_parameters(self, registry, body):
        entry = find_by_guid(registry, body if isinstance(body, str) else None)
        log("GetKDSParameters %r: %s" % (body, "known" if entry else "unknown, empty list"))
        self.send_json(200, parameter_list(entry) if entry else [])

    # POST /KDSSyncStart  {"KdsGuid": "...", "KdsVersion": "6"}
    def sync_start(self, registry, body):
        self.record_sync(registry, body, "last_sync_start")

    # POST /KDSSyncSuccess  {"KdsGuid": "...", "KdsVersion": "6", "IsFullSynced": true}
    def sync_success(self, registry, body):
        self.record_sync(registry, body, "last_sync_success")

    def record_sync(self, registry, body, what):
        guid = body.get("KdsGuid") if isinstance(body, dict) else None
        known = find_by_guid(registry, guid) is not None
        if known:
            with SYNC_LOCK:
                rec = SYNC_LOG.setdefault(guid, {})
                rec[what] = now()
                rec["kds_version"] = body.get("KdsVersion")
                if "IsFullSynced" in body:
                    rec["is_full_synced"] = body.get("IsFullSynced")
        log("%s %s version %s: %s" % (what, guid, body.get("KdsVersion") if isinstance(body, dict) else None,
                                      "recorded" if known else "unknown KdsGuid, false"))
        self.send_json(200, known)

    # POST /CheckForKDSApplicationUpdate  {"KdsGuid": "...", "KdsVersion": "6"}
    def check_update(self, registry, body):
        none = {"NewVersionExists": False, "Url": None, "FileMd5Hash": None}
        try:
            current = int(body.get("KdsVersion"))
        except (AttributeError, TypeError, ValueError):
            log("CheckForKDSApplicationUpdate: no usable KdsVersion in %r" % (body,))
            self.send_json(200, none)
            return
        upd = update_file(registry)
        if upd is None or upd[0] <= current:
            self.send_json(200, none)
            return
        version, path = upd
        if not os.path.isfile(path):
            log("CheckForKDSApplicationUpdate: update file %s is missing" % path)
            self.send_json(200, none)
            return
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        url = "http://%s/updates/%s" % (host, os.path.basename(path))
        md5 = md5_hex(path)
        log("CheckForKDSApplicationUpdate %s: version %d > %d, offering %s (md5 %s)"
            % (body.get("KdsGuid"), version, current, url, md5))
        self.send_json(200, {"NewVersionExists": True, "Url": url, "FileMd5Hash": md5})

    # GET /updates/<name>  (no auth: the app downloads with a plain HttpURLConnection)
    def serve_update(self, name):
        try:
            upd = update_file(load_registry())
        except (OSError, ValueError):
            upd = None
        if upd is None or name != os.path.basename(upd[1]) or not os.path.isfile(upd[1]):
            self.send_json(404, {"Message": "No such update file"})
            return
        with open(upd[1], "rb") as f:
            data = f.read()
        ctype = ("application/vnd.android.package-archive" if name.endswith(".apk")
                 else "application/octet-stream")
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Cloud back office replacement for the KDS app.")
    p.add_argument("--port", type=int, default=8090)
    p.add_argument("--bind", default="127.0.0.1", help="address to listen on (default 127.0.0.1)")
    p.add_argument("--registry", default=os.path.join(here, "registry.json"))
    p.add_argument("--user", default="kds", help="Basic auth user (app: rest_authentication_username)")
    p.add_argument("--password", default="kds-secret",
                   help="Basic auth password (app: rest_authentication_password)")
    args = p.parse_args()

    CONFIG["registry"] = os.path.abspath(args.registry)
    CONFIG["auth"] = "Basic " + base64.b64encode(
        ("%s:%s" % (args.user, args.password)).encode("utf-8")).decode("ascii")
    try:
        load_registry()
    except (OSError, ValueError) as e:
        sys.exit("cannot read registry %s: %s" % (CONFIG["registry"], e))

    server = ThreadingHTTPServer((args.bind, args.port), Handler)
    log("cloud stub on http://%s:%d, registry %s, user %s"
        % (args.bind, args.port, CONFIG["registry"], args.user))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
