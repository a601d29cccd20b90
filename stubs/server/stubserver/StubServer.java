// Stand-in for the app's backend (the real one can't be had here): a small working server for every call the
// app makes, on in-memory state loaded from stubs/server/seed.json. HTTP plumbing, reply envelope, form and
// multipart parsing live here; the endpoints and the state live in Backend.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final Map<Integer, StubServer> RUNNING = new ConcurrentHashMap<>();
    private static final String API = "/api/newapis/";

    /** One uploaded file part of a multipart request. */
    record Upload(String name, String filename, String contentType, byte[] bytes) { }

    /** An error reply: {code, status 0, message, errors [], result {}}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final String base;
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seedPath = System.getProperty("b4u.seed", "stubs/server/seed.json");
        backend = new Backend(base, Files.readString(Path.of(seedPath), StandardCharsets.UTF_8));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), or returns the one already running there. */
    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s != null) return s;
        try {
            s = new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RUNNING.put(s.port(), s);
        if (port != 0) RUNNING.put(port, s);
        return s;
    }

    /** Puts the state of every running instance back to the seed. */
    public static void reset() {
        new LinkedHashSet<>(RUNNING.values()).forEach(s -> s.backend.load());
    }

    /** The last SMS text sent to that phone, or null. */
    public static String lastSms(String phone) {
        for (StubServer s : new LinkedHashSet<>(RUNNING.values())) {
            String text = s.backend.lastSms(phone);
            if (text != null) return text;
        }
        return null;
    }

    /** The device id (GCM token) the server holds for the user of that phone, or null. */
    public static String deviceId(String phone) {
        for (StubServer s : new LinkedHashSet<>(RUNNING.values())) {
            String id = s.backend.deviceId(phone);
            if (id != null) return id;
        }
        return null;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Backend stand-in listening on " + s.baseUrl() + " (API at " + s.baseUrl() + API + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return base; }

    public synchronized void stop() {
        RUNNING.values().removeIf(s -> s == this);
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals(API + "nexxus")) {
                html(ex, 200, "Payment declined", "<p>The card payment of " + esc(query.getOrDefault("amount", ""))
                        + " for package " + esc(query.getOrDefault("package_id", "")) + " was declined."
                        + " No money was taken.</p><p>(Billing stand-in: card payments never succeed here.)</p>");
            } else if (path.startsWith(API)) {
                api(ex, path.substring(API.length()), query);
            } else if (path.equals("/api") || path.equals("/api/")) {
                ObjectNode geo = JSON.createObjectNode();
                geo.putObject("country").put("code", backend.defaultIso());
                send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(geo));
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring(8));
            } else if (path.startsWith("/pages/")) {
                String[] page = backend.page(path.substring(7));
                if (page == null) html(ex, 404, "Not found", "<p>No such page.</p>");
                else html(ex, 200, page[0], page[1]);
            } else if (path.equals("/nexxus-success")) {
                html(ex, 200, "Payment complete", "<p>Thank you. Your payment is complete.</p>");
            } else if (path.equals("/sms")) {
                String phone = query.getOrDefault("phone", "");
                ObjectNode o = JSON.createObjectNode().put("phone", phone).put("text", backend.lastSms(phone));
                send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(o));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** One API call: form or multipart params, the endpoint's reply or its Fail, the echo of the params. */
    private void api(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        List<Upload> files = new ArrayList<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), params, files);
        } else {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        name = name.replaceAll("/+", "/").replaceAll("^/|/$", "");
        ObjectNode reply;
        try {
            reply = backend.call(name, params, files);
        } catch (Fail f) {
            reply = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Internal error: " + e);
        }
        ObjectNode echo = reply.putObject("parameters");
        params.forEach(echo::put);
        send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
    }

    // ---------------------------------------------------------------- envelope

    static ObjectNode ok(String message, JsonNode result) {
        ObjectNode o = JSON.createObjectNode().put("code", 100).put("status", 1).put("message", message);
        o.putArray("errors");
        o.set("result", result);
        return o;
    }

    static ObjectNode error(int code, String message) {
        ObjectNode o = JSON.createObjectNode().put("code", code).put("status", 0).put("message", message);
        o.putArray("errors");
        o.putObject("result");
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store, no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- images

    /** An uploaded avatar as it was uploaded, else a generated solid-colour PNG (colour from the name's hash). */
    private void image(HttpExchange ex, String file) throws IOException {
        Upload up = backend.upload(file);
        if (up != null) {
            send(ex, 200, up.contentType(), up.bytes());
        } else if (file.endsWith(".png")) {
            byte[] png = pngCache.computeIfAbsent(file, StubServer::solidPng);
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] solidPng(String name) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode();
        Color c = Color.getHSBColor((h & 0xff) / 255f, 0.45f + ((h >> 8) & 0x3f) / 255f, 0.75f + ((h >> 16) & 0x3f) / 512f);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- request parsing

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * multipart/form-data: file parts (any name) go to files; text parts to params. The app sends every text part
     * except "email" URL-encoded with '+' turned into ' ', so those are percent-decoded (a literal '+' is kept).
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "(?<![A-Za-z])name"), filename = attr(head, "filename");
                if (filename != null) {
                    Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    files.add(new Upload(name, filename, ct.find() ? ct.group(1).trim() : "application/octet-stream", content));
                } else if (name != null) {
                    String v = new String(content, StandardCharsets.UTF_8);
                    params.put(name, name.equals("email") ? v : percentDecode(v));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String percentDecode(String v) {
        try {
            return URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
