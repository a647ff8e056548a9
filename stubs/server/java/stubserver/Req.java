package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in server: its parameters from the query string, a form, a multipart
 * form (with its files) or a JSON body, and the user its Secret-Key names.
 */
public class Req {

    /** Ends a handler with an answer that carries this ResponseCode and message. */
    public static class Failure extends RuntimeException {
        final int code;
        /** Sent under "data" with the answer when set. */
        JsonElement data;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file sent in a multipart form. */
    public static class Upload {
        public final String name;
        public final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    final StubServer server;
    public final String path;
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public JsonObject json = new JsonObject();
    private final String host;
    private final String token;
    private final com.sun.net.httpserver.Headers headers;
    /** The HTTP status of the answer: 200 but where an outside API refuses (see status). */
    int httpStatus = 200;
    boolean isRaw;
    byte[] rawBody;
    String rawType;

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.path = ex.getRequestURI().getPath();
        this.method = ex.getRequestMethod();
        this.host = ex.getRequestHeaders().getFirst("Host");
        this.headers = ex.getRequestHeaders();
        String key = ex.getRequestHeaders().getFirst("Secret-Key");
        this.token = key == null ? "" : key.trim();
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
                }
            } else {
                parseQuery(text);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void parseQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k, v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(name, new Upload(filename, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A request header, "" when absent. */
    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v.trim();
    }

    /** Answers this body with another HTTP status, as an outside API answers a refused request. */
    public JsonObject status(int code, JsonObject body) {
        httpStatus = code;
        return body;
    }

    /** A parameter, "" when absent. */
    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** A parameter that must be given: a 412 with "<label> is required" when it is empty. */
    public String need(String key) {
        String v = str(key);
        if (v.isEmpty()) {
            throw fail(412, key + " is required.");
        }
        return v;
    }

    public int num(String key, int otherwise) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A required parameter as a number, 0 when it is not one. */
    public double decimal(String key) {
        try {
            return Double.parseDouble(need(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A parameter sent as a JSON array (in a JSON body, or as its text in a form). */
    public JsonArray array(String key) {
        JsonElement e = json.get(key);
        if (e != null && e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        String v = str(key);
        return v.startsWith("[") ? JsonParser.parseString(v).getAsJsonArray() : new JsonArray();
    }

    boolean tokenUnknown() {
        return !token.isEmpty() && server.store.userByToken(token) == null;
    }

    /** The user whose token came with the request; 401 without one. */
    public Store.User user() {
        Store.User user = token.isEmpty() ? null : server.store.userByToken(token);
        if (user == null) {
            throw fail(401, "Your session has expired. Please log in again.");
        }
        return user;
    }

    /** The address the app reached this server by, for links and file URLs. */
    public String baseUrl() {
        return "http://" + (host == null ? "127.0.0.1:" + server.port() : host);
    }

    /** Keeps an uploaded file and gives the URL it is served at; "" when none was sent. */
    public String keep(String field) {
        Upload upload = files.get(field);
        return upload == null ? "" : baseUrl() + server.store.keepFile(upload.name, upload.data);
    }

    /** Answers raw bytes (a page, an image) instead of JSON; null answers 404. */
    public JsonObject raw(byte[] data, String type) {
        isRaw = true;
        rawBody = data;
        rawType = type;
        return null;
    }

    public JsonObject raw(byte[] data) {
        return raw(data, "application/octet-stream");
    }

    public static JsonObject answer(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ResponseCode", code);
        o.addProperty("Message", message);
        return o;
    }

    public static JsonObject ok(String message) {
        return answer(200, message);
    }

    public static Failure fail(int code, String message) {
        return new Failure(code, message);
    }

    /** A failure whose answer also carries "data" (what the app reads from a refusal). */
    public static Failure fail(int code, String message, JsonElement data) {
        Failure f = new Failure(code, message);
        f.data = data;
        return f;
    }
}
