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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
    /** While set, polls for new warnings answer that the session has expired (3001). */
    public volatile boolean sessionExpired;
    /** While set, the devices answer no command: polls for an answer find none. */
    public volatile boolean devicesSilent;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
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

    /** A table of the state ("users", "devices", "warnings", "voices", ...), to read or change. */
    public JSONArray table(String name) throws JSONException {
        return state.getJSONArray(name);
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
        if (uploads.containsKey(path)) {
            reply = uploads.get(path);
        } else if (path.startsWith("files/")) {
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
                sessionExpired = false;
                return login(p);
            case "GetMonitorByUserID":
                return monitor(Integer.parseInt(p.get("UserID")));
            case "GetAddressByLatlng":
                return address(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lng")));
            case "GetWarnList":
                return warnList(p);
            case "ClearExceptionMessageByID":
                return remove("warnings", "id", p.get("ExceptionID"));
            case "GetNewWarn":
                return newWarn(p);
            case "GetVoiceImgNewAlter":
                return voicesFromDevices(p);
            case "GetVoiceImgList":
                return voiceList(p);
            case "GetVoiceImgNew":
                return newVoices(p);
            case "SendVoice":
                return addVoice(p.get("DeviceID"), "1", p.get("Voice"), p.get("Length"), ".amr").toString();
            case "SendImg": {
                JSONObject item = addVoice(p.get("DeviceID"), "2", p.get("ImgHex"), "0", ".png");
                return item.put("imgID", item.getInt("ID")).toString();
            }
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
            case "GetTracking":
                return tracking(find("devices", "id", p.get("DeviceID")));
            case "GetDeviceSetInfo":
                return settings(find("devices", "id", p.get("DeviceID")));
            case "UpdateDeviceTimeZone": {
                JSONObject device = find("devices", "id", p.get("DeviceID"));
                device.put("timeZone", p.get("TimeZone")).getJSONObject("settings").put("timeZone", p.get("TimeZone"));
                return state(2005).toString();
            }
            case "GetDeviceDetail":
                return detail(find("devices", "id", p.get("DeviceID")));
            case "UpdateDevice": {
                JSONObject device = find("devices", "id", p.get("DeviceID"));
                device.put("name", p.get("DeviceName")).put("phone", p.get("PhoneNumbe")).put("userName", p.get("CarUserName"))
                        .put("cellPhone", p.get("CellPhone")).put("isLBS", p.get("IsLBS")).put("isWifi", p.get("IsWifi"));
                return state(2005).toString();
            }
            case "ChangePassword": {
                JSONObject account = find("0".equals(p.get("LoginType")) ? "users" : "devices", "id", p.get("ID"));
                if (account == null || !account.getString("password").equals(p.get("OldPass"))) {
                    return state(1).toString();
                }
                account.put("password", p.get("NewPass"));
                return state(0).toString();
            }
            case "GetCommandList": {
                JSONArray arr = new JSONArray();
                JSONArray commands = table("commands");
                for (int i = commands.length() - 1; i >= 0; i--) {
                    if (String.valueOf(commands.getJSONObject(i).getInt("deviceId")).equals(p.get("DeviceID"))) {
                        arr.put(commands.getJSONObject(i));
                    }
                }
                return state(0).put("arr", arr).toString();
            }
            case "GetJiankang":
                return health(p, "diya", "gaoya", "maibo");
            case "GetTemperature":
                return health(p, "temp");
            case "GetXueyang":
                return health(p, "xueyang");
            case "UpdateStep":
                find("devices", "id", p.get("DeviceID")).getJSONObject("settings").put("tizhong", p.get("Tizhong")).put("buju", p.get("Buju"));
                return "1";
            case "GetDevicePhoto": {
                JSONArray photos = rowsOf("photos", p.get("DeviceID"));
                return photos.length() == 0 ? state(2002).toString()
                        : state(0).put("imgUrl", base + "files/").put("smallUrl", base + "files/").put("photos", photos).toString();
            }
            case "DelDevicePhoto":
                return state(0).toString().equals(remove("photos", "id", p.get("PhotoID"))) ? "1" : "0";
            case "UploadVoice":
                return state(0).put("Path", base + upload(p.get("Voice"), ".amr")).toString();
            case "SendCommandByAPP":
                return sendCommand(p);
            case "GetResponse": {
                JSONObject command = find("commands", "id", p.get("CommandID"));
                if (command == null) {
                    return state(2002).toString();
                }
                if (devicesSilent) {
                    return state(0).put("isResponse", 0).toString();
                }
                command.put("isResponse", 1);
                return state(0).put("isResponse", 1).put("content", command.getString("type") + " OK").toString();
            }
            case "UploadLocation":
                return find("devices", "id", p.get("DeviceID")) == null ? state(1002).toString() : state(0).toString();
            case "GetGeofence":
                return state(0).put("arr", rowsOf("geofences", p.get("DeviceID"))).toString();
            case "SaveGeofence":
                return String.valueOf(save("geofences", "geofenceID", Integer.parseInt(p.get("GeofenceID")), new JSONObject()
                        .put("deviceId", Integer.parseInt(p.get("DeviceID"))).put("name", p.get("GeofenceName"))
                        .put("lat", p.get("Lat")).put("lng", p.get("Lng")).put("radius", p.get("Radius"))));
            case "GetWifiGeofence":
                return state(0).put("wifiGeo", rowsOf("wifiFences", p.get("DeviceID"))).toString();
            case "SaveWifiGeofence":
                return String.valueOf(save("wifiFences", "wifiID", 0, new JSONObject()
                        .put("deviceId", Integer.parseInt(p.get("DeviceID"))).put("fenceName", p.get("FenceName"))
                        .put("mac", p.get("WifiMac")).put("updateTime", now())));
            case "DelWifiGeofence":
                return state(0).toString().equals(remove("wifiFences", "wifiID", p.get("WifiID"))) ? "1" : "0";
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
                .put("version", account.optString("version", "0")).put("url", base + "files/app.apk")
                .put("warnStr", account.optString("warnStr")).put("key2018", "k" + account.getInt("id"))
                .put("timeZone", account.getString("timeZone")).put("wifiGeo", account.optInt("wifiGeo"))
                .put("isOfflineMsg", account.optInt("isOfflineMsg"))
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
        JSONArray devices = table("devices");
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

    /** The devices of an account: a user's, or a device account's own. */
    private List<JSONObject> devicesOf(int typeId, int id) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray devices = table("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (typeId == 0 ? device.getInt("userId") == id : device.getInt("id") == id) {
                found.add(device);
            }
        }
        return found;
    }

    private static boolean owns(List<JSONObject> devices, int deviceId) throws JSONException {
        for (JSONObject device : devices) {
            if (device.getInt("id") == deviceId) {
                return true;
            }
        }
        return false;
    }

    private String monitor(int userId) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject device : devicesOf(0, userId)) {
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "name", "positionTime", "lat", "lng", "course", "speed", "isGPS", "isStop", "stm", "status"}) {
                item.put(key, key.equals("id") || key.startsWith("is") ? device.get(key) : device.getString(key));
            }
            arr.put(item);
        }
        return state(0).put("devices", arr).toString();
    }

    /** The address of the nearest seeded place within 3 km, else the coordinates. */
    private String address(double lat, double lng) throws JSONException {
        JSONArray places = table("places");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double d = 111.2 * Math.hypot(place.getDouble("lat") - lat, (place.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat)));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return best <= 3 ? nearest.getString("address") : lat + "," + lng;
    }

    /** The account's warnings, newest first, a page at a time. */
    private List<JSONObject> warningsOf(int typeId, int id, int afterId) throws JSONException {
        List<JSONObject> devices = devicesOf(typeId, id);
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray warnings = table("warnings");
        for (int i = warnings.length() - 1; i >= 0; i--) {
            JSONObject warning = warnings.getJSONObject(i);
            if (warning.getInt("id") > afterId && owns(devices, warning.getInt("deviceId"))) {
                found.add(warning);
            }
        }
        return found;
    }

    private String deviceName(int deviceId) throws JSONException {
        return find("devices", "id", String.valueOf(deviceId)).getString("name");
    }

    private String warnList(Map<String, String> p) throws JSONException {
        List<JSONObject> warnings = warningsOf(Integer.parseInt(p.get("TypeID")), Integer.parseInt(p.get("ID")), 0);
        int size = Integer.parseInt(p.get("PageCount")), from = (Integer.parseInt(p.get("PageNo")) - 1) * size;
        JSONArray arr = new JSONArray();
        for (int i = from; i < Math.min(from + size, warnings.size()); i++) {
            JSONObject warning = warnings.get(i);
            arr.put(new JSONObject().put("id", warning.getInt("id")).put("name", deviceName(warning.getInt("deviceId")))
                    .put("warn", warning.getString("warn")).put("createDate", warning.getString("createDate"))
                    .put("deviceDate", warning.getString("createDate")));
        }
        return state(0).put("resSize", warnings.size()).put("arr", arr).toString();
    }

    /** The newest warning after LastID, 3001 while the session has expired, else 2002. */
    private String newWarn(Map<String, String> p) throws JSONException {
        if (sessionExpired) {
            return state(3001).toString();
        }
        List<JSONObject> warnings = warningsOf(Integer.parseInt(p.get("TypeID")), Integer.parseInt(p.get("ID")), Integer.parseInt(p.get("LastID")));
        if (warnings.isEmpty()) {
            return state(2002).toString();
        }
        JSONObject warning = warnings.get(0);
        return state(0).put("id", warning.getInt("id")).put("deviceID", warning.getInt("deviceId"))
                .put("deviceName", deviceName(warning.getInt("deviceId"))).put("warnTxt", warning.getString("warn"))
                .put("warnTime", warning.getString("createDate")).toString();
    }

    /** Messages that the account's devices sent after VoiceId, oldest first. */
    private String voicesFromDevices(Map<String, String> p) throws JSONException {
        List<JSONObject> devices = devicesOf(Integer.parseInt(p.get("TypeID")), Integer.parseInt(p.get("ID")));
        int after = Integer.parseInt(p.get("VoiceId"));
        JSONArray arr = new JSONArray();
        JSONArray voices = table("voices");
        for (int i = 0; i < voices.length(); i++) {
            JSONObject voice = voices.getJSONObject(i);
            if (voice.getInt("ID") > after && "1".equals(voice.getString("Source")) && owns(devices, voice.getInt("DeviceId"))) {
                arr.put(new JSONObject().put("ID", voice.getInt("ID")).put("DeviceId", voice.getInt("DeviceId")));
            }
        }
        return arr.length() == 0 ? state(2002).toString() : state(0).put("arr", arr).toString();
    }

    private JSONObject voiceItem(JSONObject voice) throws JSONException {
        JSONObject item = new JSONObject(voice.toString());
        return item.put("Path", base + voice.getString("Path"));
    }

    /** A page of a device's chat, newest first, with the newest voice and picture ids. */
    private String voiceList(Map<String, String> p) throws JSONException {
        int deviceId = Integer.parseInt(p.get("DeviceID")), maxVoice = 0, maxImg = 0;
        List<JSONObject> chat = new ArrayList<JSONObject>();
        JSONArray voices = table("voices");
        for (int i = voices.length() - 1; i >= 0; i--) {
            JSONObject voice = voices.getJSONObject(i);
            if (voice.getInt("DeviceId") == deviceId) {
                chat.add(voice);
                if (voice.getString("Type").equals("1")) {
                    maxVoice = Math.max(maxVoice, voice.getInt("ID"));
                } else {
                    maxImg = Math.max(maxImg, voice.getInt("ID"));
                }
            }
        }
        int size = Integer.parseInt(p.get("PageCount")), from = (Integer.parseInt(p.get("PageNo")) - 1) * size;
        if (from >= chat.size()) {
            return state(2002).toString();
        }
        JSONArray arr = new JSONArray();
        for (int i = from; i < Math.min(from + size, chat.size()); i++) {
            arr.put(voiceItem(chat.get(i)));
        }
        return state(0).put("arr", arr).put("maxVoiceID", maxVoice).put("maxImgID", maxImg).toString();
    }

    /** Voices after VoiceId and pictures after ImgID of a device, oldest first. */
    private String newVoices(Map<String, String> p) throws JSONException {
        int deviceId = Integer.parseInt(p.get("DeviceID"));
        int afterVoice = Integer.parseInt(p.get("VoiceId")), afterImg = Integer.parseInt(p.get("ImgID"));
        JSONArray arr = new JSONArray();
        JSONArray voices = table("voices");
        for (int i = 0; i < voices.length(); i++) {
            JSONObject voice = voices.getJSONObject(i);
            if (voice.getInt("DeviceId") == deviceId && voice.getInt("ID") > (voice.getString("Type").equals("1") ? afterVoice : afterImg)) {
                arr.put(voiceItem(voice));
            }
        }
        return state(0).put("arr", arr).toString();
    }

    /** Keeps what the phone sent (hex) as a file of the chat and answers its path. */
    private JSONObject addVoice(String deviceId, String type, String hex, String length, String extension) throws JSONException {
        JSONArray voices = table("voices");
        int id = voices.length() == 0 ? 1 : voices.getJSONObject(voices.length() - 1).getInt("ID") + 1;
        String name = upload(hex, extension);
        voices.put(new JSONObject().put("ID", id).put("DeviceId", Integer.parseInt(deviceId)).put("Type", type).put("Source", "0")
                .put("Length", length).put("Path", name).put("CreateTime", now()));
        return state(0).put("ID", id).put("Path", base + name);
    }

    private String remove(String table, String key, String value) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                rows.remove(i);
                return state(0).toString();
            }
        }
        return state(1).toString();
    }

    /** The device's last position and state. */
    private String tracking(JSONObject device) throws JSONException {
        if (device == null) {
            return state(2002).toString();
        }
        JSONObject reply = state(0);
        for (String key : new String[]{"positionTime", "lat", "lng", "course", "speed", "stm", "status"}) {
            reply.put(key, device.getString(key));
        }
        return reply.put("isStop", device.getInt("isStop")).put("isGPS", device.getInt("isGPS"))
                .put("satellites", device.getInt("satellites")).put("temp", device.getInt("battery") + "%").toString();
    }

    /** Records a command for the device and answers its id; an unknown device is "-3". */
    private String sendCommand(Map<String, String> p) throws JSONException {
        if (find("devices", "id", p.get("DeviceID")) == null) {
            return "-3";
        }
        JSONArray commands = table("commands");
        int id = commands.length() + 1;
        String type = p.get("CommandType"), parameter = p.get("Paramter");
        commands.put(new JSONObject().put("id", id).put("deviceId", Integer.parseInt(p.get("DeviceID")))
                .put("type", type).put("parameter", parameter).put("time", now()).put("isResponse", 0));
        apply(find("devices", "id", p.get("DeviceID")), type, parameter);
        return String.valueOf(id);
    }

    /**
     * Command types whose setting GetDeviceSetInfo answers under other keys than the type itself or
     * its lower case; a parameter for several keys is split at its commas or dashes.
     */
    private static final Map<String, String> SETTING_KEYS = new HashMap<String, String>();

    static {
        String[] pairs = ("UPLOAD uploadTime D1 uploadTime CENTER centerPhone S2 centerPhone S28 centerPhone2 PHB dhb"
                + " WALKTIME jbqTime BON SOSSMS SOS sos1,sos2,sos3 S8 sos1,sos2,sos3 BPHRTSET maxHRT,minHRT").split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            SETTING_KEYS.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The device keeps what a command sets, for GetDeviceSetInfo to answer; other commands change nothing. */
    private void apply(JSONObject device, String type, String parameter) throws JSONException {
        JSONObject settings = device.getJSONObject("settings");
        if (type.equals("PHBX")) {
            String[] fields = parameter.split(",", 4);
            String avatar = fields.length > 3 && fields[3].length() > 0 ? upload(fields[3], ".png") : "";
            settings.put("PHBX" + fields[0], fields[0] + "," + fields[1] + "," + fields[2] + "," + avatar);
        } else if (type.equals("PIC")) {
            JSONArray photos = table("photos");
            int id = photos.length() == 0 ? 1 : photos.getJSONObject(photos.length() - 1).getInt("id") + 1;
            photos.put(new JSONObject().put("id", id).put("deviceId", device.getInt("id"))
                    .put("photoName", "photo.png").put("createTime", now()));
        } else if (type.equals("TAKEPILLS")) {
            settings.put("TAKEPILLS" + parameter.split(",")[1], parameter);
        } else {
            String[] keys = SETTING_KEYS.getOrDefault(type, defaults().has(type) ? type : type.toLowerCase()).split(",");
            String[] values = keys.length == 1 ? new String[]{parameter} : parameter.split("[,-]", -1);
            if (defaults().has(keys[0])) {
                for (int i = 0; i < keys.length; i++) {
                    settings.put(keys[i], i < values.length ? values[i] : "");
                }
            }
        }
    }

    private JSONObject defaults() throws JSONException {
        return table("settingDefaults").getJSONObject(0);
    }

    /** The seeded defaults with what the device holds, and where its phone book pictures are. */
    private String settings(JSONObject device) throws JSONException {
        if (device == null) {
            return state(2002).toString();
        }
        JSONObject reply = new JSONObject(defaults().toString());
        JSONObject own = device.getJSONObject("settings");
        for (java.util.Iterator<String> keys = own.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, own.get(key));
        }
        return reply.put("PHBXURL", base).put("phone", device.getString("phone")).put("state", 0).toString();
    }

    private String detail(JSONObject device) throws JSONException {
        if (device == null) {
            return state(2002).toString();
        }
        JSONObject reply = state(0);
        for (String key : new String[]{"name", "sn", "phone", "timeZone"}) {
            reply.put(key, device.getString(key));
        }
        JSONObject owner = find("users", "id", String.valueOf(device.getInt("userId")));
        return reply.put("iccid", "8986" + device.getString("sn").substring(3)).put("hireExpireTime", device.getString("hireExpireTime"))
                .put("type", "Model " + device.getInt("model")).put("isLBS", device.getString("isLBS")).put("isWifi", device.getString("isWifi"))
                .put("userName", device.has("userName") ? device.getString("userName") : owner.getString("contact"))
                .put("cellPhone", device.has("cellPhone") ? device.getString("cellPhone") : owner.getString("phone")).toString();
    }

    /**
     * The device's readings of the day asked for (StartTime to EndTime), with the given fields.
     * Seeded readings are kept by their day counted from today.
     */
    private String health(Map<String, String> p, String... fields) throws JSONException {
        SimpleDateFormat asked = new SimpleDateFormat("y/M/d HH:mm:ss");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray arr = new JSONArray();
        try {
            long from = asked.parse(p.get("StartTime")).getTime(), to = asked.parse(p.get("EndTime")).getTime();
            long today = day.parse(day.format(new Date())).getTime();
            JSONArray readings = table("health");
            for (int i = 0; i < readings.length(); i++) {
                JSONObject reading = readings.getJSONObject(i);
                long date = today + reading.getInt("day") * 86400000L;
                if (String.valueOf(reading.getInt("deviceId")).equals(p.get("DeviceID")) && date >= from && date <= to) {
                    JSONObject item = new JSONObject().put("time", day.format(new Date(date)) + " " + reading.getString("time"));
                    for (String field : fields) {
                        item.put(field, reading.get(field));
                    }
                    arr.put(item);
                }
            }
        } catch (java.text.ParseException e) {
            return state(1).toString();
        }
        return state(0).put("arr", arr).toString();
    }

    /** Keeps hex-encoded bytes as a file the stand-in serves; answers its path. */
    private String upload(String hex, String extension) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String name = "uploads/" + (uploads.size() + 1) + extension;
        uploads.put(name, bytes);
        return name;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The last command of that type that reached the devices, or null. */
    public JSONObject lastCommand(String type) throws JSONException {
        synchronized (state) {
            JSONArray commands = table("commands");
            for (int i = commands.length() - 1; i >= 0; i--) {
                if (commands.getJSONObject(i).getString("type").equals(type)) {
                    return commands.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONArray rowsOf(String table, String deviceId) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).getInt("deviceId")).equals(deviceId)) {
                found.put(rows.getJSONObject(i));
            }
        }
        return found;
    }

    /** Saves a row under its id, or as a new row when the id is 0; answers the id. */
    private int save(String table, String idKey, int id, JSONObject values) throws JSONException {
        JSONObject row = id == 0 ? null : find(table, idKey, String.valueOf(id));
        if (row == null) {
            JSONArray rows = table(table);
            id = 0;
            for (int i = 0; i < rows.length(); i++) {
                id = Math.max(id, rows.getJSONObject(i).getInt(idKey));
            }
            row = new JSONObject().put(idKey, ++id);
            rows.put(row);
        }
        for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, values.get(key));
        }
        return id;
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
        JSONArray rows = table(table);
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
