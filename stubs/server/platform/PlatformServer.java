/*
 * Stand-in for the tracking platform's web API (the real platform is a server that commands the
 * watches and trackers, not rebuilt here). It answers the methods the app calls on the JDK's
 * com.sun.net.httpserver, from in-memory state seeded from stubs/server/seed.json, and serves the
 * files that its replies name from stubs/server/files. Every request is recorded for the tests.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {

    public static final int PORT = 18080;
    private static final Path HOME = Paths.get("stubs", "server");

    /** One request that reached the platform: the method and its form params. */
    public static class Call {
        public final String method;
        public final Map<String, String> params;

        Call(String method, Map<String, String> params) {
            this.method = method;
            this.params = params;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final JSONObject state;
    private final HttpServer server;
    private final String base;

    public PlatformServer(int port) throws IOException, JSONException {
        state = new JSONObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), "UTF-8"));
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
    }

    public static PlatformServer start() throws IOException, JSONException {
        PlatformServer platform = new PlatformServer(PORT);
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last call of the given method, or null. */
    public Call last(String method) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).method.equals(method)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        int status = 200;
        if (path.startsWith("files/")) {
            Path file = HOME.resolve(path).normalize();
            if (file.startsWith(HOME.resolve("files")) && Files.isRegularFile(file)) {
                reply = Files.readAllBytes(file);
            } else {
                status = 404;
                reply = new byte[0];
            }
        } else {
            Map<String, String> params = form(exchange.getRequestBody());
            calls.add(new Call(path, params));
            try {
                synchronized (state) {
                    reply = handle(path, params).getBytes("UTF-8");
                }
            } catch (JSONException | RuntimeException e) {
                status = 500;
                reply = String.valueOf(e).getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private String handle(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "Login":
                return login(p);
            case "GetDeviceList":
                return deviceList(Integer.parseInt(p.get("ID")));
            case "GetUserInfo": {
                JSONObject user = find("users", "id", p.get("UserID"));
                if (user == null) {
                    return state(2002).toString();
                }
                JSONObject reply = state(0);
                for (String key : new String[]{"name", "loginName", "contact", "phone", "email", "address"}) {
                    reply.put(key, user.getString(key));
                }
                return reply.toString();
            }
            case "InitUserPass":
                return resetPassword(find("users", "loginName", p.get("LoginName")), p.get("CellPhone"));
            case "InitDevicePass":
                return resetPassword(find("devices", "sn", p.get("IMEI")), p.get("CellPhone"));
            default:
                return state(404).toString();
        }
    }

    /** LoginType 0 is a user account by login name, 1 a device account by its number. */
    private String login(Map<String, String> p) throws JSONException {
        boolean user = "0".equals(p.get("LoginType"));
        JSONObject account = find(user ? "users" : "devices", user ? "loginName" : "sn", p.get("Name"));
        if (account == null || !account.getString("password").equals(p.get("Pass"))) {
            return state(1).toString();
        }
        JSONObject info = new JSONObject()
                .put("version", "0").put("url", base + "files/app.apk")
                .put("warnStr", "").put("key2018", "k" + account.getInt("id"))
                .put("timeZone", account.getString("timeZone")).put("wifiGeo", 1).put("isOfflineMsg", 1)
                .put("ad", account.optString("ad")).put("adurl", account.has("adurl") ? base + account.getString("adurl") : "");
        if (user) {
            return state(0).put("userInfo", info.put("userID", account.getInt("id"))).toString();
        }
        info.put("deviceID", account.getInt("id")).put("deviceName", account.getString("name"))
                .put("model", account.getInt("model")).put("sn", account.getString("sn"));
        return state(0).put("deviceInfo", info).toString();
    }

    private String deviceList(int userId) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONArray devices = state.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("userId") == userId) {
                JSONObject item = new JSONObject(device.toString());
                item.remove("password");
                arr.put(item);
            }
        }
        return state(0).put("arr", arr).toString();
    }

    /** Resets the account's password to 123456 when the phone matches: "1", else "0". */
    private String resetPassword(JSONObject account, String phone) throws JSONException {
        if (account == null || !account.getString("phone").equals(phone)) {
            return "0";
        }
        account.put("password", "123456");
        return "1";
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject state(int code) throws JSONException {
        return new JSONObject().put("state", code);
    }
}
