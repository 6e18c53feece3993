#!/usr/bin/env python3
"""Stand-in for the servers the app calls: the hotspot's access gateway, its web portal and the
app's own server. One program, standard library and the openssl command:
python3 stubs/server.py [hosts file] [folder for its TLS certificate]

It binds ports 80, 443 and 8081 on the address the hosts file (default stubs/hosts) gives the names.
Each port speaks plain HTTP and HTTPS alike: it makes a key and a self-signed certificate for all
the names (cert.pem and key.pem in the folder, by default a new temporary one) that the client
must trust. The login (/sec_auth) and the update check (method=softUpdate) are answered over HTTPS
only.
- Ports 80 and 443, gateway hosts (www.baidu.com, m.baidu.com, go.10086.cn): a client (by its address) that
  has not passed /sec_auth gets a 302 to the portal with wlanuserip and wlanacname in the query;
  after it, the pages pass (m.baidu.com holds "百度", go.10086.cn/images/kuaixun.png is a PNG),
  until its /logout or until its day's time is used up.
- Ports 80 and 443, app-server hosts (go.andfree.example, update.example, api.example):
  .../andfree?method=softUpdate|startScreen|discoveryList|adList answer {res, item, config, list};
  .../service?method=feedback stores the feedback and prints it (one line "FEEDBACK {json}");
  /files/<name> serves stubs/files/, with Range (206) for resumed downloads.
- Port 8081, the portal: /tokensms issues a code for the mobile and prints the SMS as one line
  "SMS <mobile> <code>"; /sec_auth checks the code (or, without one, that the user is known: the
  one-tap login), counts each user's time left today and refuses with data.json's outTodayMessage
  when none is left; /logout ends the client's session; /deposit_time answers the time left.
Content (versions, start screen, discovery items, adverts, daily allowance, known users, users
whose day is used up) lives in stubs/data.json, read again on every request.
"""
import datetime
import hashlib
import json
import os
import random
import re
import socket
import ssl
import subprocess
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')
GATEWAY_HOSTS = {'www.baidu.com', 'm.baidu.com', 'go.10086.cn'}
APP_HOSTS = {'go.andfree.example', 'update.example', 'api.example'}
MOBILE = re.compile(r'^1[3-9]\d{9}$')
CODE_LIFETIME = 600  # seconds an SMS code stays valid

lock = threading.Lock()
codes = {}       # mobile -> (code, issued at)
verified = set()  # users who logged in with a code: later they may log in without one
sessions = {}    # client address -> {'user': mobile, 'start': time}
used = {}        # (mobile, date) -> seconds used in ended sessions
feedbacks = []


def data():
    with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
        return json.load(f)


def say(line):
    print(line, flush=True)


def today():
    return datetime.date.today().isoformat()


def remaining(d, user, now):
    """Seconds the user has left today (call with the lock held)."""
    if user in d['usedUpToday']:
        return 0
    spent = used.get((user, today()), 0)
    spent += sum(now - s['start'] for s in sessions.values() if s['user'] == user)
    return max(0, int(d['dailyAllowance'] - spent))


def end_session(address, now):
    session = sessions.pop(address, None)
    if session:
        key = (session['user'], today())
        used[key] = used.get(key, 0) + now - session['start']
    return session


def online(d, address, now):
    """Whether the gateway lets the client through; a session whose time ran out ends here."""
    session = sessions.get(address)
    if session and remaining(d, session['user'], now) <= 0:
        end_session(address, now)
        return False
    return session is not None


