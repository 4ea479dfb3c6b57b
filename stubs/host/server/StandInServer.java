package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in of the SDK's server: every route of the SDK's NetworkInterface under mobi-v1.1/ and the
 * tracking URL, with players, items and receipts in memory, from the app config and item list of
 * sdk-data.json. Every answer is {"status": 1 or 0, "message": ..., "data": ...}. It also plays the
 * game platform's server (Api/...): login verification of the SDK's players, with the token's RSA
 * blocks decrypted by the private key of platform-private-key.txt, and orders. Its answers are
 * {"status": ..., "msg": ...}. Runs alone (main, a port) or in tests (port 0).
 */
public class StandInServer {

    public final JsonObject config;
    public final JsonArray items;
    /** Each tracking event's parameters, in order of arrival. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The path of every request, in order of arrival. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> receipts = new HashSet<>();
    /** The platform's orders: orderId, userId, serverId, roleId, productId, amount, finished. */
    public final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final PrivateKey platformKey;
    private final HttpServer http;
    private int guests = 0;

    static final class Player {
        String id, username, password, email = "", phone = "", authorization, token;
        int loginCount;
        final Set<String> payloads = new HashSet<>();
    }

    public StandInServer(int port) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("sdk-data.json");
        JsonObject data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        config = data.getAsJsonObject("config");
        items = data.getAsJsonArray("items");
        try (InputStream key = StandInServer.class.getResourceAsStream("platform-private-key.txt")) {
            byte[] encoded = Base64.getMimeDecoder().decode(readAll(key));
            platformKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = params(exchange);
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        JsonObject answer;
        synchronized (this) {
            answer = route(path.replaceFirst("^/(mobi-v1\\.1/)?", ""), in);
        }
        byte[] body = (answer == null ? "Not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer of one route, or null for an unknown route. */
    protected JsonObject route(String route, Map<String, String> in) {
        switch (route) {
            case "tracking":
                events.add(in);
                return ok(null);
            case "app/config":
                return ok(config);
            case "player":
                return register(in);
            case "player/auth":
                return login(in);
            case "player/facebookauth":
                return social("fb:" + in.get("fb_access_token"));
            case "player/googleauth":
                return social("gg:" + in.get("gg_access_token"));
            case "player/quickplay":
                return quickPlay();
            case "player/quickplayupdate":
                return quickPlayUpdate(in);
            case "player/info":
                return withPlayer(in, p -> ok(user(p, false)));
            case "player/edit":
                return withPlayer(in, p -> {
                    p.email = in.get("email");
                    p.phone = in.get("phone_number");
                    return ok(null);
                });
            case "player/changepassword":
                return changePassword(in);
            case "player/forgotpassword":
                for (Player p : players.values()) {
                    if (!p.email.isEmpty() && p.email.equalsIgnoreCase(in.get("email"))) {
                        return ok(null);
                    }
                }
                return fail("This email is not registered.");
            case "payment/inapp":
                return withPlayer(in, p -> {
                    p.payloads.add(in.get("payload"));
                    return ok(items);
                });
            case "payment/androidreceipt":
                return withPlayer(in, p -> verifyReceipt(p, in));
            case "player-ads/is_available":
                JsonObject ad = new JsonObject();
                ad.addProperty("is_available", byId(in.get("player_id")) != null);
                return ok(ad);
            case "Api/User/LoginVerify":
                return loginVerify(in);
            case "Api/Pay/GetOrderId":
                return newOrder(in);
            case "Api/Enquiry/getOrderList_C":
                JsonArray open = new JsonArray();
                for (JsonObject order : orders) {
                    if (!order.get("finished").getAsBoolean() && sameGamePlayer(order, in)) {
                        open.add(order);
                    }
                }
                JsonObject list = platform(1, "ok");
                list.add("data", open);
                return list;
            case "Api/Enquiry/finishOrder_C":
                for (JsonObject order : orders) {
                    if (order.get("orderId").getAsString().equals(in.get("orderId")) && sameGamePlayer(order, in)
                            && !order.get("finished").getAsBoolean()) {
                        order.addProperty("finished", true);
                        return platform(1, "ok");
                    }
                }
                return platform(0, "Unknown order.");
            default:
                return null;
        }
    }

    /**
     * The token is Base64 of "blocks&config&channel&time", the blocks Base64 of the login JSON
     * (authorization, uid) encrypted in RSA blocks; the player must hold that authorization.
     */
    private JsonObject loginVerify(Map<String, String> in) {
        JsonObject login;
        try {
            String token = new String(Base64.getDecoder().decode(in.get("token")), StandardCharsets.UTF_8);
            byte[] blocks = Base64.getDecoder().decode(token.split("&")[0]);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, platformKey);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < blocks.length; i += 256) {
                plain.write(cipher.doFinal(blocks, i, Math.min(256, blocks.length - i)));
            }
            login = new JsonParser().parse(new String(plain.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return platform(-2, "Invalid token.");
        }
        Player p = byId(in.get("user_id"));
        if (p == null || !p.id.equals(login.get("uid").getAsString())
                || !login.get("authorization").getAsString().equals(p.authorization)) {
            return platform(0, "Login verification failed.");
        }
        JsonObject answer = platform(1, "ok");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", p.id);
        user.addProperty("username", p.username);
        answer.add("data", user);
        return answer;
    }

    private JsonObject newOrder(Map<String, String> in) {
        if (byId(in.get("user_id")) == null) {
            return platform(0, "Unknown user.");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "ORD" + (1001 + orders.size()));
        order.addProperty("userId", in.get("user_id"));
        order.addProperty("serverId", in.get("server_id"));
        order.addProperty("roleId", in.get("game_role_id"));
        order.addProperty("productId", in.get("product_id"));
        order.addProperty("amount", in.get("amount"));
        order.addProperty("finished", false);
        orders.add(order);
        JsonObject answer = platform(1, "ok");
        answer.addProperty("orderId", order.get("orderId").getAsString());
        return answer;
    }

    private static boolean sameGamePlayer(JsonObject order, Map<String, String> in) {
        return order.get("userId").getAsString().equals(in.get("userId"))
                && order.get("serverId").getAsString().equals(in.get("serverId"))
                && order.get("roleId").getAsString().equals(in.get("roleId"));
    }

    private static JsonObject platform(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    private JsonObject register(Map<String, String> in) {
        String username = in.get("username");
        if (isEmpty(username) || isEmpty(in.get("password"))) {
            return fail("Username and password are required.");
        }
        if (players.containsKey(username)) {
            return fail("This username already exists.");
        }
        Player p = newPlayer(username, in.get("password"));
        p.email = in.get("email") == null ? "" : in.get("email");
        return ok(loggedIn(p, false));
    }

    private JsonObject login(Map<String, String> in) {
        Player p = players.get(in.get("username"));
        if (p == null || !p.password.equals(in.get("password"))) {
            return fail("Wrong username or password.");
        }
        return ok(loggedIn(p, false));
    }

    /** A player per Facebook or Google token: new on the first sign-in, known afterwards. */
    private JsonObject social(String token) {
        for (Player p : players.values()) {
            if (token.equals(p.token)) {
                return ok(loggedIn(p, false));
            }
        }
        Player p = newPlayer(token.substring(0, 2) + "_" + (players.size() + 1), UUID.randomUUID().toString());
        p.token = token;
        return ok(loggedIn(p, false));
    }

    private JsonObject quickPlay() {
        Player p = newPlayer("guest_" + (++guests), UUID.randomUUID().toString().substring(0, 8));
        return ok(loggedIn(p, true));
    }

    private JsonObject quickPlayUpdate(Map<String, String> in) {
        return withPlayer(in, p -> {
            if (isEmpty(in.get("email")) || isEmpty(in.get("password"))) {
                return fail("Email and password are required.");
            }
            p.email = in.get("email");
            p.password = in.get("password");
            return ok(null);
        });
    }

    private JsonObject changePassword(Map<String, String> in) {
        return withPlayer(in, p -> {
            if (!p.password.equals(in.get("old_password"))) {
                return fail("The old password is wrong.");
            }
            if (isEmpty(in.get("password1")) || !in.get("password1").equals(in.get("password2"))) {
                return fail("The new passwords do not match.");
            }
            p.password = in.get("password1");
            return ok(null);
        });
    }

    /**
     * The receipt must be new, of a known item, for the product sent with it, and carry the payload
     * of an order the player asked the items for.
     */
    private JsonObject verifyReceipt(Player p, Map<String, String> in) {
        JsonObject receipt;
        try {
            receipt = new JsonParser().parse(in.get("receipt")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("The receipt can't be read.");
        }
        String product = receipt.has("productId") ? receipt.get("productId").getAsString() : "";
        boolean known = false;
        for (JsonElement item : items) {
            known |= item.getAsJsonObject().get("id").getAsString().equals(product);
        }
        if (!known || !product.equals(in.get("product_id"))) {
            return fail("Unknown product.");
        }
        String payload = receipt.has("developerPayload") ? receipt.get("developerPayload").getAsString() : null;
        if (payload == null || !payload.equals(in.get("payload")) || !p.payloads.contains(payload)) {
            return fail("The payload does not match the order.");
        }
        if (!receipts.add(receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : in.get("receipt"))) {
            return fail("This receipt was used already.");
        }
        return ok(null);
    }

    private Player newPlayer(String username, String password) {
        Player p = new Player();
        p.id = String.valueOf(100000 + players.size() + 1);
        p.username = username;
        p.password = password;
        players.put(username, p);
        return p;
    }

    /** A new authorization for the player; login_count is the number of earlier logins. */
    private JsonObject loggedIn(Player p, boolean withPassword) {
        p.authorization = UUID.randomUUID().toString();
        JsonObject user = user(p, withPassword);
        p.loginCount++;
        return user;
    }

    private JsonObject user(Player p, boolean withPassword) {
        JsonObject user = new JsonObject();
        user.addProperty("player_id", p.id);
        user.addProperty("authorization", p.authorization);
        user.addProperty("username", p.username);
        if (withPassword) {
            user.addProperty("password", p.password);
        }
        user.addProperty("email", p.email);
        user.addProperty("phone", p.phone);
        user.addProperty("login_count", p.loginCount);
        return user;
    }

    Player byId(String id) {
        for (Player p : players.values()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject withPlayer(Map<String, String> in, java.util.function.Function<Player, JsonObject> action) {
        for (Player p : players.values()) {
            if (p.authorization != null && p.authorization.equals(in.get("authorization"))) {
                return action.apply(p);
            }
        }
        return fail("Please log in again.");
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("message", "OK");
        answer.add("data", data);
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", message);
        return answer;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The query's and the form body's parameters, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(readAll(exchange.getRequestBody()), params);
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void decode(String form, Map<String, String> into) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
