// Stand-in for the remote servers the app calls: one small HTTP server on 127.0.0.1 (and HTTPS, for every host of stubs/hosts), dispatching on the Host header.
package com.galvovex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {
    /** A handler answers one request of one host; it returns null when it has no such path. */
    public interface Site {
        Response handle(String method, String path, Map<String, String> query, byte[] body, HttpExchange exchange) throws IOException;
    }

    public static final class Response {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Response text(int code, String type, String body) {
            return new Response(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public static Response xml(Object xml) {
            return text(200, "text/xml; charset=utf-8", xml.toString());
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Sites under "*" answer for every host, after the host's own sites. */
    private static final Map<String, List<Site>> SITES = new LinkedHashMap<>();
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once per JVM (also across Robolectric sandboxes); later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null || System.getProperties().put("stubserver.started", "true") != null) {
            return;
        }
        Catalogue.load();
        register("shops.example", new ShopList());
        LibraryShop library = new LibraryShop();
        for (String host : new String[] {"www.bookshop.example", "www.ebookshop.example", "www.apabi.com",
                "www.library.example", "www.bookstore.example"}) {
            register(host, library);
        }
        ManagedShop managed = new ManagedShop();
        for (Catalogue.Shop shop : Catalogue.SHOPS) {
            if ("TG".equals(shop.type)) {
                register(java.net.URI.create(shop.url).getHost(), managed);
            }
        }
        Opds opds = new Opds();
        for (String host : new String[] {"www.bookstore.example", "bookstore.example", "www.bookvault.example",
                "bookvault.example", "www.bookwarehouse.example", "bookwarehouse.example", "shucang.com"}) {
            register(host, opds);
        }
        register("fonts.reader.example", new FontServer());
        register(LicenceServer.HOST, new LicenceServer());
        register("*", new FileHost());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.port", 80)), 0);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.tlsport", 443)), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[] {server, tls}) {
            s.createContext("/", LocalServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    public static synchronized void register(String host, Site site) {
        SITES.computeIfAbsent(host.toLowerCase(), h -> new ArrayList<>()).add(site);
    }

    /** The self-signed key of the HTTPS listener; stubs/truststore.p12 holds its certificate. */
    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(Catalogue.file("tls/server.p12"))) {
            char[] pass = "stubserver".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The scheme and host the request came to, e.g. "http://www.bookshop.example". */
    static String origin(HttpExchange ex) {
        return (ex instanceof HttpsExchange ? "https://" : "http://") + host(ex);
    }

    private static String host(HttpExchange ex) {
        return String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (body.length > 0 && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded")) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            List<Site> sites = new ArrayList<>(SITES.getOrDefault(host, List.of()));
            sites.addAll(SITES.getOrDefault("*", List.of()));
            Response r = null;
            for (int i = 0; r == null && i < sites.size(); i++) {
                r = sites.get(i).handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), query, body, ex);
            }
            if (r == null) {
                r = Response.text(404, "text/plain", "not found: " + host + ex.getRequestURI());
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            r.headers.forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    /** Decodes the pairs as forms are encoded ('+' is a space: see Catalogue.base64 for the unencoded Base64 values). */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
