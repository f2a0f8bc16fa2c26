/*
 * Stand-in for the platform's HTTPS servers (sign-in, billing and statistics; not rebuilt).
 *
 * One com.sun.net.httpserver.HttpsServer answers for all five platform hosts (oauth, pay,
 * heartbeat, tj and the partner's tj) on the address stubs/hosts maps them to (127.0.0.1), and
 * their names are in the certificate of stubs/server.jks. It checks the request signs the way
 * MyCommon.getSign makes them, decodes the RC4 package check of /sdk/init and the Base64
 * protobuf statistics uploads, keeps real names and orders in memory, and gives the replies set
 * by a JSON config that tests can change. Every request is kept for the tests and printed as
 * one line: [server] <METHOD> <path> <params or decoded upload> -> <reply>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.TextFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import prj.iyinghun.platform.sdk.statistics.BnStatisticsProto;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto;

/**
 * start builds the TLS context from the keystore, binds one HttpsServer to the address the oauth
 * host name resolves to, and runs exchanges on a four-thread daemon pool. serve reads the query
 * and body, copies the config and both keys under LOCK, and, unless the config's down flag gives
 * 503, sends GET /data/ uploads to upload and other requests to dispatch, which picks the endpoint
 * by Host, method and path. Handlers fill an Outcome, which serve records, prints and passes to
 * respond. The config, keys, REQUESTS, REAL_NAMES, ORDERS and orderCounter are shared across
 * threads and read or written under LOCK.
 */
