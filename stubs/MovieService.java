package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the movie web service at http://tv.movies.example, which can't be had here: a small
 * HTTP server on 127.0.0.1 that computes every answer from a catalogue file, read anew on each
 * request. The app keeps its host name; start() points the JVM's http proxy at this server.
 * <p>
 * Catalogue: {"pageSize": n, "sites": [{"title", "url", "alias", "movies": [{"title", "year",
 * "translation", "imdb", "image", "link", "watch", "desc", "trailer"}]}]}.
 * GET /json.php?p=/ lists the sites, p=(a site's url)[&amp;i=N] gives page N (from 0) of its
 * movies, p=(a movie's link) gives that movie's details with its watch address as link. Any other
 * path is a file beside the catalogue (the images). Anything unknown, or an unreadable catalogue,
 * answers 404.
 */
public class MovieService {
    private static final String[] LIST_FIELDS = {"image", "imdb", "link", "title", "translation", "year"};
    private static final String[] DETAIL_FIELDS = {"image", "imdb", "title", "desc", "year", "translation", "trailer"};
    public static volatile Path catalogue;
    private static HttpServer server;

    /**
     * Serves the given catalogue from now on; starts the server and sets the proxy the first time.
     */
    public static synchronized void start(Path file) throws IOException {
        catalogue = file;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", MovieService::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = answer(exchange.getRequestURI());
        } catch (IOException | JSONException | RuntimeException e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] answer(URI uri) throws IOException, JSONException {
        Path file = catalogue;
        JSONObject cat = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        if (!uri.getPath().equals("/json.php")) {
            return Files.readAllBytes(file.resolveSibling(uri.getPath().substring(1)));
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String p = query.get("p");
        int size = cat.getInt("pageSize");
        int from = size * (query.containsKey("i") ? Integer.parseInt(query.get("i")) : 0);
        JSONArray sites = cat.getJSONArray("sites");
        JSONArray list = new JSONArray();
        for (int s = 0; s < sites.length(); s++) {
            JSONObject site = sites.getJSONObject(s);
            JSONArray movies = site.getJSONArray("movies");
            if (p.equals("/")) {
                list.put(copy(site, new JSONObject(), "title", "url", "alias"));
            } else if (p.equals(site.getString("url"))) {
                for (int m = from; m < Math.min(movies.length(), from + size); m++) {
                    list.put(copy(movies.getJSONObject(m), new JSONObject(), LIST_FIELDS));
                }
                return bytes(list);
            } else {
                for (int m = 0; m < movies.length(); m++) {
                    JSONObject movie = movies.getJSONObject(m);
                    if (p.equals(movie.getString("link"))) {
                        return bytes(copy(movie, new JSONObject().put("link", movie.get("watch")), DETAIL_FIELDS));
                    }
                }
            }
        }
        if (p.equals("/")) {
            return bytes(list);
        }
        throw new NoSuchFileException(p);
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... fields) throws JSONException {
        for (String field : fields) {
            to.put(field, from.get(field));
        }
        return to;
    }

    private static byte[] bytes(Object json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
