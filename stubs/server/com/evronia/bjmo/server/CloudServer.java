/*
 * Stand-in for the cloud server (spo2-api.example) and the mail server (mail-api.example), which
 * can't be had here. It serves the hosts the app code names on 127.0.0.1:443 over HTTPS with the
 * keystore named by the system property test.server.keystore (PKCS12, password changeit).
 * Records and mails are kept in memory only; nothing is sent anywhere, mails are just logged.
 */
package com.evronia.bjmo.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes every HTTPS request through one handler that matches the method plus path. Posted records
 * that carry an idno are appended to records. The two GET routes return the newest matching
 * record, trimmed to the seven KEYS. The report route and SendEmail only print a line and append
 * it to mails. start must run before any request is served, and calling it again does nothing
 * while the server is up. reset clears the shared lists. Any RuntimeException in a route becomes a
 * 500 response that names the exception class.
 */
public final class CloudServer {
    /** Every record posted to /Spo2/CreateSpow1, oldest first. */
    public static final List<JsonObject> records = new CopyOnWriteArrayList<>();
    /** Every mail the servers would have sent, as logged. */
    public static final List<String> mails = new CopyOnWriteArrayList<>();

    private static final String[] KEYS = {"idno", "spo2", "pulse", "i1", "i2", "i3", "createdate"};
    private static HttpsServer server;

    private CloudServer() {}

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CloudServer");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", CloudServer::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void reset() {
        records.clear();
        mails.clear();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("CloudServer listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (route.equals("POST /Spo2/CreateSpow1")) {
                JsonObject rec = body(ex);
                if (rec == null || !rec.has("idno")) { send(ex, 400, "{\"error\":\"need a JSON object with idno\"}"); return; }
                records.add(rec);
                send(ex, 200, "{\"result\":\"ok\"}");
            } else if (route.equals("GET /Spo2/GetLastData")) {
                JsonObject rec = find(q.get("idno"), null);
                if (rec == null) send(ex, 404, "{\"error\":\"no data\"}");
                else send(ex, 200, view(rec).toString());
            } else if (route.equals("GET /Spo2/GetSpO2ById")) {
                JsonObject rec = find(q.get("idno"), q.get("dt"));
                if (rec == null) { send(ex, 404, "{\"error\":\"no data\"}"); return; }
                String rv = view(rec).toString();
                mail("MAIL report to " + q.get("idno") + " lang=" + q.get("lang") + " from=" + q.get("from") + ": " + rv);
                send(ex, 200, rv);
            } else if (route.equals("POST /Mail/SendEmail")) {
                JsonObject m = body(ex);
                if (m == null) { send(ex, 400, "{\"error\":\"need a JSON object\"}"); return; }
                mail("MAIL to " + str(m.get("email")) + ": " + str(m.get("message")));
                send(ex, 200, "{\"result\":\"sent\"}");
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void mail(String line) {
        System.out.println(line);
        mails.add(line);
    }

    /** Latest record of idno, and with createdate equal to dt when dt is given. */
    private static JsonObject find(String idno, String dt) {
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i);
            if (idno != null && idno.equals(str(r.get("idno")))
                    && (dt == null || dt.equals(str(r.get("createdate"))))) return r;
        }
        return null;
    }

    /** The stored values of the seven record keys (those the record has), nothing else. */
    private static JsonObject view(JsonObject rec) {
        JsonObject o = new JsonObject();
        for (String k : KEYS) if (rec.has(k)) o.add(k, rec.get(k));
        return o;
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject body(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        try {
            JsonElement e = new Gson().fromJson(new String(buf.toByteArray(), StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) throws java.io.IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String json) throws java.io.IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
