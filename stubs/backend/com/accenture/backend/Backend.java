/*
 * Stand-in for the app's "dcm-audit" HTTP backend, which can't be had: a small HTTP/1.1 server on a
 * plain socket, bound to 127.0.0.1 on a free port. It answers the 38 endpoints the app calls
 * (POST JSON or multipart "image", "token" header) with the {code, msg, body} envelope, working over
 * in-memory state seeded from stubs/backend/data.json (or -Dbackend.data). Inside it, two plain
 * stand-ins: the safe-box hardware (a queued door command reports the doors open) and invoice OCR
 * (the VIN and yyyyMMdd date that the uploaded image carries as text, e.g. in a JPEG comment).
 */
package com.accenture.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    private static final String PREFIX = "/dcm-audit/app/";
    /** AES-128/CBC/ISO10126 key and IV the app encrypts passwords with. */
    private static final byte[] KEY = "KEY_PLACEHOLDER!".getBytes(StandardCharsets.US_ASCII);
    private static final String OUT_OF_FENCE = "不在圈";
    private static final Map<Integer, String> STATE_MSG = Map.of(201, "首次登录请修改密码", 203, "账号已过期", 210, "DCM账号已注销", 213, "账号未激活");
    private static final Pattern VIN = Pattern.compile("(?<![A-Z0-9])(?=[0-9]*[A-HJ-NPR-Z])[A-HJ-NPR-Z0-9]{17}(?![A-Z0-9])");
    private static final Pattern DATE = Pattern.compile("(?<![A-Z0-9])(19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])(?![A-Z0-9])");

    private static ServerSocket server;
    private static Backend state;

    interface Task { void run() throws Exception; }

    interface Route { JsonObject call(JsonObject user, JsonObject req, byte[] image) throws Exception; }

    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>(), dealers = new LinkedHashMap<>(),
            plans = new LinkedHashMap<>(), stock = new LinkedHashMap<>(), saved = new LinkedHashMap<>(), doorCommands = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), currentToken = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int seq;

    // ---- start and test hooks (Java methods, not HTTP) ----

    /** Starts the server once per JVM; returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            reset();
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                }
            });
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Drops all state and reloads the data file. */
    public static synchronized void reset() throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        state = new Backend(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** The login code an account answers with (200, 201, 203, 206, ...); 210 and 213 also end its session. */
    public static synchronized void setAccountState(String account, int code) {
        state.accounts.get(account.toLowerCase()).addProperty("state", code);
    }

    /** The app version that user/version offers. */
    public static synchronized void setVersion(String version) {
        state.data.addProperty("version", version);
    }

    /** A new unread message for a dealer: type 0 reminder, 1 warning. Returns its id. */
    public static synchronized String pushMessage(int dealerId, int type, String title, String content) {
        JsonObject m = obj("id", "M" + UUID.randomUUID(), "dealerId", dealerId, "type", type, "title", title, "content", content,
                "messageDate", String.valueOf(System.currentTimeMillis()), "readStatus", 0);
        state.data.getAsJsonArray("messages").add(m);
        return m.get("id").getAsString();
    }

    // ---- transport ----

    /**
     * One HTTP/1.1 connection: requests with a Content-Length body, answered in turn (keep-alive).
     * A plain socket, as the JDK's com.sun.net.httpserver refuses the "//dcm-audit/..." paths of the uat URL.
     */
    private static void serve(Socket socket) throws IOException {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String path = line.split(" ")[1].split("\\?")[0].replaceAll("/+", "/");
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                JsonObject reply;
                synchronized (Backend.class) {
                    reply = state.dispatch(path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path, headers.get("token"), headers.getOrDefault("content-type", ""), body);
                }
                byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=utf-8\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(b);
                out.flush();
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void daemon(Task task) {
        Thread t = new Thread(() -> { try { task.run(); } catch (Exception ignored) { } }, "backend");
        t.setDaemon(true);
        t.start();
    }

    private JsonObject dispatch(String name, String token, String contentType, byte[] in) {
        Route route = routes.get(name);
        if (route == null) return fail(404, "接口不存在");
        try {
            JsonObject user = token == null ? null : accounts.get(tokens.get(token));
            if (!name.equals("user/login") && !name.equals("user/version") && !name.equals("user/forgetPassword") && !name.equals("user/replacePassword")) {
                if (token == null || token.isEmpty()) return fail(302, "token为空");
                String account = tokens.get(token);
                if (account == null) return fail(303, "token无效");
                if (!token.equals(currentToken.get(account))) return fail(403, "账号已在其他设备登录");
                int st = i(user, "state");
                if (st == 210 || st == 213) return fail(st, "账号已停用");
            }
            boolean multipart = contentType.startsWith("multipart/");
            JsonObject req = multipart || in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return route.call(user, req, multipart ? imagePart(in, contentType) : null);
        } catch (Exception e) {
            return fail(500, "服务器错误: " + e);
        }
    }

    /** The bytes of the multipart part named "image". */
    private static byte[] imagePart(byte[] body, String contentType) {
        String boundary = "\r\n--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int name = s.indexOf("name=\"image\"");
        if (name < 0) return null;
        int start = s.indexOf("\r\n\r\n", name) + 4;
        return Arrays.copyOfRange(body, start, s.indexOf(boundary, start));
    }

    // ---- state ----

    private Backend(JsonObject seed) {
        data = seed;
        long now = System.currentTimeMillis(), hour = 3_600_000L, day = 24 * hour;
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.put(s(e, "account").toLowerCase(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("dealers")) {
            dealers.put(s(e, "dealerId"), e.getAsJsonObject());
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("vehicles")) {
                v.getAsJsonObject().addProperty("dealerId", s(e, "dealerId"));
                stock.put(s(v, "vin"), v.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("date", LocalDate.now().plusDays(i(p, "day")).toString());
            plans.put(s(p, "reportId"), p);
            if (p.has("audit")) for (Map.Entry<String, JsonElement> a : p.getAsJsonObject("audit").entrySet()) saved.put(s(p, "reportId") + "/" + a.getKey(), a.getValue().getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) e.getAsJsonObject().addProperty("messageDate", String.valueOf(now - i(e, "hoursAgo") * hour));
        for (JsonElement e : seed.getAsJsonArray("checkItems")) {
            JsonObject c = e.getAsJsonObject();
            String at = String.valueOf(now - i(c, "daysAgo") * day);
            c.addProperty("dealerName", s(dealers.get(s(c, "dealerId")), "dealerName"));
            for (String k : new String[]{"createTime", "updateTime", "identificationDate"}) c.addProperty(k, at);
        }
        for (JsonElement e : seed.getAsJsonArray("migrations")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("applyTime", String.valueOf(now - i(m, "daysAgo") * day));
            m.addProperty("startTime", String.valueOf(now + i(m, "startIn") * day));
            m.addProperty("endTime", String.valueOf(now + i(m, "endIn") * day));
            describeMigration(m);
        }
        routeUser();
        routeReport();
        routeOthers();
    }

    private void routeUser() {
        routes.put("user/login", (u, q, img) -> {
            JsonObject a = accounts.get(s(q, "account").toLowerCase());
            if (a == null || !s(a, "password").equals(decrypt(s(q, "password")))) return fail(205, "用户名或密码错误");
            int st = i(a, "state");
            if (st != 200 && st != 206) return fail(st, a.has("msg") ? s(a, "msg") : STATE_MSG.getOrDefault(st, "账号状态异常"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, s(a, "account").toLowerCase());
            currentToken.put(s(a, "account").toLowerCase(), token);
            JsonObject user = obj("userId", s(a, "userId"), "userName", s(a, "userName"), "account", s(a, "account"), "role", i(a, "role"),
                    "dealerId", s(a, "dealerId"), "bindSafeBox", bindSafeBox(a));
            return envelope(st, st == 200 ? "success" : "建议修改密码", obj("token", token, "user", user));
        });
        routes.put("user/logOut", (u, q, img) -> {
            tokens.values().removeIf(s(u, "account").toLowerCase()::equals);
            currentToken.remove(s(u, "account").toLowerCase());
            return ok(null);
        });
        routes.put("user/token/check", (u, q, img) -> ok(null));
        routes.put("user/version", (u, q, img) -> ok(obj("version", s(data, "version"), "downloadUrl", s(data, "downloadUrl"))));
        routes.put("user/forgetPassword", (u, q, img) -> {
            JsonObject a = accounts.get(s(q, "account").toLowerCase());
            if (a == null || !s(a, "email").equalsIgnoreCase(s(q, "codeOrEmail"))) return fail(400, "账号与邮箱不匹配");
            return ok(null);
        });
        routes.put("user/modifyPassword", (u, q, img) -> {
            if (!s(u, "password").equals(decrypt(s(q, "oldPassword")))) return fail(400, "原密码错误");
            return setPassword(u, q);
        });
        routes.put("user/replacePassword", (u, q, img) -> {
            JsonObject a = accounts.get(s(q, "account").toLowerCase());
            if (a == null || (i(a, "state") != 201 && i(a, "state") != 206)) return fail(400, "该账号无需修改密码");
            return setPassword(a, q);
        });
    }

    private JsonObject setPassword(JsonObject a, JsonObject q) throws Exception {
        String pwd = decrypt(s(q, "newPassword"));
        if (pwd.isEmpty() || !pwd.equals(decrypt(s(q, "confirmPassword")))) return fail(400, "两次输入的密码不一致");
        a.addProperty("password", pwd);
        a.addProperty("state", 200);
        return ok(null);
    }

    private void routeReport() {
        routes.put("report/reportList", (u, q, img) -> {
            JsonArray today = new JsonArray(), tomorrow = new JsonArray(), dealer = new JsonArray();
            String now = LocalDate.now().toString(), next = LocalDate.now().plusDays(1).toString();
            for (JsonObject p : plans.values()) {
                if (i(u, "role") == 1) {
                    if (s(p, "dealerId").equals(s(u, "dealerId")) && s(p, "date").compareTo(now) <= 0) dealer.add(reportInfo(p, u));
                } else if (assigned(p, u)) {
                    if (s(p, "date").equals(now)) today.add(reportInfo(p, u));
                    else if (s(p, "date").equals(next)) tomorrow.add(reportInfo(p, u));
                }
            }
            return ok(obj("bindSafeBox", bindSafeBox(u), "todayReportList", today, "tomorrowPlanList", tomorrow, "dealerReportList", dealer));
        });
        routes.put("report/auditorType", (u, q, img) -> {
            JsonObject p = plan(u, s(q, "reportId"));
            if (p == null) return fail(400, "报告不存在");
            return chooseRole(p, u, i(q, "type")) ? ok(null) : fail(400, "该报告已有主盘点人");
        });
        routes.put("report/generate", (u, q, img) -> {
            JsonObject p = plan(u, s(q, "id"));
            if (p == null) return fail(400, "计划不存在");
            if (i(q, "type") > 0 && !chooseRole(p, u, i(q, "type"))) return fail(400, "该报告已有主盘点人");
            if (i(p, "reportStatus") == 0) p.addProperty("reportStatus", 1);
            return ok(p.get("reportId"));
        });
        routes.put("report/submitReport", (u, q, img) -> {
            JsonObject p = plan(u, s(q, "reportId"));
            if (p == null || (i(p, "reportStatus") != 2 && i(p, "reportStatus") != 3)) return fail(400, "报告未完成，不能上报");
            p.addProperty("reportStatus", 4);
            p.remove("rejectReason");
            return ok(null);
        });
        routes.put("report/audit/dealer", (u, q, img) -> {
            JsonObject p = plans.get(s(q, "reportId"));
            if (p == null || i(u, "role") != 1 || !s(p, "dealerId").equals(s(u, "dealerId")) || i(p, "reportStatus") != 4) return fail(400, "报告不在待确认状态");
            boolean pass = i(q, "type") == 2;
            p.addProperty("reportStatus", pass ? 5 : 2);
            if (!pass) p.addProperty("rejectReason", s(q, "rejectReason"));
            return ok(null);
        });
        routes.put("report/auditPattern", (u, q, img) -> {
            for (JsonObject p : plans.values()) if (s(p, "dealerId").equals(s(q, "dealerId"))) p.addProperty("auditPatternStatus", i(q, "type"));
            return ok(null);
        });
        routes.put("report/static/finalStatus", (u, q, img) -> ok(data.get("finalStatus")));
        routes.put("report/vehicle/query/list", (u, q, img) -> {
            JsonObject p = plan(u, s(q, "reportId"));
            if (p == null) return fail(400, "报告不存在");
            JsonArray list = new JsonArray();
            for (JsonElement vin : p.getAsJsonArray("vins")) list.add(vehicle(p, vin.getAsString()));
            return ok(list);
        });
        routes.put("report/vehicle/save", (u, q, img) -> {
            JsonObject p = plan(u, s(q, "reportId"));
            if (p == null || !stock.containsKey(s(q, "vin"))) return fail(400, "车辆不存在");
            JsonObject v = q.deepCopy(), pics = new JsonObject(), scans = new JsonObject();
            if (q.has("picList")) for (JsonElement e : v.remove("picList").getAsJsonArray()) pics.add(s(e, "picType"), e);
            if (q.has("scanList")) for (JsonElement e : v.remove("scanList").getAsJsonArray()) scans.add(s(e, "type"), e);
            v.add("picMap", pics);
            v.add("scanMap", scans);
            saved.put(s(p, "reportId") + "/" + s(q, "vin"), v);
            if (!p.getAsJsonArray("vins").contains(q.get("vin"))) p.getAsJsonArray("vins").add(q.get("vin"));
            boolean done = true;
            for (JsonElement vin : p.getAsJsonArray("vins")) done &= i(vehicle(p, vin.getAsString()), "doneStatus") == 1;
            if (done && i(p, "reportStatus") == 1) p.addProperty("reportStatus", 3);
            return ok(null);
        });
        routes.put("report/upload/pic", (u, q, img) -> img == null ? fail(400, "没有图片") : ok(new JsonPrimitive(store(img))));
        routes.put("report/pic/download", (u, q, img) -> {
            byte[] pic = pictures.get(s(q, "picId"));
            return pic == null ? fail(301, "图片不存在") : ok(new JsonPrimitive(Base64.getEncoder().encodeToString(pic)));
        });
        routes.put("report/fence", (u, q, img) -> ok(fence(q)));
        routes.put("report/dealerList", (u, q, img) -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : dealers.values()) {
                boolean mine = i(u, "role") == 2 ? plans.values().stream().anyMatch(p -> assigned(p, u) && s(p, "dealerId").equals(s(d, "dealerId")))
                        : s(d, "dealerId").equals(s(u, "dealerId"));
                if (mine) list.add(obj("dealerId", s(d, "dealerId"), "dealerName", s(d, "dealerName")));
            }
            return ok(list);
        });
        routes.put("report/vehicle/search", (u, q, img) -> {
            JsonObject d = dealers.get(s(q, "dealerId"));
            if (d == null) return fail(400, "经销商不存在");
            JsonArray cars = new JsonArray();
            for (JsonElement v : d.getAsJsonArray("vehicles")) cars.add(obj("vin", s(v, "vin"), "location", v.getAsJsonObject().get("location")));
            return ok(obj("warehouseList", d.get("warehouses"), "vehicleList", cars));
        });
        routes.put("report/migration/vehicleList", (u, q, img) -> {
            JsonArray vins = new JsonArray();
            JsonObject d = dealers.get(s(u, "dealerId"));
            if (d != null) for (JsonElement v : d.getAsJsonArray("vehicles")) if (!migrating(s(v, "vin"))) vins.add(s(v, "vin"));
            return ok(vins);
        });
        routes.put("report/migration/submit", (u, q, img) -> {
            JsonObject d = dealers.get(s(u, "dealerId"));
            JsonArray vins = q.has("vehicleList") ? q.getAsJsonArray("vehicleList") : new JsonArray();
            if (d == null || vins.size() == 0 || s(q, "reason").isEmpty()) return fail(400, "请选择车辆并填写原因");
            for (JsonElement vin : vins) if (!s(stock.get(vin.getAsString()), "dealerId").equals(s(d, "dealerId")) || migrating(vin.getAsString())) return fail(400, vin.getAsString() + " 不能迁移");
            SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            JsonObject m = obj("applyId", "A" + (++seq), "dealerId", s(d, "dealerId"), "applyStatus", 0, "reason", s(q, "reason"), "remark", "",
                    "vehicleList", vins, "applyTime", String.valueOf(System.currentTimeMillis()),
                    "startTime", String.valueOf(f.parse(s(q, "startTime")).getTime()), "endTime", String.valueOf(f.parse(s(q, "endTime")).getTime()));
            data.getAsJsonArray("migrations").add(describeMigration(m));
            return ok(null);
        });
    }

    private void routeOthers() {
        routes.put("ocr/scan", (u, q, img) -> {
            if (img == null) return fail(400, "没有图片");
            String text = new String(img, StandardCharsets.ISO_8859_1);
            Matcher vin = VIN.matcher(text), date = DATE.matcher(text);
            return ok(obj("vin", vin.find() ? vin.group() : "", "date", date.find() ? date.group() : "", "picId", store(img)));
        });
        routes.put("message/redPoint", (u, q, img) -> {
            int[] unread = new int[2];
            for (JsonElement m : data.getAsJsonArray("messages"))
                if (s(m, "dealerId").equals(s(u, "dealerId")) && i(m, "readStatus") != 1) unread[i(m, "type") == 1 ? 1 : 0] = 1;
            return ok(obj("reminderStatus", unread[0], "warningStatus", unread[1]));
        });
        routes.put("message/query/page", (u, q, img) -> {
            String dealer = q.has("dealerId") ? s(q, "dealerId") : s(u, "dealerId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement m : data.getAsJsonArray("messages"))
                if (s(m, "dealerId").equals(dealer) && i(m, "type") == i(q, "type")) list.add(m.getAsJsonObject());
            list.sort((a, b) -> Long.compare(Long.parseLong(s(b, "messageDate")), Long.parseLong(s(a, "messageDate"))));
            JsonArray page = new JsonArray();
            int size = q.has("pageSize") ? i(q, "pageSize") : 20, from = Math.max(0, (i(q, "pageNo") - 1) * size);
            for (int k = from; k < Math.min(list.size(), from + size); k++) page.add(list.get(k));
            return ok(obj("data", page));
        });
        routes.put("message/read", (u, q, img) -> {
            for (JsonElement m : data.getAsJsonArray("messages"))
                if (s(m, "id").equals(s(q, "id"))) { m.getAsJsonObject().addProperty("readStatus", 1); return ok(null); }
            return fail(400, "消息不存在");
        });
        routes.put("safeBox/open/qr", (u, q, img) -> {
            for (JsonObject d : dealers.values()) {
                JsonObject box = d.getAsJsonObject("safeBox");
                if (box != null && (s(box, "qr").equals(s(q, "data")) || s(box, "safeBoxCode").equals(s(q, "data"))))
                    return ok(obj("safeBoxCode", s(box, "safeBoxCode"), "dealerName", s(d, "dealerName"), "dealerId", i(d, "dealerId")));
            }
            return fail(349, "无效的安全箱二维码");
        });
        routes.put("safeBox/openDoor", (u, q, img) -> {
            JsonObject d = boxDealer(s(q, "safeBoxCode"));
            if (d == null) return fail(343, "安全箱不存在");
            JsonArray doors = q.has("doorNumberList") ? q.getAsJsonArray("doorNumberList") : new JsonArray();
            for (JsonElement n : doors) if (n.getAsInt() < 1 || n.getAsInt() > 4) doors = new JsonArray();
            if (doors.size() == 0) return fail(362, "请选择要打开的门");
            String msgId = "D" + (++seq);
            doorCommands.put(msgId, obj("dealerId", s(d, "dealerId"), "doors", doors));
            return ok(new JsonPrimitive(msgId));
        });
        routes.put("safeBox/polling", (u, q, img) -> {
            JsonObject cmd = doorCommands.get(s(q, "msgId"));
            if (cmd == null) return fail(348, "开门指令不存在");
            int pattern = 0;
            for (JsonObject p : plans.values())
                if (s(p, "dealerId").equals(s(cmd, "dealerId"))) { p.addProperty("safeBoxStatus", 1); pattern |= i(p, "auditPatternStatus"); }
            return ok(new JsonPrimitive(pattern));
        });
        routes.put("safeBox/rfidList", (u, q, img) -> {
            JsonObject d = dealers.get(q.has("dealerId") && !s(q, "dealerId").isEmpty() ? s(q, "dealerId") : s(u, "dealerId"));
            JsonArray list = new JsonArray();
            if (d != null) for (JsonElement e : d.getAsJsonArray("vehicles")) {
                JsonObject v = e.getAsJsonObject();
                if (!s(v, "vin").toUpperCase().contains(s(q, "keywords").toUpperCase())) continue;
                JsonArray details = new JsonArray();
                if (i(q, "type") == 2) {
                    for (String key : keys(v)) if (!key.isEmpty()) details.add(rfidDetail(v, key));
                    if (details.size() == 0) details.add(rfidDetail(v, ""));
                } else details.add(rfidDetail(v, s(v, "docRfid")));
                list.add(obj("vin", s(v, "vin"), "rfidDetails", details));
            }
            return ok(list);
        });
        routes.put("safeBox/doc/rfid/detail", (u, q, img) -> {
            JsonObject v = stock.get(s(q, "vin"));
            if (v == null) return fail(400, "车辆不存在");
            JsonObject b = obj("vin", s(v, "vin"), "model", s(v, "model"), "activationDate", s(v, "activationDate"),
                    "bindingStatus", s(v, "docRfid").isEmpty() ? 0 : 1, "docRfidCode", s(v, "docRfid"));
            for (String k : new String[]{"docRfidPic", "docVinPic", "vinScanPic", "vinScanContent", "vinScanStatus"}) if (v.has(k)) b.add(k, v.get(k));
            return ok(b);
        });
        routes.put("safeBox/doc/rfid/binding", (u, q, img) -> {
            JsonObject v = stock.get(s(q, "vin"));
            if (v == null || s(q, "docRfidCode").isEmpty()) return fail(400, "请扫描文件RFID");
            for (JsonObject o : stock.values()) if (o != v && s(o, "docRfid").equals(s(q, "docRfidCode"))) return fail(400, "该RFID已绑定车辆 " + s(o, "vin"));
            v.addProperty("docRfid", s(q, "docRfidCode"));
            for (String k : new String[]{"docRfidPic", "docVinPic", "vinScanPic", "vinScanContent", "vinScanStatus"}) if (q.has(k)) v.add(k, q.get(k));
            return ok(null);
        });
        routes.put("safeBox/key/rfid/detail", (u, q, img) -> {
            JsonObject v = stock.get(s(q, "vin"));
            if (v == null) return fail(400, "车辆不存在");
            JsonArray details = new JsonArray();
            List<String> keys = keys(v);
            for (int k = 0; k < keys.size(); k++) if (!keys.get(k).isEmpty()) {
                JsonObject r = rfidDetail(v, keys.get(k));
                r.addProperty("sort", String.valueOf(k));
                details.add(r);
            }
            return ok(obj("vin", s(v, "vin"), "rfidDetails", details));
        });
        routes.put("safeBox/key/rfid/binding", (u, q, img) -> {
            JsonObject v = stock.get(s(q, "vin"));
            if (v == null) return fail(400, "车辆不存在");
            List<String> keys = keys(v);
            for (JsonElement r : q.has("rfids") ? q.getAsJsonArray("rfids") : new JsonArray()) {
                int sort = i(r, "sort");
                if (sort < 0 || sort > 2) return fail(400, "钥匙位置无效");
                if (i(r, "flag") != 0) keys.set(sort, s(r, "rfid"));
            }
            v.add("keyRfids", new Gson().toJsonTree(keys));
            return ok(null);
        });
        routes.put("photos/queryNoSignalList", (u, q, img) -> {
            JsonArray list = new JsonArray(), wanted = q.getAsJsonArray("infoStatuses");
            for (JsonElement c : data.getAsJsonArray("checkItems"))
                if (s(c, "dealerId").equals(s(u, "dealerId")) && (wanted == null || wanted.contains(c.getAsJsonObject().get("infoStatus")))) list.add(c);
            return ok(list);
        });
        routes.put("photos/saveVehicleSignalInfo", (u, q, img) -> {
            for (JsonElement e : data.getAsJsonArray("checkItems")) {
                JsonObject c = e.getAsJsonObject();
                if (!s(c, "infoId").equals(s(q, "infoId")) || !s(c, "dealerId").equals(s(u, "dealerId"))) continue;
                if (i(c, "infoStatus") != 0 && i(c, "infoStatus") != 2) return fail(400, "该事项已处理");
                c.addProperty("infoStatus", 1);
                c.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
                for (String k : new String[]{"vehicleCheckScanBean", "vehicleCheckPicBeanList"}) if (q.has(k)) c.add(k, q.get(k));
                return ok(null);
            }
            return fail(400, "事项不存在");
        });
        routes.put("photos/migrationApplyList", (u, q, img) -> {
            JsonArray list = new JsonArray();
            for (JsonElement m : data.getAsJsonArray("migrations")) if (s(m, "dealerId").equals(s(u, "dealerId"))) list.add(m);
            return ok(list);
        });
    }

    // ---- the rules the handlers share ----

    private JsonObject reportInfo(JsonObject p, JsonObject u) {
        JsonObject d = dealers.get(s(p, "dealerId"));
        JsonArray auditors = new JsonArray(), locations = new JsonArray();
        for (JsonElement a : p.getAsJsonArray("auditors")) {
            JsonObject acc = accounts.get(a.getAsString().toLowerCase());
            auditors.add(obj("auditorId", s(acc, "userId"), "reportId", s(p, "reportId"), "type", i(p.getAsJsonObject("roles"), a.getAsString().toLowerCase()), "userName", s(acc, "userName")));
        }
        for (JsonElement w : d.getAsJsonArray("warehouses")) {
            int n = 0;
            for (JsonElement vin : p.getAsJsonArray("vins")) if (s(stock.get(vin.getAsString()), "locationType").equals(s(w, "locationType"))) n++;
            locations.add(obj("locationType", s(w, "locationType"), "vehicleNum", n, "address", s(w, "address")));
        }
        boolean box = d.has("safeBox");
        return obj("reportId", s(p, "reportId"), "reportName", s(p, "reportName"), "dealerId", i(p, "dealerId"), "dealerName", s(d, "dealerName"),
                "vehicleAmount", p.getAsJsonArray("vins").size(), "rejectReason", p.has("rejectReason") ? s(p, "rejectReason") : null,
                "reportStatus", i(p, "reportStatus"), "myRoleType", i(p.getAsJsonObject("roles"), s(u, "account").toLowerCase()),
                "auditPatternStatus", i(p, "auditPatternStatus"), "invoiceCheckStatus", i(p, "invoiceCheckStatus"),
                "safeBoxStatus", box ? i(p, "safeBoxStatus") : 2, "safeBoxBindStatus", box ? 0 : 1, "uniteStatus", i(p, "uniteStatus"),
                "auditType", i(p, "auditType"), "auditorInfoList", auditors, "locationList", locations);
    }

    /** A report vehicle: the dealer's stock record, overlaid with the audit data last saved for the report. */
    private JsonObject vehicle(JsonObject p, String vin) {
        JsonObject st = stock.get(vin), d = dealers.get(s(st, "dealerId"));
        JsonObject v = obj("vin", vin, "reportId", s(p, "reportId"), "dealerName", s(d, "dealerName"), "dealerCode", s(d, "dealerId"),
                "latestLocationType", s(st, "locationType"), "randomPic", randomPic(vin), "address", "", "locationType", "", "realLocation", "", "selectedLocation", "",
                "remark", "", "finalStatus", -1, "doneStatus", 0, "vehicleStatus", 0, "docStatus", 0, "keyStatus", 0, "keyMatchingStatus", 0,
                "isExhibition", 0, "picMap", new JsonObject(), "scanMap", new JsonObject());
        for (Map.Entry<String, JsonElement> e : st.entrySet())
            if (e.getKey().endsWith("ForceStatus") || Arrays.asList("model", "make", "activationDate", "assetCondition", "mileage", "isExhibition").contains(e.getKey())) v.add(e.getKey(), e.getValue());
        // the audit screen reads activationDate as epoch milliseconds
        if (st.has("activationDate")) v.addProperty("activationDate", String.valueOf(LocalDate.parse(s(st, "activationDate")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
        JsonObject audit = saved.get(s(p, "reportId") + "/" + vin);
        if (audit != null) for (Map.Entry<String, JsonElement> e : audit.entrySet()) v.add(e.getKey(), e.getValue());
        List<String> keys = keys(st);
        keys.removeIf(String::isEmpty);
        v.add("keyRfids", new Gson().toJsonTree(keys));
        v.addProperty("docRfid", s(st, "docRfid"));
        v.addProperty("safeBoxBindStatus", d.has("safeBox") && !s(st, "docRfid").isEmpty() ? 1 : 0);
        return v;
    }

    /** The two extra car photos (types 2..7, "a;b") the audit asks of a vehicle, fixed per VIN. */
    private static String randomPic(String vin) {
        int h = Math.floorMod(vin.hashCode(), 30), a = h % 6;
        return (2 + a) + ";" + (2 + (a + 1 + h / 6) % 6);
    }

    /** The warehouse fence that holds the position; "?" when there is no fix, "不在圈" when outside all. */
    private JsonObject fence(JsonObject q) {
        double lat = q.has("lat") ? q.get("lat").getAsDouble() : 0, lon = q.has("lon") ? q.get("lon").getAsDouble() : 0;
        if (lat == 0 && lon == 0) return obj("fence", "?", "address", "-", "locationType", "?");
        JsonObject car = stock.get(s(q, "vin"));
        for (JsonObject d : dealers.values()) {
            if (car != null && !s(car, "dealerId").equals(s(d, "dealerId"))) continue;
            for (JsonElement w : d.getAsJsonArray("warehouses"))
                if (inside(w.getAsJsonObject().getAsJsonObject("geoFence"), lon, lat))
                    return obj("fence", s(w, "locationType"), "address", s(w, "address"), "locationType", s(w, "locationType"));
        }
        return obj("fence", OUT_OF_FENCE, "address", String.format("%.6f,%.6f", lon, lat), "locationType", OUT_OF_FENCE);
    }

    private static boolean inside(JsonObject f, double lon, double lat) {
        String shape = s(f, "shape");
        if (shape.equals("CIRCLE")) {
            JsonArray c = f.getAsJsonArray("center");
            double dLat = Math.toRadians(lat - c.get(1).getAsDouble()), dLon = Math.toRadians(lon - c.get(0).getAsDouble());
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.get(1).getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6_371_000 * Math.asin(Math.sqrt(a)) <= i(f, "radius");
        }
        List<double[]> pts = new ArrayList<>();
        for (JsonElement p : f.getAsJsonArray("points")) pts.add(Arrays.stream(p.getAsString().split(",")).mapToDouble(Double::parseDouble).toArray());
        if (shape.equals("RECT")) {
            double[] a = pts.get(0), b = pts.get(1);
            return lon >= Math.min(a[0], b[0]) && lon <= Math.max(a[0], b[0]) && lat >= Math.min(a[1], b[1]) && lat <= Math.max(a[1], b[1]);
        }
        boolean in = false;
        for (int k = 0, j = pts.size() - 1; k < pts.size(); j = k++) {
            double[] a = pts.get(k), b = pts.get(j);
            if ((a[1] > lat) != (b[1] > lat) && lon < (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    /** Role 1 may read its dealer's reports, the others the plans they are assigned to. */
    private JsonObject plan(JsonObject u, String reportId) {
        JsonObject p = plans.get(reportId);
        if (p == null) return null;
        return (i(u, "role") == 1 ? s(p, "dealerId").equals(s(u, "dealerId")) : assigned(p, u)) ? p : null;
    }

    private static boolean assigned(JsonObject p, JsonObject u) {
        for (JsonElement a : p.getAsJsonArray("auditors")) if (a.getAsString().equalsIgnoreCase(s(u, "account"))) return true;
        return false;
    }

    /** Type 1 major, 2 second auditor; a report has one major auditor. */
    private static boolean chooseRole(JsonObject p, JsonObject u, int type) {
        JsonObject roles = p.getAsJsonObject("roles");
        String me = s(u, "account").toLowerCase();
        for (Map.Entry<String, JsonElement> r : roles.entrySet()) if (type == 1 && r.getValue().getAsInt() == 1 && !r.getKey().equals(me)) return false;
        roles.addProperty(me, type);
        return true;
    }

    private int bindSafeBox(JsonObject a) {
        if (dealers.containsKey(s(a, "dealerId"))) return dealers.get(s(a, "dealerId")).has("safeBox") ? 1 : 0;
        for (JsonObject p : plans.values()) if (assigned(p, a) && dealers.get(s(p, "dealerId")).has("safeBox")) return 1;
        return 0;
    }

    private JsonObject boxDealer(String code) {
        for (JsonObject d : dealers.values()) if (d.has("safeBox") && s(d.getAsJsonObject("safeBox"), "safeBoxCode").equals(code)) return d;
        return null;
    }

    private JsonObject rfidDetail(JsonObject v, String rfid) {
        JsonObject d = dealers.get(s(v, "dealerId"));
        return obj("activationDate", s(v, "activationDate"), "bindingStatus", rfid.isEmpty() ? 0 : 1, "doorNumber", v.has("doorNumber") ? i(v, "doorNumber") : -1,
                "model", s(v, "model"), "rfid", rfid, "safeBoxCode", d.has("safeBox") ? s(d.getAsJsonObject("safeBox"), "safeBoxCode") : "");
    }

    /** The three key slots (sort 0..2) of a vehicle, "" where none is bound. */
    private static List<String> keys(JsonObject v) {
        List<String> keys = new ArrayList<>();
        if (v.has("keyRfids")) for (JsonElement k : v.getAsJsonArray("keyRfids")) keys.add(k.getAsString());
        while (keys.size() < 3) keys.add("");
        return keys;
    }

    private boolean migrating(String vin) {
        for (JsonElement m : data.getAsJsonArray("migrations"))
            if (i(m, "applyStatus") == 0 && m.getAsJsonObject().getAsJsonArray("vehicleList").contains(new JsonPrimitive(vin))) return true;
        return false;
    }

    private JsonObject describeMigration(JsonObject m) {
        JsonArray vins = m.getAsJsonArray("vehicleList");
        m.addProperty("dealerName", s(dealers.get(s(m, "dealerId")), "dealerName"));
        m.addProperty("vehicleNum", vins.size());
        List<String> list = new ArrayList<>();
        for (JsonElement v : vins) list.add(v.getAsString());
        m.addProperty("vehicleInfo", String.join(",", list));
        return m;
    }

    private String store(byte[] img) {
        String id = "P" + (++seq) + "-" + UUID.randomUUID().toString().substring(0, 8);
        pictures.put(id, img);
        return id;
    }

    private static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/ISO10126Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "\0invalid";
        }
    }

    // ---- JSON helpers ----

    private static JsonObject ok(JsonElement body) { return envelope(200, "success", body); }

    private static JsonObject fail(int code, String msg) { return envelope(code, msg, null); }

    private static JsonObject envelope(int code, String msg, JsonElement body) {
        JsonObject o = obj("code", code, "msg", msg);
        if (body != null) o.add("body", body);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v == null) continue;
            o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String s(JsonElement o, String k) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int i(JsonElement o, String k) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }
}
