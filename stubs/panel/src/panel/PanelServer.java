/*
 * Stand-in for the Xtream-style IPTV panel the app logs in to (it cannot be had here).
 * A small HTTP server on loopback, JDK only, that answers from the files in its data folder:
 *   /player_api.php  login info (no action), action=get_vod_info&vod_id=N, action=get_vod_streams
 *   /xmltv.php       the TV guide (XMLTV), programme times relative to the current hour
 *   /images/NAME.png the placeholder posters and backdrops the movies point at
 * Every player_api.php / xmltv.php request (GET) is checked against account.properties (username, password).
 * It answers only the fields the app reads.
 * Run: java stubs/panel/src/panel/PanelServer.java PORT [DATA_DIR]   (DATA_DIR defaults to stubs/panel/data)
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class PanelServer {

    private final HttpServer server;
    private final Properties account;
    private final List<Map<String, String>> movies;
    private final List<Map<String, String>> channels;
    private final List<Map<String, String>> programmes;
    private final File imageDir;

    private PanelServer(int port, File dataDir) throws IOException {
        account = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "account.properties").toPath()), StandardCharsets.UTF_8)) {
            account.load(reader);
        }
        movies = readTsv(new File(dataDir, "movies.tsv"));
        channels = readTsv(new File(dataDir, "channels.tsv"));
        programmes = readTsv(new File(dataDir, "programmes.tsv"));
        imageDir = new File(dataDir, "images");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PanelServer start(int port, File dataDir) throws IOException {
        return new PanelServer(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/panel/src/panel/PanelServer.java PORT [DATA_DIR]");
            System.exit(2);
        }
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/panel/data");
        PanelServer panel = start(Integer.parseInt(args[0]), dataDir);
        System.out.println("Panel stand-in listening on 127.0.0.1:" + panel.getPort() + " (data: " + dataDir.getPath() + ")");
    }

    // Tab-separated file: first line names the columns, '#' lines are comments.
    private static List<Map<String, String>> readTsv(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                sendImage(exchange, path.substring("/images/".length()));
                return;
            }
            if (!path.equals("/player_api.php") && !path.equals("/xmltv.php")) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            Map<String, String> params = params(exchange);
            boolean authorised = account.getProperty("username").equals(params.get("username"))
                    && account.getProperty("password").equals(params.get("password"));
            String action = params.get("action");
            if (path.equals("/xmltv.php")) {
                if (!authorised) {
                    send(exchange, 401, "text/plain", "");
                } else {
                    send(exchange, 200, "application/xml; charset=utf-8", guide());
                }
            } else if (action == null || action.isEmpty()) {
                if (!authorised) {
                    send(exchange, 200, "application/json", json(obj("user_info", obj("auth", 0))));
                } else {
                    // A real panel's login reply also has a server_info object and more user_info
                    // fields, such as status and exp_date; here user_info holds only auth and the
                    // allowed_output_formats list split from the comma-separated account property.
                    send(exchange, 200, "application/json", json(loginInfo()));
                }
            } else if (!authorised) {
                send(exchange, 401, "application/json", "");
            } else if (action.equals("get_vod_info")) {
                send(exchange, 200, "application/json", json(vodInfo(host(exchange), params.get("vod_id"))));
            } else if (action.equals("get_vod_streams")) {
                send(exchange, 200, "application/json", json(vodStreams()));
            } else {
                // Actions that a real panel answers, such as get_vod_categories, get_live_streams
                // or get_series, get a 400 here.
                send(exchange, 400, "text/plain", "unknown action " + action);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // Query parameters.
    private static Map<String, String> params(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String encoded = exchange.getRequestURI().getRawQuery();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    // "host:port" the client used, so image URLs point back at this server whatever its address.
    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + getPort();
        }
        return host;
    }

    private Map<String, Object> loginInfo() {
        return obj("user_info", obj(
                "auth", 1,
                "allowed_output_formats", Arrays.asList(account.getProperty("allowed_output_formats").split(","))));
    }

    private Map<String, Object> vodInfo(String host, String vodId) {
        for (Map<String, String> movie : movies) {
            if (!movie.get("stream_id").equals(vodId)) {
                continue;
            }
            List<String> backdrops = new ArrayList<>();
            for (String name : movie.get("backdrop").split(",")) {
                if (!name.trim().isEmpty()) {
                    backdrops.add(imageUrl(host, name.trim()));
                }
            }
            int seconds = movie.get("duration_secs").isEmpty() ? 0 : Integer.parseInt(movie.get("duration_secs"));
            String duration = movie.get("duration_secs").isEmpty() ? ""
                    : String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            return obj(
                    "info", obj(
                            "movie_image", imageUrl(host, movie.get("poster")),
                            "backdrop_path", backdrops,
                            "plot", movie.get("plot"),
                            "cast", movie.get("cast"),
                            "director", movie.get("director"),
                            "genre", movie.get("genre"),
                            "releasedate", movie.get("releasedate"),
                            "duration", duration,
                            "rating", movie.get("rating"),
                            "youtube_trailer", movie.get("youtube_trailer")));
        }
        return obj("info", Collections.emptyList());
    }

    private List<Object> vodStreams() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> movie : movies) {
            list.add(obj(
                    "num", list.size() + 1,
                    "name", movie.get("name"),
                    "stream_id", Integer.parseInt(movie.get("stream_id")),
                    "category_id", movie.get("category_id"),
                    "container_extension", movie.get("container_extension")));
        }
        return list;
    }

    private static String imageUrl(String host, String name) {
        return name == null || name.isEmpty() ? "" : "http://" + host + "/images/" + name;
    }

    private String guide() {
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"panel stand-in\">\n");
        for (Map<String, String> channel : channels) {
            xml.append("  <channel id=\"").append(xml(channel.get("id"))).append("\">\n    <display-name>")
                    .append(xml(channel.get("display_name"))).append("</display-name>\n  </channel>\n");
        }
        for (Map<String, String> programme : programmes) {
            long start = hour + Long.parseLong(programme.get("start_min")) * 60000L;
            long stop = hour + Long.parseLong(programme.get("stop_min")) * 60000L;
            xml.append("  <programme start=\"").append(format.format(new Date(start)))
                    .append("\" stop=\"").append(format.format(new Date(stop)))
                    .append("\" channel=\"").append(xml(programme.get("channel"))).append("\">\n    <title>")
                    .append(xml(programme.get("title"))).append("</title>\n    <desc>")
                    .append(xml(programme.get("desc"))).append("</desc>\n  </programme>\n");
        }
        return xml.append("</tv>\n").toString();
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        File file = new File(imageDir, name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type.startsWith("application/json") ? "application/json; charset=utf-8" : type,
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        return out.toString();
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                writeJson(out, String.valueOf(entry.getKey()));
                out.append(':');
                writeJson(out, entry.getValue());
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                writeJson(out, item);
                separator = ",";
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
