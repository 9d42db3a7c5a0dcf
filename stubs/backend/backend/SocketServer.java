// Stand-in for the app's backend server, which can't be had here: its Socket.IO endpoint, served by
// netty-socketio (Engine.IO 3 / Socket.IO 2, the protocol of the app's socket.io-client 1.0.1). A
// client names its account with the "apikey" event; the server then sends it the realtime events
// as the state changes (message_added, messages_read, bookmark, match, visit, credit, purchase)
// and passes on what clients say (profile_writing, profile_wakeup) to the profiles they name.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each client joins the room of its account's slug once its api key is known, so an event for an
 * account reaches all its connected clients. Events are drawn from the state by comparing it before
 * and after each server function ({@link #before()} / {@link #after(Changes)}, both under the state
 * lock); while no client is connected nothing is compared.
 */
final class SocketServer {
    private static final String SLUG = "slug";
    private final State state;
    private SocketIOServer server;
    private int port;

    SocketServer(State state) {
        this.state = state;
    }

    /** Starts on a free localhost port and returns it. */
    synchronized int start() throws IOException {
        if (server != null) return port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        server = new SocketIOServer(config);
        server.addEventListener("apikey", String.class, (client, apiKey, ack) -> identify(client, apiKey));
        server.addEventListener("profile_writing", JsonNode.class, (client, data, ack) -> writing(client, data));
        server.addEventListener("profile_wakeup", JsonNode.class, (client, data, ack) -> wakeup(client, data));
        server.start();
        return port;
    }

    synchronized void stop() {
        if (server == null) return;
        server.stop();
        server = null;
    }

    /** The address the app's socket client is given (it strips the path itself). */
    String url() {
        return "http://127.0.0.1:" + port + "/socket.io";
    }

    /** Whether a client has named this account with its api key and is still connected. */
    boolean connected(String slug) {
        SocketIOServer s = server;
        if (s == null) return false;
        for (SocketIOClient client : s.getAllClients()) {
            if (slug.equals(client.get(SLUG)) && client.isChannelOpen()) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- what clients send

    private void identify(SocketIOClient client, String apiKey) {
        State.Account a;
        synchronized (state) {
            a = state.byApiKey(apiKey);
            if (a != null) a.lastActionAt = System.currentTimeMillis();
        }
        String previous = client.get(SLUG);
        if (previous != null) client.leaveRoom(previous);
        if (a == null) {
            client.del(SLUG);
            return;
        }
        client.set(SLUG, a.slug);
        client.joinRoom(a.slug);
    }

    /** {"slug": X} from a client: X is told {"slug": the writer}. */
    private void writing(SocketIOClient client, JsonNode data) {
        String from = client.get(SLUG);
        String to = data == null ? null : data.path("slug").asText(null);
        if (from == null || to == null) return;
        synchronized (state) {
            State.Account me = state.accounts.get(from), other = state.accounts.get(to);
            if (me == null || !state.visible(me, other)) return;
            me.lastActionAt = System.currentTimeMillis();
        }
        send(to, "profile_writing", State.JSON.objectNode().put("slug", from));
    }

    /** {"slugs": [X, ...]} from a client opening their chats: each X is told {"slugs": [the client's slug]}. */
    private void wakeup(SocketIOClient client, JsonNode data) {
        String from = client.get(SLUG);
        if (from == null || data == null) return;
        JsonNode slugs = data.isArray() ? data : data.path("slugs");
        List<String> targets = new java.util.ArrayList<>();
        synchronized (state) {
            State.Account me = state.accounts.get(from);
            if (me == null) return;
            me.lastActionAt = System.currentTimeMillis();
            for (JsonNode slug : slugs) {
                if (state.visible(me, state.accounts.get(slug.asText()))) targets.add(slug.asText());
            }
        }
        for (String to : targets) {
            ObjectNode n = State.JSON.objectNode();
            n.putArray("slugs").add(from);
            send(to, "profile_wakeup", n);
        }
    }

    private void send(String slug, String event, Object data) {
        SocketIOServer s = server;
        if (s != null) s.getRoomOperations(slug).sendEvent(event, data);
    }

    // ---------------------------------------------------------------- events from state changes

    /** The parts of the state that events are drawn from, as they were before a function ran. */
    static final class Changes {
        final Map<Integer, Integer> messageCounts = new HashMap<>();
        final Set<Integer> unread = new HashSet<>();
        final Map<String, Set<String>> likes = new HashMap<>();
        final Map<String, Map<String, Long>> visitors = new HashMap<>();
        final Map<String, Integer> creditEntries = new HashMap<>();
        final Map<Integer, Integer> paymentStatus = new HashMap<>();
    }

    /** Called under the state lock before a function; null while no client listens. */
    Changes before() {
        SocketIOServer s = server;
        if (s == null || s.getAllClients().isEmpty()) return null;
        Changes c = new Changes();
        for (State.Conversation conv : state.conversations.values()) {
            c.messageCounts.put(conv.id, conv.messages.size());
            for (State.Message m : conv.messages) if (!m.read) c.unread.add(m.id);
        }
        for (State.Account a : state.accounts.values()) {
            c.likes.put(a.slug, new HashSet<>(a.likes.keySet()));
            c.visitors.put(a.slug, new HashMap<>(a.visitors));
            c.creditEntries.put(a.slug, a.creditLog.size());
        }
        for (State.Payment pay : state.payments.values()) c.paymentStatus.put(pay.id, pay.status);
        return c;
    }

    /** Called under the state lock after the function: sends an event for each change. */
    void after(Changes was) {
        if (was == null) return;
        long now = System.currentTimeMillis();
        for (State.Conversation conv : state.conversations.values()) {
            List<State.Message> all = conv.messages;
            for (int i = was.messageCounts.getOrDefault(conv.id, 0); i < all.size(); i++) {
                State.Message m = all.get(i);
                for (String slug : new String[]{m.to, m.from}) {
                    send(slug, "message_added", ChatFunctions.messageJson(state, m, state.accounts.get(slug)));
                }
            }
            // the writer of messages just read learns it once per conversation
            Map<String, Boolean> readBy = new LinkedHashMap<>();
            for (State.Message m : all) if (m.read && was.unread.contains(m.id)) readBy.put(m.from, true);
            for (String writer : readBy.keySet()) {
                ObjectNode n = State.JSON.objectNode();
                n.put("conversation_id", conv.id);
                n.put("date", State.date(now));
                send(writer, "messages_read", n);
            }
        }
        for (State.Account a : state.accounts.values()) {
            Set<String> liked = was.likes.getOrDefault(a.slug, Set.of());
            for (String slug : a.likes.keySet()) {
                State.Account p = state.accounts.get(slug);
                if (liked.contains(slug) || p == null) continue;
                send(p.slug, "bookmark", state.profileJson(p, a));
                if (p.likes.containsKey(a.slug)) {
                    send(p.slug, "match", state.profileJson(p, a));
                    send(a.slug, "match", state.profileJson(a, p));
                }
            }
            Map<String, Long> visits = was.visitors.getOrDefault(a.slug, Map.of());
            for (Map.Entry<String, Long> v : a.visitors.entrySet()) {
                State.Account visitor = state.accounts.get(v.getKey());
                if (visitor != null && !v.getValue().equals(visits.get(v.getKey()))) send(a.slug, "visit", state.profileJson(a, visitor));
            }
            // new entries are put first; sent oldest first
            for (int i = a.creditLog.size() - was.creditEntries.getOrDefault(a.slug, 0) - 1; i >= 0; i--) {
                send(a.slug, "credit", a.creditLog.get(i));
            }
        }
        for (State.Payment pay : state.payments.values()) {
            if (pay.status == 200 && !Integer.valueOf(200).equals(was.paymentStatus.get(pay.id))) {
                send(pay.slug, "purchase", purchaseJson(pay));
            }
        }
    }

    /** A PurchaseResponse for a paid process. */
    private ObjectNode purchaseJson(State.Payment pay) {
        State.Product p = state.product(pay.productId);
        State.Account a = state.accounts.get(pay.slug);
        ObjectNode n = State.JSON.objectNode();
        n.put("purchase_id", String.valueOf(pay.id));
        n.put("product", p == null ? null : p.sku);
        n.put("amount", p == null ? null : p.price);
        n.put("currency", "EUR");
        n.put("credits_amount", p == null ? 0 : p.credits);
        n.put("client", pay.client);
        n.put("source", pay.method);
        n.put("sale", a == null ? 0 : a.sales);
        return n;
    }
}
