/*
 * Stand-in for the Thanima app's REST server, which is not available here.
 *
 * A small working server on the JDK's com.sun.net.httpserver.HttpServer with Gson 2.8.5. Every
 * call is an HTTP POST of a JSON body to <base>/<Group>/<Name> (the 28 paths of the app's
 * serverUtils.APInterface, its Volley calls Login/UserOtherLoginCheck, Login/Forgetpassword,
 * Hotels/GetDistForPost, Login/Register and Login/GetServerMessage); every reply is JSON with "success" as the string "true"/"false" (the
 * Volley call Hotels/GetDistForPost answers with a JSON boolean, as the app reads it) and the
 * lists under the names the app's response getters read. The data is seeded from one file,
 * stubs/backend/seed.json (or the file named by the system property "thanima.backend.seed"),
 * and kept in memory while the server runs; the work on it is done in Store.
 *
 * Tests call BackendServer.start() (one server per JVM, on a free loopback port); it sets the
 * system property "thanima.server.url", which the app's Constants.getServerUrl() reads.
 * Run alone: java -cp <classes>:<gson jar> backend.BackendServer [port]  (from the project root).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

    /** Seed file, relative to the working directory (the project root). */
    public static final String SEED_PATH = "stubs/backend/seed.json";
    /** System property naming another seed file; when set it is used instead of SEED_PATH. */
    public static final String SEED_PROPERTY = "thanima.backend.seed";
    /** System property the app reads its base URL from. */
    public static final String URL_PROPERTY = "thanima.server.url";

    private static HttpServer running;
    private static String runningUrl;
    /** The data being served, and the seed file it was loaded from. */
    private static volatile Store store;
    private static String storeSeed;

    /** Paths (such as "Orders/UpdatePaymentStatus") answered with HTTP 500, as a failing server does; tests of the app's error paths fill it. */
    public static final Set<String> FAILING_PATHS = ConcurrentHashMap.newKeySet();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private BackendServer() {
    }

    /**
     * Starts the one server of this JVM on a free loopback port, sets "thanima.server.url" and
     * returns that URL ("http://127.0.0.1:<port>/"). A second call returns the same URL; when the
     * seed file named now differs from the one being served, the data is loaded anew from it.
     */
    public static synchronized String start() {
        if (runningUrl == null) {
            try {
                running = create(0, true);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start: " + e, e);
            }
            runningUrl = "http://127.0.0.1:" + running.getAddress().getPort() + "/";
        } else if (!seedFile().equals(storeSeed)) {
            try {
                load();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not load its seed: " + e, e);
            }
        }
        System.setProperty(URL_PROPERTY, runningUrl);
        return runningUrl;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        HttpServer server = create(port, false);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        synchronized (BackendServer.class) {
            running = server;
            runningUrl = url;
        }
        System.setProperty(URL_PROPERTY, url);
        System.out.println("Thanima backend stand-in listening at " + url);
    }

    /**
     * Builds and starts a server. With daemon set, its threads (the JDK's dispatcher thread takes
     * the daemon state of the thread that starts it) do not keep a test JVM alive.
     */
    private static HttpServer create(int port, boolean daemon) throws IOException {
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(store, exchange);
            }
        });
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "thanima-backend-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        if (!daemon) {
            server.start();
            return server;
        }
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        }, "thanima-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        return server;
    }

    private static String seedFile() {
        String named = System.getProperty(SEED_PROPERTY);
        return named != null && !named.trim().isEmpty() ? named.trim() : SEED_PATH;
    }

    private static synchronized void load() throws IOException {
        String seed = seedFile();
        store = new Store(loadSeed(seed));
        storeSeed = seed;
    }

    static JsonObject loadSeed(String seed) throws IOException {
        File file = new File(seed);
        if (!file.isFile()) {
            throw new IOException("seed file not found: " + file.getAbsolutePath()
                    + " (run from the project root or set -D" + SEED_PROPERTY + "=<file>)");
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static void serve(Store store, HttpExchange exchange) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        JsonElement reply;
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (FAILING_PATHS.contains(path)) {
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                reply = Store.fail("Server error");
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                code = HttpURLConnection.HTTP_BAD_METHOD;
                reply = Store.fail("Only POST is served");
            } else {
                JsonObject body = parseBody(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (body == null) {
                    reply = Store.fail("The request body is not a JSON object");
                } else {
                    reply = store.handle(path, body);
                    if (reply == null) {
                        code = HttpURLConnection.HTTP_NOT_FOUND;
                        reply = Store.fail("Unknown path: " + path);
                    }
                }
            }
        } catch (Exception e) {
            // Bad field values end here; the app gets a normal reply it can show as a failure.
            reply = Store.fail("Request could not be processed: " + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        try {
            os.write(out);
        } finally {
            os.close();
            exchange.close();
        }
    }

    private static JsonObject parseBody(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
