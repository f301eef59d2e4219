// Stand-in for the merchant platform's HTTP(S) API (test side; the real platform cannot be had):
// the JSON/form/multipart endpoints under /CubeMPOSConsole, /CubeCoreConsole, /console (the same API),
// /HrtApp and /merch, routed by path whatever the host (stubs/hosts maps every host name to 127.0.0.1).
// HTTPS on 127.0.0.1:443 with the keystore made by stubs/tls.sh, HTTP on 127.0.0.1:80.
// It keeps its data in memory and does the work: a merchant registered can log in, a code sent by SMS
// is the one that checks, a terminal bound gets keys and the ISO8583 host (AcquirerHost) to talk to.
package com.braridex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MerchantServer {

    private MerchantServer() {
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Key in System properties under which the running JDK servers are kept (see start()). */
    private static final String RUNNING = "braridex.stub.merchantServer";

    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;

    interface Route {
        JsonObject handle(StubRequest r) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;

    // ------------------------------------------------------------------ data

    /** A merchant account of the platform. */
    public static final class Merchant {
        public final String merchantID;
        public final String loginName;
        public volatile String password;
        public volatile String merchantName;
        public volatile String parentID;
        public volatile String mid;
        public volatile String permission;
        public volatile String verifyStatus = "0";
        public volatile String verifyResult = "";
        public volatile String agentId = "";
        /** Audit state (queryStatus.do merstatus): "1" passed, "2"/"3" pending, "0" rejected. */
        public volatile String merStatus = "3";
        public volatile String returnReason = "";
        public volatile byte[] signPhoto;

        Merchant(String merchantID, String loginName, String password, String merchantName, String mid) {
            this.merchantID = merchantID;
            this.loginName = loginName;
            this.password = password;
            this.merchantName = merchantName;
            this.parentID = "";
            this.mid = mid == null ? "" : mid;
            this.permission = "-";
        }
    }

    /** A card terminal (reader) bound to a merchant's MID, with its counters and keys. */
    public static final class Terminal {
        public final String mid;
        public final String tid;
        public final String posSN;
        public volatile String batchNo = "000001";
        public volatile String stan = "000001";
        public volatile String invNum = "000001";
        /** Clear keys (16 bytes each). */
        public final byte[] masterKey;
        public final byte[] pinKey;
        public final byte[] macKey;

        Terminal(String mid, String tid, String posSN) {
            this.mid = mid;
            this.tid = tid;
            this.posSN = posSN;
            this.masterKey = posSN.startsWith("HYB9") || posSN.startsWith("AC99")
                    ? Hex.decode(M7A_MASTER_KEY) : randomKey();
            this.pinKey = randomKey();
            this.macKey = randomKey();
        }
    }

    private static final Map<String, Merchant> MERCHANTS = new LinkedHashMap<String, Merchant>(); // by loginName
    private static final Map<String, String> CODES = new HashMap<String, String>();                // purpose|phone -> code
    private static final Map<String, String> LAST_CODE = new HashMap<String, String>();            // phone -> code
    private static final Map<String, String> LAST_CHANNEL = new HashMap<String, String>();         // phone -> sendType
    private static final Map<String, Terminal> TERMINALS = new LinkedHashMap<String, Terminal>();  // by tid
    /** The master key every 艾创 M7A holds (serial numbers HYB9…, AC99…): the app loads it into the reader itself. */
    private static final String M7A_MASTER_KEY = "272256AFA51E41F8D8269EB4774C8586";
    private static final Map<String, JsonObject> DEVICE_INFO = new HashMap<String, JsonObject>();
    private static final List<String> AGREED = new ArrayList<String>();
    private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();                // served path -> bytes
    private static final Map<String, String[]> NOTICES = new HashMap<String, String[]>();          // merchanId -> 5 slots
    private static final List<String> UNKNOWN = new ArrayList<String>();
    private static final List<JsonObject> SIGNATURES = new ArrayList<JsonObject>();
    private static final List<JsonObject> RECEIPTS = new ArrayList<JsonObject>();
    private static final List<JsonObject> SYNCED = new ArrayList<JsonObject>();
    private static final AtomicInteger SIGN_SEQ = new AtomicInteger(1000);
    private static volatile String startupNotice;
    private static volatile byte[] loginNameKey;
    private static final String[] PLATFORM_ADS = new String[5];
    private static final AtomicInteger TID_SEQ = new AtomicInteger(10000000);
    private static final SecureRandom RANDOM = new SecureRandom();

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the HTTPS (443) and HTTP (80) servers on 127.0.0.1 and the ISO8583 host; does nothing when
     * they already run. When another copy of this class (another Robolectric sandbox) holds the ports,
     * that copy's servers are stopped and this one takes over.
     */
    public static synchronized void start() {
        if (https != null) {
            Object held = System.getProperties().get(RUNNING);
            if (held instanceof List && ((List<?>) held).contains(https)) {
                return;
            }
            // another copy took the ports over: start again
            https = null;
            http = null;
            if (pool != null) {
                pool.shutdownNow();
                pool = null;
            }
            AcquirerHost.stop();
        }
        takeOverPorts();
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger n = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "merchant-server-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            };
            https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(pool);
            http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
            http.createContext("/", handler);
            http.createContext("/HelpDesk", HelpDeskApi.handler()); // the chat library's FAQ (helpdesk.example)
            http.setExecutor(pool);
            https.start();
            http.start();
            List<Object> running = new ArrayList<Object>();
            running.add(https);
            running.add(http);
            System.getProperties().put(RUNNING, running);
            if (PLATFORM_ADS[0] == null) {
                makePlatformAds();
            }
            AcquirerHost.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("replacement merchant server did not start", e);
        }
    }

    /** Stops the servers (and the ISO8583 host); the data stay until reset(). */
    public static synchronized void stop() {
        AcquirerHost.stop();
        HttpsServer stopped = https;
        quietStop(https);
        https = null;
        quietStop(http);
        http = null;
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        Object held = System.getProperties().get(RUNNING);
        if (held instanceof List && ((List<?>) held).contains(stopped)) {
            System.getProperties().remove(RUNNING);
        }
    }

    /** Forgets every merchant, code, terminal, notice and upload (servers keep running). */
    public static synchronized void reset() {
        synchronized (MERCHANTS) {
            MERCHANTS.clear();
            CODES.clear();
            LAST_CODE.clear();
            LAST_CHANNEL.clear();
            TERMINALS.clear();
            DEVICE_INFO.clear();
            AGREED.clear();
            NOTICES.clear();
            UNKNOWN.clear();
            SIGNATURES.clear();
            RECEIPTS.clear();
            SYNCED.clear();
            startupNotice = null;
            MemberApi.reset();
            ValueCardApi.reset();
            CouponApi.reset();
            HrtAppApi.reset();
            MiscApi.reset();
            ExtraApi.reset();
            ReconApi.reset();
            HelpDeskApi.reset();
        }
        AcquirerHost.reset();
    }

    public static synchronized boolean isRunning() {
        return https != null;
    }

    private static void quietStop(HttpServer s) {
        if (s != null) {
            try {
                s.stop(0);
            } catch (RuntimeException alreadyStopped) {
                // stopped before
            }
        }
    }

    private static void takeOverPorts() {
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof List) {
            for (Object o : (List<?>) other) {
                if (o instanceof HttpServer) {
                    quietStop((HttpServer) o);
                }
            }
            System.getProperties().remove(RUNNING);
        }
        AcquirerHost.takeOver();
    }

    private static SSLContext sslContext() throws Exception {
        File jks = keyStoreFile();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(jks);
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** target/tls/server.jks: next to the trust store the test JVM is given, else under the working dir. */
    private static File keyStoreFile() {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null) {
            File f = new File(new File(trust).getParentFile(), "server.jks");
            if (f.isFile()) {
                return f;
            }
        }
        File f = new File("target/tls/server.jks");
        if (!f.isFile()) {
            throw new IllegalStateException(f.getAbsolutePath() + " is missing: run stubs/tls.sh target");
        }
        return f;
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Hands in a merchant account (as the platform's back office would); returns its merchantID. */
    public static String addMerchant(String loginName, String password, String merchantName, String mid) {
        synchronized (MERCHANTS) {
            Merchant m = new Merchant(UUID.randomUUID().toString(), loginName, password, merchantName, mid);
            MERCHANTS.put(loginName, m);
            return m.merchantID;
        }
    }

    public static Merchant merchant(String loginName) {
        synchronized (MERCHANTS) {
            return MERCHANTS.get(loginName);
        }
    }

    /** Gives a merchant its MID (as the platform does once the merchant's card business is opened). */
    public static void setMid(String loginName, String mid) {
        Merchant m = merchant(loginName);
        if (m == null) {
            throw new IllegalArgumentException("no merchant " + loginName);
        }
        m.mid = mid;
    }

    /** Sets a merchant's audit state as the platform's back office would ("1" passed, "0" rejected with a reason). */
    public static void setMerchantStatus(String loginName, String status, String reason) {
        Merchant m = merchant(loginName);
        if (m == null) {
            throw new IllegalArgumentException("no merchant " + loginName);
        }
        m.merStatus = status;
        m.returnReason = reason == null ? "" : reason;
    }

    /** The last verification code sent to this phone (by SMS or voice), like reading the phone's SMS; null if none. */
    public static String lastSmsCode(String phone) {
        synchronized (MERCHANTS) {
            return LAST_CODE.get(phone);
        }
    }

    /** "0" when the last code went by SMS, "1" by voice call; null if none was sent. */
    public static String lastCodeChannel(String phone) {
        synchronized (MERCHANTS) {
            return LAST_CHANNEL.get(phone);
        }
    }

    /**
     * The 3DES key (16 or 24 bytes) with which the app's OCJDesUtil encrypts loginName in
     * getRegisterCodeToDES / getCodeToDES / getCaptchaDES. Also read from the system property
     * braridex.stub.loginNameKey (hex); by default the key agreed with the app (OCJDesUtil.KEY).
     */
    public static void setLoginNameKey(byte[] key) {
        loginNameKey = key == null ? null : key.clone();
    }

    /** The start-up notice (queryHYBNotice.do) the platform publishes; null for none. */
    public static void setStartupNotice(String text) {
        startupNotice = text;
    }

    public static boolean hasAgreed(String mid) {
        synchronized (MERCHANTS) {
            return AGREED.contains(mid);
        }
    }

    /** What the app reported about its device after log-in (sendDeviceInfo / userInfoFeedBack), or null. */
    public static JsonObject deviceInfo(String merchantID) {
        synchronized (MERCHANTS) {
            return DEVICE_INFO.get(merchantID);
        }
    }

    /** The merchant whose MID this is, or null. */
    public static Merchant byMidPublic(String mid) {
        synchronized (MERCHANTS) {
            return byMid(mid);
        }
    }

    public static Terminal terminal(String tid) {
        synchronized (MERCHANTS) {
            return TERMINALS.get(tid);
        }
    }

    /** Hands in a card terminal bound to this MID (as an earlier reader sign-in would have made it); returns it with its new TID. */
    public static Terminal addTerminal(String mid, String posSN) {
        synchronized (MERCHANTS) {
            Terminal t = new Terminal(mid, String.valueOf(TID_SEQ.incrementAndGet()), posSN);
            TERMINALS.put(t.tid, t);
            return t;
        }
    }

    public static List<Terminal> terminals() {
        synchronized (MERCHANTS) {
            return new ArrayList<Terminal>(TERMINALS.values());
        }
    }

    /** A picture the server holds (generated ad, uploaded photo) by its URL path, or null. */
    public static byte[] file(String path) {
        synchronized (FILES) {
            return FILES.get(path);
        }
    }

    /** Puts a picture at a notice slot (1..5) of a merchant, as MerchantNotice/addNotice.do does. */
    public static String setNoticePicture(String merchantID, int order, byte[] png) {
        String path = "/CubeMPOSConsole/upload/notice/" + merchantID + "/" + order + ".png";
        putFile(path, png);
        synchronized (MERCHANTS) {
            String[] slots = NOTICES.get(merchantID);
            if (slots == null) {
                slots = new String[5];
                NOTICES.put(merchantID, slots);
            }
            slots[order - 1] = "https://notice.example" + path;
        }
        return "https://notice.example" + path;
    }

    /** Signatures uploaded before sales (setFinanceMposSign.do): the form fields plus signID and picUrl. */
    public static List<JsonObject> signatures() {
        synchronized (MERCHANTS) {
            return new ArrayList<JsonObject>(SIGNATURES);
        }
    }

    /** Sale / void receipts uploaded (setSMposTxnInfo.do), as sent. */
    public static List<JsonObject> receipts() {
        synchronized (MERCHANTS) {
            return new ArrayList<JsonObject>(RECEIPTS);
        }
    }

    /** Receipts re-signed from the sales-slip list (syncMpos.do), as sent. */
    public static List<JsonObject> syncedReceipts() {
        synchronized (MERCHANTS) {
            return new ArrayList<JsonObject>(SYNCED);
        }
    }

    /** The paths the server answers (context roots taken off). */
    public static List<String> paths() {
        List<String> l = new ArrayList<String>(ROUTES.keySet());
        java.util.Collections.sort(l);
        return l;
    }

    /** Paths requested that the server does not serve (answered 404). */
    public static List<String> unknownPaths() {
        synchronized (MERCHANTS) {
            return new ArrayList<String>(UNKNOWN);
        }
    }

    /**
     * Publishes a page or file the platform serves by GET at this path on every host, e.g. the rate
     * agreement "/hqxy.html" or "/help.html" (content handed in by the test).
     */
    public static void publish(String path, byte[] data) {
        putFile(path, data);
    }

    static void putFile(String path, byte[] data) {
        synchronized (FILES) {
            FILES.put(path, data);
        }
    }

    // ------------------------------------------------------------------ plumbing

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = normalize(rawPath);
            String method = ex.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] data = file(rawPath);
                if (data == null) {
                    data = file("/CubeMPOSConsole" + path);
                }
                if (data != null) {
                    send(ex, 200, contentTypeOf(data), data, "HEAD".equals(method));
                    return;
                }
            }
            byte[] body = StubRequest.readAll(ex.getRequestBody());
            Headers h = ex.getRequestHeaders();
            StubRequest req = new StubRequest(method, path, h.getFirst("Host"), h.getFirst("Content-Type"),
                    body, ex.getRequestURI().getRawQuery(), h.get("Cookie"));
            Route route = ROUTES.get(path);
            if (route == null) {
                synchronized (MERCHANTS) {
                    UNKNOWN.add(method + " " + rawPath);
                }
                JsonObject o = reply("404", "no such path: " + rawPath);
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF8), false);
                return;
            }
            JsonObject out;
            synchronized (MERCHANTS) {
                out = route.handle(req);
            }
            for (String c : req.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF8), false);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = reply("500", String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF8), false);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static String contentTypeOf(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 2 && d[0] == 'P' && d[1] == 'K') {
            return "application/vnd.android.package-archive";
        }
        return "text/html; charset=utf-8";
    }

    /** Takes off the context roots: /CubeMPOSConsole, /CubeCoreConsole and /console are one API; /merch is /HrtApp. */
    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        String[] roots = {"/CubeMPOSConsole", "/CubeCoreConsole", "/console"};
        for (String r : roots) {
            if (p.equals(r) || p.startsWith(r + "/")) {
                p = p.substring(r.length());
                break;
            }
        }
        if (p.equals("/merch") || p.startsWith("/merch/")) {
            p = "/HrtApp" + p.substring("/merch".length());
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.length() == 0) {
            p = "/";
        }
        return p;
    }

    /** {"status": status, "message": msg, "msg": msg}: callers read one or the other with getString. */
    static JsonObject reply(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        return o;
    }

    static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    static String code6() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static byte[] randomKey() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return k;
    }

    static Merchant byId(String merchantID) {
        for (Merchant m : MERCHANTS.values()) {
            if (m.merchantID.equals(merchantID)) {
                return m;
            }
        }
        return null;
    }

    static Merchant byPhone(String loginName) {
        return MERCHANTS.get(loginName);
    }

    static List<Terminal> terminalsOf(String mid) {
        List<Terminal> l = new ArrayList<Terminal>();
        for (Terminal t : TERMINALS.values()) {
            if (t.mid.equals(mid)) {
                l.add(t);
            }
        }
        return l;
    }

    /**
     * The terminal with this serial number under this MID, made (with a new TID) if there is none;
     * null when the serial number is bound to another MID.
     */
    static Terminal bindLegacy(String mid, String sn) {
        for (Terminal t : TERMINALS.values()) {
            if (t.posSN.equals(sn)) {
                return t.mid.equals(mid) ? t : null;
            }
        }
        Terminal t = new Terminal(mid, String.valueOf(TID_SEQ.incrementAndGet()), sn);
        TERMINALS.put(t.tid, t);
        return t;
    }

    static Merchant byMid(String mid) {
        if (mid == null || mid.length() == 0) {
            return null;
        }
        for (Merchant m : MERCHANTS.values()) {
            if (mid.equals(m.mid)) {
                return m;
            }
        }
        return null;
    }

    /**
     * loginName as sent by getRegisterCodeToDES / getCodeToDES: a plain phone number is taken as it is;
     * otherwise it is 3DES-ECB with the app's key, which the server can read only when handed the key
     * (setLoginNameKey). Returns null when it cannot be read.
     */
    static String readLoginName(String v) {
        if (v == null) {
            return null;
        }
        v = v.trim();
        if (v.matches("\\d{5,20}")) {
            return v;
        }
        byte[] key = loginNameKey;
        if (key == null && System.getProperty("braridex.stub.loginNameKey") != null) {
            key = Hex.decode(System.getProperty("braridex.stub.loginNameKey"));
        }
        if (key == null) {
            key = agreedKey();
        }
        if (key == null) {
            return null;
        }
        List<byte[]> candidates = new ArrayList<byte[]>();
        if (v.matches("(?i)[0-9a-f]+") && v.length() % 16 == 0) {
            candidates.add(Hex.decode(v));
        }
        try {
            candidates.add(java.util.Base64.getMimeDecoder().decode(v));
        } catch (IllegalArgumentException ignored) {
            // not Base64
        }
        for (byte[] c : candidates) {
            for (String mode : new String[] {"DESede/ECB/PKCS5Padding", "DESede/ECB/NoPadding"}) {
                try {
                    Cipher cipher = Cipher.getInstance(mode);
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Des.key24(key), "DESede"));
                    String plain = new String(cipher.doFinal(c), UTF8).trim().replace("\0", "");
                    if (plain.matches("\\d{5,20}")) {
                        return plain;
                    }
                } catch (Exception ignored) {
                    // not this form
                }
            }
        }
        return null;
    }

    /**
     * The key agreed between the platform and the app: the app's build keeps it in
     * com.braridex.hrtpayment.utils.OCJDesUtil.KEY (24 characters), read here when the test hands in none.
     */
    private static byte[] agreedKey() {
        try {
            Class<?> c = Class.forName("com.braridex.hrtpayment.utils.OCJDesUtil", true,
                    MerchantServer.class.getClassLoader());
            Object k = c.getField("KEY").get(null);
            return k instanceof String ? ((String) k).getBytes(UTF8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void makePlatformAds() {
        int[][] colours = {{0xE8412C, 0xF6A623, 3}, {0x1E88E5, 0x26C6DA, 5}, {0x43A047, 0xC0CA33, 7}};
        for (int i = 0; i < colours.length; i++) {
            String path = "/CubeMPOSConsole/upload/notice/ad" + (i + 1) + ".png";
            putFile(path, Pictures.banner(640, 240, colours[i][0], colours[i][1], colours[i][2]));
            PLATFORM_ADS[i] = "https://notice.example" + path;
        }
    }

    // ------------------------------------------------------------------ routes: account

    static {
        // Log in (LoginActivity over http /CubeCoreConsole; ResetActivity and the Volley API over https)
        route("/merchant/merlogin.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String name = r.s("loginName").trim();
                Merchant m = MERCHANTS.get(name);
                if (m == null) {
                    String read = readLoginName(name);
                    m = read == null ? null : MERCHANTS.get(read);
                }
                if (m == null) {
                    return reply("3", "用户名不存在");
                }
                if (!m.password.equals(r.s("userPassword"))) {
                    return reply("2", "用户名或密码错误");
                }
                JsonObject o = reply("1", "登录成功");
                putMerchant(o, m);
                o.addProperty("loginName", m.loginName);
                o.addProperty("permmisionValue", m.permission);
                o.addProperty("permissionValue", m.permission);
                o.addProperty("isAgree", AGREED.contains(m.mid) ? "0" : "1"); // the rate agreement (posUpdateIsagree.do)
                return o;
            }
        });
        // Register: code, then the form (multipart when the signature picture is sent)
        route("/migrateMpos/getRegisterCodeToDES.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = readLoginName(r.s("loginName"));
                if (phone == null) {
                    return reply("3", "手机号无法识别");
                }
                if (MERCHANTS.containsKey(phone)) {
                    return reply("2", "该手机号已注册");
                }
                sendCode("register", phone, r.s("sendType"));
                return reply("1", "1".equals(r.s("sendType")) ? "语音验证码已发送，请注意接听" : "验证码已发送");
            }
        });
        route("/merchant/register.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = r.s("loginName").trim();
                String pwd = r.s("userPassword");
                if (!phone.matches("\\d{11}")) {
                    return reply("3", "手机号格式不正确");
                }
                if (MERCHANTS.containsKey(phone)) {
                    return reply("2", "该手机号已注册");
                }
                if (pwd.length() < 6 || pwd.length() > 18) {
                    return reply("4", "密码长度应为6-18位");
                }
                if (!takeCode("register", phone, r.s("validateCode"))) {
                    return reply("5", "验证码错误");
                }
                Merchant m = new Merchant(UUID.randomUUID().toString(), phone, pwd, phone, "");
                m.agentId = r.s("agentId");
                StubRequest.Part photo = r.files.get("aphoto");
                if (photo != null) {
                    m.signPhoto = photo.data;
                    putFile("/CubeMPOSConsole/upload/sign/" + m.merchantID + ".png", photo.data);
                }
                MERCHANTS.put(phone, m);
                JsonObject o = reply("1", "注册成功");
                putMerchant(o, m);
                o.addProperty("verifyStatus", m.verifyStatus);
                o.addProperty("verifyResult", m.verifyResult);
                return o;
            }
        });
        // Forgotten password: code by SMS (sendType 0) or voice (1), then the check
        route("/migrateMpos/getCodeToDES.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = readLoginName(r.s("loginName"));
                JsonObject o;
                if (phone == null) {
                    o = reply("5", "手机号无法识别");
                    o.addProperty("merchantID", "");
                    return o;
                }
                Merchant m = MERCHANTS.get(phone);
                if (m == null) {
                    o = reply("2", "该手机号未注册");
                    o.addProperty("merchantID", "");
                    return o;
                }
                sendCode("reset", phone, r.s("sendType"));
                o = reply("1", "1".equals(r.s("sendType")) ? "语音验证码已发送，请注意接听" : "验证码已发送");
                o.addProperty("merchantID", m.merchantID);
                return o;
            }
        });
        route("/migrateMpos/checkCode.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = r.s("loginName").trim();
                if (takeCode("reset", phone, r.s("validateCode"))) {
                    return reply("1", "验证成功");
                }
                return reply("2", "验证码错误");
            }
        });
        // New password
        route("/migrateMpos/repassword.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Merchant m = byId(r.s("merchantID"));
                if (m == null) {
                    return reply("2", "商户不存在");
                }
                String pwd = r.s("password");
                if (pwd.length() < 6 || pwd.length() > 18) {
                    return reply("3", "密码长度应为6-18位");
                }
                m.password = pwd;
                return reply("1", "密码重置成功");
            }
        });
        // after log-in: the device report (member.utils.Utils.sendDeviceToServer)
        Route device = new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                DEVICE_INFO.put(r.any("merchantID", "merchantId", "userId"), r.p.deepCopy());
                return reply("1", "上送成功");
            }
        };
        route("/merchantPush/sendDeviceInfo.do", device);
        route("/migrateMpos/userInfoFeedBack.do", device);
        // Start-up notice
        route("/migrateMpos/queryHYBNotice.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String text = startupNotice;
                if (text == null) {
                    return reply("2", "暂无公告");
                }
                JsonObject o = reply("1", "查询成功");
                o.addProperty("data", text);
                return o;
            }
        });
        // Rate agreement
        route("/mpos/posUpdateIsagree.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = r.s("mid");
                if (mid.isEmpty()) {
                    return reply("1", "商户号为空");
                }
                if (!AGREED.contains(mid)) {
                    AGREED.add(mid);
                }
                return reply("0", "已同意");
            }
        });
        // The ad pictures of the HYB home; NoticeActivity uploads a merchant's own
        route("/MerchantNotice/queryNotice.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String[] own = NOTICES.get(r.any("merchanId", "merchantId", "merchantID"));
                JsonArray list = new JsonArray();
                for (int i = 0; i < 5; i++) {
                    String url = own != null && own[i] != null ? own[i] : PLATFORM_ADS[i];
                    if (url != null) {
                        JsonObject n = new JsonObject();
                        n.addProperty("imgUrl", url);
                        n.addProperty("urlOrder", String.valueOf(i + 1));
                        list.add(n);
                    }
                }
                JsonObject o = reply("1", "查询成功");
                o.add("imgList", list);
                return o;
            }
        });
        route("/MerchantNotice/addNotice.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = r.any("merchanId", "merchantId", "merchantID");
                int order = r.i("order", 0);
                StubRequest.Part image = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (mer.isEmpty() || order < 1 || order > 5 || image == null) {
                    return reply("2", "上传失败");
                }
                String path = "/CubeMPOSConsole/upload/notice/" + mer + "/" + order + ".png";
                putFile(path, image.data);
                String[] slots = NOTICES.get(mer);
                if (slots == null) {
                    slots = new String[5];
                    NOTICES.put(mer, slots);
                }
                slots[order - 1] = "https://notice.example" + path;
                return reply("1", "上传成功");
            }
        });

        // ---------------------------------------------------------- MPOS terminal
        // Counters upload
        route("/mpos/updateTerminal.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Terminal t = TERMINALS.get(r.s("tid"));
                if (t == null || !t.mid.equals(r.s("mid"))) {
                    return reply("2", "终端不存在");
                }
                t.batchNo = r.s("batachNo");
                t.stan = r.s("transFlowNo");
                t.invNum = r.s("invNum");
                return reply("1", "更新成功");
            }
        });
        // Bind a reader and download its keys and the ISO8583 host
        route("/mpos/getMposInfo.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = r.s("mid");
                String sn = r.s("posSN");
                Merchant m = byMid(mid);
                if (m == null) {
                    return reply("1", "商户号不存在");
                }
                if (sn.isEmpty()) {
                    return reply("2", "设备序列号为空");
                }
                Terminal t = null;
                for (Terminal x : TERMINALS.values()) {
                    if (x.posSN.equals(sn)) {
                        t = x;
                    }
                }
                if (t != null && !t.mid.equals(mid)) {
                    return reply("3", "该设备已绑定其他商户");
                }
                if (t == null) {
                    t = new Terminal(mid, String.valueOf(TID_SEQ.incrementAndGet()), sn);
                    TERMINALS.put(t.tid, t);
                }
                JsonObject o = reply("0", "绑定成功");
                putHost(o, t);
                o.addProperty("invnum", t.invNum);
                o.addProperty("tid", t.tid);
                o.addProperty("agentId", m.agentId.isEmpty() ? "0" : m.agentId);
                o.addProperty("masterKey", Hex.encode(t.masterKey) + Des.kcv(t.masterKey));
                o.addProperty("pinKey", Hex.encode(Des.encrypt(t.masterKey, t.pinKey)) + Des.kcv(t.pinKey));
                o.addProperty("macKey", Hex.encode(Des.encrypt(t.masterKey, t.macKey)) + Des.kcv(t.macKey));
                return o;
            }
        });
        // Host parameters again
        route("/terminal/queryPosInfo.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Terminal t = TERMINALS.get(r.s("tid"));
                if (t == null || !t.mid.equals(r.s("mid"))) {
                    return reply("2", "终端不存在");
                }
                JsonObject o = reply("1", "查询成功");
                putHost(o, t);
                o.addProperty("invNum", t.invNum);
                o.addProperty("invnum", t.invNum);
                return o;
            }
        });
        route("/terminal/queryTid.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String sn = r.s("terminateSn");
                for (Terminal t : TERMINALS.values()) {
                    if (t.mid.equals(r.s("mid")) && (t.posSN.equals(sn) || t.posSN.endsWith(sn))) {
                        JsonObject o = reply("1", "查询成功");
                        o.addProperty("tid", t.tid);
                        return o;
                    }
                }
                return reply("2", "终端不存在");
            }
        });
        // A traditional merchant binds its MID
        route("/migrateMpos/setMID.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Merchant m = byId(r.s("merchantID"));
                String mid = r.s("mid");
                if (m == null) {
                    return reply("2", "商户不存在");
                }
                if (!mid.matches("\\d{15}")) {
                    return reply("3", "商户号格式不正确");
                }
                Merchant other = byMid(mid);
                if (other != null && other != m) {
                    return reply("4", "该商户号已被绑定");
                }
                m.mid = mid;
                return reply("1", "绑定成功");
            }
        });
    }

    static {
        // The signature picture before a sale; its signID goes with the receipt afterwards
        Route sign = new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Merchant m = MERCHANTS.get(r.s("loginName"));
                if (m == null) {
                    return reply("1", "商户不存在");
                }
                StubRequest.Part pic = r.files.get("pic");
                if (pic == null || pic.data.length == 0) {
                    return reply("2", "签名图片为空");
                }
                String signID = String.valueOf(SIGN_SEQ.incrementAndGet());
                String path = "/CubeMPOSConsole/upload/sign/" + signID + ".png";
                putFile(path, pic.data);
                JsonObject rec = r.p.deepCopy();
                rec.addProperty("signID", signID);
                rec.addProperty("picUrl", "https://mpos.console.example" + path);
                SIGNATURES.add(rec);
                JsonObject o = reply("0", "上传成功");
                o.addProperty("signID", signID);
                return o;
            }
        };
        route("/smpos/setFinanceMposSign.do", sign);
        route("/smpos/setSMposSign.do", sign);
        route("/smpos/setSMposTxnInfo.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("signID").isEmpty() || r.s("mid").isEmpty()) {
                    return reply("1", "参数不完整");
                }
                RECEIPTS.add(r.p.deepCopy());
                return reply("0", "上传成功");
            }
        });
        // A receipt signed again later (amount, card number etc. come encoded by the app's JniUtils)
        route("/mpos/syncMpos.do", new Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject rec = r.p.deepCopy();
                if (!r.files.isEmpty()) {
                    StubRequest.Part pic = r.files.values().iterator().next();
                    String path = "/CubeMPOSConsole/upload/sync/" + (SYNCED.size() + 1) + ".png";
                    putFile(path, pic.data);
                    rec.addProperty("picUrl", "https://mpos.console.example" + path);
                }
                SYNCED.add(rec);
                return reply("1", "上传成功");
            }
        });
    }

    static void putMerchant(JsonObject o, Merchant m) {
        o.addProperty("merchantID", m.merchantID);
        o.addProperty("merchantName", m.merchantName);
        o.addProperty("parentID", m.parentID);
        o.addProperty("mid", m.mid);
    }

    private static void putHost(JsonObject o, Terminal t) {
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("port", String.valueOf(AcquirerHost.port()));
        o.addProperty("tpdu", AcquirerHost.TPDU);
        o.addProperty("batachNo", t.batchNo);
        o.addProperty("transFlowNo", t.stan);
    }

    static String sendCode(String purpose, String phone, String sendType) {
        String code = code6();
        CODES.put(purpose + "|" + phone, code);
        LAST_CODE.put(phone, code);
        LAST_CHANNEL.put(phone, "1".equals(sendType) ? "1" : "0");
        return code;
    }

    static boolean takeCode(String purpose, String phone, String code) {
        String want = CODES.get(purpose + "|" + phone);
        if (want != null && want.equals(code.trim())) {
            CODES.remove(purpose + "|" + phone);
            return true;
        }
        return false;
    }

    /** The lock every route runs under (the platform's data are guarded by it). */
    static Object lock() {
        return MERCHANTS;
    }

    static String toJson(JsonElement e) {
        return GSON.toJson(e);
    }

    static {
        MemberApi.install();
        ValueCardApi.install();
        CouponApi.install();
        HrtAppApi.install();
        MiscApi.install();
        ReportApi.install();
        ExtraApi.install();
        ReconApi.install();
    }
}
