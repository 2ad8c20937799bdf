// stubs/server: the replacement of the app's backend, own code on the JDK's com.sun.net.httpserver.
// One in-memory Store behind three listeners on 127.0.0.1:
//   HTTPS 9099  the API for all api.*.example hosts (certificate from stubs/server/keystore.p12),
//   HTTP  9090  the same API for the old screens,
//   HTTP  9091  the image host (uploaded files and the update package, with Content-Length and byte ranges).
// It follows the contract in API.md: paths /<name> on any host, form or multipart bodies, JSON replies,
// a session cookie set by /login. This file: listeners, routing, sessions, request parsing, image host.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int HTTPS_PORT = 9099, HTTP_PORT = 9090, IMAGE_PORT = 9091;
    static final String COOKIE = "JSESSIONID";
    static final String IM_HOST = "im.service.example";
    static final String IM_PASSWORD = "IM_PASSWORD_PLACEHOLDER"; // Const.HTTP_IM_PASSWORD

    private static StubServer running;

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final File stubsDir;

    /** A handler of one API path; returns the JSON body. */
    interface Handler { String handle(Req r) throws IOException; }

    /** noSession: the reply without a session, or null when the path needs none. */
    private record Route(String noSession, Handler handler) {}

    private StubServer() {
        String ks = System.getProperty("stubserver.keystore", System.getProperty("javax.net.ssl.trustStore", ""));
        if (!ks.endsWith(".p12") || !new File(ks).isFile()) ks = "stubs/server/keystore.p12";
        stubsDir = new File(ks).getAbsoluteFile().getParentFile().getParentFile();
        Accounts.routes(this);
        Media.routes(this);
        Members.routes(this);
        Dates.routes(this);
        Pay.routes(this);
    }

    void route(String name, String noSession, Handler h) { routes.put(name, new Route(noSession, h)); }

    // ---------------------------------------------------------------- public API

    /** Starts the server once per class loader (normally once per JVM) and returns the running instance. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        // Robolectric loads this class once per sandbox: stop a server that another sandbox started.
        Object other = System.getProperties().get(StubServer.class.getName());
        if (other != null) {
            try {
                other.getClass().getMethod("stop").invoke(other);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        StubServer s = new StubServer();
        try {
            s.listen();
        } catch (Exception e) {
            s.stop();
            throw new IllegalStateException("stub server could not start (ports 9090/9091/9099 taken?)", e);
        }
        running = s;
        System.getProperties().put(StubServer.class.getName(), s);
        return s;
    }

    /** Stops the listeners; a later start() makes a new, empty server. */
    public synchronized void stop() {
        for (HttpServer h : servers) h.stop(0);
        servers.clear();
        pool.shutdownNow();
        synchronized (StubServer.class) { if (running == this) running = null; }
        System.getProperties().remove(StubServer.class.getName(), this);
    }

    /** The data of this run, with the operator/test hooks. */
    public Store store() { return store; }

    /** Starts the server and blocks: java -cp ... stubserver.StubServer */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server: https://127.0.0.1:" + HTTPS_PORT + ", http://127.0.0.1:" + HTTP_PORT
                + " (API), http://127.0.0.1:" + IMAGE_PORT + " (images); files in " + running.store.fileDir);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- listeners

    private void listen() throws Exception {
        InetSocketAddress lo = new InetSocketAddress("127.0.0.1", 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo.getAddress(), HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo.getAddress(), HTTP_PORT), 0);
        HttpServer img = HttpServer.create(new InetSocketAddress(lo.getAddress(), IMAGE_PORT), 0);
        servers.add(https);
        servers.add(http);
        servers.add(img);
        https.createContext("/", this::api);
        http.createContext("/", this::api);
        img.createContext("/", this::image);
        for (HttpServer h : servers) {
            h.setExecutor(pool);
            h.start();
        }
    }

    private SSLContext sslContext() throws Exception {
        File ks = new File(stubsDir, "server/keystore.p12");
        char[] pw = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- API

    private void api(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Route route = routes.get(name);
            if (route == null) {
                reply(ex, 404, Json.msg("fail"));
                return;
            }
            Req r = new Req(store, ex);
            r.read();
            String body;
            synchronized (store) {
                r.findSession();
                if (route.noSession != null && r.me == null) body = route.noSession;
                else body = route.handler.handle(r);
            }
            if (r.after != null) r.after.run();
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            reply(ex, 200, body);
        } catch (Exception e) {
            System.out.println("stub server: " + ex.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            try { reply(ex, 500, Json.msg("fail")); } catch (IOException ignored) { }
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** A multipart file part. */
    record Part(String filename, String contentType, byte[] data) {}

    /** One API request: its parameters (query + form or multipart), its session, and what to add to the reply. */
    static final class Req {
        final Store store;
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        Store.Member me;    // the session's member, or null
        String session;     // the session token sent, if it is live
        Runnable after;     // work to run after the store lock is released (prosody account)

        Req(Store store, HttpExchange ex) { this.store = store; this.ex = ex; }

        /** Reads the parameters: query, then the form or multipart body. */
        void read() throws IOException {
            form(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(ct, body);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
        }

        /** Finds the caller's member from the session cookie (under the store lock). */
        void findSession() {
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && store.sessions.containsKey(kv[1].trim())) {
                        session = kv[1].trim();
                        me = store.members.get(store.sessions.get(session));
                    }
                }
            }
            if (me != null) me.activeAt = System.currentTimeMillis();
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // unencoded values (GET query) that hold a stray '%'
            }
        }

        private void multipart(String ct, byte[] body) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start = skipCrlf(body, start);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int next = indexOf(body, delim, dataStart);
                if (next < 0) break;
                int dataEnd = next;
                if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                Matcher ctm = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                String partType = ctm.find() ? ctm.group(1).trim() : null;
                if (name != null) {
                    if (filename != null) files.put(name, new Part(filename, partType, data));
                    else params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int skipCrlf(byte[] b, int i) {
            return i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n' ? i + 2 : i;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The parameter, or null. */
        String p(String name) { return params.get(name); }

        /** The parameter trimmed, "" when missing. */
        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The parameter as an integer, or null when missing or not a number. */
        Integer i(String name) {
            try { return Integer.valueOf(s(name)); } catch (NumberFormatException e) { return null; }
        }

        Long l(String name) {
            try { return Long.valueOf(s(name)); } catch (NumberFormatException e) { return null; }
        }

        /** The member named by memberId (default: the caller). */
        Store.Member memberParam(String name) {
            Integer id = i(name);
            if (id == null) return p(name) == null || s(name).isEmpty() ? me : null;
            return store.members.get(id);
        }
    }

    // ---------------------------------------------------------------- prosody accounts

    /** Makes the member's chat account with prosodyctl; logs and goes on when that fails. */
    void registerChatAccount(int uid) {
        File cfg = new File(stubsDir, "prosody/prosody.cfg.lua");
        new File(cfg.getParentFile(), "data").mkdirs();
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", cfg.getAbsolutePath(), "register",
                    String.valueOf(uid), IM_HOST, IM_PASSWORD).redirectErrorStream(true).start();
            byte[] out = p.getInputStream().readAllBytes();
            if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
                System.out.println("stub server: prosodyctl register " + uid + " failed: "
                        + new String(out, StandardCharsets.UTF_8).trim());
            }
        } catch (Exception e) {
            System.out.println("stub server: prosodyctl register " + uid + " not run: " + e);
        }
    }

    // ---------------------------------------------------------------- image host

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private void image(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Store.Blob blob = store.files.get(path);
            Headers h = ex.getResponseHeaders();
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            if (blob == null || !blob.file().toFile().isFile()) {
                h.set("Content-Type", "text/plain; charset=utf-8");
                byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(404, head ? -1 : b.length);
                if (!head) ex.getResponseBody().write(b);
                return;
            }
            long len = blob.file().toFile().length();
            long from = 0, to = len - 1;
            int status = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) {
                Matcher m = RANGE.matcher(range.trim());
                if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                    if (m.group(1).isEmpty()) {
                        from = Math.max(0, len - Long.parseLong(m.group(2)));
                    } else {
                        from = Long.parseLong(m.group(1));
                        if (!m.group(2).isEmpty()) to = Math.min(len - 1, Long.parseLong(m.group(2)));
                    }
                    if (from >= len || from > to) {
                        h.set("Content-Range", "bytes */" + len);
                        ex.sendResponseHeaders(416, -1);
                        return;
                    }
                    status = 206;
                    h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
                }
            }
            long count = to - from + 1;
            h.set("Content-Type", blob.contentType());
            h.set("Accept-Ranges", "bytes");
            if (head) {
                h.set("Content-Length", String.valueOf(count));
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, count);
            try (RandomAccessFile f = new RandomAccessFile(blob.file().toFile(), "r");
                 OutputStream out = ex.getResponseBody()) {
                f.seek(from);
                byte[] buf = new byte[65536];
                while (count > 0) {
                    int n = f.read(buf, 0, (int) Math.min(buf.length, count));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    count -= n;
                }
            }
        }
    }
}