public final class PlatformServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Form (POST) or query (GET) parameters, sorted by key; empty for statistics uploads. */
        public final Map<String, String> params;
        /** The decoded statistics message of a GET /data/<name>, otherwise null. */
        public final Message upload;
        /** The reply body, or "HTTP <code>" when the status was not 200. */
        public final String reply;

        Request(String method, String path, Map<String, String> params, Message upload, String reply) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.upload = upload;
            this.reply = reply;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + (upload != null ? printMessage(upload) : String.valueOf(params))
                    + " -> " + reply;
        }
    }

    private static final String OAUTH = "oauth.platform.example";
    private static final String PAY = "pay.platform.example";
    private static final String HEARTBEAT = "heartbeat.platform.example";
    private static final String TJ = "tj.platform.example";
    private static final String TJ_PARTNER = "tj.partner.example";

    private static final String NOTIFY_URL = "https://pay.platform.example/pay/notify";
    private static final String SIGN_ERROR = "{\"ret\":1,\"msg\":\"签名错误\"}";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Map<String, Parser<? extends Message>> UPLOADS = new HashMap<String, Parser<? extends Message>>();

    static {
        UPLOADS.put("start", StatisticsProto.StartRequest.parser());
        UPLOADS.put("enter", StatisticsProto.EnterRequest.parser());
        UPLOADS.put("role", StatisticsProto.RoleRequest.parser());
        UPLOADS.put("game", StatisticsProto.GameRequest.parser());
        UPLOADS.put("roleup", StatisticsProto.RoleUpdateRequest.parser());
        UPLOADS.put("gold", StatisticsProto.ConsumeRequest.parser());
        UPLOADS.put("task", StatisticsProto.TaskRequest.parser());
        UPLOADS.put("dur", StatisticsProto.DurationRequest.parser());
        UPLOADS.put("xiadan", BnStatisticsProto.XiaoDanRequest.parser());
        UPLOADS.put("period", BnStatisticsProto.PeriodRequest.parser());
    }

    /** Guards everything below. */
    private static final Object LOCK = new Object();
    private static HttpsServer server;
    private static ExecutorService pool;
    private static String signKey;
    private static String payKey;
    private static JsonObject config = defaults();
    private static final List<Request> REQUESTS = new ArrayList<Request>();
    /** userId → {name, idCard}. */
    private static final Map<String, String[]> REAL_NAMES = new HashMap<String, String[]>();
    /** orderId → the order request's params. */
    private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<String, Map<String, String>>();
    private static int orderCounter;

    private PlatformServer() {
    }

    // ------------------------------------------------------------------ host API

    /**
     * Starts the server once; later calls only take the keys. signKey and payKey are the app's
     * YH_SIGN_KEY and YH_PAY_SIGN meta-data values. Port: system property standin.port (443),
     * keystore: standin.keystore ("stubs/server.jks", password "standin").
     */
    public static void start(String signKey, String payKey) {
        synchronized (LOCK) {
            PlatformServer.signKey = signKey;
            PlatformServer.payKey = payKey;
            if (server != null) {
                return;
            }
            int port = Integer.getInteger("standin.port", 443);
            String keystore = System.getProperty("standin.keystore", "stubs/server.jks");
            ExecutorService executor = null;
            try {
                char[] password = "standin".toCharArray();
                KeyStore keyStore = KeyStore.getInstance("JKS");
                InputStream in = new FileInputStream(keystore);
                try {
                    keyStore.load(in, password);
                } finally {
                    in.close();
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("oauth.platform.example"), port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                final AtomicInteger threads = new AtomicInteger();
                executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "standin-server-" + threads.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
                https.setExecutor(executor);
                https.start();
                server = https;
                pool = executor;
            } catch (Exception e) {
                if (executor != null) {
                    executor.shutdownNow();
                }
                throw new IllegalStateException("stand-in server did not start on the platform's address, port " + port + " with " + keystore, e);
            }
        }
    }

    /** Stops the server if it runs. Config and stores stay as they are. */
    public static void stop() {
        synchronized (LOCK) {
            if (server != null) {
                server.stop(0);
                server = null;
            }
            if (pool != null) {
                pool.shutdownNow();
                pool = null;
            }
        }
    }

    /** Config back to defaults; forgets requests, stored real names and orders. */
    public static void reset() {
        synchronized (LOCK) {
            config = defaults();
            REQUESTS.clear();
            REAL_NAMES.clear();
            ORDERS.clear();
            orderCounter = 0;
        }
    }

    /** Deep-merges a JSON object into the config: objects merge key by key, other values replace. */
    public static void configure(String json) {
        JsonElement parsed = JsonParser.parseString(json);
        if (!parsed.isJsonObject()) {
            throw new IllegalArgumentException("config must be a JSON object: " + json);
        }
        synchronized (LOCK) {
            merge(config, parsed.getAsJsonObject());
        }
    }

    /** A snapshot of the requests seen since start or the last reset, oldest first. */
    public static List<Request> requests() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<Request>(REQUESTS));
        }
    }

    /** A snapshot of the orders made: orderId → the order request's params. */
    public static Map<String, Map<String, String>> orders() {
        synchronized (LOCK) {
            return Collections.unmodifiableMap(new LinkedHashMap<String, Map<String, String>>(ORDERS));
        }
    }

    /** The stored {name, idCard} of a user, or null. */
    public static String[] realName(String userId) {
        synchronized (LOCK) {
            String[] stored = REAL_NAMES.get(userId);
            return stored == null ? null : stored.clone();
        }
    }

    // ------------------------------------------------------------------ config

    private static JsonObject defaults() {
        return JsonParser.parseString("{"
                + "\"init\":{\"ret\":0,\"msg\":\"\",\"content\":{\"boardMsg\":\"\",\"forceMsg\":0,\"updateUrl\":\"\","
                + "\"updateMsg\":\"\",\"isForce\":0,\"gameSpiritUrl\":\"\",\"showGameSpirit\":0,"
                + "\"is_verify_v3\":{\"open\":\"0\",\"fork_limit_pay\":\"0\"},\"isSwBn\":0,\"open_real_name\":1}},"
                + "\"info\":{\"ret\":0,\"content\":{\"isCollectInfo\":0,\"svipUrl\":\"\",\"verify_v3\":{},\"realInfo\":{}}},"
                + "\"realName\":{\"ret\":0,\"msg\":\"实名认证成功\"},"
                + "\"isOpen\":{\"ret\":0,\"content\":{\"switch\":0}},"
                + "\"order\":{\"ret\":0,\"msg\":\"\"},"
                + "\"preRequest\":{\"ret\":0,\"msg\":\"\"},"
                + "\"kick\":{\"ret\":0,\"content\":{\"kick\":0,\"msg\":\"\"}},"
                + "\"down\":false"
                + "}").getAsJsonObject();
    }

    private static void merge(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            JsonElement value = entry.getValue();
            JsonElement current = target.get(entry.getKey());
            if (value.isJsonObject() && current != null && current.isJsonObject()) {
                merge(current.getAsJsonObject(), value.getAsJsonObject());
            } else {
                target.add(entry.getKey(), value.deepCopy());
            }
        }
    }

    private static JsonObject section(JsonObject cfg, String name) {
        JsonElement e = cfg.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static int intOf(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            if (p.isNumber()) {
                return p.getAsInt();
            }
            if (p.isBoolean()) {
                return p.getAsBoolean() ? 1 : 0;
            }
            return Integer.parseInt(p.getAsString().trim());
        } catch (RuntimeException ex) {
            return 1;
        }
    }

    private static boolean isTrue(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return p.getAsInt() != 0;
        }
        return "true".equalsIgnoreCase(p.getAsString());
    }

    // ------------------------------------------------------------------ serving

    /** What one request produced. */
    private static final class Outcome {
        int status = 200;
        String body;
        String note = "";
        Message upload;
        boolean json = true;

        /** Sends e as JSON, less a "raw" key (set to null to clear a broken reply). */
        Outcome json(JsonElement e) {
            if (e.isJsonObject() && e.getAsJsonObject().has("raw")) {
                e = e.deepCopy();
                e.getAsJsonObject().remove("raw");
            }
            body = GSON.toJson(e);
            return this;
        }

        Outcome text(String s) {
            body = s;
            return this;
        }

        Outcome status(int code) {
            status = code;
            body = null;
            return this;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<String, String>();
        Outcome out = new Outcome();
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            byte[] body = readAll(exchange.getRequestBody());
            String host = host(exchange);
            boolean isUpload = "GET".equals(method) && path.startsWith("/data/");
            if (!isUpload) {
                parseForm(rawQuery, params);
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject cfg;
            String sign;
            String pay;
            synchronized (LOCK) {
                cfg = config.deepCopy();
                sign = signKey;
                pay = payKey;
            }
            if (isTrue(cfg.get("down"))) {
                out.status(503);
            } else if (isUpload) {
                upload(host, path.substring("/data/".length()), rawQuery, out);
            } else {
                dispatch(method, host, path, params, cfg, sign, pay, out);
            }
        } catch (Throwable e) {
            out.status(500);
            out.note = " (" + e + ")";
        }
        Map<String, String> kept = Collections.unmodifiableMap(params);
        String reply = out.status == 200 ? out.body : "HTTP " + out.status;
        Request request = new Request(method, path, kept, out.upload, reply);
        synchronized (LOCK) {
            REQUESTS.add(request);
        }
        String shown = out.upload != null ? out.upload.getDescriptorForType().getName() + "{" + printMessage(out.upload) + "}"
                : String.valueOf(kept);
        System.out.println(oneLine("[server] " + method + " " + path + " " + shown + out.note + " -> " + reply));
        respond(exchange, out);
    }

    private static void dispatch(String method, String host, String path, Map<String, String> params,
                                 JsonObject cfg, String sign, String pay, Outcome out) {
        boolean post = "POST".equals(method);
        if (post && OAUTH.equals(host) && "/sdk/init".equals(path)) {
            JsonObject init = section(cfg, "init");
            if (raw(init, out)) {
                return;
            }
            if (!signed(params, sign)) {
                out.text(SIGN_ERROR);
                return;
            }
            String pkg = decodePkgCheck(params.get("pkgCheck"), pay);
            out.note = " pkgCheck=" + (pkg == null ? "<undecodable>" : "[" + pkg + "]");
            if (pkg == null || pkg.split(";", -1).length != 3) {
                out.text("{\"ret\":1,\"msg\":\"包体校验失败\"}");
                return;
            }
            out.json(init);
        } else if (post && OAUTH.equals(host) && "/user/info".equals(path)) {
            JsonObject info = section(cfg, "info");
            if (raw(info, out)) {
                return;
            }
            if (!signed(params, sign)) {
                out.text(SIGN_ERROR);
                return;
            }
            String userId = value(params, "userId");
            String[] stored;
            synchronized (LOCK) {
                stored = REAL_NAMES.get(userId);
            }
            JsonObject content = new JsonObject();
            content.addProperty("userId", userId);
            content.addProperty("name", stored == null ? "" : stored[0]);
            content.addProperty("idCard", stored == null ? "" : stored[1]);
            content.addProperty("bnuser", "bn_" + userId);
            content.addProperty("isNeedReal", 0);
            for (Map.Entry<String, JsonElement> e : section(info, "content").entrySet()) {
                content.add(e.getKey(), e.getValue());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", intOf(info, "ret"));
            reply.add("content", content);
            out.json(reply);
        } else if (post && OAUTH.equals(host) && "/user/realname".equals(path)) {
            JsonObject realName = section(cfg, "realName");
            if (raw(realName, out)) {
                return;
            }
            if (!signed(params, sign, "channel")) {
                out.text(SIGN_ERROR);
                return;
            }
            String name = value(params, "name");
            String idCard = value(params, "idCard");
            if (name.trim().isEmpty() || !validIdCard(idCard)) {
                out.text("{\"ret\":1,\"msg\":\"身份证号码有误\"}");
            } else if (intOf(realName, "ret") != 0) {
                out.json(realName);
            } else {
                synchronized (LOCK) {
                    REAL_NAMES.put(value(params, "userId"), new String[]{name, idCard});
                }
                out.text("{\"ret\":0,\"msg\":\"实名认证成功\"}");
            }
        } else if (post && PAY.equals(host) && "/pay/isopen".equals(path)) {
            JsonObject isOpen = section(cfg, "isOpen");
            if (!raw(isOpen, out)) {
                out.json(isOpen);
            }
        } else if (post && PAY.equals(host) && "/pay/order".equals(path)) {
            JsonObject order = section(cfg, "order");
            if (raw(order, out)) {
                return;
            }
            if (!signed(params, sign, "sandbox")) {
                out.text(SIGN_ERROR);
                return;
            }
            if (intOf(order, "ret") != 0) {
                out.json(order);
                return;
            }
            String orderId;
            synchronized (LOCK) {
                orderId = "YH" + (++orderCounter);
                ORDERS.put(orderId, Collections.unmodifiableMap(new TreeMap<String, String>(params)));
            }
            JsonObject content = new JsonObject();
            content.addProperty("orderId", orderId);
            content.addProperty("sign", md5(orderId + value(params, "amount") + (sign == null ? "" : sign)));
            content.addProperty("notifyUrl", NOTIFY_URL);
            content.addProperty("exchangeRate", "10");
            JsonObject reply = new JsonObject();
            reply.addProperty("ret", 0);
            reply.addProperty("msg", "");
            reply.add("content", content);
            out.json(reply);
        } else if (post && PAY.equals(host) && "/pay/prerequest".equals(path)) {
            signedConfigReply(section(cfg, "preRequest"), params, sign, out);
        } else if (post && HEARTBEAT.equals(host) && "/heartbeat/kick".equals(path)) {
            signedConfigReply(section(cfg, "kick"), params, sign, out);
        } else if (post && ((OAUTH.equals(host) && ("/user/bind".equals(path) || "/role/report".equals(path)))
                || (TJ.equals(host) && ("/event".equals(path) || "/crash".equals(path))))) {
            out.text(signed(params, sign) ? "{\"ret\":0,\"msg\":\"\"}" : SIGN_ERROR);
        } else {
            out.status(404);
        }
    }

    private static void signedConfigReply(JsonObject section, Map<String, String> params, String sign, Outcome out) {
        if (raw(section, out)) {
            return;
        }
        if (!signed(params, sign)) {
            out.text(SIGN_ERROR);
            return;
        }
        out.json(section);
    }

    /** A "raw" text in the endpoint's config is sent as it is, and the endpoint does nothing else. */
    private static boolean raw(JsonObject section, Outcome out) {
        JsonElement raw = section.get("raw");
        if (raw == null || raw.isJsonNull()) {
            return false;
        }
        out.text(raw.isJsonPrimitive() ? raw.getAsString() : GSON.toJson(raw));
        out.json = false;
        return true;
    }

    private static void upload(String host, String name, String rawQuery, Outcome out) {
        Parser<? extends Message> parser = UPLOADS.get(name);
        if (!(TJ.equals(host) || TJ_PARTNER.equals(host)) || parser == null) {
            out.status(404);
            return;
        }
        if (rawQuery == null || rawQuery.isEmpty()) {
            out.status(400);
            out.note = " (no data)";
            return;
        }
        try {
            String text = percentDecodeKeepPlus(rawQuery).replaceAll("\\s", "");
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            out.upload = parser.parseFrom(bytes);
            out.text("{\"ret\":0}");
        } catch (Exception e) {
            out.status(400);
            out.note = " " + rawQuery + " (undecodable: " + e.getMessage() + ")";
        }
    }

    private static void respond(HttpExchange exchange, Outcome out) throws IOException {
        try {
            byte[] bytes = out.status == 200 && out.body != null
                    ? out.body.getBytes(StandardCharsets.UTF_8)
                    : statusText(out.status).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    out.status == 200 && out.json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(out.status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        } finally {
            exchange.close();
        }
    }

    private static String statusText(int status) {
        switch (status) {
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 503:
                return "Service Unavailable";
            case 500:
                return "Internal Server Error";
            default:
                return "";
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        host = host.trim().toLowerCase();
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        return host;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
    }

    /** Decodes %XX escapes (as UTF-8) and leaves everything else, '+' included, as it is. */
    private static String percentDecodeKeepPlus(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** MyCommon.getSign: md5 of "k1=v1&k2=v2..." sorted by key, without sign and the unsigned keys, then signKey. */
    private static boolean signed(Map<String, String> params, String signKey, String... unsigned) {
        String given = params.get("sign");
        if (given == null || given.isEmpty() || signKey == null) {
            return false;
        }
        Set<String> skip = new HashSet<String>(Arrays.asList(unsigned));
        skip.add("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (skip.contains(e.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(signKey);
        return md5(text.toString()).equals(given);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 then RC4 with the pay key (the client's RC4.encodeRC4 reversed); null if that fails. */
    private static String decodePkgCheck(String pkgCheck, String key) {
        if (pkgCheck == null || pkgCheck.isEmpty() || key == null || key.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(pkgCheck);
            return new String(rc4(data, key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The RC4 stream cipher; the same call encrypts and decrypts. */
    static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] result = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            result[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return result;
    }

    /** An 18-character PRC resident id: 17 digits, then a digit or X by ISO 7064 MOD 11-2. */
    static boolean validIdCard(String id) {
        if (id == null || id.length() != 18) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String printMessage(Message message) {
        return TextFormat.printer().escapingNonAscii(false).emittingSingleLine(true).printToString(message).trim();
    }

    private static String oneLine(String s) {
        return s.replace("\r", "\\r").replace("\n", "\\n");
    }
}
