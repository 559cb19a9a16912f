// Stand-in of the Vimeo API, which these machines cannot reach: a small HTTP server on loopback
// that answers the calls VimeoShim makes (token exchange, upload ticket, resumable upload,
// verify, complete, metadata), keeping what it is sent in memory. Its sign-in is a plain
// stand-in: any code with client credentials gets a fresh token.
package vimeostandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class VimeoApiStandIn {

    /** A finished video: its bytes and the metadata patched onto it. */
    public static final class Video {
        public final byte[] bytes;
        final long serial = SERIALS.incrementAndGet();
        public volatile String name;
        public volatile String privacy;
        public volatile String password;

        Video(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private static final java.util.concurrent.atomic.AtomicLong SERIALS = new java.util.concurrent.atomic.AtomicLong();
    private final HttpServer server;
    private final long freeSpace;
    private final long maxSpace;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Video> videos = new ConcurrentHashMap<String, Video>();

    /** Listens on loopback at the port (0 picks a free one); tickets report the given quota. */
    public VimeoApiStandIn(int port, long freeSpace, long maxSpace) throws IOException {
        this.freeSpace = freeSpace;
        this.maxSpace = maxSpace;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (JSONException e) {
                    reply(exchange, 400, "{\"error\":\"Bad JSON.\"}");
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public VimeoApiStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The video at the URI that completing an upload gave, or null. */
    public Video video(String uri) {
        return videos.get(uri);
    }

    /** The last video given the name, or null. */
    public Video videoNamed(String name) {
        Video found = null;
        for (Video video : videos.values()) {
            if (name.equals(video.name) && (found == null || video.serial > found.serial)) found = video;
        }
        return found;
    }

    public int videoCount() {
        return videos.size();
    }

    private void route(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (method.equals("POST") && path.equals("/oauth/access_token")) {
            token(exchange, new String(body, "UTF-8"));
        } else if (method.equals("PUT") && path.startsWith("/upload/") && uploads.containsKey(id(path))) {
            upload(exchange, id(path), body);
        } else if (!authorised(exchange)) {
            reply(exchange, 401, "{\"error\":\"A valid user token must be passed.\"}");
        } else if (method.equals("POST") && path.equals("/me/videos")) {
            ticket(exchange);
        } else if (method.equals("DELETE") && path.startsWith("/users/1/uploads/") && uploads.containsKey(id(path))) {
            String uri = "/videos/" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L);
            // The upload link goes on answering what it holds, as a late progress probe expects.
            videos.put(uri, new Video(uploads.get(id(path))));
            exchange.getResponseHeaders().set("Location", uri);
            reply(exchange, 201, "");
        } else if (method.equals("PATCH") && videos.containsKey(path)) {
            patch(exchange, videos.get(path), new JSONObject(new String(body, "UTF-8")));
        } else {
            reply(exchange, 404, "{\"error\":\"Not found.\"}");
        }
    }

    private void token(HttpExchange exchange, String form) throws IOException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = "";
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
            } catch (IllegalArgumentException e) {
                credentials = "";
            }
        }
        // No redirect_uri is asked for or checked here, although the real token exchange for an
        // authorization code needs one that matches the authorization request.
        if (!"authorization_code".equals(params.get("grant_type")) || isBlank(params.get("code"))
                || credentials.indexOf(':') < 1 || credentials.endsWith(":")) {
            reply(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // The real token response also carries the signed-in user's details; this one has only the
        // token, its type and the scope.
        reply(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
            .put("scope", params.containsKey("scope") ? params.get("scope") : "public").toString());
    }

    private void ticket(HttpExchange exchange) throws IOException, JSONException {
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, new byte[0]);
        String link = baseUrl() + "/upload/" + id;
        JSONObject space = new JSONObject().put("free", freeSpace).put("max", maxSpace);
        // Ticket and completion URIs name the fixed user 1 for every token, where the real API
        // uses the signed-in user's id; the request body plays no part here, while the real API
        // reads the upload type it is sent.
        JSONObject json = new JSONObject()
            .put("ticket_id", id)
            .put("uri", "/users/1/tickets/" + id)
            .put("upload_link", link)
            .put("upload_link_secure", link)
            .put("complete_uri", "/users/1/uploads/" + id)
            .put("user", new JSONObject().put("upload_quota", new JSONObject().put("space", space)));
        reply(exchange, 201, json.toString());
    }

    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /** A "bytes * /*" probe answers what is held; a body is stored from its range's start. */
    private void upload(HttpExchange exchange, String id, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        byte[] held = uploads.get(id);
        if ("bytes */*".equals(range)) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + held.length);
            reply(exchange, 308, "");
            return;
        }
        int start = 0;
        if (range != null) {
            Matcher matcher = RANGE.matcher(range);
            if (!matcher.matches() || Long.parseLong(matcher.group(1)) > held.length) {
                reply(exchange, 416, "");
                return;
            }
            start = Integer.parseInt(matcher.group(1));
        }
        byte[] stored = Arrays.copyOf(held, start + body.length);
        System.arraycopy(body, 0, stored, start, body.length);
        uploads.put(id, stored);
        reply(exchange, 200, "");
    }

    private void patch(HttpExchange exchange, Video video, JSONObject json) throws IOException, JSONException {
        // As the API does, password privacy needs a password.
        if (json.has("privacy") && "password".equals(json.getJSONObject("privacy").getString("view"))
                && !json.has("password") && video.password == null) {
            reply(exchange, 400, "{\"error\":\"A password is needed.\"}");
            return;
        }
        // Only name, privacy and password are taken from the patch; any other field is ignored
        // here, while the real API applies it to the video.
        if (json.has("name")) video.name = json.getString("name");
        if (json.has("privacy")) video.privacy = json.getJSONObject("privacy").getString("view");
        if (json.has("password")) video.password = json.getString("password");
        // The real API answers a successful patch with the updated video; this stub sends back an
        // empty object.
        reply(exchange, 200, "{}");
    }

    private boolean authorised(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7).trim());
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Every reply with a body, errors included, is marked with the video media type, while the
        // real API marks error bodies with its error media type.
        if (bytes.length > 0) exchange.getResponseHeaders().set("Content-Type", "application/vnd.vimeo.video+json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
    }

    /** Starts the stand-in: [port [free bytes [max bytes]]]; runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        long free = args.length > 1 ? Long.parseLong(args[1]) : 500L * 1024 * 1024;
        long max = args.length > 2 ? Long.parseLong(args[2]) : 5L * 1024 * 1024 * 1024;
        VimeoApiStandIn standIn = new VimeoApiStandIn(port, free, max).start();
        System.out.println("Vimeo API stand-in listening at " + standIn.baseUrl());
    }
}
