/*
 * Backend stand-in (test code, not part of the app): a small working server for the app's REST API
 * on the JDK's com.sun.net.httpserver. It keeps stubs/backend/data.json in memory and answers from
 * it; the routes themselves are in Api.java. The same routes are served over http on one port and
 * over https (self-signed certificate for localhost, made with keytool into target/) on a second.
 *   Start alone: java backend.Backend <port> <data file>   (https on port + 1), see the README.
 *   From tests:  Backend b = Backend.start(0, "stubs/backend/data.json"); ... b.stop();
 * Also served: /images/<name> (small generated PNGs), /docs/<name>.pdf (generated PDFs),
 * /privacy (the privacy-policy page).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final String PREFIX = "/api/1.5.0/";
    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final Path KEYSTORE = Paths.get("target", "backend-stand-in.p12");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One route: answers a request with a JsonElement (sent as JSON), a String (sent as it is) or null ("null"). */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A decoded request: path parameters, the rest of a wildcard path, the leniently parsed body, the caller. */
    public static class Req {
        public String method, path, lang;
        public final Map<String, String> p = new HashMap<>();
        public List<String> rest = new ArrayList<>();
        public JsonElement body = JsonNull.INSTANCE;
        public JsonObject user;
        public String p(String name) { return p.get(name); }
        public JsonObject obj() { return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }
    }

    private static class Route {
        String method; String[] segs; boolean open; Handler h;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Path dataFile;
    private JsonObject data;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    Backend(Path dataFile) throws Exception {
        this.dataFile = dataFile;
        reset();
        Api.register(this);
    }

    /** Adds a route; pattern segments are literals, {name} (one segment, may be empty) or a last "*" (any rest). */
    public void route(String method, String pattern, Handler h) { add(method, pattern, false, h); }

    /** A route that needs no credentials. */
    public void openRoute(String method, String pattern, Handler h) { add(method, pattern, true, h); }

    private void add(String method, String pattern, boolean open, Handler h) {
        Route r = new Route();
        r.method = method; r.segs = pattern.split("/", -1); r.open = open; r.h = h;
        routes.add(r);
    }

    /** Starts the http server on port (0 = any free one) and the https server on port + 1 (or any free one). */
    public static Backend start(int port, String dataFile) throws Exception {
        return start(port, port == 0 ? 0 : port + 1, dataFile);
    }

    public static Backend start(int port, int httpsPort, String dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend(Paths.get(dataFile));
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        b.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        b.http.createContext("/", b::serve);
        b.http.setExecutor(b.pool);
        b.https = HttpsServer.create(new InetSocketAddress("localhost", httpsPort), 0);
        b.https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        b.https.createContext("/", b::serve);
        b.https.setExecutor(b.pool);
        b.http.start();
        b.https.start();
        return b;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the data file, dropping every change made since. */
    public synchronized void reset() throws Exception {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
    }

    /** The live data (tests may change it, e.g. add capabilities to a facility). */
    public JsonObject data() { return data; }
    public int port() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }
    /** The value for the app's graincloud.backend setting. */
    public String url() { return "http://localhost:" + port() + "/"; }
    public String httpsUrl() { return "https://localhost:" + httpsPort() + "/"; }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Backend <port> <data file>");
            System.exit(2);
        }
        Backend b = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Backend stand-in: " + b.url() + " and " + b.httpsUrl()
                + " (certificate: " + KEYSTORE.toAbsolutePath() + ", password " + KEYSTORE_PASSWORD + ")");
        Thread.currentThread().join();
    }

    // ---- TLS -------------------------------------------------------------------------------------

    /** Makes the self-signed localhost certificate once (keytool into target/) and returns the keystore. */
    public static synchronized Path keystore() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Path tmp = KEYSTORE.resolveSibling("backend-stand-in-" + ProcessHandle.current().pid() + ".p12");
            Files.deleteIfExists(tmp);
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", tmp.toString(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
            Files.move(tmp, KEYSTORE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        return KEYSTORE;
    }

    /** The keystore loaded (also usable as a trust store by a client that should trust this server). */
    public static KeyStore loadKeystore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore())) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    private static SSLContext serverTls() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(loadKeystore(), KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/images/")) {
                send(ex, 200, "image/png", png(raw.substring(8)));
            } else if (raw.startsWith("/docs/")) {
                send(ex, 200, "application/pdf", pdf(decode(raw.substring(6))));
            } else if (raw.equals("/privacy")) {
                send(ex, 200, "text/html; charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8));
            } else if (raw.startsWith(PREFIX)) {
                String query = ex.getRequestURI().getRawQuery();
                api(ex, decode(raw.substring(PREFIX.length()) + (query != null ? "?" + query : "")));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = path;
        String lang = ex.getRequestHeaders().getFirst("languageCode");
        req.lang = lang == null || lang.isEmpty() ? "en" : lang.toLowerCase();
        Route route = match(req, path);
        if (route == null && path.endsWith("/")) route = match(req, path.substring(0, path.length() - 1));
        if (route == null) {
            send(ex, 404, "text/plain", ("no route: " + req.method + " " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object out;
        synchronized (this) {
            req.user = user(ex.getRequestHeaders().getFirst("Authorization"));
            if (req.user == null && !route.open) {
                send(ex, 401, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
                return;
            }
            req.body = lenient(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            out = route.h.handle(req);
        }
        String text = out == null ? "null" : out instanceof JsonElement ? GSON.toJson((JsonElement) out) : out.toString();
        send(ex, 200, out instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8));
    }

    private Route match(Req req, String path) {
        String[] segs = path.split("/", -1);
        for (Route r : routes) {
            if (!r.method.equals(req.method)) continue;
            boolean star = r.segs[r.segs.length - 1].equals("*");
            int fixed = star ? r.segs.length - 1 : r.segs.length;
            if (star ? segs.length < fixed : segs.length != fixed) continue;
            Map<String, String> p = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < fixed && ok; i++) {
                String s = r.segs[i];
                if (s.startsWith("{")) p.put(s.substring(1, s.length() - 1), segs[i]);
                else ok = s.equalsIgnoreCase(segs[i]);
            }
            if (!ok) continue;
            req.p.putAll(p);
            req.rest = new ArrayList<>(Arrays.asList(segs).subList(fixed, segs.length));
            return r;
        }
        return null;
    }

    /** The user whose e-mail (or username) and password the Basic header carries, or null. */
    private JsonObject user(String header) {
        if (header == null || header.isBlank()) return null;
        String b64 = header.trim();
        if (b64.regionMatches(true, 0, "Basic ", 0, 6)) b64 = b64.substring(6).trim();
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        String name = pair.substring(0, colon), password = pair.substring(colon + 1);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if ((name.equalsIgnoreCase(Api.s(u, "email")) || name.equalsIgnoreCase(Api.s(u, "username")))
                    && password.equals(Api.s(u, "password"))) return u;
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Percent-decodes a path (the app form-encodes it whole: "/" arrives as %2F). */
    static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Parses a body as the app sends it: trailing commas, quotes inside text, an array; else the text itself. */
    static JsonElement lenient(String s) {
        if (s == null || s.isBlank()) return JsonNull.INSTANCE;
        StringBuilder b = new StringBuilder();
        boolean str = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (str) {
                if (c == '\\' && i + 1 < s.length()) { b.append(c).append(s.charAt(++i)); continue; }
                if (c == '"') {
                    int j = i + 1;
                    while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
                    if (j < s.length() && ",:}]".indexOf(s.charAt(j)) < 0) { b.append("\\\""); continue; } // a quote inside text
                    str = false;
                }
            } else if (c == '"') {
                str = true;
            } else if (c == ',') {
                int j = i + 1;
                while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
                if (j < s.length() && (s.charAt(j) == '}' || s.charAt(j) == ']')) continue;
            }
            b.append(c);
        }
        try {
            JsonReader r = new JsonReader(new StringReader(b.toString()));
            r.setLenient(true);
            return JsonParser.parseReader(r);
        } catch (RuntimeException e) {
            return new JsonPrimitive(s);
        }
    }

    // ---- images, documents, privacy page ----------------------------------------------------------

    /** A small plain PNG, coloured by name, with the name written on it. */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 159, 119);
        try {
            g.drawString(name, 8, 64);
        } catch (Throwable fontsMissing) {
            // a machine without fonts still gets the plain picture
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF that shows the document's name. */
    static byte[] pdf(String name) {
        String text = name.replaceAll("[()\\\\]", " ");
        String stream = "BT /F1 18 Tf 60 760 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head>"
            + "<body><h1>Privacy policy</h1><p>The service stores the facility, equipment, storage and loading data that "
            + "you enter, and your name and e-mail address to sign you in. It is used only to run the service and is "
            + "never sold. Write to support@mail.example to see or delete your data.</p></body></html>";

    // small JSON helpers shared with Api
    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }
}
