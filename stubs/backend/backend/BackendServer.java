// Stand-in for the app's backend server, which can't be had here: a small working replacement on
// the JDK's HTTP server with Jackson, keeping its state in memory. It answers the app's RPC calls
// ({"fn","param"} and chains), opens and seals SessionCipher's envelope with its own RSA key, and
// serves the server status page, the media upload URL and the uploaded media, and the web
// payment's provider page over HTTPS (the app asks for https: only); its Socket.IO endpoint is
// SocketServer.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Use: {@code BackendServer b = new BackendServer(); int port = b.start(); ... b.stop();}. The app's
 * service_url_android and service_url are {@link #serviceUrl()}, its service_key is
 * {@link #publicKeyPem()}. RPC calls are POSTed to any path other than /upload/...; the status
 * page is GET .../dp/emergency/&lt;project&gt;.
 * <p>
 * A single call is answered with its status as HTTP status and its data as body. Statuses below
 * 200 (102 of an open payment process) cannot be a final HTTP status, so those go out as HTTP 200;
 * every RPC reply also names the call's status in the header X-Call-Status. A chain is answered
 * 200 with {"step name": {"status": s, "data": {...}}, ...}. A sealed request gets a sealed reply.
 */
public final class BackendServer {
    /** One server function. */
    interface Fn {
        Reply call(Call c) throws Exception;
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Envelope envelope = new Envelope();
    private final Map<String, Fn> functions = new HashMap<>();
    private final State state;
    private final SocketServer socket;
    private HttpServer http;
    private HttpsServer https;
    private SSLContext tls;
    private ExecutorService pool;

    /** A server for the project slug the app sends. */
    public BackendServer() {
        this("leaffair");
    }

    public BackendServer(String project) {
        state = new State(project);
        state.publicKeyPem = envelope.publicKeyPem();
        socket = new SocketServer(state);
        AccountFunctions.register(functions);
        SocialFunctions.register(functions);
        ChatFunctions.register(functions);
        GalleryFunctions.register(functions);
        CreditFunctions.register(functions);
    }

    /** Starts on a free localhost port and returns it. */
    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        if (http != null) return port();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        state.baseUrl = "http://127.0.0.1:" + port();
        try {
            tls = selfSignedTls();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        https.start();
        state.paymentUrl = "https://127.0.0.1:" + https.getAddress().getPort();
        socket.start();
        state.chatServerUrl = socket.url();
        return port();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        socket.stop();
        http = null;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String baseUrl() {
        return state.baseUrl;
    }

    /** What the app stores as service_url_android and service_url. */
    public String serviceUrl() {
        return state.baseUrl;
    }

    /** The server's RSA public key as PEM "PUBLIC KEY", the app's service_key. */
    public String publicKeyPem() {
        return envelope.publicKeyPem();
    }

    public State state() {
        return state;
    }

    /**
     * The TLS context of the provider page's listener, with a certificate for 127.0.0.1 made at
     * start. It trusts that certificate, so a browser that uses it trusts the page, as a device
     * that has the certificate installed would.
     */
    public SSLContext tls() {
        return tls;
    }

    /** Whether the app's socket client has named this account (event "apikey") and is connected. */
    public boolean socketConnected(String slug) {
        return socket.connected(slug);
    }

    /** Sets what the status page says: option 0 info, 1 one-time error, 2 down, 3 down while flagged. */
    public void setServerStatus(int option, String title, String description) {
        state.statusOption = option;
        state.statusTitle = title == null ? "" : title;
        state.statusDescription = description == null ? "" : description;
    }

    /** Runs one call or chain as the HTTP endpoint would, without HTTP or envelope: {"status", "data"}. */
    public ObjectNode execute(JsonNode request) {
        Reply r = answer(request);
        ObjectNode out = mapper.createObjectNode();
        out.put("status", r.status);
        if (r.data != null) out.set("data", r.data);
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(method) && path.contains("/dp/emergency/")) {
                status(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if ("GET".equals(method) && path.startsWith("/payment/")) {
                payment(ex, path.substring("/payment/".length()));
            } else if ("GET".equals(method) && path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if ("POST".equals(method) && path.startsWith("/upload/")) {
                Reply r;
                synchronized (state) {
                    r = GalleryFunctions.upload(state, path.substring("/upload/".length()), mapper.readTree(body));
                }
                send(ex, r.status, mapper.writeValueAsBytes(r.data), null);
            } else if ("POST".equals(method)) {
                rpc(ex, body);
            } else {
                send(ex, 405, null, null);
            }
        } catch (Throwable t) {
            send(ex, 500, mapper.writeValueAsBytes(Reply.error(500, String.valueOf(t)).data), null);
        } finally {
            ex.close();
        }
    }

    private void status(HttpExchange ex, String project) throws IOException {
        if (!state.project.equals(project)) {
            send(ex, 404, null, null);
            return;
        }
        ObjectNode n = mapper.createObjectNode();
        n.put("option", state.statusOption);
        n.put("title", state.statusTitle);
        n.put("description", state.statusDescription);
        n.put("title_key", "");
        n.put("description_key", "");
        n.putArray("param");
        send(ex, 200, mapper.writeValueAsBytes(n), null);
    }

    /**
     * The web payment's provider page /payment/ID with its two links, which are the return
     * addresses the app watches for: Pay (.../endpoint/ok) and Cancel (.../endpoint/error). No
     * provider takes the money here, so both leave a process waiting on the page failed, unpaid;
     * Pay's page reports a process as paid only when a test confirmed it before
     * (CreditFunctions.completeWebPayment).
     */
    private void payment(HttpExchange ex, String rest) throws IOException {
        String[] part = rest.split("/", 2);
        int id = part[0].matches("\\d+") ? Integer.parseInt(part[0]) : 0;
        String page;
        synchronized (state) {
            State.Payment pay = state.payments.get(id);
            if (pay == null || (part.length > 1 && !part[1].equals("endpoint/ok") && !part[1].equals("endpoint/error"))) {
                send(ex, 404, null, null);
                return;
            }
            SocketServer.Changes before = socket.before();
            if (part.length == 1) {
                page = "<a href=\"/payment/" + id + "/endpoint/ok\">Pay</a> <a href=\"/payment/" + id + "/endpoint/error\">Cancel</a>";
            } else {
                if (pay.status == 307) pay.status = 402;
                page = pay.status == 200 ? "Payment completed." : "Payment not completed.";
            }
            socket.after(before);
        }
        byte[] body = ("<html><body>" + page + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key pair and a self-signed certificate for 127.0.0.1, as the provider page's TLS context. */
    private static SSLContext selfSignedTls() throws GeneralSecurityException, IOException {
        char[] password = "backend".toCharArray();
        KeyStore store = selfSigned("127.0.0.1", new GeneralName(GeneralName.iPAddress, "127.0.0.1"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /**
     * A new key pair with a self-signed certificate for the name (and its alternative name, as TLS
     * checks it), kept under "key" with the password and its certificate also as "trusted".
     */
    public static KeyStore selfSigned(String name, GeneralName altName, char[] password) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal principal = new X500Principal("CN=" + name);
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        cert.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        cert.setIssuerDN(principal);
        cert.setSubjectDN(principal);
        cert.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        cert.setPublicKey(pair.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        cert.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(altName));
        X509Certificate certificate = cert.generate(pair.getPrivate());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", pair.getPrivate(), password, new Certificate[]{certificate});
        store.setCertificateEntry("trusted", certificate);
        return store;
    }

    private void media(HttpExchange ex, String name) throws IOException {
        State.Media m;
        synchronized (state) {
            m = state.media.get(name);
            if (m == null && (name.startsWith("sticker/") || name.startsWith("placeholder/"))) m = placeholder(name);
        }
        if (m == null) {
            send(ex, 404, null, null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", m.mime);
        ex.sendResponseHeaders(200, m.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(m.bytes);
        }
    }

    /** A solid square PNG for a sticker or placeholder image, its colour drawn from the name; kept once made. */
    private State.Media placeholder(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        State.Media m = new State.Media();
        m.mime = "image/png";
        m.bytes = png.toByteArray();
        state.media.put(name, m);
        return m;
    }

    private void rpc(HttpExchange ex, byte[] body) throws IOException {
        JsonNode request = mapper.readTree(body);
        byte[] key = null;
        if (Envelope.isEnvelope(request)) {
            try {
                Envelope.Opened opened = envelope.open(request);
                key = opened.key;
                request = mapper.readTree(opened.payload);
            } catch (GeneralSecurityException | IOException e) {
                send(ex, 400, mapper.writeValueAsBytes(Reply.error(400, "envelope rejected: " + e.getMessage()).data), null);
                return;
            }
        }
        Reply r = answer(request);
        byte[] out = r.data == null ? null : mapper.writeValueAsBytes(r.data);
        if (out != null && key != null) {
            try {
                out = mapper.writeValueAsBytes(envelope.seal(key, out));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        send(ex, r.status, out, String.valueOf(r.status));
    }

    private void send(HttpExchange ex, int status, byte[] body, String callStatus) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (callStatus != null) ex.getResponseHeaders().set("X-Call-Status", callStatus);
        // 1xx and a 204 that carries data go out as HTTP 200; X-Call-Status names the call's status
        int httpStatus = status < 200 || (status == 204 && body != null) ? 200 : status;
        if (body == null || httpStatus == 204) {
            ex.sendResponseHeaders(httpStatus, -1);
            return;
        }
        ex.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- calls and chains

    private Reply answer(JsonNode request) {
        if (request != null && request.path("chain").isArray()) return chain((ArrayNode) request.get("chain"));
        if (request == null || !request.path("fn").isTextual()) return Reply.error(400, "neither fn nor chain");
        return call(request.get("fn").asText(), request.get("param"));
    }

    Reply call(String fn, JsonNode param) {
        Fn f = functions.get(fn);
        if (f == null) return Reply.error(404, "function " + fn + " not found");
        ObjectNode p = param != null && param.isObject() ? (ObjectNode) param : mapper.createObjectNode();
        JsonNode project = p.get("project");
        if (project != null && !project.isNull() && !state.project.equals(project.asText())) {
            return Reply.error(412, "project was not found");
        }
        synchronized (state) {
            SocketServer.Changes before = socket.before();
            try {
                return f.call(new Call(fn, p, state));
            } catch (Reply.Failure failure) {
                return failure.reply;
            } catch (Exception e) {
                return Reply.error(500, String.valueOf(e));
            } finally {
                socket.after(before);
            }
        }
    }

    /**
     * Runs the steps in order. After each step the first of its "on" controls whose status matches
     * (a control without status matches any) decides: continue false ends the chain; otherwise its
     * copy {"field of this step's data": "param of the later steps"} is carried into every later
     * step, and skipto jumps to the named step. Without a matching control the next step follows.
     */
    private Reply chain(ArrayNode steps) {
        ObjectNode out = mapper.createObjectNode();
        ObjectNode carried = mapper.createObjectNode();
        int i = 0;
        // a skipto back to an earlier step could loop; no chain runs more than 100 steps
        for (int run = 0; i < steps.size() && run < 100; run++) {
            JsonNode step = steps.get(i);
            String name = step.path("name").asText("step" + i);
            ObjectNode param = step.get("param") != null && step.get("param").isObject() ? ((ObjectNode) step.get("param")).deepCopy() : mapper.createObjectNode();
            param.setAll(carried);
            Reply r = call(step.path("fn").asText(), param);
            ObjectNode result = out.putObject(name);
            result.put("status", r.status);
            if (r.data != null) result.set("data", r.data);
            int next = i + 1;
            for (JsonNode on : step.path("on")) {
                if (on.has("status") && on.get("status").asInt() != r.status) continue;
                if (!on.path("continue").asBoolean(false)) return Reply.ok(out);
                on.path("copy").fields().forEachRemaining(e -> {
                    JsonNode value = r.data == null ? null : r.data.findValue(e.getKey());
                    if (value != null) carried.set(e.getValue().asText(e.getKey()), value);
                });
                String skipTo = on.path("skipto").asText("");
                if (!skipTo.isEmpty()) {
                    for (int j = 0; j < steps.size(); j++) {
                        if (skipTo.equals(steps.get(j).path("name").asText())) next = j;
                    }
                }
                break;
            }
            i = next;
        }
        return Reply.ok(out);
    }

    /** Starts a server and prints {"service_url": ..., "service_key": ...}; args: [port] [project]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = args.length > 1 ? new BackendServer(args[1]) : new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        ObjectNode info = server.mapper.createObjectNode();
        info.put("service_url", server.serviceUrl());
        info.put("service_key", server.publicKeyPem());
        info.put("project", server.state.project);
        System.out.println(info);
        Thread.currentThread().join();
    }
}
