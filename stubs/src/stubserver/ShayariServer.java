/*
 * STAND-IN: replaces the app's shayari / meta data server (the string resource server_url), which
 * can't be had here. A plain JDK HTTP server on this machine that answers from the data file
 * stubs/shayari-data.txt and serves the placeholder PNGs in stubs/pictures. JDK only, so it also
 * runs on its own from the project root: java stubs/src/stubserver/ShayariServer.java [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers, to POST or GET with form parameters:
 * <ul>
 * <li>{@code /api/meta_data}: top categories (parent 0), background galleries
 * ({@code shayari_gallery}) and sponsored apps;</li>
 * <li>{@code /api/sub_categories?parent_id=}: the categories under that parent;</li>
 * <li>{@code /api/shayari_list?category_id=}: the shayari of that category;</li>
 * <li>{@code /pictures/NAME.png}: a picture from stubs/pictures.</li>
 * </ul>
 * A missing or unknown id answers {@code statuscode} 0 with a message; an unknown path answers 404
 * with the same JSON. Picture URLs are built from the request's Host, so they point back here.
 */
public final class ShayariServer {

    private static final String DATA_FILE = "shayari-data.txt";

    private final File folder;
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> shayaris = new ArrayList<>();
    private final List<String[]> galleries = new ArrayList<>();
    private final List<String[]> apps = new ArrayList<>();

    private ShayariServer(File folder) throws IOException {
        this.folder = folder;
        int lineNumber = 0;
        for (String line : Files.readAllLines(new File(folder, DATA_FILE).toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s*\\|\\s*");
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            List<String[]> target = "category".equals(fields[0]) ? categories
                    : "shayari".equals(fields[0]) ? shayaris
                    : "gallery".equals(fields[0]) ? galleries
                    : "app".equals(fields[0]) ? apps : null;
            int size = "category".equals(fields[0]) || "shayari".equals(fields[0]) || "app".equals(fields[0]) ? 4 : 3;
            if (target == null || fields.length != size) {
                throw new IOException(DATA_FILE + " line " + lineNumber + " is not a known record: " + line);
            }
            target.add(fields);
        }
    }

    /**
     * Starts the server on the loopback address and the given port, reading the data from the
     * folder named by the system property {@code stubserver.dir} (default {@code stubs}).
     */
    public static HttpServer start(int port) throws IOException {
        final ShayariServer data = new ShayariServer(new File(System.getProperty("stubserver.dir", "stubs")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> data.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Shayari server stand-in on http://localhost:" + port + "/ (Ctrl+C stops it)");
    }

    /** Routes one request by its path; a failure inside answers 500 with the failure JSON. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/pictures/")) {
                servePicture(exchange, path.substring("/pictures/".length()));
                return;
            }
            Map<String, String> params = readParams(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/";
            if ("/api/meta_data".equals(path)) {
                send(exchange, 200, metaData(base));
            } else if ("/api/sub_categories".equals(path)) {
                send(exchange, 200, subCategories(params.get("parent_id")));
            } else if ("/api/shayari_list".equals(path)) {
                send(exchange, 200, shayariList(params.get("category_id")));
            } else {
                send(exchange, 404, failure("unknown request " + path));
            }
        } catch (Exception e) {
            send(exchange, 500, failure(String.valueOf(e)));
        }
    }

    /** The meta data; picture and icon URLs start with base, this server's picture folder. */
    private String metaData(String base) {
        StringBuilder json = new StringBuilder("{\"statuscode\":1,\"shayariCategoryDataArrayList\":");
        json.append(categoriesOf("0"));
        json.append(",\"shayari_gallery\":[");
        for (int i = 0; i < galleries.size(); i++) {
            String[] gallery = galleries.get(i);
            json.append(i > 0 ? "," : "").append("{\"category_name\":").append(quote(gallery[1])).append(",\"images\":[");
            String[] pictures = gallery[2].split("\\s*,\\s*");
            for (int j = 0; j < pictures.length; j++) {
                json.append(j > 0 ? "," : "").append(quote(base + pictures[j]));
            }
            json.append("]}");
        }
        json.append("],\"sponsoredAppDataArrayList\":[");
        for (int i = 0; i < apps.size(); i++) {
            String[] app = apps.get(i);
            json.append(i > 0 ? "," : "").append("{\"app_name\":").append(quote(app[1]))
                    .append(",\"app_icon_url\":").append(quote(base + app[2]))
                    .append(",\"app_link\":").append(quote(app[3])).append('}');
        }
        return json.append("]}").toString();
    }

    private String subCategories(String parentId) {
        if (parentId == null || !("0".equals(parentId) || findCategory(parentId) != null)) {
            return failure("unknown parent_id " + parentId);
        }
        return "{\"statuscode\":1,\"shayariCategoryDatas\":" + categoriesOf(parentId) + "}";
    }

    private String shayariList(String categoryId) {
        if (categoryId == null || findCategory(categoryId) == null) {
            return failure("unknown category_id " + categoryId);
        }
        StringBuilder json = new StringBuilder("{\"statuscode\":1,\"shayariDatas\":[");
        String separator = "";
        for (String[] shayari : shayaris) {
            if (shayari[2].equals(categoryId)) {
                json.append(separator).append("{\"id\":").append(quote(shayari[1]))
                        .append(",\"category_id\":").append(quote(shayari[2]))
                        .append(",\"title\":").append(quote(shayari[3])).append('}');
                separator = ",";
            }
        }
        return json.append("]}").toString();
    }

    private String categoriesOf(String parentId) {
        StringBuilder json = new StringBuilder("[");
        for (String[] category : categories) {
            if (category[2].equals(parentId)) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(category[1]))
                        .append(",\"name\":").append(quote(category[3])).append('}');
            }
        }
        return json.append(']').toString();
    }

    private String[] findCategory(String id) {
        for (String[] category : categories) {
            if (category[1].equals(id)) {
                return category;
            }
        }
        return null;
    }

    private void servePicture(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(folder, "pictures"), name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !file.isFile()) {
            send(exchange, 404, failure("no picture " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form parameters from the query string and, for a POST, the url-encoded body. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String encoded) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String failure(String message) {
        return "{\"statuscode\":0,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
