package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's cloud backend: the calls of network.CloudApi at its paths, plus the
 * audio download (GET file/download/{id}). It listens on this machine's loopback address; point
 * the setting network.CloudClient.SERVER_KEY at url().
 *
 * It keeps real state: users with their passwords and tokens, files with their bytes and fields
 * (each change raises the file's version), tags, bound devices and reports. Every call but
 * auth/* needs "Authorization: Bearer <token>" of a signed-in user, else it answers HTTP 401.
 * Every JSON reply carries "status" (>= 0 success) and "msg".
 *
 * Plain stand-ins for work no package here can do:
 * - sign-in: a user added with addUser() signs in with its password and gets a new token;
 * - transcription: reads the stored audio as 16-bit PCM (after a RIFF head, if any); a file whose
 *   peak stays under -54 dBFS has no voice (status -7), else it gets one segment over the whole
 *   file that reports its name, length and level;
 * - AI summary: made from the transcript sent (headline = its first words, keywords = its
 *   longest words, one summary item per sentence), in the layout of the type asked for.
 * Membership stays a purchase check: confirmTransaction answers unpaid (-1) and every bonus code
 * is refused (-1).
 */
public class BackendStandIn {
    public final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    public final List<String> reports = new ArrayList<>();

    public static class User {
        public String name, password, nickname, pushToken = "";
        public byte[] avatar;
        public final Map<String, JsonObject> files = new LinkedHashMap<>();
        public final Map<String, byte[]> bytes = new HashMap<>();
        public final Map<String, JsonObject> tags = new LinkedHashMap<>();
        public final Map<String, JsonObject> devices = new LinkedHashMap<>();
        public final Set<String> transcribed = new HashSet<>(), noVoice = new HashSet<>();
    }

    public BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, ("{\"status\":-100,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String name, String password) {
        User user = new User();
        user.name = name;
        user.password = password;
        user.nickname = name;
        users.put(name, user);
    }

    /** The pen firmware release the backend offers (device/version), and its image (firmware/...). */
    private JsonObject firmware;
    private byte[] firmwareImage;

    public synchronized void setFirmware(String versionCode, int versionNumber, byte[] image) {
        firmware = new JsonObject();
        firmware.addProperty("model", "pen");
        firmware.addProperty("version_code", versionCode);
        firmware.addProperty("version_number", versionNumber);
        firmware.addProperty("version_description", "");
        firmware.addProperty("version_type", "release");
        firmware.addProperty("is_force", false);
        firmware.addProperty("download_url", url() + "firmware/" + versionCode + "/fw.bin");
        firmwareImage = image;
    }

    public synchronized User user(String name) {
        return users.get(name);
    }

    /** The code a reset request (auth/code) mailed to the user: what the user reads in the mail. */
    public synchronized String mailedCode(String token) {
        return resetCodes.get(token).split(":")[1];
    }

    /** The code of the user's open reset request, as the mail to that user shows it (null: none). */
    public synchronized String mailedCodeTo(String name) {
        for (String entry : resetCodes.values()) {
            if (entry.startsWith(name + ":")) return entry.substring(name.length() + 1);
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("firmware/") && firmware != null && path.equals(firmware.get("download_url").getAsString().substring(url().length()))) {
            send(ex, 200, firmwareImage);
            return;
        }
        if (path.startsWith("auth/")) {
            reply(ex, auth(path, body));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String name = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        User user = name == null ? null : users.get(name);
        if (user == null) {
            send(ex, 401, "{\"status\":-401,\"msg\":\"token invalid\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] p = path.split("/");
        if (path.startsWith("file/download/")) {
            byte[] data = user.bytes.get(p[2]);
            if (data == null) send(ex, 404, new byte[0]);
            else send(ex, 200, data);
            return;
        }
        reply(ex, p[0].equals("file") ? files(ex, user, method, p, body)
                : p[0].equals("filetag") ? tags(user, method, p, body)
                : p[0].equals("device") || p[0].equals("app") ? devices(ex, user, method, p, body)
                : users(ex, user, method, p, body));
    }

    private JsonObject auth(String path, byte[] body) {
        if (path.equals("auth/login")) {
            Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
            User user = users.get(form.get("username"));
            if (user == null || !user.password.equals(form.get("password"))) return status(-1, "wrong username or password");
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.name);
            JsonObject o = status(0, "ok");
            o.addProperty("access_token", token);
            o.addProperty("token_type", "bearer");
            return o;
        }
        JsonObject req = json(body).getAsJsonObject();
        if (path.equals("auth/code")) {
            String username = req.get("username").getAsString();
            if (!users.containsKey(username)) return status(-1, "no such user");
            String token = UUID.randomUUID().toString();
            resetCodes.put(token, username + ":" + (100000 + Math.abs(token.hashCode()) % 900000));
            JsonObject o = status(0, "ok");
            o.addProperty("token", token);
            return o;
        }
        String entry = resetCodes.get(req.get("token").getAsString());
        if (entry == null || !entry.split(":")[1].equals(String.valueOf(req.get("code").getAsLong()))) return status(-1, "wrong code");
        users.get(entry.split(":")[0]).password = req.get("password").getAsString();
        resetCodes.remove(req.get("token").getAsString());
        return status(0, "ok");
    }

    private JsonObject users(HttpExchange ex, User user, String method, String[] p, byte[] body) {
        String what = p.length > 1 ? p[1] : "";
        switch (what) {
            case "":
                if (method.equals("PUT")) {
                    JsonObject req = json(body).getAsJsonObject();
                    if (has(req, "nickname")) user.nickname = req.get("nickname").getAsString();
                    if (has(req, "pushToken")) user.pushToken = req.get("pushToken").getAsString();
                }
                return userReply(status(0, "ok"), user);
            case "avatar":
                user.avatar = multipart(ex, body).get("file").data;
                return userReply(status(0, "ok"), user);
            case "password": {
                JsonObject req = json(body).getAsJsonObject();
                if (!user.password.equals(req.get("password_old").getAsString())) return status(-1, "wrong password");
                user.password = req.get("password_new").getAsString();
                return status(0, "ok");
            }
            case "delete": {
                JsonObject req = json(body).getAsJsonObject();
                if (!user.password.equals(req.get("password").getAsString())) return status(-1, "wrong password");
                users.remove(user.name);
                tokens.values().removeIf(user.name::equals);
                return status(0, "ok");
            }
            case "transaction":
                return userReply(status(-1, "unpaid"), user);
            case "bonus_code":
                return status(-1, "code refused");
            case "file_stat": {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                long start = Long.parseLong(q.get("start_time")), end = Long.parseLong(q.get("end_time"));
                long diff = Long.parseLong(q.get("diff_time"));
                Set<Long> days = new HashSet<>();
                for (JsonObject f : user.files.values()) {
                    long t = f.get("start_time").getAsLong();
                    if (t >= start && t <= end) days.add((t + diff) / 86_400_000L);
                }
                JsonObject o = status(0, "ok"), stat = new JsonObject();
                stat.addProperty("total_days", days.size());
                o.add("data_stat", stat);
                return o;
            }
            default:
                return status(-404, "no such call");
        }
    }

    private JsonObject userReply(JsonObject o, User user) {
        JsonObject info = new JsonObject();
        info.addProperty("id", user.name);
        info.addProperty("nickname", user.nickname);
        info.addProperty("email", user.name);
        info.addProperty("avatar", user.avatar == null ? "" : url() + "avatar/" + user.name + "/" + Arrays.hashCode(user.avatar));
        JsonObject state = new JsonObject();
        state.addProperty("membership_type", "free");
        state.addProperty("autorenew_status_android", false);
        o.add("data_user", info);
        o.add("data_state", state);
        return o;
    }

    private JsonObject devices(HttpExchange ex, User user, String method, String[] p, byte[] body) {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String what = p[0] + "/" + p[1];
        if (what.equals("device/bind") && method.equals("GET")) {
            JsonObject o = status(0, "ok");
            o.add("data_devices", gson.toJsonTree(user.devices.values()));
            return o;
        }
        if (what.equals("device/bind")) {
            JsonObject device = json(body).getAsJsonObject();
            boolean bound = user.devices.containsKey(device.get("sn").getAsString());
            if (method.equals("PUT") && !bound) return status(-1, "device not bound");
            user.devices.put(device.get("sn").getAsString(), device);
            JsonObject o = status(0, "ok"), data = new JsonObject();
            data.addProperty("membership_type", "free");
            o.add("data", data);
            return o;
        }
        if (what.equals("device/unbind")) {
            return user.devices.remove(json(body).getAsJsonObject().get("sn").getAsString()) == null
                    ? status(-1, "device not bound") : status(0, "ok");
        }
        if (what.equals("device/bind_token")) {
            JsonObject o = status(0, "ok"), data = new JsonObject();
            data.addProperty("token", md5((user.name + "/" + q.get("sn")).getBytes(StandardCharsets.UTF_8)));
            o.add("data", data);
            return o;
        }
        if (what.equals("device/version") && firmware != null) {
            JsonObject o = status(0, "ok");
            o.add("data_version", firmware);
            return o;
        }
        // device/version without a firmware set, app/version: this stand-in holds no release.
        return status(-1, "no version");
    }

    private JsonObject tags(User user, String method, String[] p, byte[] body) {
        if (method.equals("GET")) {
            JsonObject o = status(0, "ok");
            o.addProperty("data_filetag_total", user.tags.size());
            o.add("data_filetag_list", gson.toJsonTree(user.tags.values()));
            return o;
        }
        if (method.equals("DELETE")) {
            if (user.tags.remove(p[1]) == null) return status(-1, "no such tag");
            for (JsonObject f : user.files.values()) {
                JsonArray ids = f.getAsJsonArray("filetag_id_list");
                ids.remove(gson.toJsonTree(p[1]));
            }
            return status(0, "ok");
        }
        JsonObject req = json(body).getAsJsonObject();
        String id = method.equals("PUT") ? p[1] : UUID.randomUUID().toString();
        if (method.equals("PUT") && !user.tags.containsKey(id)) return status(-1, "no such tag");
        JsonObject tag = new JsonObject();
        tag.addProperty("id", id);
        tag.add("name", req.get("name"));
        tag.add("color", req.get("color"));
        user.tags.put(id, tag);
        JsonObject o = status(0, "ok");
        o.add("data_filetag", tag);
        return o;
    }

    private JsonObject files(HttpExchange ex, User user, String method, String[] p, byte[] body) {
        if (p.length == 1 && method.equals("POST")) return upload(ex, user, body);
        if (p.length == 1) {
            JsonArray list = new JsonArray();
            for (String id : query(ex.getRequestURI().getRawQuery(), "file_id")) {
                if (user.files.containsKey(id)) list.add(user.files.get(id));
            }
            JsonObject o = status(0, "ok");
            o.addProperty("data_file_total", list.size());
            o.add("data_file_list", list);
            return o;
        }
        switch (p[1]) {
            case "version": {
                JsonArray list = new JsonArray();
                for (JsonObject f : user.files.values()) {
                    if (f.get("temp").getAsBoolean()) continue;
                    JsonObject item = new JsonObject();
                    item.add("file_id", f.get("id"));
                    item.add("version", f.get("version"));
                    list.add(item);
                }
                JsonObject o = status(0, "ok");
                o.add("data_version_list", list);
                return o;
            }
            case "delete":
                for (JsonElement id : json(body).getAsJsonArray()) {
                    user.files.remove(id.getAsString());
                    user.bytes.remove(id.getAsString());
                }
                return status(0, "ok");
            case "info":
                reports.add(new String(body, StandardCharsets.UTF_8));
                return status(0, "ok");
            case "transcription": {
                JsonObject o = status(0, "ok");
                o.add("data_processing", new JsonArray());
                o.add("data_success", gson.toJsonTree(user.transcribed));
                o.add("data_failed", gson.toJsonTree(user.noVoice));
                return o;
            }
            default:
        }
        // chat_llm names its post by the transcript's hash, not by a stored file.
        if (p.length == 3 && p[2].equals("chat_llm")) return summary(json(body).getAsJsonObject());
        JsonObject file = user.files.get(p[1]);
        if (file == null) return status(-1, "no such file");
        if (p.length == 2) {
            JsonObject req = json(body).getAsJsonObject();
            if (has(req, "filename")) file.add("filename", req.get("filename"));
            if (has(req, "keywords")) file.add("keywords", req.get("keywords"));
            if (has(req, "is_trash")) file.add("is_trash", req.get("is_trash"));
            if (has(req, "filetag_id_list")) file.add("filetag_id_list", req.get("filetag_id_list"));
            if (has(req, "trans_result")) file.add("trans_result", req.get("trans_result"));
            if (has(req, "ai_content")) file.add("ai_content", req.get("ai_content"));
            changed(file);
            JsonObject o = status(0, "ok");
            o.add("data_file", file);
            return o;
        }
        if (p[2].equals("transcription")) return transcribe(user, file);
        JsonObject o = status(0, "ok");
        o.addProperty("url", url() + "share/" + p[1] + "/" + md5(body));
        return o;
    }

    private JsonObject upload(HttpExchange ex, User user, byte[] body) {
        Map<String, Part> parts = multipart(ex, body);
        Part audio = parts.get("file");
        String id = UUID.randomUUID().toString();
        boolean temp = !parts.containsKey("filename");
        String fullname = audio.filename;
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("temp", temp);
        f.addProperty("filename", temp ? fullname : parts.get("filename").text());
        f.addProperty("fullname", fullname);
        f.addProperty("file_md5", md5(audio.data));
        f.addProperty("filesize", audio.data.length);
        f.addProperty("filetype", fullname.contains(".") ? fullname.substring(fullname.lastIndexOf('.') + 1) : "");
        f.addProperty("version", 0);
        f.addProperty("edit_from", "upload");
        long start = temp ? System.currentTimeMillis() : Long.parseLong(parts.get("start_time").text());
        long duration = temp ? 0 : Long.parseLong(parts.get("duration").text());
        f.addProperty("start_time", start);
        f.addProperty("end_time", start + duration);
        f.addProperty("duration", duration);
        f.addProperty("timezone", temp ? 0 : Integer.parseInt(parts.get("timezone").text()));
        f.addProperty("zonemins", temp ? 0 : Integer.parseInt(parts.get("zonemins").text()));
        f.addProperty("serial_number", temp ? "" : parts.get("serial_number").text());
        f.addProperty("session_id", temp ? 0 : Long.parseLong(parts.get("session_id").text()));
        f.addProperty("scene", temp ? 0 : Integer.parseInt(parts.get("scene").text()));
        f.addProperty("channel", temp ? 1 : Integer.parseInt(parts.get("channel").text()));
        f.add("trans_result", temp ? new JsonArray() : json(parts.get("trans_result").data));
        f.addProperty("ai_content", temp ? "" : parts.get("ai_content").text());
        f.addProperty("is_trash", !temp && parts.get("is_trash").text().equals("1"));
        f.add("keywords", gson.toJsonTree(texts(body, ex, "keywords")));
        f.add("filetag_id_list", gson.toJsonTree(texts(body, ex, "filetag_id_list")));
        f.addProperty("ori_ready", true);
        changed(f);
        user.files.put(id, f);
        user.bytes.put(id, audio.data);
        JsonObject o = status(0, "ok");
        o.add("data_file", f);
        if (temp) o.addProperty("temp_file_id", id);
        return o;
    }

    private void changed(JsonObject file) {
        file.addProperty("version", file.get("version").getAsLong() + 1);
        file.addProperty("edit_time", System.currentTimeMillis());
    }

    /** The transcription stand-in: no voice below -54 dBFS, else one segment over the file. */
    private JsonObject transcribe(User user, JsonObject file) {
        String id = file.get("id").getAsString();
        byte[] data = user.bytes.get(id);
        int from = data.length > 44 && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0;
        int peak = 0;
        for (int i = from; i + 1 < data.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        double level = 20 * Math.log10(Math.max(peak, 1) / 32768.0);
        if (peak < 64) {
            user.noVoice.add(id);
            return status(-7, "no voice");
        }
        user.transcribed.add(id);
        long duration = file.get("duration").getAsLong();
        if (duration == 0) duration = (data.length - from) / 32;
        JsonObject segment = new JsonObject();
        segment.addProperty("content", String.format(Locale.ROOT, "%s: %.1f s of sound, peak %.0f dBFS",
                file.get("filename").getAsString(), duration / 1000.0, level));
        segment.addProperty("start_time", 0);
        segment.addProperty("end_time", duration);
        JsonArray result = new JsonArray();
        result.add(segment);
        JsonObject o = status(1, "ok");
        o.add("data_result", result);
        return o;
    }

    /** The AI summary stand-in: made from the transcript in the request, in the type's layout. */
    private JsonObject summary(JsonObject req) {
        String text = req.get("content").getAsString().trim();
        String[] sentences = text.split("(?<=[.!?。])\\s+");
        String[] words = text.split("[^\\p{L}\\p{N}]+");
        List<String> keywords = new ArrayList<>();
        Arrays.stream(words).distinct().sorted((a, b) -> b.length() - a.length()).limit(3).forEach(keywords::add);
        StringBuilder headline = new StringBuilder();
        for (int i = 0; i < Math.min(6, words.length); i++) headline.append(i == 0 ? "" : " ").append(words[i]);
        StringBuilder markdown = new StringBuilder("# ").append(headline);
        JsonArray items = new JsonArray();
        for (String s : sentences) {
            markdown.append("\n- ").append(s);
            JsonObject item = new JsonObject();
            item.addProperty("summary", s);
            item.addProperty("topic", s);
            item.addProperty("description", s);
            item.addProperty("conclusion", s);
            item.addProperty("keypoint", s);
            item.addProperty("viewpoint", s);
            item.addProperty("comment", s);
            items.add(item);
        }
        JsonObject content = new JsonObject();
        content.add("summaries", items);
        content.add("topics", items);
        content.add("keypoints", items);
        content.add("viewpoints", items);
        content.addProperty("summary", text);
        content.addProperty("conclusion", sentences[sentences.length - 1]);
        content.add("arrangements", new JsonArray());
        content.add("assignments", new JsonArray());
        JsonObject header = new JsonObject();
        header.addProperty("headline", headline.toString());
        header.add("keywords", gson.toJsonTree(keywords));
        JsonObject result = new JsonObject();
        result.addProperty("language", "auto");
        result.add("header", header);
        result.add("content", content);
        result.addProperty("version", req.get("type").getAsString());
        result.addProperty("markdown", markdown.toString());
        JsonObject o = status(1, "ok");
        o.addProperty("data_result", result.toString());
        o.add("data_post_id", req.get("post_id"));
        return o;
    }

    // --- HTTP plumbing ---

    private static class Part {
        String name, filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static List<Part> parts(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> list = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(body, boundary, head);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) part.filename = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            list.add(part);
            at = next;
        }
        return list;
    }

    private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
        Map<String, Part> map = new HashMap<>();
        for (Part p : parts(ex, body)) map.put(p.name, p);
        return map;
    }

    private static List<String> texts(byte[] body, HttpExchange ex, String name) {
        List<String> list = new ArrayList<>();
        for (Part p : parts(ex, body)) if (p.name.equals(name)) list.add(p.text());
        return list;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            map.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static List<String> query(String raw, String key) {
        List<String> list = new ArrayList<>();
        if (raw == null) return list;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            if (p[0].equals(key) && p.length > 1) list.add(URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return list;
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(HttpExchange ex, JsonObject o) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
