// Stand-in for Facebook's Graph API server, a sign-in service that can't be had here and is not
// rebuilt: it answers the Graph "me" request the Facebook SDK sends with the fields asked, for the
// user whose access token it is handed, from the data the test or the start command gives it; every
// other Graph request is answered with Graph's error. It speaks HTTPS, as the SDK does, with a key
// pair made at its start by the JDK's keytool; only the host's part that trusts certificate() trusts it.
package facebook;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Use: {@code GraphServer g = new GraphServer(); g.start(); g.users("{\"token\": {\"id\": ..}}");} then the
 * host points the SDK at {@link #domain()} (FacebookSdk.setFacebookDomain) and trusts
 * {@link #certificate()} for HTTPS connections.
 */
public final class GraphServer {
    private static final char[] PASSWORD = "graph-stand-in".toCharArray();
    private static KeyStore keys;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
    private HttpsServer https;

    /**
     * The users, each under the access token they sign in with, with their Graph data (id, name,
     * email, birthday, gender, location, picture ...): {"token": {"id": "100..", ...}, ...}.
     */
    public void users(String json) throws IOException {
        mapper.readTree(json).fields().forEachRemaining(u -> users.put(u.getKey(), (ObjectNode) u.getValue()));
    }

    /** Starts on a free localhost port and returns it. */
    public synchronized int start() throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASSWORD);
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        return https.getAddress().getPort();
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        https = null;
    }

    /** The SDK's Facebook domain: its https://graph.&lt;domain&gt;/... addresses reach this server. */
    public String domain() {
        return "facebook.com@localhost:" + https.getAddress().getPort();
    }

    /** The server's certificate, which the host trusts as a device with it installed. */
    public static Certificate certificate() throws Exception {
        return keys().getCertificate("graph");
    }

    /** The self-signed key pair for localhost, made once per process. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            File file = File.createTempFile("graph", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keys = store;
        }
        return keys;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            ObjectNode user = users.get(String.valueOf(query.get("access_token")));
            if (!ex.getRequestURI().getPath().matches("(/v[0-9.]+)?/me/?")) {
                error(ex, 400, 100, "GraphMethodException", "Unsupported request: " + ex.getRequestURI().getPath());
            } else if (user == null) {
                error(ex, 400, 190, "OAuthException", "Invalid OAuth access token.");
            } else {
                String fields = query.get("fields");
                send(ex, 200, fields == null ? mapper.createObjectNode().put("id", user.path("id").asText())
                        : select(user, fields, new int[] {0}));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The members of the data that the field list names, as Graph answers them: "a, b{c, d{e}},
     * f.width(9)" selects a, b with its c and d (with its e), and f; the id always comes along.
     */
    private ObjectNode select(JsonNode data, String fields, int[] at) {
        ObjectNode out = mapper.createObjectNode();
        if (data.has("id")) out.set("id", data.get("id"));
        while (at[0] < fields.length() && fields.charAt(at[0]) != '}') {
            int start = at[0];
            while (at[0] < fields.length() && ",{}.".indexOf(fields.charAt(at[0])) < 0) at[0]++;
            String name = fields.substring(start, at[0]).trim();
            JsonNode value = data.get(name);
            while (at[0] < fields.length() && fields.charAt(at[0]) == '.') {
                at[0] = fields.indexOf(')', at[0]) + 1; // a modifier such as .width(1080)
            }
            if (at[0] < fields.length() && fields.charAt(at[0]) == '{') {
                at[0]++;
                if (value != null && value.isObject()) value = select(value, fields, at);
                else select(mapper.createObjectNode(), fields, at);
                at[0]++;
            }
            if (value != null && !name.isEmpty()) out.set(name, value);
            if (at[0] < fields.length() && fields.charAt(at[0]) == ',') at[0]++;
        }
        return out;
    }

    private void error(HttpExchange ex, int status, int code, String type, String message) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        body.putObject("error").put("message", message).put("type", type).put("code", code);
        send(ex, status, body);
    }

    private void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
