// Stand-in for the merchant platform's request handling (test side): one request to the replacement
// server, parsed the way each client sends it (flat JSON, {header,body} envelope, form post, multipart).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubRequest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A file part of a multipart form. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** The path with the context roots (/CubeMPOSConsole, /CubeCoreConsole, /console) taken off. */
    public final String path;
    public final String host;
    /** The fields the client sent: the JSON object, the "body" of an envelope, or the form fields. */
    public final JsonObject p;
    /** The "header" of a {header,body} envelope, or an empty object. */
    public final JsonObject header;
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    public final byte[] raw;
    /** Cookies the client sent. */
    public final Map<String, String> cookies = new LinkedHashMap<String, String>();
    /** Set-Cookie values a route wants sent back. */
    public final java.util.List<String> setCookies = new java.util.ArrayList<String>();

    StubRequest(String method, String path, String host, String contentType, byte[] raw, String query,
                java.util.List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String h : cookieHeaders) {
                for (String c : h.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
        }
        this.method = method;
        this.path = path;
        this.host = host;
        this.raw = raw;
        JsonObject fields = new JsonObject();
        JsonObject head = new JsonObject();
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (query != null) {
            parseForm(query, fields);
        }
        if (ct.startsWith("multipart/")) {
            parseMultipart(contentType, raw, fields);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(raw, UTF8), fields);
        } else if (raw.length > 0) {
            String text = new String(raw, UTF8).trim();
            if (text.startsWith("{")) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                JsonElement body = o.get("body");
                if (body != null && body.isJsonObject() && (o.has("header") || o.size() == 1)) {
                    JsonElement h = o.get("header");
                    if (h != null && h.isJsonObject()) {
                        head = h.getAsJsonObject();
                    }
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        fields.add(e.getKey(), e.getValue());
                    }
                } else {
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        fields.add(e.getKey(), e.getValue());
                    }
                }
            } else if (text.contains("=")) {
                parseForm(text, fields);
            }
        }
        this.p = fields;
        this.header = head;
    }

    /** A field as a string ("" when absent or null). Numbers and booleans come back as their text. */
    public String s(String name) {
        JsonElement e = p.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }

    /** The first non-empty of several field names (the clients spell some ids differently). */
    public String any(String... names) {
        for (String n : names) {
            String v = s(n);
            if (v.length() > 0) {
                return v;
            }
        }
        return "";
    }

    public int i(String name, int dflt) {
        try {
            return Integer.parseInt(s(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public JsonArray arr(String name) {
        JsonElement e = p.get(name);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonPrimitive()) {
            String t = e.getAsString().trim();
            if (t.startsWith("[")) {
                return JsonParser.parseString(t).getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, JsonObject into) {
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.add(URLDecoder.decode(k, "UTF-8"), new JsonPrimitive(URLDecoder.decode(v, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void parseMultipart(String contentType, byte[] body, JsonObject into) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // skip the CRLF after the boundary
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (headEnd < 0) {
                break;
            }
            String headers = new String(body, start, headEnd - start, UTF8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName != null || (partType != null && !partType.toLowerCase().startsWith("text/"))) {
                    files.put(name, new Part(name, fileName, partType, data));
                } else {
                    into.add(name, new JsonPrimitive(new String(data, UTF8)));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = piece.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A date as the app's pickers write it ("2026-3-1", "2026/3/1") or padded, as yyyy-MM-dd with any time part
     * kept, so that dates compare as strings; anything else comes back as it is.
     */
    public static String day(String s) {
        java.util.regex.Matcher m = s == null ? null
                : java.util.regex.Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(.*)").matcher(s.trim());
        if (m == null || !m.matches()) {
            return s;
        }
        return String.format("%s-%02d-%02d%s", m.group(1), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), m.group(4));
    }
}
