/*
 * Stand-in for the webservices server that WebViewActivity calls (not the real server): a small
 * working replacement for local runs and tests. It keeps a few providers, PrestadorID 1 to 3, each
 * with both pending flags (privacy policy and terms of use), and answers
 * POST /Prestador/AceitarPoliticaTermo?prestadorID=N by clearing that provider's flags and returning
 * {"Prestador": "<that provider as a JSON string>"}; an unknown id gets HTTP 404 with {"Message": "..."}.
 *
 * Start: java stubs/WebservicesStub.java [port]   (default 8080; 0 picks a free one)
 * It prints "listening on PORT" once it accepts requests, on localhost only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebservicesStub {
    /** PrestadorID to {AceitarPoliticaPrivacidade, AceitarTermoDeUso}. */
    private static final Map<Long, boolean[]> PRESTADORES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (long id = 1; id <= 3; id++) {
            PRESTADORES.put(id, new boolean[] {true, true});
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Prestador/AceitarPoliticaTermo", WebservicesStub::aceitarPoliticaTermo);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    private static void aceitarPoliticaTermo(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getQuery();
        boolean[] flags = null;
        long id = -1;
        if (query != null && query.startsWith("prestadorID=")) {
            try {
                id = Long.parseLong(query.substring("prestadorID=".length()));
                flags = PRESTADORES.get(id);
            } catch (NumberFormatException e) {
                // Not a number: answered as an unknown provider.
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"Message\": \"Use POST.\"}");
        } else if (flags == null) {
            send(exchange, 404, "{\"Message\": \"Prestador não encontrado.\"}");
        } else {
            flags[0] = false;
            flags[1] = false;
            String prestador = "{\"PrestadorID\":" + id + ",\"AceitarPoliticaPrivacidade\":" + flags[0]
                    + ",\"AceitarTermoDeUso\":" + flags[1] + "}";
            send(exchange, 200, "{\"Prestador\": \"" + prestador.replace("\"", "\\\"") + "\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
