-- Stand-in for the app's XMPP server (an Openfire in the product): Debian's prosody, loopback only.
-- The app talks to it through chat/XmppTool: domain openfire.homechat.example, rooms on
-- conference.openfire.homechat.example, port 5222, in-band registration, no TLS, SASL PLAIN.
-- Paths: data, pid and log go under $HE_PROSODY_DIR (run.sh sets it; default target/prosody).
local dir = ENV_HE_PROSODY_DIR or "target/prosody"

run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "register"; "ping"; "posix";
}
modules_disabled = { "s2s"; "offline"; "tls"; "c2s_limits"; }

data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir .. "/certs"
log = {
	info = dir .. "/prosody.log";
	error = dir .. "/prosody.err";
}

authentication = "internal_plain"
storage = "internal"
-- 不要求加密, 允许明文 PLAIN 认证 (Smack 3.2.1, SecurityMode.disabled)
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
s2s_require_encryption = false
-- 客户端自行注册 (XmppTool.regist)
allow_registration = true

VirtualHost "openfire.homechat.example"

-- 家庭聊天室: 任何用户加入即建房, 不锁房, 保留房间
Component "conference.openfire.homechat.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_history_length = 50
	muc_tombstones = false
