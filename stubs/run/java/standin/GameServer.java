// Stand-in for the game's servers (account, WeChat ticket and QR stand-in, banner, log) for local runs and tests:
// one MockWebServer on loopback, reached as an HTTPS tunnel proxy, answering from its own in-memory data.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static GameServer instance;

    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The stand-in's certificate (DER): the device signs the installed app with it. */
    public final byte[] certificate;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Set<String> visitorTokens = new HashSet<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Set<String> wxTokens = new HashSet<>();
    private final Set<String> tickets = new HashSet<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Set<String> emptyNext = new HashSet<>();
    private final String wechatScanner;
    private final JsonArray banners;
    private long nextUid = 10002;

    static class User {
        long uid;
        String phone, openid, uuid;
        Map<String, String> data = new HashMap<>();
    }

    static class Seed {
        List<User> players;
        String wechatScanner;
    }

    public static synchronized GameServer start() {
        if (instance == null) {
            try {
                instance = new GameServer();
            } catch (Exception e) {
                throw new RuntimeException("server stand-in did not start", e);
            }
        }
        return instance;
    }

    private GameServer() throws Exception {
        MWS_LOG.setLevel(Level.WARNING);
        Seed seed = gson.fromJson(resource("standin/seed.json"), Seed.class);
        for (User u : seed.players) {
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
        wechatScanner = seed.wechatScanner;
        banners = gson.fromJson(resource("standin/banners.json"), JsonArray.class);
        server.setProtocolNegotiationEnabled(false); // HTTP/1.1 only, so requests carry a Host header
        HeldCertificate held = certificate();
        certificate = held.certificate().getEncoded();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                synchronized (GameServer.this) {
                    return handle(request);
                }
            }

            // MockWebServer's tunnel loop reads the policy from peek(): upgrade right after the CONNECT.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** One certificate per JVM: its PKCS12 file (key + trusted cert) is named by "standin.truststore". */
    private static HeldCertificate certificate() throws Exception {
        String path = System.getProperty("standin.truststore");
        KeyStore store = KeyStore.getInstance("PKCS12");
        HeldCertificate held;
        if (path != null && new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, PASSWORD);
            }
            X509Certificate cert = (X509Certificate) store.getCertificate("server");
            held = new HeldCertificate(new KeyPair(cert.getPublicKey(), (PrivateKey) store.getKey("server", PASSWORD)), cert);
        } else {
            HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("standin")
                    .duration(30, java.util.concurrent.TimeUnit.DAYS);
            for (String host : new String[]{"account.example", "api.game.example", "api.weixin.qq.com",
                    "banner.example", "log.example"}) {
                builder.addSubjectAlternativeName(host);
            }
            held = builder.build();
            store.load(null, null);
            store.setKeyEntry("server", held.keyPair().getPrivate(), PASSWORD, new Certificate[]{held.certificate()});
            store.setCertificateEntry("trusted", held.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
            path = file.getAbsolutePath();
            System.setProperty("standin.truststore", path);
        }
        System.setProperty("javax.net.ssl.trustStore", path);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return held;
    }

    /** The uid the server holds for this device UUID, or -1. */
    public synchronized long visitorUid(String uuid) {
        for (User u : users.values()) {
            if (uuid.equals(u.uuid)) {
                return u.uid;
            }
        }
        return -1;
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** Answers the next request on this route (e.g. "POST /account/code") with success and no body (204). */
    public synchronized void answerNextEmpty(String route) {
        emptyNext.add(route);
    }

    private MockResponse handle(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        String path = request.getPath().split("\\?", 2)[0];
        String method = request.getMethod();
        received.add(method + " " + host + path);
        String body = request.getBody().readUtf8();
        Map<String, String> q = new HashMap<>();
        for (String name : request.getRequestUrl().queryParameterNames()) {
            q.put(name, request.getRequestUrl().queryParameter(name));
        }
        Map<String, String> form = new HashMap<>();
        if (String.valueOf(request.getHeader("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        String route = method + " " + path;
        if (emptyNext.remove(route)) {
            return new MockResponse().setResponseCode(204);
        }
        if (route.equals("POST /account/visitor/token")) {
            String token = UUID.randomUUID().toString();
            visitorTokens.add(token);
            return ok(token);
        } else if (route.equals("POST /account/visitor/login")) {
            String uuid = form.get("uuid");
            if (!visitorTokens.remove(String.valueOf(form.get("token")))) {
                return result(401, "登录凭证无效", null);
            }
            if (uuid == null || uuid.isEmpty()) {
                return result(400, "设备标识不能为空", null);
            }
            User user = find("uuid", uuid);
            return ok(map("uid", user.uid, "phone", user.phone));
        } else if (route.equals("POST /account/code")) {
            String phone = form.get("phone");
            if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) {
                return result(400, "手机号格式错误", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            pendingCodes.put(phone, code);
            System.out.println("[SMS] " + phone + " 验证码 " + code);
            return ok("ok");
        } else if (route.equals("POST /account/login")) {
            String phone = form.get("phone"), code = form.get("code");
            if (code == null || code.isEmpty()) {
                return result(400, "验证码不能为空", null);
            }
            if (phone == null || !code.equals(pendingCodes.get(phone))) {
                return result(401, "验证码错误", null);
            }
            pendingCodes.remove(phone);
            User user = find("phone", phone);
            return ok(map("uid", user.uid, "phone", user.phone));
        } else if (route.equals("GET /account/wx/token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            wxTokens.add(token);
            return ok(map("accessToken", token));
        } else if (route.equals("GET /account/wx/userinfo")) {
            String openid = authCodes.remove(String.valueOf(q.get("code")));
            if (openid == null) {
                return result(401, "授权码无效", null);
            }
            return ok(map("uid", find("openid", openid).uid, "openid", openid));
        } else if (route.equals("GET /game/property")) {
            User user = user(q.get("uid"));
            if (user == null) {
                return result(404, "用户不存在", null);
            }
            return ok(map("value", user.data.get(q.get("key"))));
        } else if (route.equals("GET /account/bind")) {
            User user = user(q.get("uid"));
            if (user == null) {
                return result(404, "用户不存在", null);
            }
            return ok(map("phone", user.phone, "openid", user.openid));
        } else if (route.equals("GET /cgi-bin/ticket/getticket")) {
            // Only access_token is checked here; the type query parameter, which WeChat's
            // getticket endpoint uses to choose the kind of ticket, is ignored, so every valid
            // call gets the same kind of ticket.
            if (!wxTokens.contains(String.valueOf(q.get("access_token")))) {
                return json(map("errcode", 40001, "errmsg", "invalid credential"));
            }
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.add(ticket);
            // The reply gives expires_in as 7200 seconds, as WeChat does, but this stub keeps
            // every issued ticket in tickets for the life of the server, so a ticket never stops
            // working here, unlike WeChat's own tickets, which expire after that time.
            return json(map("errcode", 0, "errmsg", "ok", "ticket", ticket, "expires_in", 7200));
        } else if (route.equals("POST /standin/qrauth")) {
            // The WeChat QR stand-in's own request: a signature made with an issued ticket gets an auth
            // code for the seed's scanning WeChat user.
            for (String ticket : tickets) {
                String signed = sha1("appid=" + form.get("appid") + "&noncestr=" + form.get("noncestr")
                        + "&sdk_ticket=" + ticket + "&timestamp=" + form.get("timestamp"));
                if (signed.equals(form.get("signature"))) {
                    String code = UUID.randomUUID().toString().replace("-", "");
                    authCodes.put(code, wechatScanner);
                    return json(map("errcode", 0, "code", code));
                }
            }
            return json(map("errcode", -1, "errmsg", "签名错误"));
        } else if (route.equals("GET /banner/list")) {
            if (!"iceFireDefense".equals(q.get("gameId"))) {
                return result(404, "游戏不存在", null);
            }
            return result(200, "ok", banners);
        } else if (method.equals("GET") && path.matches("/banner/img/[\\w-]+\\.png")) {
            InputStream in = GameServer.class.getClassLoader()
                    .getResourceAsStream("standin/banner/" + path.substring("/banner/img/".length()));
            if (in != null) {
                try (InputStream image = in) {
                    return new MockResponse().setHeader("Content-Type", "image/png")
                            .setBody(new Buffer().write(image.readAllBytes()));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        } else if (route.equals("POST /ximu/action/api/log/ice_fire")) {
            String event = body + " " + request.getRequestUrl().encodedQuery();
            events.add(event);
            System.out.println("[log] " + event);
            return new MockResponse().setHeader("Content-Type", "text/plain").setBody("ok");
        }
        return new MockResponse().setResponseCode(404).setBody("not found");
    }

    /** The user whose field (uuid, phone or openid) has this value; made once with the next uid. */
    private User find(String field, String value) {
        for (User u : users.values()) {
            String v = field.equals("uuid") ? u.uuid : field.equals("phone") ? u.phone : u.openid;
            if (value.equals(v)) {
                return u;
            }
        }
        User u = new User();
        u.uid = nextUid++;
        if (field.equals("uuid")) {
            u.uuid = value;
        } else if (field.equals("phone")) {
            u.phone = value;
        } else {
            u.openid = value;
        }
        users.put(u.uid, u);
        return u;
    }

    private User user(String uid) {
        try {
            return users.get(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private MockResponse ok(Object data) {
        return result(200, "ok", data);
    }

    private MockResponse result(int code, String msg, Object data) {
        return json(map("code", code, "msg", msg, "data", data));
    }

    private MockResponse json(Object reply) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(reply));
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
