#!/usr/bin/env python3
# Stand-in for the order-status service, for running the KDS app on this machine.
# The main KDS posts {"order_number": N} to <org_unit_order_manager_address>order_complete when a
# cook marks an order ready; this server records N and answers {"status": "success"}.
# GET /orders lists what was received. Python 3 standard library only. See README.md beside it.

import argparse
import json
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ORDER_KEYS = ("order_number", "orderNumber", "OrderNumber")  # first is the app's field name
ORDERS = []
LOCK = threading.Lock()


def log(msg):
    print("[%s] %s" % (datetime.now().isoformat(timespec="seconds"), msg), flush=True)


def whole_number(value):
    if isinstance(value, bool):
        return None
    if isinstance(value, int):
        return value
    if isinstance(value, float) and value.is_integer():
        return int(value)
    return None


class Handler(BaseHTTPRequestHandler):
    server_version = "OrderStatusStub/1.0"

    def send_json(self, status, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))

    def do_POST(self):
        # The app's address may carry a path prefix; only the last segment matters.
        if not self.path.split("?")[0].rstrip("/").endswith("/order_complete"):
            self.send_json(404, {"status": "error", "message": "not found"})
            return
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length).decode("utf-8") or "null")
        except ValueError:
            body = None
        number = None
        if isinstance(body, dict):
            for key in ORDER_KEYS:
                if key in body:
                    number = whole_number(body[key])
                    break
        if number is None:
            log("order_complete rejected: no whole order number in %r" % (body,))
            self.send_json(400, {"status": "error",
                                 "message": "body must be {\"order_number\": <whole number>}"})
            return
        with LOCK:
            ORDERS.append({"order_number": number,
                           "received_at": datetime.now().isoformat(timespec="seconds")})
        log("order_complete: order %d is complete" % number)
        self.send_json(200, {"status": "success"})

    def do_GET(self):
        if self.path.split("?")[0].rstrip("/") == "/orders":
            with LOCK:
                self.send_json(200, list(ORDERS))
        else:
            self.send_json(404, {"status": "error", "message": "not found"})


def main():
    p = argparse.ArgumentParser(description="Order-status service stand-in for the KDS app.")
    p.add_argument("--port", type=int, default=8091)
    p.add_argument("--bind", default="127.0.0.1", help="address to listen on (default 127.0.0.1)")
    args = p.parse_args()
    server = ThreadingHTTPServer((args.bind, args.port), Handler)
    log("order-status stand-in on http://%s:%d (POST /order_complete, GET /orders)"
        % (args.bind, args.port))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
