#!/usr/bin/env python3
"""Stand-in for the conference platform's HTTP API (the server that commands terminals and MCUs).

Plain stand-in so the app's code can run: one in-memory store loaded from a JSON data file;
every form POST to /wellatix/<name> reads or changes it. Python 3 standard library only.
Usage: python3 stubs/conference_server.py [PORT] [DATA.json]   (127.0.0.1, 6080, conference_data.json)
Every call but login is signed: stoken = md5(ssid + that user's password + sdate).
Participant rooms are "vmr/<conference_vmr_id>", "hoc/<conference_id>", "res/<id>", "pmr/<id>".
"""
import hashlib, json, os, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

S = {}  # the store
LOCK = threading.Lock()


def now():
	return time.strftime("%Y-%m-%d %H:%M:%S")


def num(v, default=None):
	try:
		return int(float(v))
	except (TypeError, ValueError):
		return default


class Fail(Exception):
	def __init__(self, code, msg):
		Exception.__init__(self, msg)
		self.code = code


def need(cond, code=10004, msg="不存在"):
	if not cond:
		raise Fail(code, msg)


def find(rows, key, value):
	return next((r for r in rows if str(r.get(key)) == str(value)), None)


def page(rows, p, name):
	"""Rows after the filters, cut by offset/each; count is the number of all matching rows."""
	off = max(num(p.get("offset"), 0), 0)
	each = num(p.get("each"), len(rows))
	return {"count": len(rows), name: rows[off:off + each]}


def where(rows, p, *keys):
	for k in keys:
		if p.get(k, "") != "":
			rows = [r for r in rows if str(r.get(k)) == p[k]]
	return rows


# participants ------------------------------------------------------------------------------
def room_info(ref):
	kind, rid = ref.split("/", 1)
	if kind == "vmr":
		r = find(S["vmr"], "conference_vmr_id", rid)
		return r["conference_name"], r["tp_conference_id"]
	if kind == "hoc":
		r = find(S["hoc"], "conference_id", rid)
		return r["conference_name"], r["conference_id"]
	r = find(S["reservations"] if kind == "res" else S["pmr"], "id", rid)
	return r["conference_name"], rid


def in_room(ref):
	return [x for x in S["participants"] if x["room"] == ref]


def show(ref, name=None):
	cname, fid = room_info(ref)
	out = []
	for x in in_room(ref):
		hit = bool(name) and (name in x["participant_name"] or name in x["address"])
		if name and not hit:
			continue
		row = dict((k, v) for k, v in x.items() if k != "room")
		row.update(conference_name=cname, factory_conference_id=fid, search_state="0" if hit else "1")
		out.append(row)
	return {"participants": out}


def join(ref, name, address=None):
	"""Adds a participant to the room unless that address is already in it."""
	address = address or "%s@%s" % (name, S["domain"])
	if not any(x["address"] == address for x in in_room(ref)):
		S["next_participant"] += 1
		S["participants"].append({"participant_id": S["next_participant"], "room": ref,
			"participant_name": name, "address": address, "participant_type": "sip",
			"call_state": "connected", "audio_rx_muted": False, "video_rx_muted": False,
			"layout": "1", "platform_type": "tp"})


def participant(p, kind):
	x = find(S["participants"], "participant_id", num(p.get("participant_id")))
	need(x and x["room"].startswith(kind + "/"), 10004, "与会者不存在")
	return x


def quit_one(kind):
	def h(p, u):
		S["participants"].remove(participant(p, kind))
		if kind == "vmr":
			vmr_idle_check()
		return {}
	return h


def modify(kind):
	def h(p, u):
		x = participant(p, kind)
		for k in ("audio_rx_muted", "video_rx_muted"):
			if k in p:
				x[k] = p[k] == "true"
		return {}
	return h


def empty(ref):
	S["participants"] = [x for x in S["participants"] if x["room"] != ref]


# login, calls, contacts, accounts ------------------------------------------------------------
USER_KEYS = ("operator_id", "username", "admin_id", "contact", "mobile_phone", "tel", "email", "fax",
	"state", "permissions", "limit_account", "login_time")


def login(p, u):
	u = find(S["users"], "username", p.get("name"))
	need(u and u["password"] == p.get("password"), 10002, "用户名或密码错误")
	u["login_time"] = now()
	return {"user_operator": dict((k, u.get(k)) for k in USER_KEYS)}


