/*
 * Stand-in for the app maker's backend (which cannot be had here): a small HTTP server on
 * 127.0.0.1 that speaks the app's protocol (data/ServerRequest) and keeps its state in memory.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Serves, on one port:
 * <ul>
 * <li>POST /api/&lt;endpoint&gt; with form fields data (AES text of the request JSON) and hash
 * (PBKDF2 of that JSON), sent URL-encoded or as multipart/form-data (whose file parts reach the
 * handler through Call.file). The checks run in the order the app expects: a bad cipher text or hash
 * answers "-14", a wrong securityToken "10", then the route's access check (see Routes.Access):
 * unknown customer or replaced token "-5", deactivated "-12", wrong password "-11", idle session
 * "-10". The reply body is the AES text of the handler's answer, text/plain; charset=UTF-8.</li>
 * <li>GET /images/** - a generated PNG for any path (service icons, slides, photos).</li>
 * <li>GET /pages/&lt;name&gt; - the HTML pages of the seed's "pages" (terms, privacy, refund).</li>
 * <li>GET /web/&lt;name&gt;/... - pages an area renders from the state (see Routes.page).</li>
 * </ul>
 * Handlers come from every {@link Endpoints} class in this package.
 */
public final class Backend {

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Routes routes;
    private volatile boolean verbose = Boolean.getBoolean("fennotro.server.log");

    private Backend(HttpServer server, ExecutorService pool, Store store, Routes routes) {
        this.server = server;
        this.pool = pool;
        this.store = store;
        this.routes = routes;
    }

    /** Starts on 127.0.0.1:port with the seed data file (port 0 picks a free port). */
    public static Backend start(int port) throws IOException {
        return start(port, loadSeed());
    }

