-- Test XMPP server (stubs/xmpp): publishes a room's current subject in its disco#info room-info
-- form as muc#roominfo_subject (the XEP-0045 room-info field), which the chat library's room profile reads
-- through Smack's RoomInfo; prosody 0.12 sends the subject only in the message to joining users.
-- Loaded on the room services by prosody.cfg.lua.

module:hook("muc-disco#info", function (event)
	table.insert(event.form, { name = "muc#roominfo_subject"; label = "Subject"; value = "" });
	event.formdata["muc#roominfo_subject"] = event.room._data.subject;
end);
