package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the game's HTTPS server, not the server itself: it keeps users, devices and
 * clicks in memory and answers the calls of Util.CallPhpServer on 127.0.0.1:443, with the key in
 * stubs/server.p12 for game-server.example (stubs/hosts points that name here). It ignores the
 * `code` parameter and decodes nothing.
 */
public class GameServer {

    static class Entry {
        int id;
        String name;
        int score;
        String uid;
    }

    public static final List<Entry> users = new ArrayList<>();
    public static final Map<String, Integer> clicks = new HashMap<>();
    public static final List<String> devices = new ArrayList<>();
    /** While true, every call gets a 500 error, as from a server that is down. */
    public static volatile boolean failing;
    private static HttpsServer server;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        if (failing) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.equals("not found") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized String answer(String page, Map<String, String> q) {
        switch (page) {
            case "finduser.php":
                return find(q.get("value")) != null ? "si" : "no";
            case "insertuser.php": {
                Entry e = new Entry();
                e.id = users.size() + 1;
                e.name = q.get("user");
                e.score = Integer.parseInt(q.get("score"));
                e.uid = q.get("uid");
                users.add(e);
                return "ok";
            }
            case "updateuser.php": {
                Entry e = find(q.get("oldname"));
                if (e == null || find(q.get("newname")) != null) {
                    return "0";
                }
                e.name = q.get("newname");
                return "1";
            }
            case "updatescore.php": {
                int count = 0;
                for (Entry e : users) {
                    if (e.uid.equals(q.get("uid"))) {
                        e.score = Integer.parseInt(q.get("score"));
                        count++;
                    }
                }
                return String.valueOf(count);
            }
            case "topscores.php": {
                List<Entry> ranked = new ArrayList<>(users);
                ranked.sort(Comparator.comparingInt((Entry e) -> e.score).reversed());
                StringBuilder sb = new StringBuilder();
                for (Entry e : ranked) {
                    sb.append(e.id).append(',').append(e.name).append(',').append(e.score).append(';');
                }
                return sb.toString();
            }
            case "notifyshared.php":
                return "ok";
            case "insertnewuser.php":
                devices.add(q.get("uid"));
                return "ok";
            case "insertclick.php":
                clicks.merge(q.get("uid"), 1, Integer::sum);
                return "ok";
            case "checkUserClicks.php":
                return String.valueOf(clicks.getOrDefault(q.get("uid"), 0));
            default:
                return "not found";
        }
    }

    private static Entry find(String name) {
        for (Entry e : users) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }
}
