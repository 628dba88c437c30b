/*
 * Stand-in for the JuHe sign-in and billing server, which can't be had here (see README). JDK only:
 * run it as `java stubs/JuheServer.java PORT`; it listens on 127.0.0.1 and prints one line once it
 * does. State is kept in memory. Each WebAPI path answers {"code", "msg", "data"}; code 0 is success.
 * A login name is registered with its password at its first login, and an order needs the token
 * that a login gave. Billing answers unpaid until a test's own POST /setPaid {"paid":true}; POST
 * /reports gives back the role reports kept so far.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JuheServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    /** juheOrderId -> {amount, productId, productName, state}; state 0 unpaid, 1 paid. */
    private static final Map<String, String[]> orders = new HashMap<>();
    private static final List<String> reports = new ArrayList<>();
    private static boolean paid = false;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", JuheServer::handle);
        server.start();
        System.out.println("JuheServer listening on 127.0.0.1:" + args[0]);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring(1);
        String reply;
        switch (path) {
            case "login":
                reply = login(field(body, "data"));
                break;
            case "createOrder":
                if (!tokens.contains(field(body, "accessToken"))) {
                    reply = answer(3, "not logged in", "{}");
                    break;
                }
                String orderId = "JH" + (orders.size() + 1);
                orders.put(orderId, new String[] {field(body, "amount"), field(body, "productId"), field(body, "productName"), "0"});
                reply = answer(0, "order created", "{\"juheOrderId\":" + quote(orderId) + ",\"payCallbackUrl\":"
                        + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/payCallback") + "}");
                break;
            case "pay":
                reply = pay(field(body, "orderId"));
                break;
            case "checkOrder":
                reply = checkOrder(field(body, "orderId"));
                break;
            case "createRole":
            case "roleLogin":
            case "roleLevel":
                reports.add("{\"type\":" + quote(path) + ",\"body\":" + body + "}");
                reply = answer(0, "reported", "{}");
                break;
            case "setPaid":
                paid = Boolean.parseBoolean(field(body, "paid"));
                reply = answer(0, "paid is " + paid, "{}");
                break;
            case "reports":
                reply = "[" + String.join(",", reports) + "]";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** data is the login JSON: loginName and password from the dialog, or userId from the MuMu channel. */
    private static String login(String data) {
        String loginName = data == null ? null : field(data, "loginName");
        String userId = data == null ? null : field(data, "userId");
        if (loginName == null && userId == null) {
            return answer(1, "no loginName or userId", "{}");
        }
        if (loginName != null) {
            String password = field(data, "password");
            passwords.putIfAbsent(loginName, password);
            if (!Objects.equals(passwords.get(loginName), password)) {
                return answer(2, "wrong password", "{}");
            }
            userId = "juhe-" + loginName;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return answer(0, "login success", "{\"token\":" + quote(token) + ",\"channelUserId\":"
                + quote(userId) + ",\"channelUserName\":" + quote(loginName != null ? loginName : userId) + "}");
    }

    private static String pay(String orderId) {
        String[] order = orders.get(orderId);
        if (order == null) {
            return answer(1, "no such order", "{}");
        }
        if (!paid) {
            return answer(2, "unpaid", "{\"juheOrderId\":" + quote(orderId) + ",\"state\":0}");
        }
        order[3] = "1";
        return answer(0, "paid", "{\"juheOrderId\":" + quote(orderId) + ",\"state\":1}");
    }

    private static String checkOrder(String orderId) {
        String[] order = orders.get(orderId);
        if (order == null) {
            return answer(1, "no such order", "{}");
        }
        return answer(0, "ok", "{\"juheOrderId\":" + quote(orderId) + ",\"amount\":" + quote(order[0])
                + ",\"productId\":" + quote(order[1]) + ",\"productName\":" + quote(order[2]) + ",\"state\":" + order[3] + "}");
    }

    private static String answer(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The first value of the key name in a JSON text: a string unescaped, else the literal; null when absent or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))").matcher(json);
        if (!m.find() || "null".equals(m.group(2))) {
            return null;
        }
        return m.group(1) != null ? unescape(m.group(1)) : m.group(2);
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n' || c == 't' || c == 'r') {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : '\r';
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
