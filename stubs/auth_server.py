"""Stand-in for the SP Core Auth and Platform Core Auth servers, which can't be had here.

Serves both servers' paths on the port it is given: python3 stubs/auth_server.py 9000
- GET /auth/authorize: a form for a username; on submit, a random token for that user is made, set
  as the authToken cookie on path / and the browser is sent to redirect_uri.
- GET /api/v1/users/current: the user of the bearer token as JSON, 401 for an unknown token.
- GET /cor/main/api/v1/health and /cor/main/api/v1/health/integrity: 200.
"""
import html
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

users_by_token = {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {name: values[0] for name, values in parse_qs(url.query).items()}
        if url.path == "/auth/authorize":
            self.authorize(query)
        elif url.path == "/api/v1/users/current":
            self.current()
        elif url.path in ("/cor/main/api/v1/health", "/cor/main/api/v1/health/integrity"):
            self.answer(200, "application/json", '{"status":"UP"}')
        else:
            self.answer(404, "text/plain", "not found")

    def authorize(self, query):
        if query.get("username") and query.get("redirect_uri"):
            token = secrets.token_urlsafe(24)
            users_by_token[token] = query["username"]
            self.send_response(302)
            self.send_header("Set-Cookie", f"authToken={token}; Path=/")
            self.send_header("Location", query["redirect_uri"])
            self.end_headers()
            return
        hidden = "".join(
            f'<input type="hidden" name="{html.escape(name)}" value="{html.escape(value)}">'
            for name, value in query.items() if name != "username")
        self.answer(200, "text/html", '<form method="get" action="/auth/authorize">'
                    f'{hidden}Username: <input name="username"><button>Sign in</button></form>')

    def current(self):
        header = self.headers.get("Authorization", "")
        username = users_by_token.get(header.removeprefix("Bearer "))
        if username is None:
            self.answer(401, "application/json", '{"error":"unauthorized"}')
            return
        self.answer(200, "application/json", json.dumps({
            "username": username,
            "affiliations": [],
            "auditUser": {"id": username, "impersonatedBy": None},
        }))

    def answer(self, status, content_type, body):
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
