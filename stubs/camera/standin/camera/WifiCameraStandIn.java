/*
 * Stand-in for the 360 camera's WiFi side (a device, not rebuilt here). It serves on 127.0.0.1 the
 * HTTP routes and WebSocket pushes that the app's WifiCameraModel uses (shared notes model.md §1),
 * on one port as the camera does (ws:// and http:// share host and port), and keeps state: the
 * PIN is checked (403 wrong, 421 when another phone holds the camera and the guest PIN is used), the
 * token begins with "H" for the admin PIN ("G" for the guest PIN, whom the app gives the viewer
 * only), settings written are read back, photos and recordings appear in the media list (a video with
 * the length it was recorded with, to the nearest second) and can be fetched, streamed (a plain HLS
 * playlist of that length) and deleted, and status changes are
 * pushed over the WebSocket (the running time about once a second while recording). One Bluetooth
 * remote is near the camera (the one the Bluetooth LE side reports): the search finds it, pairing asks
 * for its password (or for a confirmation, if it has none), connecting and forgetting change its
 * status, and each change is pushed. It answers SSDP searches for its service on this machine's
 * loopback (answerSsdp).
 */
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every connection to the public port gets its own thread, which reads the request head up to the
 * blank line. It sends that head to the WebSocket server if the head asks for a WebSocket upgrade,
 * and to the HTTP server otherwise; both servers listen on free loopback ports. Bytes are then
 * copied both ways until either side closes. HTTP replies are computed while holding this object's
 * lock, as are the recording clock's updates and reads through get, so the state, tokens and media
 * store change one request at a time. Pushes go to every open WebSocket, some only after a reply
 * has been sent.
 */
public final class WifiCameraStandIn {
    public String adminPin = "0000";
    public String guestPin = "1111";
    public final String serial = "V360-0001";
    public String firmwareVersion = "1.0.0";
    public String firmwareAvailable = "1.1.0";
    /** The remote's password; without one the remote asks to confirm the pairing. */
    public String remotePassword = BleCameraStandIn.ACCESSORY_PASSWORD;

    private final JSONObject state = new JSONObject();
    private final Set<String> tokens = new HashSet<>();
    /** Media store: "/Name.jpg" files and "/Folder/" collections holding their own files. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Long> dates = new HashMap<>();
    private int counter;
    private int firmwareStatus;
    private long recordStart;
    /** The remote's status as the camera reports it: 0 not paired, 3 paired, 5 connected. */
    private int remoteStatus;
    private String liveUrl = "/live/live.m3u8";

    private final HttpServer http;
    private final WebSocketServer ws;
    private final ServerSocket front;
    private MulticastSocket ssdp;

