// Stand-in for the game's anti-addiction server (the real one is the studio's and is not here): a
// small HTTP server on loopback that answers AntiAddictionManager's and AuthDialog's requests.
//   POST /auth/Query (bizId, uid): status 2 for a uid it has not verified, else 1 with its isAdult.
//   POST /auth/Check (bizId, uid, idName, idNum): both filled and idNum 18 characters whose 7th to
//     14th are a birth date (yyyyMMdd): the uid is verified, adult at 18 or over today; code 0,
//     status 1. Anything else: code 1.
//   GET /auth/Playtime: status 0 within the allowed play hours [from, to), 1 outside them.
// Run: java -cp target/classes antiaddiction.AntiAddictionServer PORT FROM_HOUR TO_HOUR
package antiaddiction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class AntiAddictionServer {
    private final Map<String, Boolean> adultByUid = new HashMap<>();
    private final int playFrom;
    private final int playTo;

    private AntiAddictionServer(int playFrom, int playTo) {
        this.playFrom = playFrom;
        this.playTo = playTo;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("anti-addiction stand-in at http://127.0.0.1:" + server.getAddress().getPort()
                + ", play allowed from " + args[1] + ":00 to " + args[2] + ":00");
    }

    /** Port 0 takes a free port; the server's address tells which. */
    public static HttpServer start(int port, int playFrom, int playTo) throws IOException {
        AntiAddictionServer state = new AntiAddictionServer(playFrom, playTo);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth/Query", exchange -> answer(exchange, state.query(form(exchange))));
        server.createContext("/auth/Check", exchange -> answer(exchange, state.check(form(exchange))));
        server.createContext("/auth/Playtime", exchange -> answer(exchange, state.playtime()));
        server.start();
        return server;
    }

    private synchronized String query(Map<String, String> params) {
        Boolean adult = adultByUid.get(params.get("uid"));
        return adult == null ? result(2, false) : result(1, adult);
    }

    private synchronized String check(Map<String, String> params) {
        String name = params.getOrDefault("idName", "");
        String idNum = params.getOrDefault("idNum", "");
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNum.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            birth = null;
        }
        if (name.isEmpty() || idNum.length() != 18 || birth == null) {
            return "{\"code\":1,\"msg\":\"invalid name or id number\"}";
        }
        boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
        adultByUid.put(params.get("uid"), adult);
        return result(1, adult);
    }

    private String playtime() {
        int hour = LocalTime.now().getHour();
        return "{\"code\":0,\"data\":{\"status\":" + (hour >= playFrom && hour < playTo ? 0 : 1) + "}}";
    }

    private static String result(int status, boolean adult) {
        return "{\"code\":0,\"data\":{\"status\":" + status + ",\"isAdult\":" + adult + "}}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
