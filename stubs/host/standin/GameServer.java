/*
 * Stand-in for the game's servers, on loopback: the audit, login verification and order
 * endpoints at the paths of the app's shipped addresses, and a file server (game resources,
 * main.js, data.ss, update APKs named app-<version>.apk) for the folder it was started with.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private final HttpServer server;
    private final File folder;
    private final PrintStream out;
    private final Map<String, String> gameUids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextOrderId = 100001;

    public GameServer(File folder, PrintStream out) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] reply;
        if (exchange.getRequestMethod().equals("POST")) {
            String text = new String(body, StandardCharsets.UTF_8);
            JSONObject answer;
            if (path.equals("/api/game/audit")) {
                answer = audit(form(text));
            } else if (path.startsWith("/login-server/login/")) {
                answer = login(json(text));
            } else if (path.startsWith("/login-server/order/")) {
                answer = order(form(text));
            } else {
                answer = new JSONObject(Map.of("code", 404));
                status = 404;
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            log("POST " + path + " " + text + " -> " + answer);
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)) {
                reply = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                reply = new byte[0];
            }
            log("GET " + path + " -> " + status);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    /** An update when the folder holds an APK newer than the version posted. */
    private JSONObject audit(Map<String, String> form) {
        String newest = null;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            if (name.startsWith("app-") && name.endsWith(".apk")) {
                String version = name.substring(4, name.length() - 4);
                if (compare(version, newest == null ? form.getOrDefault("version", "") : newest) > 0) newest = version;
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "status", 0);
        put(answer, "url", "");
        put(answer, "update_type", newest == null ? 0 : 1);
        put(answer, "update_url", newest == null ? "" : base() + "/app-" + newest + ".apk");
        put(answer, "update_version", newest == null ? "" : newest);
        return answer;
    }

    private JSONObject login(JSONObject request) {
        String uid = request.optString("uid");
        String token = request.optString("token");
        JSONObject answer = new JSONObject();
        if (uid.isEmpty() || token.isEmpty()) {
            put(answer, "code", 1);
            put(answer, "msg", "uid and token required");
            return answer;
        }
        String gameUid = gameUids.computeIfAbsent(uid, k -> String.valueOf(20000 + gameUids.size() + 1));
        String gameToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(gameUid, gameToken);
        put(answer, "code", 0);
        put(answer, "uid", gameUid);
        put(answer, "token", gameToken);
        put(answer, "loginTime", System.currentTimeMillis() / 1000);
        put(answer, "needDot", 0);
        return answer;
    }

    private JSONObject order(Map<String, String> form) {
        JSONObject answer = new JSONObject();
        String token = tokens.get(form.get("uid"));
        if (token == null || !token.equals(form.get("token"))) {
            put(answer, "code", 2);
            put(answer, "msg", "not logged in");
        } else {
            put(answer, "code", 0);
            put(answer, "orderID", nextOrderId++);
        }
        return answer;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String line) {
        if (out != null) out.println("server: " + line);
    }
}