def create_hoc(p, u):
	need(p.get("src") and p.get("dest"), 10003, "参数错误")
	if not any(c["src"] == p["src"] and c["dest"] == p["dest"] for c in S["calls"]):
		S["calls"].append({"src": p["src"], "dest": p["dest"], "start_time": now()})
	return {}


def quit_hoc(p, u):
	c = next((c for c in S["calls"] if c["src"] == p.get("src") and c["dest"] == p.get("dest")), None)
	need(c, 10004, "通话不存在")
	S["calls"].remove(c)
	return {}


def addressbook(p, u):
	return page(where(S["address"], p, "admin_id", "operator_id", "internal"), p, "address")


def owner_address(p, u):
	need(p.get("fullname") and p.get("mobile"), 10003, "参数错误")
	aid = max([a["id"] for a in S["address"]] + [0]) + 1
	S["address"].append({"id": aid, "fullname": p["fullname"],
		"department": p.get("department", ""), "mobile": p["mobile"], "email": p.get("email", ""),
		"internal": num(p.get("internal"), 0), "admin_id": num(p.get("admin_id"), u["admin_id"]),
		"operator_id": num(p.get("operator_id"), u["operator_id"])})
	return {"id": aid}


def owner_address_destroy(p, u):
	a = find(S["address"], "id", num(p.get("id")))
	need(a)
	S["address"].remove(a)
	return {}


def account_batch(p, u):
	return page(where(S["accounts"], p, "admin_id", "state"), p, "account")


def account_by_number(p, u):
	a = find(S["accounts"], "number", p.get("number"))
	need(a, 10004, "账号不存在")
	return dict(a)


# VMR rooms ---------------------------------------------------------------------------------
def vmr(p):
	r = find(S["vmr"], "conference_number", p.get("conference_number")) or \
		find(S["vmr"], "conference_vmr_id", p.get("conference_vmr_id", "-"))
	need(r, 10004, "会议室不存在")
	return r


def vmr_idle_check():
	for r in S["vmr"]:
		busy = bool(in_room("vmr/%s" % r["conference_vmr_id"]))
		if not busy:
			r["tp_conference_id"], r["is_using"] = None, 0
		elif r["tp_conference_id"] is None:
			r["tp_conference_id"], r["is_using"] = "tp-%s" % r["conference_number"], 1


def get_vmr_conference(p, u):
	rows = where(S["vmr"], p, "admin_id")
	if p.get("status", "") != "":
		rows = [r for r in rows if r["state"] == p["status"]]
	return page(rows, p, "vmr_conference")


def vmr_join(p, u):
	r = vmr(p)
	need(p.get("participant_name"), 10003, "参数错误")
	join("vmr/%s" % r["conference_vmr_id"], p["participant_name"])
	r["used"] += 1
	r["last_used_time"] = now()
	vmr_idle_check()
	return {}


def update_pin(p, u):
	r = vmr(p)
	r["admin_pin"] = p.get("pin", r["admin_pin"])
	r["guest_pin"] = p.get("guest_pin", r["guest_pin"])
	return {}


def lock_vmr(p, u):
	"""Only a room with a live conference can be locked; an idle or unknown room answers -1."""
	r = find(S["vmr"], "conference_number", p.get("conference_number"))
	need(r and r["tp_conference_id"] is not None, -1, "会议室未开启")
	r["lock"] = 1 if p.get("lock_status", "0") == "0" else 0
	return {}


def close_vmr(p, u):
	r = vmr(p)
	empty("vmr/%s" % r["conference_vmr_id"])
	r["lock"] = 0
	vmr_idle_check()
	return {}


def vmr_show(p, u):
	return show("vmr/%s" % vmr(p)["conference_vmr_id"], p.get("participant_name"))


def vmr_mute_all(p, u):
	for x in in_room("vmr/%s" % vmr(p)["conference_vmr_id"]):
		x["audio_rx_muted"] = p.get("mute_status", "true") == "true"
	return {}


# instant (ad hoc) meetings ---------------------------------------------------------------------
def hoc(p, key):
	m = find(S["hoc"], "conference_id", p.get(key)) or find(S["hoc"], "conference_name", p.get("conference_name"))
	need(m, 10004, "会议不存在")
	return m


