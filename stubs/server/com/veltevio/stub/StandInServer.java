// Stand-in for the app's back end (account, task/honey, script, ads, banner, update, feedback,
// module, click-report, time, web page and file servers): a small HTTP server on 127.0.0.1 that
// reads the requests the app sends and answers from its own state.
package com.veltevio.stub;

import com.game.proto.ResponseProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.proto.message.FeedbackProto;
import com.proto.message.Protocol;
import com.protocol.message.PacketProto;
import com.protocol.model.player.PlayerInfo;
import com.protocol.model.player.PlayerInfoResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    private static String baseUrl;
    /** Seconds the stand-in's clock runs ahead of the machine's. */
    private static volatile long clockOffset;
    static final AccountState accounts = new AccountState();
    static final HoneyTaskState honey = new HoneyTaskState();
    static final Catalog catalog = new Catalog();
    static final List<FeedbackProto.Feedback> feedbacks = new ArrayList<>();
    static final List<Map<String, String>> clicks = new ArrayList<>();

    /**
     * Starts once per JVM on a free loopback port and points the app (property spirit.server) at
     * it. A stand-in that already answers at spirit.server (started by StandInListener or by
     * another Robolectric sandbox's copy of this class) is used as it is.
     */
    public static synchronized void start() {
        if (baseUrl != null) {
            return;
        }
        String running = System.getProperty("spirit.server");
        if (running != null && control(running + "/stand-in/sms?phone=", null) != null) {
            baseUrl = running;
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("spirit.server", baseUrl);
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /**
     * The last SMS code generated for the phone, or null.
     */
    public static String smsCode(String phone) {
        String code = control(baseUrl + "/stand-in/sms?phone=" + phone, null);
        return code == null || code.isEmpty() ? null : code;
    }

    /**
     * The version the update check offers, forced (103) or not (101); null: whatever the asker has.
     */
    public static void setLatestVersion(String version, boolean forced) {
        control(baseUrl + "/stand-in/version?forced=" + forced, version == null ? "" : version);
    }

    /**
     * Whether the script config answers "forbidden" (forbid_state 1).
     */
    public static void setScriptForbidden(boolean forbidden) {
        control(baseUrl + "/stand-in/forbidden", String.valueOf(forbidden));
    }

    /**
     * Moves the stand-in's clock forward by this many seconds.
     */
    public static void moveClock(long seconds) {
        control(baseUrl + "/stand-in/clock", String.valueOf(seconds));
    }

    /** The stand-in's clock, in seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    /**
     * Asks the running stand-in (GET, or POST of body); null when it does not answer.
     */
    private static String control(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server at " + baseUrl());
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/web/")) {
                send(exchange, 200, "text/html; charset=utf-8", catalog.page(path.substring(5)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/files/")) {
                send(exchange, 200, "application/octet-stream", catalog.file(path));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            switch (path) {
                case "/stand-in/sms":
                    String code = accounts.lastCode(exchange.getRequestURI().getQuery().substring("phone=".length()));
                    text(exchange, code == null ? "" : code);
                    return;
                case "/stand-in/version":
                    catalog.latestVersion = body.length == 0 ? null : new String(body, StandardCharsets.UTF_8);
                    catalog.forcedUpdate = exchange.getRequestURI().getQuery().endsWith("true");
                    text(exchange, "0");
                    return;
                case "/stand-in/forbidden":
                    catalog.scriptForbidden = Boolean.parseBoolean(new String(body, StandardCharsets.UTF_8));
                    text(exchange, "0");
                    return;
                case "/stand-in/clock":
                    clockOffset += Long.parseLong(new String(body, StandardCharsets.UTF_8));
                    text(exchange, "0");
                    return;
                case "/time":
                    text(exchange, String.valueOf(System.currentTimeMillis() / 1000));
                    return;
                case "/click":
                    synchronized (clicks) {
                        clicks.add(form(new String(body, StandardCharsets.UTF_8)));
                    }
                    text(exchange, "0");
                    return;
                case "/module":
                    reply(exchange, 2501, 0, catalog.modules(Protocol.ModuleDataListRequest.parseFrom(body)));
                    return;
                default:
                    break;
            }
            PacketProto.RequestPacket packet = PacketProto.RequestPacket.parseFrom(body);
            byte[] data = packet.getBody().toByteArray();
            boolean loggedIn = accounts.isLoggedIn(packet.getUin(), packet.getLoginKey());
            switch (packet.getCmd()) {
                case 1214:
                    if (!loggedIn) {
                        reply(exchange, 1214, 1001, null);
                    } else {
                        reply(exchange, 1214, 0, honey.handle(packet.getUin(), data));
                    }
                    return;
                case 1215:
                    reply(exchange, 1215, 0, honey.recommend(loggedIn ? packet.getUin() : 0));
                    return;
                case 2001:
                    reply(exchange, 2001, 0, accounts.handle(data, loggedIn ? packet.getUin() : 0));
                    return;
                case 2002:
                    if (!loggedIn) {
                        reply(exchange, 2002, 1001, null);
                    } else {
                        reply(exchange, 2002, 0, PlayerInfoResponse.newBuilder().setPlayerInfo(PlayerInfo.newBuilder()
                                .setLevel(1).setLevelName("新手").setCoolplayLimit(1)).build());
                    }
                    return;
                case 2101:
                    reply(exchange, 2101, 0, catalog.script(data));
                    return;
                case 2201:
                    reply(exchange, 2201, 0, catalog.splash());
                    return;
                case 2202:
                    reply(exchange, 2202, 0, catalog.banner(data));
                    return;
                case 2301:
                    reply(exchange, 2301, 0, catalog.update(data));
                    return;
                case 2401:
                    FeedbackProto.Feedback feedback = FeedbackProto.Feedback.parseFrom(data);
                    int result = feedback.getContent().isEmpty() ? 1 : 0;
                    if (result == 0) {
                        synchronized (feedbacks) {
                            feedbacks.add(feedback);
                        }
                    }
                    reply(exchange, 2401, 0, FeedbackProto.FeedbackResult.newBuilder().setResultCode(result).build());
                    return;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int type, int result, MessageLite data) throws IOException {
        ResponseProto.Reply.Builder reply = ResponseProto.Reply.newBuilder().setType(type).setResult(result);
        if (result == 1001) {
            reply.setMessage("登录已过期");
        }
        if (data != null) {
            reply.setBody(ResponseProto.Body.newBuilder().setData(ByteString.copyFrom(data.toByteArray())));
        }
        send(exchange, 200, "application/x-protobuf", reply.build().toByteArray());
    }

    private static void text(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
