// Stand-in for the app's backend, which can't be had here: an HTTP server on 127.0.0.1 that answers each POST
// path that baseHttp/http/Api declares with the protobuf type Api declares for it (read from Api's annotations and
// return types). The reply is the message in the data file for that path (protobuf text format, under
// stubs/backend/data, e.g. data/aesm/app/hospital/info.txtpb, or info.1=12.txtpb when the request's top-level number
// field 1 is 12: a kind, tab or id in any field keys its own file, the lowest field first) when there is one, else
// the type's default instance, whose base.errCode 0 means success to the app. "/upload2" keeps the uploaded bytes
// and answers their path, which the same server serves back; files under stubs/backend/files and stubs/backend/app
// (the version check's android_update.json, the agreement pages) are served at /files/ and /app/, the IM stand-in's
// user profiles (im/users.json) at /im/; a doubled slash in a path is read as one, as web servers do. A WebSocket
// relay runs on the next port. The app reaches both through the system property landelia.server=127.0.0.1:<port>
// (Urls).
package backend;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.landelia.android.baseHttp.http.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.http.POST;

public final class BackendStandIn {
    private static final String UPLOAD = "/upload2";

    private final File dataDir;
    private final Map<String, Class<?>> responseTypes = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    private HttpServer server;
    private WebSocketRelay relay;

    public BackendStandIn(File dir) {
        dataDir = dir;
        for (Method method : Api.class.getMethods()) {
            POST post = method.getAnnotation(POST.class);
            if (post != null) {
                ParameterizedType observable = (ParameterizedType) method.getGenericReturnType();
                responseTypes.put(post.value(), (Class<?>) observable.getActualTypeArguments()[0]);
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 (the relay on the port after it) and returns "127.0.0.1:port". */
    public synchronized String start() throws IOException {
        while (server == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            int port = http.getAddress().getPort();
            try {
                relay = WebSocketRelay.start(port + 1);
            } catch (IOException busy) {
                http.stop(0);
                continue;
            }
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            server = http;
        }
        return address();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            relay.close();
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the request target as sent (URI would read a leading "//files/..." as a host), one slash for each run
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            byte[] request = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = uploads.get(path);
                File shipped = new File(dataDir, path);
                if (file == null && (path.startsWith("/files/") || path.startsWith("/app/") || path.startsWith("/im/")) && shipped.isFile()) {
                    file = Files.readAllBytes(shipped.toPath());
                }
                reply(exchange, file == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, path.endsWith(".html") ? "text/html; charset=utf-8"
                        : "application/octet-stream", file);
                return;
            }
            Class<?> type = responseTypes.get(path);
            if (type == null) {
                reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Message.Builder builder = (Message.Builder) type.getMethod("newBuilder").invoke(null);
            File data = new File(dataDir, "data" + path + ".txtpb");
            File keyed = keyedData(path, request);
            if (keyed != null) {
                data = keyed;
            }
            if (data.isFile()) {
                TextFormat.merge(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), builder);
            }
            if (UPLOAD.equals(path)) {
                String stored = "/upload/" + uploadCount.incrementAndGet();
                uploads.put(stored, request);
                Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName("path");
                builder.setField(field, stored.substring(1));
            }
            reply(exchange, HttpURLConnection.HTTP_OK, "application/x-protobuf", builder.build().toByteArray());
        } catch (ReflectiveOperationException | RuntimeException e) {
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file keyed by one of the request's top-level number fields (path.field=value.txtpb), lowest field first. */
    private File keyedData(String path, byte[] request) {
        try {
            for (Map.Entry<Integer, UnknownFieldSet.Field> field : UnknownFieldSet.parseFrom(request).asMap().entrySet()) {
                for (Long value : field.getValue().getVarintList()) {
                    File keyed = new File(dataDir, "data" + path + "." + field.getKey() + "=" + value + ".txtpb");
                    if (keyed.isFile()) {
                        return keyed;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    /** Runs the stand-in by itself until stopped: args[0] is the data folder (default stubs/backend). */
    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = new BackendStandIn(new File(args.length > 0 ? args[0] : "stubs/backend"));
        System.out.println("backend stand-in: -Dlandelia.server=" + standIn.start());
    }
}
