// Stand-in for the app's server (it cannot be had): one HTTPS server on 127.0.0.1:443 inside the JVM,
// reached under every host name the app calls (tls.sh maps them here). It routes by path whatever the
// host, reads form parameters, and answers {"code","message","data"}; the areas register their paths.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** What a path does with one call; it returns the reply's data or throws {@link Fail}. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A refusal: code 0 (or -1 for an unknown user) with the message shown by the app. */
    public static final class Fail extends Exception {
        final int code;

        public Fail(String message) {
            this(0, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Data with a message the route words itself (else the message is "成功"). */
    public static final class Reply {
        final String message;
        final Object data;

        public Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    /** One request: its path below /api/, its form and query parameters and, where logged in, its user. */
    public static final class Call {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        final HttpExchange exchange;
        Store.User user;

        Call(String path, Map<String, String> params, byte[] body, HttpExchange exchange) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.exchange = exchange;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public String require(String name, String message) throws Fail {
            String value = param(name).trim();
            if (value.isEmpty()) throw new Fail(message);
            return value;
        }

        public String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The user the TOKEN and UID headers name; code -1 when they name none. */
        public Store.User user() throws Fail {
            if (user == null) {
            System.out.println("[server] " + path + ": unknown TOKEN/UID, code -1");
            throw new Fail(-1, "请重新登录");
        }
            return user;
        }
    }

    private static StubServer running;

    public final Store store = new Store();
    static final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpsServer server;

    /** Starts the server once per JVM (tests and the start command share it). */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            Accounts.register(s);
            Home.register(s);
            Profile.register(s);
            Steps.register(s);
            Records.register(s);
            Devices.register(s);
            Points.register(s);
            Family.register(s);
            Verification.register(s);
            Drugs.register(s);
            s.listen();
            running = s;
        }
        return running;
    }

    /** A path anyone may call. */
    public void open(String path, Route route) {
        routes.put(path, route);
        needsUser.put(path, false);
    }

    /** A path for a logged-in user: unknown TOKEN/UID answer code -1. */
    public void user(String path, Route route) {
        routes.put(path, route);
        needsUser.put(path, true);
    }

    /** Serves bytes (an uploaded image, a captcha) at a path of its own; returns its https url. */
    public String file(String path, byte[] content) {
        synchronized (files) {
            files.put(path, content);
        }
        return "https://health.example/" + path;
    }

    /** One of the server's own data files beside it (stubs/server/NAME), read as the type given. */
    static <T> T data(String name, Type type) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server", name)), StandardCharsets.UTF_8), type);
    }

    /** Serves each path of an "images" map (path -> colour) as one plain PNG of that colour. */
    void images(JsonObject colours) throws IOException {
        for (Map.Entry<String, JsonElement> e : colours.entrySet()) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(e.getValue().getAsString()).getRGB();
            for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
            file(e.getKey(), png(image));
        }
    }

    /** An image the server draws, as PNG bytes. */
    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        // Robolectric puts Conscrypt first (at each test's start, after this may run); a server on SunJSSE
        // would then break TLS for the whole JVM, so it takes Conscrypt even before Robolectric installs it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext tls = SSLContext.getInstance("TLS", conscrypt != null ? conscrypt : org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            byte[] file;
            synchronized (files) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, file.length > 4 && file[1] == 'P' ? "image/png" : "image/jpeg", file);
                return;
            }
            path = path.replaceFirst("^api/", "");
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Call call = new Call(path, params, body, exchange);
            Route route = routes.get(path);
            Map<String, Object> reply = new LinkedHashMap<>();
            if (route == null) {
                reply.put("code", 0);
                reply.put("message", "unknown path " + path);
            } else {
                call.user = store.byToken(call.header("UID"), call.header("TOKEN"));
                try {
                    if (needsUser.get(path)) call.user();
                    Object data = route.handle(call);
                    if (data instanceof byte[]) {
                        send(exchange, 200, "image/png", (byte[]) data);
                        return;
                    }
                    reply.put("code", 1);
                    reply.put("message", data instanceof Reply ? ((Reply) data).message : "成功");
                    reply.put("data", data instanceof Reply ? ((Reply) data).data : data);
                } catch (Fail f) {
                    reply.put("code", f.code);
                    reply.put("message", f.getMessage());
                }
            }
            byte[] json;
            synchronized (store) {
                json = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, "application/json; charset=utf-8", json);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
