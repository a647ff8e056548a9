package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to: its own backend (ConstantUrl.BASE_URL, the buddy and
 * traveller endpoints) and the outside web APIs it calls. One small program on a loopback port, state
 * in memory, plain data files in stubs/server/data. Every backend answer is HTTP 200 with the JSON
 * body the app parses: "ResponseCode" (200, 412 when a rule fails, 419 for the add-on case, 401 for
 * an unknown Secret-Key) and "Message".
 *
 * Start: java stubserver.StubServer [port] (or -Dstubserver.port; 8085 by default)
 */
public class StubServer {

    /** A route's work: reads the request, answers a JSON body (or raw bytes through Req.raw). */
    public interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    final Map<String, Handler> routes = new HashMap<>();
    public final Store store = new Store();
    private HttpServer http;

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.setExecutor(Executors.newSingleThreadExecutor());
        server.http.createContext("/", server::serve);
        Accounts.register(server);
        Buddies.register(server);
        Travellers.register(server);
        Bookings.register(server);
        Rates.register(server);
        TripPlanner.register(server);
        OutsideApis.register(server);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json";
        int status = 200;
        try {
            Req req = new Req(this, exchange);
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null && exchange.getRequestURI().getPath().startsWith(Store.FILES)) {
                handler = r -> r.raw(store.file(r.path));
            }
            JsonObject answer;
            if (handler == null) {
                status = 404;
                answer = Req.answer(404, "No such endpoint: " + exchange.getRequestURI().getPath());
            } else if (req.tokenUnknown()) {
                answer = Req.answer(401, "Your session has expired. Please log in again.");
            } else {
                answer = handler.handle(req);
                status = req.httpStatus;
            }
            if (req.isRaw) {
                out = req.rawBody == null ? new byte[0] : req.rawBody;
                type = req.rawType;
                if (req.rawBody == null) {
                    status = 404;
                }
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (req.isRaw ? type : answer.get("ResponseCode")));
        } catch (Req.Failure f) {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + f.code + " " + f.getMessage());
            JsonObject answer = Req.answer(f.code, f.getMessage());
            if (f.data != null) {
                answer.add("data", f.data);
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8085);
        StubServer server = start(port);
        log("listening on " + server.url() + " (set -Dtaltador.base_url=" + server.url() + ")");
    }
}
