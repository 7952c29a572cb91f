// Stand-in for the app's REST backend (not served): one HTTP request and the ways to answer it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Wraps an exchange: path parameters, query, JSON/form/multipart body, the caller's account. */
final class Call {
    private static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final Map<String, String> pathParams = new HashMap<>();
    /** The authenticated caller; null on public routes. */
    Store.Account account;
    private final byte[] body;

    /** Reads the whole request body at once. */
    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
    }

    String path(String name) {
        return pathParams.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() {
        return body;
    }

    /** The JSON body as the given type; an empty or malformed body answers 400. */
    <T> T json(Type type) {
        try {
            T value = GSON.fromJson(new String(body(), StandardCharsets.UTF_8), type);
            if (value == null) throw new Fail(400, "Request body is missing");
            return value;
        } catch (JsonParseException e) {
            throw new Fail(400, "Malformed JSON body");
        }
    }

    /** Query parameters, then form fields (url-encoded body) or JSON object fields of the body. */
    Map<String, String> fields() {
        Map<String, String> fields = new HashMap<>(decode(exchange.getRequestURI().getRawQuery()));
        String type = String.valueOf(header("Content-Type")).toLowerCase();
        String text = new String(body(), StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isBlank()) {
            try {
                JsonObject object = JsonParser.parseString(text).getAsJsonObject();
                object.entrySet().forEach(e -> fields.put(e.getKey(),
                        e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed JSON body");
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            fields.putAll(decode(text));
        }
        return fields;
    }

    /** An ordered JSON object from key/value pairs (nulls allowed). */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** A required, non-blank field. */
    static String required(Map<String, String> fields, String name) {
        String value = fields.get(name);
        if (value == null || value.isBlank()) throw new Fail(400, name + " is required");
        return value.trim();
    }

    static Map<String, String> decode(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    void send(Reply reply) throws IOException {
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A reply: status, content type, bytes and extra headers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply message(String message) {
            return json(200, Map.of("message", message));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A refused request: answered with the status and a JSON {"message": ...} body. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
