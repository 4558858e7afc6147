/*
 * Stand-in for the platform web service (not the real service): a loopback-only HTTP server that
 * answers the SOAP "Get" calls of the app's ServerUtils at /ServicePort. Request: arg0 command,
 * arg1 sequence, arg2 REGKEY, arg3 Base64 of the JSON parameter. Reply: one <return> holding
 * Base64 of the gzipped JSON answer, which FleetService computes from the fleet data file.
 * It also serves the alarms' pictures at /pictures/NAME: the file NAME in "pictures" beside the
 * fleet data file.
 * Start it with start(port) (0 picks a free port) or main (port: system property
 * "platform.port", default 6006).
 */
package standin.webservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import standin.FleetData;

public final class PlatformWebService {
    private static final Pattern ARG = Pattern.compile("<arg([0-3])[^>]*>(.*?)</arg\\1>", Pattern.DOTALL);

    private static HttpServer server;
    private static ExecutorService executor;

    private PlatformWebService() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(Integer.getInteger("platform.port", 6006));
        System.out.println("platform web service on 127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1 (once); returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-web-service");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/ServicePort", PlatformWebService::handle);
            s.createContext("/pictures/", PlatformWebService::picture);
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void picture(HttpExchange exchange) throws IOException {
        try (exchange) {
            Path file = FleetData.path().resolveSibling("pictures").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String[] args = new String[4];
            Matcher m = ARG.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                args[Integer.parseInt(m.group(1))] = m.group(2).trim();
            }
            JsonObject answer = null;
            try {
                JsonObject param = args[3] == null || args[3].isEmpty() ? new JsonObject()
                        : JsonParser.parseString(new String(Base64.getDecoder().decode(args[3]),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
                answer = FleetService.answer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        args[2] == null ? "" : args[2], param, host, exchange.getLocalAddress().getPort());
            } catch (RuntimeException e) {
                // malformed request: answered below as a fault
            }
            if (answer == null) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(answer.toString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<ns2:GetResponse xmlns:ns2=\"http://webservice.api.mvsp.symetia/\"><return>"
                    + Base64.getEncoder().encodeToString(zipped.toByteArray())
                    + "</return></ns2:GetResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