def get_conference(p, u):
	rows = []
	for m in where(S["hoc"], p, "admin_id", "operator_id", "conference_type"):
		first = (in_room("hoc/%s" % m["conference_id"]) or [{}])[0]
		rows.append(dict(m, participant_id=first.get("participant_id", 0),
			participant_number_uri=first.get("address", ""), audio_rx_muted=False, video_rx_muted=False))
	return page(rows, p, "conference")


def create_jishi(p, u):
	try:
		members = json.loads(p.get("json_str", ""))["jsonstr"]
	except (ValueError, KeyError, TypeError):
		raise Fail(10003, "json_str错误")
	need(members, 10003, "没有与会人")
	cid = str(max([num(m["conference_id"], 0) for m in S["hoc"]] + [9000]) + 1)
	S["hoc"].append({"conference_id": cid, "operator_id": num(p.get("operator_id"), u["operator_id"]),
		"admin_id": num(p.get("company_id"), u["admin_id"]), "conference_name": "即时会议" + cid,
		"conference_type": 0, "start_time": now(), "end_time": None, "platform_type": "tp"})
	for m in members:
		join("hoc/" + cid, m.get("participant_name", ""), m.get("address"))
	return {"conference_id": cid}


def add_participant(p, u):
	m = hoc(p, "conference_id")
	need(p.get("address"), 10003, "参数错误")
	join("hoc/" + m["conference_id"], p.get("participant_name") or p["address"], p["address"])
	return {}


def closemeet(p, u):
	m = hoc(p, "conference_id")
	empty("hoc/" + m["conference_id"])
	S["hoc"].remove(m)
	return {}


def jishi_show(p, u):
	return show("hoc/" + hoc(p, "factory_conference_ids")["conference_id"])


# booked meetings ---------------------------------------------------------------------------
def reservation(p, key):
	r = find(S["reservations"], "id", num(p.get(key)))
	need(r, 10004, "预约会议不存在")
	return r


def reservation_show(p, u):
	rows = []
	for r in where(S["reservations"], p, "admin_id", "state"):
		parts = [{"id": i + 1, "conference_id": r["id"], "participant_uri": uri}
			for i, uri in enumerate(r["participants"])]
		rows.append({"reservation": dict((k, v) for k, v in r.items() if k != "participants"),
			"participants": parts})
	return page(rows, p, "conference_reservations")


def write_reservation(r, p):
	uris = [x for x in p.get("participants", "").split(",") if x]
	need(uris and p.get("begin") and num(p.get("duration")) is not None, 10003, "参数错误")
	r.update(begin_time=p["begin"], duration=num(p["duration"]), participants=uris,
		description=p.get("description", ""), conference_name=p.get("description", ""),
		mails=p.get("mails", ""), conference_type=p.get("conference_type") or "conference")
	if p.get("operator_id"):
		r["operator_id"] = num(p["operator_id"])


def reservationcreate(p, u):
	rid = max([r["id"] for r in S["reservations"]] + [0]) + 1
	r = {"id": rid, "conference_id": rid, "meeting_id": "6%04d" % rid, "admin_id": u["admin_id"],
		"operator_id": u["operator_id"], "participant_limit": 16, "state": "0"}
	write_reservation(r, p)
	S["reservations"].append(r)
	return {"id": rid}


def reservation_change(p, u):
	write_reservation(reservation(p, "id"), p)
	return {}


def reservation_destroy(p, u):
	r = reservation(p, "id")
	empty("res/%s" % r["id"])
	S["reservations"].remove(r)
	return {}


def scheduled_show(p, u):
	return show("res/%s" % reservation(p, "conference_cid")["id"])


# personal rooms (PMR) --------------------------------------------------------------------------
def pmr(name):
	r = find(S["pmr"], "conference_name", name)
	need(r, 10004, "个人会议室不存在")
	return r


def pmr_show(p, u):
	r = pmr(p.get("name"))
	return {"pmr": dict((k, v) for k, v in r.items() if k != "aliases"), "aliases": r["aliases"]}


def pmr_join(p, u):
	need(p.get("participant_name"), 10003, "参数错误")
	join("pmr/%s" % pmr(p.get("conference_name"))["id"], p["participant_name"])
	return {}