    public WifiCameraStandIn(int port) throws Exception {
        initState();
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(lo, 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        ws.setReuseAddr(true);
        ws.start();
        started.await();
        front = new ServerSocket(port, 50, lo);
        Thread accept = new Thread(this::accept, "wifi-camera-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    /**
     * Joins the SSDP group at a free port on this machine's loopback and answers each search for the
     * camera's service ("vsn-cam") to its sender: its name and serial, and its address. Returns the port.
     */
    public int answerSsdp(String group) throws IOException {
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        ssdp = new MulticastSocket(new InetSocketAddress(InetAddress.getByName(group), 0));
        ssdp.setNetworkInterface(loopback);
        ssdp.joinGroup(new InetSocketAddress(group, 0), loopback);
        Thread answer = new Thread(this::answerSearches, "wifi-camera-ssdp");
        answer.setDaemon(true);
        answer.start();
        return ssdp.getLocalPort();
    }

    private void answerSearches() {
        Pattern target = Pattern.compile("(?im)^ST:\\s*(\\S+)\\s*$");
        try (DatagramSocket reply = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            while (true) {
                DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
                ssdp.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8);
                Matcher st = target.matcher(text);
                if (!text.startsWith("M-SEARCH") || !st.find() || !st.group(1).equals("vsn-cam")) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nST: vsn-cam\r\nSERVER: " + get("caname") + "," + serial
                        + "\r\nLOCATION: " + front.getInetAddress().getHostAddress() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                reply.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
            }
        } catch (IOException e) {
            // the socket was closed: the camera stops answering
        }
    }

    public void stop() throws Exception {
        if (ssdp != null) {
            ssdp.close();
        }
        front.close();
        http.stop(0);
        ws.stop(500);
    }

    /** Sends one push message to every open WebSocket. */
    public void push(String key, Object value) {
        try {
            ws.broadcast(new JSONObject().put(key, value).toString());
        } catch (JSONException ignored) {
        }
    }

    public synchronized Object get(String key) {
        return state.opt(key);
    }

    private void initState() throws JSONException {
        state.put("swtmod", 0).put("mempic", 500).put("memvid", 3600)
                .put("recsta", new JSONObject().put("rec", false).put("time", 0))
                .put("viewmd", false).put("batlev", 80).put("powsrc", 0).put("powsta", true)
                .put("stalev", 80).put("hdmist", false).put("strrdy", false).put("sdstat", 0).put("catemp", 0)
                .put("caname", "V360-CAM").put("catime", 0L).put("camflp", false).put("usbset", 0).put("camgps", true)
                .put("sensor", new JSONObject().put("enable", true))
                .put("wfconf", 1)
                .put("apconf", new JSONObject().put("ssid", "V360-CAM").put("pwd", "12345678").put("security", 2).put("channel", 6))
                .put("svlmod", 0)
                .put("auddet", detection()).put("motdet", detection())
                .put("picres", 0).put("picwbl", 0).put("picexp", 0).put("piccef", 0)
                .put("picbur", new JSONObject().put("enable", false).put("rate", 3))
                .put("pictlp", new JSONObject().put("enable", false).put("interval", 5))
                .put("vdores", 0).put("vdowbl", 0).put("vdocef", 0)
                .put("vdotlp", new JSONObject().put("enable", false).put("interval", 1))
                .put("list", new JSONArray()
                        .put(network("HomeNet", 3, 70))
                        .put(network("Office", 4, 40)));
    }

    private static JSONObject detection() throws JSONException {
        return new JSONObject().put("trigger", false).put("level", 1)
                .put("action", new JSONObject().put("mode", 0).put("reclen", 5000).put("interval", 1000));
    }

    private static JSONObject network(String ssid, int security, int strength) throws JSONException {
        return new JSONObject().put("ssid", ssid).put("security", security).put("strength", strength).put("connsta", 0);
    }

    // ---- one port for both: WebSocket upgrades go to the WebSocket server, the rest to HTTP ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                new Thread(() -> route(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase().contains("upgrade: websocket");
            final Socket backend = new Socket(InetAddress.getLoopbackAddress(), upgrade ? ws.getPort() : http.getAddress().getPort());
            backend.getOutputStream().write(head.toByteArray());
            Thread up = new Thread(() -> pump(in, backend));
            up.start();
            pump(backend.getInputStream(), client);
        } catch (IOException ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(InputStream in, Socket to) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        try {
            to.close();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            Reply r;
            synchronized (this) {
                r = "POST".equals(ex.getRequestMethod()) ? post(path, body.length == 0 ? new JSONObject()
                        : new JSONObject(new String(body, StandardCharsets.UTF_8))) : get(path, query);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                ex.getResponseBody().write(r.body);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(400, -1);
        }
        ex.close();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int code) {
        return new Reply(code, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject pick(String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, state.get(k));
        }
        return o;
    }

    private Reply get(String path, Map<String, String> query) throws JSONException {
        if (path.equals("/status/CAMINF")) {
            return json(new JSONObject().put("caminf", new JSONObject().put("csernr", serial).put("name", "V.360")
                    .put("cfwver", firmwareVersion)));
        }
        if (path.startsWith("/media/") && !path.equals("/media/CONTIF") && files.containsKey(path.substring(6))) {
            return new Reply(200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", files.get(path.substring(6)));
        }
        if (path.startsWith("/hls/") || path.startsWith("/live/")) {
            String video = path.startsWith("/live/") ? firstVideo() : path.substring(4, path.length() - 5) + ".mp4";
            long seconds = seconds(video);
            return new Reply(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:"
                    + seconds + ",\n/media" + video + "\n" + (path.startsWith("/hls/") ? "#EXT-X-ENDLIST\n" : "")).getBytes(StandardCharsets.UTF_8));
        }
        if (!tokens.contains(query.get("token"))) {
            return status(401);
        }
        switch (path) {
            case "/operation/SWTMOD": return json(pick("swtmod"));
            case "/status/BASSTA": return json(pick("mempic", "memvid", "recsta", "viewmd", "batlev", "powsrc", "powsta",
                    "stalev", "hdmist", "strrdy", "sdstat", "catemp"));
            case "/settings/general": return json(pick("caname", "catime", "viewmd", "sensor", "camflp", "usbset"));
            case "/settings/wifi/WFCONF": return json(pick("wfconf"));
            case "/settings/wifi/APCONF": return json(pick("apconf"));
            case "/settings/wifi/STACFG": return json(pick("list"));
            case "/media/CONTIF": return json(new JSONObject().put("contif", counts()));
            case "/settings/svl/AUDDET": return json(pick("auddet"));
            case "/settings/svl/MOTDET": return json(pick("motdet"));
            case "/settings/svl/SVLMOD": return json(pick("svlmod"));
            case "/settings/still": return json(pick("picres", "picwbl", "picexp", "piccef", "picbur", "pictlp"));
            case "/settings/video": return json(pick("vdores", "vdowbl", "vdocef", "vdotlp"));
            case "/fota/FTSTAT":
                JSONObject st = new JSONObject().put("status", firmwareStatus);
                if (firmwareAvailable != null) {
                    st.put("newver", firmwareAvailable);
                }
                return json(new JSONObject().put("ftstat", st));
            case "/streaming/CONFIG": return json(new JSONObject().put("m3u8", liveUrl));
            case "/secu/RCCHEC":
                push("rcchec", remoteStatus == 5);
                return json(new JSONObject());
            default:
        }
        if (path.equals("/media") || path.startsWith("/media/")) {
            String folder = path.equals("/media") ? "/" : path.substring(6) + "/";
            return files.containsKey(folder) || folder.equals("/") ? json(listing(folder)) : status(404);
        }
        return status(404);
    }

    private JSONObject listing(String folder) throws JSONException {
        JSONArray list = new JSONArray();
        for (String name : files.keySet()) {
            String rest = name.startsWith(folder) ? name.substring(folder.length()) : null;
            if (rest == null || rest.isEmpty() || rest.indexOf('/') >= 0 && rest.indexOf('/') != rest.length() - 1) {
                continue;
            }
            boolean collection = rest.endsWith("/");
            String fname = collection ? rest.substring(0, rest.length() - 1) : rest;
            JSONObject item = new JSONObject().put("fname", fname).put("date", dates.get(name))
                    .put("type", collection ? 2 : fname.endsWith(".mp4") ? 1 : 0)
                    .put("sizeInBytes", files.get(name).length).put("recLength", fname.endsWith(".mp4") ? seconds(name) : 0);
            if (collection) {
                item.put("items", listing(name).getJSONArray("list").length());
            }
            list.put(item);
        }
        return new JSONObject().put("baseURL", folder).put("list", list);
    }

    private JSONObject counts() throws JSONException {
        int jpg = 0;
        int mp4 = 0;
        for (String name : files.keySet()) {
            if (name.endsWith(".jpg")) {
                jpg++;
            } else if (name.endsWith(".mp4")) {
                mp4++;
            }
        }
        return new JSONObject().put("jpg", jpg).put("mp4", mp4);
    }

    private String firstVideo() {
        for (String name : files.keySet()) {
            if (name.endsWith(".mp4")) {
                return name;
            }
        }
        return "/live.mp4";
    }

    private String add(String name, byte[] data) throws JSONException {
        files.put(name, data);
        dates.put(name, System.currentTimeMillis() + dates.size());
        return name;
    }

    /** A plain 64x32 equirectangular photo, sky over ground: every photo this camera takes. */
    private static final byte[] PHOTO = encodePhoto();

    private static byte[] encodePhoto() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, y < 16 ? 0x4080C0 : 0x508030);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The bytes of a photo this camera takes. */
    public static byte[] jpeg() {
        return PHOTO.clone();
    }

    /** The size of the camera's videos. */
    public static final int VIDEO_WIDTH = 1440;
    public static final int VIDEO_HEIGHT = 960;

    /** The length of a video of this camera: its ftyp box and a byte per second; -1 for other files. */
    public static long videoMillis(byte[] file) {
        boolean ours = file.length >= 16 && new String(file, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
        return ours ? (file.length - 16) * 1000L : -1;
    }

    /** The length in whole seconds of the video held under this name, 0 when there is none. */
    private long seconds(String name) {
        return files.containsKey(name) ? Math.max(0, videoMillis(files.get(name)) / 1000) : 0;
    }

    /** A video of this camera: its ftyp box and a byte per second (no frames: the phone's codecs are stand-ins). */
    private static byte[] mp4(int seconds) {
        byte[] b = new byte[16 + seconds];
        System.arraycopy("\0\0\0\u0010ftypisom".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 12);
        return b;
    }

    private Reply post(String path, JSONObject body) throws JSONException {
        if (path.equals("/auth/login")) {
            String psw = body.optString("psw");
            boolean admin = psw.equals(adminPin);
            if (!admin && !psw.equals(guestPin)) {
                return status(403);
            }
            if (!admin && !tokens.isEmpty()) {
                return status(421);
            }
            tokens.clear();
            String token = (admin ? "H" : "G") + Long.toHexString(System.nanoTime());
            tokens.add(token);
            return json(new JSONObject().put("token", token));
        }
        String token = body.optString("token", null);
        if (!tokens.contains(token)) {
            return status(401);
        }
        body.remove("token");
        JSONObject empty = new JSONObject();
        switch (path) {
            case "/auth/logout":
                tokens.remove(token);
                return json(empty);
            case "/operation/HTBEAT":
            case "/secu/DASCFM":
                return json(empty);
            case "/operation/BHSERH":
                pushRemote("bhinst");
                return json(empty);
            case "/operation/BHPAIR":
            case "/operation/BHCONN":
            case "/operation/BHUSCF":
            case "/operation/BHIPPW":
                remote(path, body.getJSONObject(path.substring("/operation/".length()).toLowerCase()));
                return json(empty);
            case "/secu/admpin":
                adminPin = body.getString("psw");
                return json(empty);
            case "/secu/usrpin":
                guestPin = body.getString("psw");
                return json(empty);
            case "/secu/DASSTA":
                boolean paired = remoteStatus >= 3;
                if (paired) {
                    remoteStatus = 0;
                    pushRemote("bhupdt");
                }
                push("dasres", new JSONObject().put("result", paired));
                return json(empty);
            case "/status/POWSTA":
                state.put("powsta", body.getBoolean("powsta"));
                push("powsta", state.get("powsta"));
                return json(empty);
            case "/operation/SHUBUT":
                shutter();
                return json(empty);
            case "/operation/RECORD":
                record(body.getBoolean("record"));
                return json(empty);
            case "/operation/STACON":
                connectStation(body.getJSONObject("stacon").getString("ssid"));
                return json(empty);
            case "/streaming/CONFIG":
                return json(streamingConfig(body.getInt("mode"), body.optString("path")));
            case "/streaming/STREAM":
                state.put("strrdy", body.getBoolean("stream"));
                push("strrdy", state.get("strrdy"));
                return json(empty);
            case "/streaming/VECREA":
                createClip(body.getJSONObject("vecrea"));
                return json(empty);
            case "/streaming/VEDONE":
                files.remove(body.getString("vedone"));
                return json(empty);
            case "/fota/FTCHEK":
                push("ftchek", firmwareAvailable == null ? new JSONObject().put("status", 0)
                        : new JSONObject().put("status", 1).put("ver", firmwareAvailable).put("size", 4096).put("info", "Fixes"));
                firmwareStatus = firmwareAvailable == null ? 0 : 1;
                return json(empty);
            case "/fota/FTDOWN":
                firmwareStatus = 2;
                later(download(0, -1), download(1, 50), download(1, 100), download(2, -1));
                firmwareStatus = 3;
                return json(empty);
            case "/fota/FTUPDT":
                if (firmwareStatus != 3) {
                    push("ftupdt", new JSONObject().put("status", 2).put("error", 1));
                    return json(empty);
                }
                firmwareVersion = firmwareAvailable;
                firmwareAvailable = null;
                firmwareStatus = 0;
                push("ftupdt", new JSONObject().put("status", 0));
                push("ftupdt", new JSONObject().put("status", 1));
                return json(empty);
            default:
        }
        if (path.startsWith("/media/")) {
            String name = path.substring(6);
            if (!files.containsKey(name) && !files.containsKey(name + "/") || body.optInt("oper") != 1) {
                return status(404);
            }
            for (Iterator<String> it = files.keySet().iterator(); it.hasNext(); ) {
                String n = it.next();
                if (n.equals(name) || n.startsWith(name + "/")) {
                    it.remove();
                }
            }
            push("contif", counts());
            return json(empty);
        }
        if (path.startsWith("/settings/") || path.startsWith("/operation/") || path.startsWith("/streaming/")) {
            // A setting written is the setting read back: the body's keys are stored as sent.
            for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                String k = it.next();
                state.put(k, body.get(k));
            }
            return json(empty);
        }
        return status(404);
    }

    private void shutter() throws JSONException {
        int mode = state.getInt("swtmod");
        String number = String.format("%04d", ++counter);
        if (mode == 2) {
            String folder = add("/Photo_Burst_" + number + "/", new byte[0]);
            for (int i = 1; i <= state.getJSONObject("picbur").getInt("rate"); i++) {
                add(folder + "Photo_Burst_" + number + "_" + i + ".jpg", jpeg());
            }
        } else {
            add("/Photo_" + number + ".jpg", jpeg());
        }
        state.put("mempic", state.getInt("mempic") - 1);
        push("mempic", state.get("mempic"));
        push("contif", counts());
    }

    private void record(boolean on) throws JSONException {
        boolean recording = state.getJSONObject("recsta").getBoolean("rec");
        if (on == recording) {
            return;
        }
        long time = 0;
        if (on) {
            final long start = System.currentTimeMillis();
            recordStart = start;
            Thread clock = new Thread(() -> recordingClock(start), "wifi-camera-recording");
            clock.setDaemon(true);
            clock.start();
        } else {
            time = System.currentTimeMillis() - recordStart;
            String prefix = state.getInt("swtmod") == 5 ? "/Video_Timelapse_" : "/Video_";
            add(prefix + String.format("%04d", ++counter) + ".mp4", mp4(Math.round(time / 1000f)));
        }
        state.put("recsta", new JSONObject().put("rec", on).put("time", time));
        push("recsta", state.get("recsta"));
        if (!on) {
            push("contif", counts());
        }
    }

    /** Pushes the running time of the recording begun at start about once a second, while it runs. */
    private void recordingClock(long start) {
        try {
            while (true) {
                Thread.sleep(1000);
                synchronized (this) {
                    if (recordStart != start || !state.getJSONObject("recsta").getBoolean("rec")) {
                        return;
                    }
                    state.put("recsta", new JSONObject().put("rec", true).put("time", System.currentTimeMillis() - start));
                    push("recsta", state.get("recsta"));
                }
            }
        } catch (InterruptedException | JSONException e) {
            // the clock stops
        }
    }

    private void pushRemote(String key) throws JSONException {
        push(key, new JSONObject().put("btname", BleCameraStandIn.ACCESSORY_NAME)
                .put("btaddr", BleCameraStandIn.ACCESSORY_ADDRESS).put("status", remoteStatus));
    }

    /** Pairing asks for the password (or a confirmation); its answer, unpairing and connecting push the new status. */
    private void remote(String path, JSONObject request) throws JSONException {
        if (!BleCameraStandIn.ACCESSORY_ADDRESS.equals(request.getString("btaddr"))) {
            return;
        }
        if (path.endsWith("BHPAIR") && request.getInt("action") == 1) {
            push(remotePassword == null ? "bhrqcf" : "bhrqpw",
                    new JSONObject().put("btaddr", BleCameraStandIn.ACCESSORY_ADDRESS));
            return;
        }
        if (path.endsWith("BHPAIR")) {
            remoteStatus = 0;
        } else if (path.endsWith("BHIPPW")) {
            remoteStatus = String.valueOf(request.getInt("pwd")).equals(remotePassword) ? 3 : 0;
        } else if (path.endsWith("BHUSCF")) {
            remoteStatus = request.getBoolean("cfm") ? 3 : 0;
        } else if (remoteStatus >= 3) {
            remoteStatus = request.getInt("action") == 1 ? 5 : 3;
        }
        pushRemote("bhupdt");
    }

    private void connectStation(String ssid) throws JSONException {
        JSONArray list = state.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject net = list.getJSONObject(i);
            net.put("connsta", net.getString("ssid").equals(ssid) ? 2 : 0);
            push("wifchg", net);
        }
    }

