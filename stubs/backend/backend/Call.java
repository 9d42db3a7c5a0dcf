// Stand-in for the app's backend server, which can't be had here: one function call, its "param"
// object and the lookups every function needs (api_key to account, slug to profile).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Call {
    final String fn;
    final ObjectNode param;
    final State state;

    Call(String fn, ObjectNode param, State state) {
        this.fn = fn;
        this.param = param;
        this.state = state;
    }

    /** The text of a value, or null when absent or JSON null. */
    String text(String key) {
        JsonNode n = param.get(key);
        return n == null || n.isNull() || n.isContainerNode() ? null : n.asText();
    }

    /** A value that must be present and non-empty, else 400. */
    String need(String key) {
        String v = text(key);
        if (v == null || v.isEmpty()) throw Reply.fail(400, key + " missing");
        return v;
    }

    boolean has(String key) {
        return text(key) != null;
    }

    int integer(String key, int otherwise) {
        JsonNode n = param.get(key);
        return n == null || n.isNull() ? otherwise : n.asInt(otherwise);
    }

    long number(String key, long otherwise) {
        JsonNode n = param.get(key);
        return n == null || n.isNull() ? otherwise : n.asLong(otherwise);
    }

    double decimal(String key, double otherwise) {
        JsonNode n = param.get(key);
        return n == null || n.isNull() ? otherwise : n.asDouble(otherwise);
    }

    boolean flag(String key, boolean otherwise) {
        JsonNode n = param.get(key);
        if (n == null || n.isNull()) return otherwise;
        return n.isTextual() ? Boolean.parseBoolean(n.asText()) || "1".equals(n.asText()) : n.asBoolean(otherwise);
    }

    /** The account of param api_key, or 401. */
    State.Account me() {
        State.Account a = state.byApiKey(text("api_key"));
        if (a == null) throw Reply.fail(401, "profile (api-key) does not exist or is deactivated");
        a.lastActionAt = System.currentTimeMillis();
        return a;
    }

    /** The active profile named by param key (a slug) that the caller may reach, or 404. */
    State.Account other(State.Account me, String key) {
        State.Account p = state.accounts.get(need(key));
        if (p == null || p.deactivated || p == me || state.blockedBetween(me, p)) throw Reply.fail(404, "profile (slug) does not exist or is deactivated");
        return p;
    }

    int limit(int otherwise) {
        return Math.max(1, Math.min(1000, integer("limit", otherwise)));
    }

    int offset() {
        return Math.max(0, integer("offset", 0));
    }
}
