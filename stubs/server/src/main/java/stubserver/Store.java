/*
 * Stub backend server (stand-in for the app's real backend, not that service): the in-memory store
 * and the work of every JSON endpoint of net/Api.kt. A fresh Store holds exactly the state of
 * data.json; trackers are stand-ins whose fixes, alerts and recordings come from that file.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final String[] TYPES = {"gps", "wifi", "lbs"}; // dataTypeList 1, 2, 3

    /** A refusal: answered as success false with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static class Dev {
        String imei;
        Integer owner;
        JsonObject info;
        JsonArray fixes;
        int satellites;
        double altitude;
        List<String> files = new ArrayList<>();
        int nextFile;
    }

    final JsonObject data;
    final SecureRandom random = new SecureRandom();
    final Map<String, JsonObject> users = new HashMap<>();      // normalized mobile -> user
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();        // mobile -> {code, expiry millis}
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Dev> devices = new LinkedHashMap<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> recordings = new ArrayList<>();
    final List<JsonObject> fences = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> commands = new ArrayList<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final Map<String, byte[]> images = new HashMap<>();
    int nextUserId = 2001, nextFenceId = 1, nextRecId = 1;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(norm(user.get("mobile").getAsString()), user);
        }
        long today = dayStart(LocalDate.now());
        TreeMap<Long, JsonObject> alerts = new TreeMap<>(), recs = new TreeMap<>();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject o = e.getAsJsonObject();
            Dev d = new Dev();
            d.imei = o.get("imei").getAsString();
            d.owner = o.get("owner").isJsonNull() ? null : o.get("owner").getAsInt();
            d.fixes = o.getAsJsonArray("fixes");
            d.satellites = o.get("satellites").getAsInt();
            d.altitude = o.get("altitude").getAsDouble();
            d.info = data.getAsJsonObject("deviceDefaults").deepCopy();
            o.getAsJsonObject("info").entrySet().forEach(en -> d.info.add(en.getKey(), en.getValue()));
            d.info.addProperty("imei", d.imei);
            d.info.addProperty("userId", d.owner == null ? 0 : d.owner);
            long bound = today - o.get("boundDaysAgo").getAsLong() * 86400000L;
            d.info.addProperty("createTime", bound);
            d.info.addProperty("bindTime", d.owner == null ? 0 : bound);
            setEffective(d, LocalDate.now().plusDays(o.get("effectiveDays").getAsLong()));
            devices.put(d.imei, d);
            JsonObject last = lastFix(d);
            if (last != null) d.info.addProperty("lastActivityTime", last.get("time").getAsLong());
            d.info.addProperty("electricityUpdateTime", last == null ? bound : last.get("time").getAsLong());
            for (JsonElement a : o.getAsJsonArray("alerts")) {
                JsonArray x = a.getAsJsonArray();
                JsonObject n = new JsonObject();
                n.addProperty("imei", d.imei);
                n.addProperty("eventId", x.get(1).getAsInt());
                n.addProperty("createTime", today + x.get(0).getAsLong() * 60000);
                alerts.put(n.get("createTime").getAsLong() * 100 + alerts.size(), n);
            }
            for (JsonElement r : o.getAsJsonArray("recordings")) {
                JsonArray x = r.getAsJsonArray();
                d.files.add(x.get(1).getAsString());
                JsonObject n = newRecording(d.imei, x.get(1).getAsString(), today + x.get(0).getAsLong() * 60000);
                recs.put(n.get("createTime").getAsLong() * 100 + recs.size(), n);
            }
        }
        int id = 1;
        for (JsonObject n : alerts.values()) { n.addProperty("id", id++); n.addProperty("read", false); notices.add(n); }
        for (JsonObject n : recs.values()) { n.addProperty("id", nextRecId++); recordings.add(n); }
    }

    // ---------------------------------------------------------------- helpers

    /** "+86-13000000000" and "13000000000" are one number: the "+<country code>-" prefix is dropped. */
    static String norm(String mobile) {
        String m = mobile == null ? "" : mobile.replace(" ", "").trim();
        if (m.startsWith("+") && m.contains("-")) m = m.substring(m.indexOf('-') + 1);
        return m;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String need(JsonObject b, String key, String msg) {
        String s = str(b, key);
        if (s == null || s.isEmpty()) throw new Fail(msg);
        return s;
    }

    static int num(JsonObject b, String key, int def) {
        try { String s = str(b, key); return s == null || s.isEmpty() ? def : Integer.parseInt(s); }
        catch (NumberFormatException e) { throw new Fail(key + "格式错误"); }
    }

    static double dbl(JsonObject b, String key) {
        try { return Double.parseDouble(need(b, key, "缺少参数" + key)); }
        catch (NumberFormatException e) { throw new Fail(key + "格式错误"); }
    }

    static long dayStart(LocalDate day) { return day.atStartOfDay(ZONE).toInstant().toEpochMilli(); }

    static String fmt(long millis) { return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE)); }

    static long parseTime(String s) {
        if (s == null || s.isEmpty()) throw new Fail("缺少时间参数");
        try {
            if (s.matches("\\d{10,}")) return Long.parseLong(s);
            return LocalDateTime.parse(s, TIME).atZone(ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) { throw new Fail("时间格式错误: " + s); }
    }

    static JsonObject ok(JsonElement data, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        if (data != null) r.add("data", data);
        return r;
    }

    static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("code", 1);
        r.addProperty("msg", msg);
        return r;
    }

    static String md5Upper(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    Integer userOf(String token) { return token == null ? null : tokens.get(token); }

    Dev own(int uid, String imei) {
        Dev d = devices.get(imei == null ? "" : imei.trim());
        if (d == null) throw new Fail("设备不存在");
        if (d.owner == null || d.owner != uid) throw new Fail("无权操作该设备");
        return d;
    }

    List<Dev> mine(int uid) {
        List<Dev> l = new ArrayList<>();
        for (Dev d : devices.values()) if (d.owner != null && d.owner == uid) l.add(d);
        return l;
    }

    void setEffective(Dev d, LocalDate day) {
        d.info.addProperty("effectiveTime", dayStart(day));
        d.info.addProperty("effectiveTimeStr", DAY.format(day));
    }

    boolean online(Dev d) { return d.info.get("online").getAsBoolean(); }

    String name(Dev d) { return d.info.get("babyName").getAsString(); }

    String avatar(Dev d) { return str(d.info, "babyAvatar"); }

    String address(double lat, double lng) {
        String best = "";
        double bestDist = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double dist = km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (dist < bestDist) { bestDist = dist; best = p.get("name").getAsString(); }
        }
        return best + "附近";
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** The device's fixes of one day (the data file's day of fixes, dated on that day). */
    List<JsonObject> dayFixes(Dev d, LocalDate day) {
        List<JsonObject> out = new ArrayList<>();
        long start = dayStart(day);
        JsonArray prev = null;
        for (JsonElement e : d.fixes) {
            JsonArray f = e.getAsJsonArray();
            // A fix's first element is minutes after midnight of the asked day, so every day
            // replays the same track from data.json. For example, 480 becomes 08:00 on any day,
            // while a real tracker's fixes differ from day to day.
            long t = start + f.get(0).getAsLong() * 60000;
            double lat = f.get(2).getAsDouble(), lng = f.get(3).getAsDouble();
            double speed = 0;
            if (prev != null) {
                double hours = (f.get(0).getAsLong() - prev.get(0).getAsLong()) / 60.0;
                speed = Math.round(km(prev.get(2).getAsDouble(), prev.get(3).getAsDouble(), lat, lng) / hours * 10) / 10.0;
            }
            prev = f;
            JsonObject p = new JsonObject();
            String type = f.get(1).getAsString();
            p.addProperty("imei", d.imei);
            p.addProperty("lat", lat);
            p.addProperty("lng", lng);
            p.addProperty("type", type);
            p.addProperty("date", fmt(t));
            p.addProperty("time", t);
            p.addProperty("address", address(lat, lng));
            p.addProperty("speed", speed);
            p.addProperty("altitude", type.equals("gps") ? d.altitude : 0.0);
            p.addProperty("satellite", type.equals("gps") ? d.satellites : 0);
            out.add(p);
        }
        return out;
    }

    /** Latest fix at or before now: today's, else yesterday's last. */
    JsonObject lastFix(Dev d) {
        long now = System.currentTimeMillis();
        JsonObject last = null;
        for (JsonObject p : dayFixes(d, LocalDate.now())) if (p.get("time").getAsLong() <= now) last = p;
        if (last == null) {
            List<JsonObject> y = dayFixes(d, LocalDate.now().minusDays(1));
            if (!y.isEmpty()) last = y.get(y.size() - 1);
        }
        return last;
    }

    JsonObject location(Dev d) {
        JsonObject p = lastFix(d);
        if (p == null) return null;
        p.addProperty("online", online(d));
        p.addProperty("electricity", d.info.get("electricity").getAsInt());
        p.addProperty("signal", d.info.get("signal").getAsInt());
        return p;
    }

    JsonObject newRecording(String imei, String file, long time) {
        JsonObject n = new JsonObject();
        n.addProperty("imei", imei);
        n.addProperty("fileName", file);
        n.addProperty("createTime", time);
        n.addProperty("createTimeStr", fmt(time));
        n.addProperty("duration", amrSeconds(audio(file)));
        n.addProperty("read", false);
        n.addProperty("mark", false);
        return n;
    }

    static byte[] audio(String file) {
        try (InputStream in = Store.class.getResourceAsStream("/audio/" + file)) {
            if (in == null) throw new Fail("录音文件不存在");
            return in.readAllBytes();
        } catch (IOException e) { throw new Fail("录音文件读取失败"); }
    }

    /** Length of an AMR-NB file in whole seconds (rounded up), from its frame headers. */
    static int amrSeconds(byte[] b) {
        int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        int frames = 0;
        for (int i = 6; i < b.length; frames++) i += 1 + sizes[(b[i] >> 3) & 0x0F];
        return (frames * 20 + 999) / 1000;
    }

    static String eventName(int id) {
        switch (id) {
            case 40: return "震动报警";
            case 41: return "低电报警";
            case 42: return "位移报警";
            case 43: return "围栏报警";
            default: return "报警";
        }
    }

    JsonObject command(int uid, JsonObject b, String cmd) {
        Dev d = own(uid, need(b, "imei", "缺少参数imei"));
        // Whether a device is online comes only from data.json. device/update skips the online key
        // and nothing else sets it, so a tracker that starts offline refuses every command, unlike
        // a real one, which goes online and offline as it connects.
        if (!online(d)) throw new Fail("设备不在线，指令未送达");
        JsonObject c = b.deepCopy();
        c.addProperty("cmd", cmd);
        c.addProperty("time", fmt(System.currentTimeMillis()));
        commands.add(c);
        // The command is only kept in commands and printed, and no tracker receives it.
        // refreshGps, restart and call therefore change nothing the app can read later.
        System.out.println("[stub-server] command to " + d.imei + ": " + c);
        return c;
    }

    JsonObject loginReply(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("userName", user.get("name").getAsString());
        r.addProperty("userId", user.get("id").getAsInt());
        return ok(r, "登录成功");
    }

    boolean checkCode(String mobile, String code, JsonObject user) {
        // Users from data.json with a fixedCode can log in with it at any time, besides any sent
        // code. Registration passes null here, so a new number always needs a sent code.
        if (user != null && user.has("fixedCode") && user.get("fixedCode").getAsString().equals(code)) return true;
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) return false;
        codes.remove(mobile);
        return true;
    }

    JsonObject fenceOut(JsonObject f) {
        JsonObject o = f.deepCopy();
        o.remove("userId");
        return o;
    }

    JsonObject fenceIn(int uid, JsonObject b, JsonObject f) {
        String name = need(b, "name", "请输入围栏名称");
        double lat = dbl(b, "centerLat"), lng = dbl(b, "centerLng"), radius = dbl(b, "radius");
        if (radius <= 0) throw new Fail("半径必须大于0");
        StringBuilder sb = new StringBuilder();
        for (String s : need(b, "deviceArray", "请选择设备").split(","))
            if (!s.trim().isEmpty()) sb.append(own(uid, s).imei).append(',');
        if (sb.length() == 0) throw new Fail("请选择设备");
        f.addProperty("name", name);
        f.addProperty("centerLat", lat);
        f.addProperty("centerLng", lng);
        f.addProperty("radius", radius);
        f.addProperty("address", address(lat, lng));
        f.addProperty("deviceArray", sb.toString());
        if (str(b, "on") != null) f.addProperty("on", Boolean.parseBoolean(str(b, "on")));
        return f;
    }

    JsonObject fence(int uid, JsonObject b, String key) {
        String id = str(b, key);
        if (id == null) id = str(b, "id");
        for (JsonObject f : fences)
            if (f.get("id").getAsString().equals(id) && f.get("userId").getAsInt() == uid) return f;
        throw new Fail("围栏不存在");
    }

    JsonObject recording(int uid, String id) {
        for (JsonObject r : recordings)
            if (r.get("id").getAsString().equals(id.trim())) {
                own(uid, r.get("imei").getAsString());
                return r;
            }
        throw new Fail("录音不存在");
    }

    // ---------------------------------------------------------------- endpoints without a token

    synchronized JsonObject open(String path, JsonObject b) {
        switch (path) {
            case "sms/sendCode": {
                String m = norm(need(b, "mobile", "请输入手机号"));
                if (!m.matches("\\d{5,15}")) return fail("手机号格式错误");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(m, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
                lastCodes.put(m, code);
                // No text message is sent: the code is printed to the console and kept in
                // lastCodes, which lastCode reads. It expires 600000 ms, ten minutes, after
                // sending.
                System.out.println("[stub-server] SMS to " + m + ": verification code " + code);
                return ok(null, "验证码已发送");
            }
            case "user/mobileReg": {
                String m = norm(need(b, "mobile", "请输入手机号"));
                String code = need(b, "smsCode", "请输入验证码");
                String psw = need(b, "password", "请输入密码");
                if (users.containsKey(m)) return fail("该手机号已注册");
                if (!checkCode(m, code, null)) return fail("验证码错误或已过期");
                JsonObject u = new JsonObject();
                u.addProperty("id", nextUserId++);
                u.addProperty("mobile", m);
                u.addProperty("password", psw);
                u.addProperty("name", m);
                users.put(m, u);
                return ok(null, "注册成功");
            }
            case "user/userLogin": {
                JsonObject u = users.get(norm(need(b, "loginName", "请输入账号")));
                if (u == null) return fail("账号不存在");
                if (!u.get("password").getAsString().equals(str(b, "password"))) return fail("密码错误");
                return loginReply(u);
            }
            case "user/mobileLogin": {
                String m = norm(need(b, "mobile", "请输入手机号"));
                String code = need(b, "smsCode", "请输入验证码");
                JsonObject u = users.get(m);
                if (u == null) return fail("该手机号未注册");
                if (!checkCode(m, code, u)) return fail("验证码错误或已过期");
                return loginReply(u);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- endpoints with a token

    synchronized JsonObject call(String path, JsonObject b, int uid) throws Exception {
        switch (path) {
            case "device/list": {
                int size = Math.max(1, num(b, "size", 20)), number = Math.max(1, num(b, "number", 1));
                int type = num(b, "type", 0);
                String kw = str(b, "keyword");
                List<Dev> all = new ArrayList<>(), shown = new ArrayList<>();
                for (Dev d : mine(uid))
                    if (kw == null || kw.isEmpty() || name(d).contains(kw) || d.imei.contains(kw)) all.add(d);
                int onlineTotal = 0;
                for (Dev d : all) {
                    if (online(d)) onlineTotal++;
                    if (type == 0 || (type == 1) == online(d)) shown.add(d);
                }
                JsonArray list = new JsonArray();
                for (int i = (number - 1) * size; i < Math.min(shown.size(), number * size); i++) {
                    Dev d = shown.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("imei", d.imei);
                    o.addProperty("babyName", name(d));
                    o.addProperty("babyAvatar", avatar(d));
                    o.addProperty("online", online(d));
                    o.addProperty("electricity", d.info.get("electricity").getAsInt());
                    o.add("location", location(d));
                    list.add(o);
                }
                JsonObject r = new JsonObject();
                r.addProperty("allTotal", all.size());
                r.addProperty("onlineTotal", onlineTotal);
                r.add("dataList", list);
                return ok(r, "查询成功");
            }
            case "device/list/simple": {
                JsonArray list = new JsonArray();
                for (Dev d : mine(uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("imei", d.imei);
                    o.addProperty("name", name(d));
                    o.addProperty("online", online(d));
                    list.add(o);
                }
                return ok(list, "查询成功");
            }
            case "device/bind": {
                String imei = need(b, "imei", "请输入IMEI");
                String name = need(b, "name", "请输入设备名称");
                Dev d = devices.get(imei);
                if (d == null) return fail("IMEI不存在，请检查后重试");
                if (d.owner != null) return fail(d.owner == uid ? "该设备已绑定" : "该设备已被其他账号绑定");
                d.owner = uid;
                d.info.addProperty("babyName", name);
                d.info.addProperty("userId", uid);
                d.info.addProperty("bindTime", System.currentTimeMillis());
                return ok(null, "绑定成功");
            }
            case "device/unBind": {
                Dev d = own(uid, need(b, "imei", "缺少参数imei"));
                d.owner = null;
                d.info.addProperty("userId", 0);
                d.info.addProperty("bindTime", 0);
                for (JsonObject f : fences) f.addProperty("deviceArray", str(f, "deviceArray").replace(d.imei + ",", ""));
                return ok(null, "解绑成功");
            }
            case "device/get": {
                Dev d = own(uid, need(b, "imei", "缺少参数imei"));
                return ok(d.info.deepCopy(), "查询成功");
            }
            case "device/update": {
                Dev d = own(uid, need(b, "imei", "缺少参数imei"));
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    String k = e.getKey();
                    if (Arrays.asList("imei", "userId", "online", "createTime", "bindTime", "effectiveTime",
                            "effectiveTimeStr", "smsAmount").contains(k)) continue;
                    JsonElement old = d.info.get(k), v = e.getValue();
                    String s = v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
                    if (s != null && old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean()) {
                        if (!s.equals("true") && !s.equals("false")) return fail(k + "格式错误");
                        d.info.addProperty(k, Boolean.parseBoolean(s));
                    } else if (s != null && old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
                        try { d.info.addProperty(k, Long.parseLong(s)); } catch (NumberFormatException x) { return fail(k + "格式错误"); }
                    } else {
                        d.info.add(k, s == null ? JsonNull.INSTANCE : new JsonPrimitive(s));
                    }
                }
                return ok(null, "修改成功");
            }
            case "track_record/last": {
                JsonObject p = location(own(uid, need(b, "imei", "缺少参数imei")));
                return p == null ? fail("暂无定位数据") : ok(p, "查询成功");
            }
            case "track_record/list": {
                Dev d = own(uid, need(b, "imei", "缺少参数imei"));
                long from = parseTime(str(b, "startTime")), to = parseTime(str(b, "endTime"));
                if (to < from) return fail("结束时间不能早于开始时间");
                List<String> types = new ArrayList<>();
                if (b.has("dataTypeList") && b.get("dataTypeList").isJsonArray())
                    for (JsonElement e : b.getAsJsonArray("dataTypeList")) {
                        int t = e.getAsInt();
                        if (t >= 1 && t <= 3) types.add(TYPES[t - 1]);
                    }
                if (types.isEmpty()) types.addAll(Arrays.asList(TYPES));
                JsonArray list = new JsonArray();
                LocalDate last = LocalDateTime.ofInstant(Instant.ofEpochMilli(to), ZONE).toLocalDate();
                for (LocalDate day = LocalDateTime.ofInstant(Instant.ofEpochMilli(from), ZONE).toLocalDate();
                     !day.isAfter(last) && list.size() < 5000; day = day.plusDays(1))
                    for (JsonObject p : dayFixes(d, day)) {
                        long t = p.get("time").getAsLong();
                        if (t >= from && t <= to && types.contains(p.get("type").getAsString())) list.add(p);
                    }
                return ok(list, "查询成功");
            }
            case "device/refreshGps": command(uid, b, "refreshGps"); return ok(null, "指令已发送");
            case "device/restart": command(uid, b, "restart"); return ok(null, "指令已发送");
            case "device/call": {
                need(b, "mobile", "请输入手机号");
                command(uid, b, "call");
                return ok(null, "指令已发送");
            }
            case "device/search": {
                command(uid, b, "search");
                devices.get(str(b, "imei")).info.addProperty("pushSwitch", "1".equals(str(b, "val")));
                return ok(null, "指令已发送");
            }
            case "device/audioRecord/req": {
                command(uid, b, "audioRecord");
                Dev d = devices.get(str(b, "imei"));
                // The stand-in tracker answers the request with one of its recordings.
                String file = d.files.isEmpty() ? "rec1.amr" : d.files.get(d.nextFile++ % d.files.size());
                JsonObject r = newRecording(d.imei, file, System.currentTimeMillis());
                r.addProperty("id", nextRecId++);
                recordings.add(r);
                return ok(null, "指令已发送");
            }
            case "device/fence/list": {
                JsonArray list = new JsonArray();
                for (JsonObject f : fences) if (f.get("userId").getAsInt() == uid) list.add(fenceOut(f));
                return ok(list, "查询成功");
            }
            case "device/fence/add": {
                JsonObject f = new JsonObject();
                f.addProperty("id", nextFenceId);
                f.addProperty("userId", uid);
                f.addProperty("on", true);
                f.add("coverUrl", JsonNull.INSTANCE);
                fenceIn(uid, b, f);
                nextFenceId++;
                fences.add(f);
                return ok(fenceOut(f), "添加成功");
            }
            case "device/fence/update": {
                JsonObject f = fence(uid, b, "id");
                JsonObject copy = f.deepCopy();
                fenceIn(uid, b, copy);
                fences.set(fences.indexOf(f), copy);
                return ok(fenceOut(copy), "修改成功");
            }
            case "device/fence/del": {
                fences.remove(fence(uid, b, "ID"));
                return ok(null, "删除成功");
            }
            case "notice/list": {
                int eventId = num(b, "eventId", 0);
                JsonArray list = new JsonArray();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    JsonObject n = notices.get(i);
                    Dev d = devices.get(n.get("imei").getAsString());
                    if (d.owner == null || d.owner != uid) continue;
                    if (eventId != 0 && n.get("eventId").getAsInt() != eventId) continue;
                    JsonObject o = n.deepCopy();
                    int ev = n.get("eventId").getAsInt();
                    JsonObject fix = null;
                    for (JsonObject p : dayFixes(d, LocalDate.now()))
                        if (p.get("time").getAsLong() <= n.get("createTime").getAsLong()) fix = p;
                    o.addProperty("eventName", eventName(ev));
                    o.addProperty("timeStr", fmt(n.get("createTime").getAsLong()));
                    o.addProperty("remark", name(d) + "触发" + eventName(ev) + (ev == 41 ? "，电量" + d.info.get("electricity").getAsInt() + "%" : "")
                            + (fix == null ? "" : "，位置：" + fix.get("address").getAsString()));
                    JsonObject di = new JsonObject();
                    di.addProperty("imei", d.imei);
                    di.addProperty("babyName", name(d));
                    di.addProperty("avatar", avatar(d));
                    o.add("deviceInfo", di);
                    list.add(o);
                    n.addProperty("read", true);
                }
                return ok(list, "查询成功");
            }
            case "notice/unreadCount": {
                int count = 0;
                for (JsonObject n : notices) {
                    Dev d = devices.get(n.get("imei").getAsString());
                    if (d.owner != null && d.owner == uid && !n.get("read").getAsBoolean()) count++;
                }
                return ok(new JsonPrimitive(count), "查询成功");
            }
            case "device/audioRecord/page": {
                Dev d = own(uid, need(b, "keyword", "缺少参数keyword"));
                int size = Math.max(1, num(b, "size", 20)), number = Math.max(1, num(b, "number", 1));
                List<JsonObject> all = new ArrayList<>();
                for (int i = recordings.size() - 1; i >= 0; i--)
                    if (recordings.get(i).get("imei").getAsString().equals(d.imei)) all.add(recordings.get(i));
                JsonArray list = new JsonArray();
                for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
                    JsonObject o = all.get(i).deepCopy();
                    o.remove("fileName");
                    list.add(o);
                }
                JsonObject r = new JsonObject();
                r.addProperty("total", all.size());
                r.add("dataList", list);
                return ok(r, "查询成功");
            }
            case "device/audioRecord/count/new": {
                Dev d = own(uid, need(b, "imei", "缺少参数imei"));
                String id = str(b, "id");
                long after = id == null || !id.matches("\\d+") ? 0 : Long.parseLong(id);
                int count = 0;
                for (JsonObject r : recordings)
                    if (r.get("imei").getAsString().equals(d.imei) && r.get("id").getAsLong() > after) count++;
                return ok(new JsonPrimitive(count), "查询成功");
            }
            case "device/audioRecord/mark":
            case "device/audioRecord/del": {
                List<JsonObject> hit = new ArrayList<>();
                for (String id : need(b, "str", "请选择录音").split(","))
                    if (!id.trim().isEmpty()) hit.add(recording(uid, id));
                if (hit.isEmpty()) return fail("请选择录音");
                for (JsonObject r : hit) if (path.endsWith("mark")) r.addProperty("mark", true); else recordings.remove(r);
                return ok(null, path.endsWith("mark") ? "标记成功" : "删除成功");
            }
            case "pay/recharge/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("plans")) list.add(e.getAsJsonObject().deepCopy());
                return ok(list, "查询成功");
            }
            case "pay/v2/recharge/pay/wx": {
                int planId = num(b, "rechargeId", -1);
                Dev d = own(uid, need(b, "imei", "请选择设备"));
                JsonObject plan = null;
                for (JsonElement e : data.getAsJsonArray("plans"))
                    if (e.getAsJsonObject().get("id").getAsInt() == planId) plan = e.getAsJsonObject();
                if (plan == null) return fail("充值项不存在");
                TreeMap<String, String> pay = new TreeMap<>();
                pay.put("appid", data.get("wxAppId").getAsString());
                pay.put("partnerid", data.get("wxMchId").getAsString());
                // WeChat Pay issues prepay ids for orders placed with it. Here the id is random
                // hex and no order reaches WeChat Pay, so payInfo has its fields and an MD5 sign
                // over them, but no payment can finish on it.
                pay.put("prepayid", "wx" + randomHex(30));
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", randomHex(32));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : pay.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                sb.append("key=").append(data.get("payKey").getAsString());
                JsonObject payInfo = new JsonObject();
                pay.forEach(payInfo::addProperty);
                payInfo.addProperty("sign", md5Upper(sb.toString()));
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + (orders.size() + 1));
                order.addProperty("userId", uid);
                order.addProperty("imei", d.imei);
                order.addProperty("rechargeId", planId);
                order.addProperty("price", plan.get("price").getAsDouble());
                order.addProperty("status", "UNPAID");
                order.addProperty("prepayid", pay.get("prepayid"));
                orders.add(order);
                System.out.println("[stub-server] order " + order);
                JsonObject r = new JsonObject();
                r.addProperty("orderNo", order.get("orderNo").getAsString());
                r.addProperty("paid", false);
                r.add("payInfo", payInfo);
                return ok(r, "下单成功");
            }
            default:
                return null;
        }
    }

    /** The file of a recording the user may download (marks it read). */
    synchronized byte[] download(int uid, String id) {
        JsonObject r = recording(uid, id);
        r.addProperty("read", true);
        return audio(r.get("fileName").getAsString());
    }

    synchronized String saveImage(String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
        images.put(name, bytes);
        return name;
    }

    synchronized byte[] image(String name) { return images.get(name); }

    synchronized String lastCode(String mobile) { return lastCodes.get(norm(mobile)); }
}