def pmr_update_pin(p, u):
	r = find(S["pmr"], "id", num(p.get("conference_id")))
	need(r, 10004, "个人会议室不存在")
	r["pin"] = p.get("pin", "")
	return {}


def pmr_close(p, u):
	empty("pmr/%s" % pmr(p.get("conference_name"))["id"])
	return {}


def pmr_huikong_show(p, u):
	return show("pmr/%s" % pmr(p.get("conference_name"))["id"])


CALLS = {
	"login": login, "create_hoc": create_hoc, "quit_hoc": quit_hoc,
	"addressbookurl": addressbook, "external_phne_book": addressbook,
	"owner_address": owner_address, "owner_address_destroy": owner_address_destroy,
	"account_show_admin_batch": account_batch, "account_show_by_number": account_by_number,
	"get_vmr_conference": get_vmr_conference, "vmr_join": vmr_join, "update_pin": update_pin,
	"lock_vmr": lock_vmr, "close_vmr": close_vmr, "vmr_show": vmr_show, "vmr_mute_all": vmr_mute_all,
	"vmr_quit": quit_one("vmr"), "vmr_modify": modify("vmr"),
	"get_conference_by_admin": get_conference, "get_conference_by_operator": get_conference,
	"create_jishi": create_jishi, "add_participant": add_participant, "closemeet": closemeet,
	"jishi_meeting_control_show": jishi_show, "ad_hoc_quit": quit_one("hoc"), "ad_hoc_modify": modify("hoc"),
	"reservation_show_admin_batch": reservation_show, "reservationcreate": reservationcreate,
	"reservation_change": reservation_change, "reservation_destroy": reservation_destroy,
	"scheduled_show": scheduled_show, "scheduled_quit": quit_one("res"), "scheduled_modify": modify("res"),
	"pmr_show": pmr_show, "pmr_join": pmr_join, "pmr_update_pin": pmr_update_pin, "pmr_close": pmr_close,
	"pmr_huikong_show": pmr_huikong_show, "pmr_quit": quit_one("pmr"), "pmr_modify": modify("pmr"),
}
# Replies that the app reads through Utils.toastshow always carry "participants".
SHOWS = ("vmr_show", "jishi_meeting_control_show", "scheduled_show", "pmr_huikong_show")


def parse_form(text):
	p = {}
	for part in text.split("&"):
		if part:
			k, _, v = part.partition("=")
			p[unquote_plus(k)] = unquote_plus(v)
	return p


def signer(p):
	u = find(S["users"], "username", p.get("ssid"))
	token = u and hashlib.md5((u["username"] + u["password"] + p.get("sdate", "")).encode("utf-8")).hexdigest()
	need(u and token == p.get("stoken", "").lower(), 10001, "签名验证失败")
	return u


def answer(name, p):
	out = {"request": name, "return_code": 0, "return_message": "成功"}
	try:
		with LOCK:
			u = None if name == "login" else signer(p)
			out.update(CALLS[name](p, u))
	except Fail as e:
		out.update(return_code=e.code, return_message=str(e))
		if name in SHOWS:
			out["participants"] = []
	return out


class Handler(BaseHTTPRequestHandler):
	def do_POST(self):
		url = urlsplit(self.path)
		name = url.path.rstrip("/").rsplit("/", 1)[-1]
		if not url.path.startswith("/wellatix/") or name not in CALLS:
			return self.reply(404, {"return_code": 404, "return_message": "no such call"})
		body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
		p = parse_form(url.query)
		p.update(parse_form(body))
		self.reply(200, answer(name, p))

	do_GET = do_POST

	def reply(self, status, obj):
		data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
		self.send_response(status)
		self.send_header("Content-Type", "application/json; charset=utf-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def log_message(self, fmt, *args):
		pass


def main():
	here = os.path.dirname(os.path.abspath(__file__))
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 6080
	data = sys.argv[2] if len(sys.argv) > 2 else os.path.join(here, "conference_data.json")
	with open(data, encoding="utf-8") as f:
		S.update(json.load(f))
	S["next_participant"] = max([x["participant_id"] for x in S["participants"]] + [1000])
	vmr_idle_check()
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	print("conference stand-in on http://127.0.0.1:%d/wellatix/ (%s)" % (port, data), flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
