// Stand-in for the app's server: an HTTP server on 127.0.0.1 answering every request the app sends to XTF_URL.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XtmServer {

    static final String ROOT = "/ebookpubsys/";

    /** A non-JSON answer (a file or a page). */
    static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A file sent in a multipart/form-data request. */
    static class Upload {
        String field, name, type;
        byte[] data;
    }

    /**
     * Faults that a test sets for itself (and clears): a request whose text (path, "?", decoded query, "&", the form
     * parameters as a map's text) contains a key gets the key's value instead of its answer: a status such as "500",
     * or a JSON body sent with 200.
     */
    public static final Map<String, String> FAULTS = new ConcurrentHashMap<String, String>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Api api;

    private XtmServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    public static XtmServer start(int port) {
        Catalog catalog = Catalog.load();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "xtm-server");
                t.setDaemon(true);
                return t;
            });
            XtmServer server = new XtmServer(http, pool);
            server.api = new Api(catalog, server.url());
            http.createContext(ROOT, server::serve);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        XtmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = decode(ex.getRequestURI().getRawPath(), false);
            path = path.length() > ROOT.length() ? path.substring(ROOT.length()) : "";
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Upload upload = null;
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                upload = multipart(body, type, params);
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            String fault = fault(path + "?" + decode(ex.getRequestURI().getRawQuery(), true) + "&" + params);
            if (fault != null) {
                boolean status = fault.matches("\\d{3}");
                send(ex, status ? Integer.parseInt(fault) : 200, "application/json; charset=utf-8",
                        status ? new byte[0] : fault.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = api.handle(path, params, upload);
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Reply) {
                send(ex, 200, ((Reply) answer).type, ((Reply) answer).body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String fault(String request) {
        for (Map.Entry<String, String> f : FAULTS.entrySet()) {
            if (request.contains(f.getKey())) return f.getValue();
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Splits k=v&k=v; values are decoded as UTF-8 whether percent-encoded or sent raw. */
    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    /** Percent-decodes as UTF-8; chars below 256 are taken as bytes (a request line read as ISO-8859-1), others as their UTF-8. */
    static String decode(String s, boolean plusIsSpace) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Reads a multipart/form-data body: text parts go into params, the (first) file part is returned. */
    static Upload multipart(byte[] body, String type, Map<String, String> params) {
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Upload upload = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                if (upload == null) {
                    upload = new Upload();
                    upload.field = name;
                    upload.name = file;
                    upload.data = data;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) upload.type = line.substring(13).trim();
                    }
                }
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return upload;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
