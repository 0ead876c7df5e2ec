package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server (and the utility-payment gateway it calls): a small HTTP
 * server on 127.0.0.1 at the port of the system property {@code myhome.server}. A request to
 * {@code <any path>/<servlet>.do?act=<act>} (GET, form POST or multipart POST) is routed to the act
 * registered as {@code "<servlet>/<act>"}; other paths to the act registered under the path's last
 * two segments; an uploaded file kept by {@link #keep} is served at its address (upload/...). State lives in
 * memory, seeded from {@code seed.json} beside this file.
 */
public final class Backend {

    /** One act of the server: computes the answer from the request and the state. */
    public interface Act {
        Object answer(Request request);
    }

    /** A request's parameters (query, form and multipart text fields) and uploaded files. */
    public static final class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String method;

        public String get(String name) {
            return params.get(name);
        }

        /** The parameters sent as one JSON string in the {@code data} field. */
        public JSONObject data() {
            String data = params.get("data");
            return data == null || data.isEmpty() ? new JSONObject() : JSON.parseObject(data);
        }
    }

    private static Backend instance;

    /** Tables of the state, by name, seeded from seed.json. */
    public final JSONObject db;
    private final Map<String, Act> acts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** The query of each request's address, in order of arrival: what the address carried. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    private Backend() throws IOException {
        db = new JSONObject();
        seed("seed.json");
        registerActs();
    }

    /** Adds the tables of a seed file beside this class to the state. */
    public void seed(String name) {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream(name)) {
            db.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each class backend.*Acts registers its area's acts in its static register(Backend). */
    private void registerActs() throws IOException {
        File dir = new File(URI.create(Backend.class.getResource("Backend.class").toString()).resolve("."));
        String[] names = dir.list((d, n) -> n.endsWith("Acts.class"));
        java.util.Arrays.sort(names);
        for (String name : names) {
            try {
                Class.forName("backend." + name.substring(0, name.length() - 6))
                        .getMethod("register", Backend.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the server once, on the port that {@code myhome.server} names. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                URI address = URI.create(System.getProperty("myhome.server", "http://127.0.0.1:18080/"));
                Backend backend = new Backend();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
                server.createContext("/", backend::serve);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                instance = backend;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    public void on(String route, Act act) {
        acts.put(route, act);
    }

    public JSONArray table(String name) {
        JSONArray rows = db.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            db.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table whose field {@code key} equals {@code value}. */
    public JSONArray rows(String name, String key, Object value) {
        JSONArray out = new JSONArray();
        for (Object o : table(name)) {
            JSONObject row = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(row.getString(key))) {
                out.add(row);
            }
        }
        return out;
    }

    public JSONObject row(String name, String key, Object value) {
        JSONArray found = rows(name, key, value);
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    /** The next id of a table: one more than the largest numeric {@code key} in it. */
    public synchronized String nextId(String name, String key) {
        long max = 10000000;
        for (Object o : table(name)) {
            String id = ((JSONObject) o).getString(key);
            if (id != null && id.matches("\\d+")) {
                max = Math.max(max, Long.parseLong(id));
            }
        }
        return String.valueOf(max + 1);
    }

    /** Keeps an uploaded file's bytes (table "uploads"), served back by GET at its address; answers that address. */
    public String keep(String path, byte[] bytes) {
        JSONObject file = new JSONObject();
        file.put("path", path);
        file.put("bytes", bytes);
        table("uploads").add(file);
        return path;
    }

    /** Makes a new six-digit SMS code for a phone and keeps it until the next one. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The SMS code last sent to a phone, or null: what the user would read on the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static JSONObject ok(Object data) {
        return answer("1", "操作成功", data);
    }

    public static JSONObject fail(String message) {
        return answer("0", message, null);
    }

    public static JSONObject answer(String state, String message, Object data) {
        JSONObject out = new JSONObject();
        out.put("state", state);
        out.put("message", message);
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }

    /** An answer in the header style: {@code header.code} "0000" means success. */
    public static JSONObject header(String code, String message, Object data) {
        JSONObject header = new JSONObject();
        header.put("code", code);
        header.put("message", message);
        JSONObject out = new JSONObject();
        out.put("header", header);
        out.put("state", "0000".equals(code) ? "1" : "0");
        out.put("message", message);
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
        try {
            Request request = parse(exchange);
            String route = route(exchange.getRequestURI().getPath(), request.get("act"));
            Act act = acts.get(route);
            synchronized (this) {
                JSONObject upload = row("uploads", "path", exchange.getRequestURI().getPath().substring(1));
                answer = upload != null ? upload.get("bytes") : act == null ? fail("未知接口: " + route) : act.answer(request);
            }
        } catch (RuntimeException e) {
            answer = fail("请求有误: " + e);
        }
        // An act answers JSON, a page (a String starting with '<') or a file's bytes (typed by the address's ending).
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        String type = URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath());
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? (type == null ? "application/octet-stream" : type)
                : answer instanceof String && ((String) answer).startsWith("<") ? "text/html;charset=UTF-8"
                : "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String route(String path, String act) {
        String[] parts = path.replaceAll("/+$", "").split("/");
        String last = parts[parts.length - 1];
        if (last.endsWith(".do")) {
            return last.substring(0, last.length() - 3) + "/" + act;
        }
        return (parts.length > 1 ? parts[parts.length - 2] + "/" : "") + last;
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        form(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), request);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void form(String text, Map<String, String> out) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - headersEnd - 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    request.files.put(name, content);
                } else {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
