-- stubs/prosody/prosody.cfg.lua: the configuration of the stand-in for the app's chat (XMPP) server.
-- Debian's prosody runs with it on 127.0.0.1:5222, plain auth without TLS, one virtual host
-- "im.service.example" (Const.HTTP_XMPP_MEMBER_SUFFIX). Its accounts are made by the replacement
-- backend (stubs/server) when it registers a member, and by stubs/prosody/start for the staff account.
-- Start it with stubs/prosody/start. Its data, pid file and log stay in stubs/prosody/data/ (git-ignored).

-- the folder of this file, from the path prosody was given (--config)
local here = debug.getinfo(1, "S").source:match("^@(.*)[/\\][^/\\]*$") or "."

data_path = here .. "/data"
pidfile = here .. "/data/prosody.pid"
certificates = here .. "/data" -- no TLS here; keeps prosody from looking for a certs/ folder
log = { { levels = { min = "info" }, to = "console" } } -- stubs/prosody/start sends it to data/prosody.log

run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "presence" }

VirtualHost "im.service.example"