    /** Starts on 127.0.0.1:port with this seed (see stubs/server/data/seed.json for its shape). */
    public static Backend start(int port, JSONObject seed) throws IOException {
        Store store = new Store(seed);
        Routes routes = new Routes();
        for (Endpoints area : discover()) {
            routes.owner(area.getClass().getSimpleName());
            area.register(routes);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        Backend backend = new Backend(server, pool, store, routes);
        server.createContext("/api/", backend::api);
        server.createContext("/images/", backend::image);
        server.createContext("/pages/", backend::page);
        server.createContext("/web/", backend::web);
        server.setExecutor(pool);
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public Routes routes() {
        return routes;
    }

    /** Prints one line per API call (endpoint and reply) to standard output. */
    public Backend verbose(boolean on) {
        verbose = on;
        return this;
    }

    /** The port of BuildConfig.API (8089). */
    public static int defaultPort() {
        return URI.create(BuildConfig.API).getPort();
    }

    /** Runs the stand-in until the process is stopped; port from -Dfennotro.port, else BuildConfig.API. */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("fennotro.port", defaultPort());
        Backend backend = start(port).verbose(true);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/ ("
                + backend.routes.owners().size() + " endpoints)");
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    // ----- seed -----

    /** The seed: -Dfennotro.seed=file, else seed.json on the class path, else stubs/server/data/seed.json. */
    public static JSONObject loadSeed() throws IOException {
        String text;
        String file = System.getProperty("fennotro.seed");
        if (file != null) {
            text = Files.readString(Paths.get(file), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
                if (in != null) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } else {
                    text = Files.readString(Paths.get("stubs", "server", "data", "seed.json"), StandardCharsets.UTF_8);
                }
            }
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IOException("seed data is not a JSON object: " + e.getMessage(), e);
        }
    }

    // ----- /api -----

    private void api(HttpExchange ex) throws IOException {
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/api/".length());
            Routes.Route route = routes.get(endpoint);
            if (route == null) {
                log(endpoint + ": no handler");
                send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form;
            Map<String, Call.Upload> files = new HashMap<>();
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                form = parseMultipart(body, boundary(type), files);
            } else {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            String reply = answer(route, form, files);
            log(endpoint + " -> " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
            send(ex, 200, "text/plain; charset=UTF-8", Crypto.encrypt(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "internal error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(Routes.Route route, Map<String, String> form, Map<String, Call.Upload> files) {
        String plain = Crypto.decrypt(form.get("data"));
        String hash = form.get("hash");
        if (plain == null || hash == null || !Crypto.hash(plain).equals(hash)) {
            return Codes.INVALID_HASH;
        }
        JSONObject data;
        try {
            data = new JSONObject(plain);
        } catch (Exception e) {
            return Codes.SOMETHING_WENT_WRONG;
        }
        if (!BuildConfig.API_KEY.equals(Json.str(data, "securityToken"))) {
            return Codes.INVALID_API_KEY;
        }
        synchronized (store) {
            String customerId = Json.str(data, "customer_id");
            String token = Json.str(data, "comman_token");
            Customer customer = null;
            Store.Session session = null;
            if (route.access == Routes.Access.OPEN) {
                Store.Session s = store.session(customerId);
                if (s != null && s.token.equals(token) && !store.expired(s)) {
                    session = s;
                    customer = store.customer(customerId);
                }
            } else {
                customer = store.customer(customerId);
                if (customer == null) {
                    return Codes.LOGOUT;
                }
                if (!customer.active()) {
                    return Codes.CUSTOMER_DEACTIVE;
                }
                if (!customer.password().equals(Json.str(data, "password"))) {
                    return Codes.INVALID_PASSWORD;
                }
                if (route.access == Routes.Access.SESSION) {
                    session = store.session(customerId);
                    if (session == null || !session.token.equals(token)) {
                        return Codes.LOGOUT;
                    }
                    if (store.expired(session)) {
                        return Codes.SESSION_TIMED_OUT;
                    }
                    store.touch(session);
                }
            }
            try {
                return text(route.handler.handle(new Call(route.endpoint, data, store, customer, session, files)));
            } catch (Reply r) {
                return text(r.body);
            } catch (Exception e) {
                System.err.println("backend stand-in: " + route.endpoint + " failed");
                e.printStackTrace();
                return Codes.SOMETHING_WENT_WRONG;
            }
        }
    }

    private static String text(Object body) {
        if (body == null) {
            throw new IllegalStateException("handler gave no reply");
        }
        if (body instanceof JSONObject || body instanceof JSONArray) {
            return body.toString();
        }
        return String.valueOf(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length()).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /**
     * The text parts of a multipart/form-data body as form fields; parts with a filename go to
     * files instead.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary, Map<String, Call.Upload> files) {
        Map<String, String> form = new HashMap<>();
        if (boundary.isEmpty()) {
            return form;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headersEnd >= 0 && headersEnd <= end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
                String name = null, fileName = null, contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = headerParam(line, "name");
                        fileName = headerParam(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        contentType = line.substring("content-type:".length()).trim();
                    }
                }
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, new Call.Upload(fileName, contentType, content));
                    } else {
                        form.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
        return form;
    }

    private static String headerParam(String header, String param) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(param + "=")) {
                String v = p.substring(param.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ----- /images, /pages and /web -----

    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/images/".length());
        if (path.isEmpty() || path.endsWith("/")) {
            send(ex, 404, "text/plain; charset=UTF-8", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean wide = path.startsWith("slides/") || path.contains("banner");
        send(ex, 200, "image/png", Png.forPath(path, wide ? 192 : 64, wide ? 96 : 64));
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pages/".length());
        JSONObject pages = store.seed().optJSONObject("pages");
        JSONObject page = pages == null ? null : pages.optJSONObject(name);
        if (page == null) {
            send(ex, 404, "text/html; charset=UTF-8", "<html><body><p>Page not found</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = escape(Json.str(page, "title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>");
        for (String paragraph : Json.strings(page.optJSONArray("paragraphs"))) {
            html.append("<p>").append(escape(paragraph)).append("</p>");
        }
        html.append("</body></html>");
        send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void web(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/web/".length());
        int slash = path.indexOf('/');
        String name = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        Routes.Page page = routes.page(name);
        String html = null;
        if (page != null) {
            synchronized (store) {
                try {
                    html = page.render(rest, store);
                } catch (Exception e) {
                    System.err.println("backend stand-in: web page " + name + " failed");
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=UTF-8", "internal error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        log("web/" + path + (html == null ? ": not found" : ""));
        if (html == null) {
            send(ex, 404, "text/html; charset=UTF-8", "<html><body><p>Page not found</p></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void log(String line) {
        if (verbose) {
            System.out.println("[backend] " + line);
        }
    }

    // ----- finding the areas' Endpoints classes -----

    static List<Endpoints> discover() throws IOException {
        String pkg = Backend.class.getName().substring(0, Backend.class.getName().lastIndexOf('.'));
        String dir = pkg.replace('.', '/');
        ClassLoader loader = Backend.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        Enumeration<URL> urls = loader.getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = Paths.get(url.toURI()).toFile().listFiles();
                } catch (Exception e) {
                    throw new IOException("cannot list " + url, e);
                }
                if (files != null) {
                    for (File f : files) {
                        addClassName(names, f.getName());
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                        addClassName(names, entry.substring(dir.length() + 1));
                    }
                }
            }
        }
        List<Endpoints> areas = new ArrayList<>();
        for (String name : names) {
            Class<?> c;
            try {
                c = Class.forName(pkg + "." + name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
            if (Endpoints.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                try {
                    areas.add((Endpoints) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot create " + c.getName(), e);
                }
            }
        }
        return areas;
    }

    private static void addClassName(Set<String> names, String file) {
        if (file.endsWith(".class") && file.indexOf('$') < 0) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }
}