    private JSONObject streamingConfig(int mode, String path) throws JSONException {
        JSONObject reply = new JSONObject();
        if (mode == 1) {
            liveUrl = "/live/live.m3u8";
            reply.put("m3u8", liveUrl);
        } else if (mode == 2 && files.containsKey(path)) {
            reply.put("m3u8", "/hls" + path.substring(0, path.length() - 4) + ".m3u8");
        } else if (mode == 3 && files.containsKey(path)) {
            reply.put("m3u8", "/media" + path);
        }
        return reply;
    }

    private void createClip(JSONObject clip) throws JSONException {
        int seconds = Math.max(0, clip.getInt("stop") - clip.getInt("start"));
        String name = add("/Clip_" + String.format("%04d", ++counter) + ".mp4", mp4(seconds));
        later(new JSONObject().put("veprog", 50), new JSONObject().put("veprog", 100),
                new JSONObject().put("vecomp", new JSONObject().put("url", name).put("storage", 0)));
    }

    private static JSONObject download(int status, int progress) throws JSONException {
        JSONObject o = new JSONObject().put("status", status);
        return new JSONObject().put("ftdown", progress < 0 ? o : o.put("progress", progress));
    }

    /** Pushes the messages one after another from a worker, after the reply has gone out. */
    private void later(JSONObject... messages) {
        new Thread(() -> {
            for (JSONObject m : messages) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                ws.broadcast(m.toString());
            }
        }).start();
    }
}