class Handler(BaseHTTPRequestHandler):
    tls_context = None  # set by main()

    def log_message(self, *args):
        pass

    def setup(self):
        self.tls = self.request.recv(1, socket.MSG_PEEK) == b'\x16'  # a TLS handshake record
        if self.tls:
            self.request = self.tls_context.wrap_socket(self.request, server_side=True)
        super().setup()

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        self.body = self.rfile.read(length).decode('utf-8') if length else ''
        self.query = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        d = data()
        if not self.tls and (url.path == '/sec_auth' or self.query.get('method') == 'softUpdate'):
            self.send(403, 'text/plain', b'HTTPS only')
        elif self.server.server_port == 8081:
            self.portal(d, url.path)
        elif host in GATEWAY_HOSTS:
            self.gateway(d, host, url.path)
        elif host in APP_HOSTS:
            self.app_server(d, url.path)
        else:
            self.send(404, 'text/plain', b'unknown host')

    def send(self, status, kind, body, headers=()):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, 'application/json; charset=utf-8', json.dumps(obj, ensure_ascii=False).encode('utf-8'))

    def send_page(self, title, text):
        page = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1></body></html>' % (title, text)
        self.send(200, 'text/html; charset=utf-8', page.encode('utf-8'))

    def send_file(self, name):
        path = os.path.join(FILES, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send(404, 'text/plain', b'no such file')
        with open(path, 'rb') as f:
            content = f.read()
        kind = 'image/png' if path.endswith('.png') else 'application/vnd.android.package-archive'
        match = re.match(r'bytes=(\d*)-(\d*)$', self.headers.get('Range') or '')
        if not match or not (match.group(1) or match.group(2)):
            return self.send(200, kind, content, [('Accept-Ranges', 'bytes')])
        size = len(content)
        if match.group(1):
            start = int(match.group(1))
            end = min(int(match.group(2)), size - 1) if match.group(2) else size - 1
        else:
            start, end = max(0, size - int(match.group(2))), size - 1
        if start >= size or start > end:
            return self.send(416, 'text/plain', b'', [('Content-Range', 'bytes */%d' % size)])
        self.send(206, kind, content[start:end + 1], [('Content-Range', 'bytes %d-%d/%d' % (start, end, size))])

    # ---- the access gateway -------------------------------------------------------------------
    def gateway(self, d, host, path):
        address = self.client_address[0]
        with lock:
            passed = online(d, address, time.time())
        if not passed:
            location = '%s?wlanuserip=%s&wlanacname=%s' % (d['portalUrl'], quote(address), quote(d['acname']))
            return self.send(302, 'text/html', b'', [('Location', location)])
        if host == 'go.10086.cn' and path == '/images/kuaixun.png':
            return self.send_file('kuaixun.png')
        self.send_page('百度一下', '百度 ' + host + path)

    # ---- the portal ---------------------------------------------------------------------------
    def portal(self, d, path):
        form = dict(self.query)
        form.update({k: v[0] for k, v in parse_qs(self.body).items()})
        address = self.client_address[0]
        now = time.time()
        with lock:
            if path == '/tokensms':
                return self.tokensms(form, now)
            if path == '/sec_auth':
                return self.send_json(self.sec_auth(d, form, address, now))
            if path == '/logout':
                if end_session(address, now):
                    return self.send_json({'result': 'OK', 'message': '下线成功'})
                return self.send_json({'result': 'FAIL', 'message': '用户未在线'})
            if path == '/deposit_time':
                user = form.get('username') or ''
                if not MOBILE.match(user):
                    return self.send_json({'result': 'FAIL', 'message': '手机号码格式不正确'})
                return self.send_json({'result': 'OK', 'message': '查询成功', 'remainingTime': remaining(d, user, now)})
        if self.command == 'GET':
            return self.send_page('and-free', 'and-free ' + path)
        self.send(404, 'text/plain', b'not found')

    def tokensms(self, form, now):
        mobile = form.get('mobile') or ''
        if not MOBILE.match(mobile):
            return self.send_json({'result': 'FAIL', 'message': '手机号码格式不正确'})
        code = '%06d' % random.randrange(1000000)
        codes[mobile] = (code, now)
        say('SMS %s %s' % (mobile, code))
        self.send_json({'result': 'OK', 'message': '验证码已发送'})

    def sec_auth(self, d, form, address, now):
        user = form.get('username') or ''
        token = form.get('token')
        if not MOBILE.match(user):
            return {'result': 'FAIL', 'message': '手机号码格式不正确'}
        if token:
            issued = codes.get(user)
            if not issued or issued[0] != token or now - issued[1] > CODE_LIFETIME:
                return {'result': 'FAIL', 'message': '验证码错误或已过期'}
            del codes[user]
            verified.add(user)
        elif user not in verified and user not in d['users'] and user not in d['usedUpToday']:
            return {'result': 'FAIL', 'message': '请先获取短信验证码登录'}
        left = remaining(d, user, now)
        if left <= 0:
            return {'result': 'FAIL', 'message': d['outTodayMessage']}
        end_session(address, now)
        sessions[address] = {'user': user, 'start': now}
        return {'result': 'OK', 'message': '认证成功', 'acname': d['acname'], 'userip': address,
                'username': user, 'usermac': form.get('usermac') or '', 'remainingTime': left,
                'redirectURL': d['redirectURL']}

    # ---- the app's server ---------------------------------------------------------------------
    def app_server(self, d, path):
        if path.startswith('/files/'):
            return self.send_file(path[len('/files/'):])
        method = self.query.get('method')
        ok = {'resCode': '0', 'resMessage': '成功'}
        try:
            body = json.loads(self.body) if self.body.strip() else {}
        except ValueError:
            body = {}
        files = d['filesUrl']
        if path.endswith('/andfree') and method == 'softUpdate':
            version = d['version']
            reply = {'res': ok, 'config': d['config']}
            if version['verCode'] > int(body.get('verCode') or 0):
                item = {k: v for k, v in version.items() if k != 'apk'}
                item['updateUrl'] = files + version['apk']
                item['apkSize'] = os.path.getsize(os.path.join(FILES, version['apk']))
                reply['item'] = item
            return self.send_json(reply)
        if path.endswith('/andfree') and method == 'startScreen':
            screen = d['startScreen']
            item = {k: v for k, v in screen.items() if k != 'img'}
            item['imgUrl'] = files + screen['img']
            item['imgSize'] = os.path.getsize(os.path.join(FILES, screen['img']))
            return self.send_json({'res': ok, 'item': item})
        if path.endswith('/andfree') and method == 'discoveryList':
            items = [{'name': i['name'], 'iconUrl': files + i['icon'], 'jumpUrl': i['jumpUrl']} for i in d['discovery']]
            return self.send_json({'res': ok, 'list': items})
        if path.endswith('/andfree') and method == 'adList':
            items = [{'type': a['type'], 'picUrl': files + a['pic'], 'jumpUrl': a['jumpUrl']} for a in d['adverts']]
            return self.send_json({'res': ok, 'list': items})
        if path.endswith('/service') and method == 'feedback':
            feedback = {k: body.get(k) for k in ('content', 'email', 'mobile')}
            if not feedback['content'] and not feedback['mobile']:
                return self.send_json({'res': {'resCode': '1', 'resMessage': '反馈内容为空'}})
            with lock:
                feedbacks.append(feedback)
            say('FEEDBACK ' + json.dumps(feedback, ensure_ascii=False))
            return self.send_json({'res': {'resCode': '0', 'resMessage': '反馈成功'}})
        self.send(404, 'text/plain', b'not found')


def address_of(hosts_file):
    for line in open(hosts_file, encoding='utf-8'):
        fields = line.split('#')[0].split()
        if len(fields) > 1:
            return fields[0]
    raise SystemExit('no address in ' + hosts_file)


def tls_context(hosts_file, folder):
    """A key and a self-signed certificate for every name in the hosts file."""
    names = [n for line in open(hosts_file, encoding='utf-8') for n in line.split('#')[0].split()[1:]]
    cert, key = os.path.join(folder, 'cert.pem'), os.path.join(folder, 'key.pem')
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '2',
                    '-subj', '/CN=stub', '-addext', 'subjectAltName=' + ','.join('DNS:' + n for n in names),
                    '-keyout', key, '-out', cert], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


def main():
    sys.stdout.reconfigure(encoding='utf-8')
    hosts_file = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'hosts')
    address = address_of(hosts_file)
    Handler.tls_context = tls_context(hosts_file, sys.argv[2] if len(sys.argv) > 2 else tempfile.mkdtemp())
    version = data()['version']
    with open(os.path.join(FILES, version['apk']), 'rb') as f:
        if hashlib.md5(f.read()).hexdigest() != version['apkHash'].lower():
            say('WARNING data.json apkHash does not match files/' + version['apk'])
    servers = [ThreadingHTTPServer((address, port), Handler) for port in (80, 443, 8081)]
    for server in servers:
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    say('READY %s:80 %s:443 %s:8081' % (address, address, address))
    parent = os.getppid()
    while os.getppid() == parent:  # ends with the process that started it
        time.sleep(1)


if __name__ == '__main__':
    main()
