/*
 * Stub backend server (stand-in for the app's real backend, not that service): serves every
 * endpoint of net/Api.kt under http://127.0.0.1:PORT/gpsserver/api/ with the JDK's HttpServer.
 * Start: java -cp target/classes:gson-2.8.9.jar stubserver.StubServer [port]   (default 8090)
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String ROOT = "/gpsserver/api/";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private volatile Store store = new Store();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh store (the data file's state); port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + ROOT; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The commands sent to the stand-in trackers so far (refresh, restart, call, ring, record), oldest first. */
    public List<JsonObject> commands() { return store.commands; }

    /** Every request received so far as "path body", oldest first. */
    public List<String> requests() { return store.requests; }

    /** Goes back to the data file's state (tests start each case from it). */
    public void reset() { store = new Store(); }

    /** The last SMS code made for that number (either form), or null. */
    public String lastCode(String mobile) { return store.lastCode(mobile); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[stub-server] listening on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            store.requests.add(path + " " + new String(body, StandardCharsets.UTF_8));
            String token = ex.getRequestHeaders().getFirst("token");
            if (path.startsWith("file/img/") && ex.getRequestMethod().equals("GET")) {
                byte[] img = store.image(path.substring("file/img/".length()));
                if (img == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "image/" + (path.endsWith(".png") ? "png" : "jpeg"), img);
                return;
            }
            JsonObject b = new JsonObject();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) b = e.getAsJsonObject();
            }
            JsonObject reply = store.open(path, b);
            if (reply == null) {
                Integer uid = store.userOf(token);
                if (uid == null) {
                    reply = Store.fail(token == null || token.isEmpty() ? "未登录，请先登录" : "登录已失效，请重新登录");
                    reply.addProperty("code", 401);
                    if (path.startsWith("device/audioRecord/down/")) { json(ex, 401, reply); return; }
                } else if (path.startsWith("device/audioRecord/down/")) {
                    try {
                        send(ex, 200, "audio/amr", store.download(uid, path.substring("device/audioRecord/down/".length())));
                    } catch (Store.Fail f) {
                        json(ex, 404, Store.fail(f.getMessage()));
                    }
                    return;
                } else if (path.equals("file/img/upload")) {
                    reply = upload(ex, type, body);
                } else {
                    try {
                        reply = store.call(path, b, uid);
                    } catch (Store.Fail f) {
                        reply = Store.fail(f.getMessage());
                    }
                }
            }
            if (reply == null) {
                json(ex, 404, Store.fail("接口不存在: " + path));
                return;
            }
            System.out.println("[stub-server] " + path + " -> " + reply.get("success") + " " + reply.get("msg").getAsString());
            json(ex, 200, reply);
        } catch (com.google.gson.JsonParseException e) {
            json(ex, 400, Store.fail("请求格式错误"));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, Store.fail("服务器错误: " + e));
        }
    }

    /** Stores the multipart part named "file" and answers the URL it is served under. */
    private JsonObject upload(HttpExchange ex, String type, byte[] body) {
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) return Store.fail("请上传文件");
        byte[] delim = ("--" + type.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), at);
            int next = indexOf(body, delim, at + delim.length);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                String fileName = head.contains("filename=\"") ? head.split("filename=\"")[1].split("\"")[0] : null;
                byte[] bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                if (bytes.length == 0) return Store.fail("文件为空");
                String name = store.saveImage(fileName, bytes);
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + port();
                return Store.ok(new com.google.gson.JsonPrimitive("http://" + host + ROOT + "file/img/" + name), "上传成功");
            }
            at = next;
        }
        return Store.fail("请上传文件");
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
