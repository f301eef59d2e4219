-- Test XMPP server for the chat library com.zaltetro.lib (read by prosody-test.sh, which puts the
-- temp dir in place of @DIR@). Listens on 127.0.0.1 only: c2s 5222, HTTP upload 5280. No TLS.
-- Domains are those of com.zaltetro.lib.utils.KFTools (APP_DOMAIN, APP_MUC_DOMAIN, APP_UPLOAD_DOMAIN,
-- APP_VCARD_DOMAIN) and the second room service the code names (conference.helpdesk.example).
-- Blocking (privacy lists, XEP-0016) and the user directory (XEP-0055) come from Debian's
-- prosody-modules (mod_privacy_lists, mod_vjud); mod_muc_roominfo_subject sits beside this file.

certificates = "@DIR@"
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
plugin_paths = { "@DIR@/modules" }
log = {
	{ levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" };
}

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }

modules_enabled = {
	"disco"; "roster"; "saslauth"; "register"; "vcard"; "private"; "ping"; "version"; "time";
	"privacy_lists";
}
modules_disabled = { "s2s"; "offline"; }

-- the library logs in with SASL PLAIN (Smack 3.2.1 has no SCRAM) over a plain connection
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "im.example"

Component "conference.support.example" "muc"
	muc_room_locking = false
	restrict_room_creation = false
	modules_enabled = { "muc_roominfo_subject" }

Component "conference.helpdesk.example" "muc"
	muc_room_locking = false
	restrict_room_creation = false
	modules_enabled = { "muc_roominfo_subject" }

-- XEP-0055 search over the vCards of every user of im.example
Component "vjud.im.example" "vjud"
	vjud_mode = "all"

-- XEP-0363 upload of chat pictures and voice clips; served at http://im.example:5280/file_share/
Component "upload.im.example" "http_file_share"
	http_host = "im.example"
	http_external_url = "http://im.example:5280/"
	http_file_share_size_limit = 10*1024*1024
