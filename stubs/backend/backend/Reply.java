// Stand-in for the app's backend server, which can't be had here: one function's answer, a status
// (sent as the HTTP status of a single call, or as "status" of a chain step) and its data.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Reply {
    final int status;
    /** Null for a reply without body (204). */
    final JsonNode data;

    Reply(int status, JsonNode data) {
        this.status = status;
        this.data = data;
    }

    static Reply ok(JsonNode data) {
        return new Reply(200, data);
    }

    static Reply ok() {
        return new Reply(200, JsonNodeFactory.instance.objectNode());
    }

    static Reply noContent() {
        return new Reply(204, null);
    }

    /** An error reply; the text goes out as "error" and "message", the status also as http_code. */
    static Reply error(int status, String text) {
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.put("error", text);
        body.put("message", text);
        body.put("http_code", status);
        return new Reply(status, body);
    }

    /** Thrown by a function to answer at once, e.g. 401 for an unknown api_key. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Reply reply;

        Failure(Reply reply) {
            super(reply.status + " " + reply.data, null, false, false);
            this.reply = reply;
        }
    }

    static Failure fail(int status, String text) {
        return new Failure(error(status, text));
    }
}
