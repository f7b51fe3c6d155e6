// Stand-in for the drive's API server: the HTTP API the app's network/ApiInterface.java calls,
// served from in-memory state (see Store) on the loopback address.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.api.Store.Account;
import stubs.api.Store.ApiError;
import stubs.api.Store.Node;
import stubs.api.Store.Session;
import stubs.api.Store.Upload;

/**
 * Serves the API paths of ApiInterface from a {@link Store}. Errors answer
 * {"error":{"code":status,"message":"..."}}; an unknown or ended session answers 401.
 * Start it with {@link #start(int, String)} in a test, or with {@link #main(String[])} alone.
 */
public final class ApiServer {

    //<editor-fold desc="Variables">
    private static final int PAGE = 100;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    //</editor-fold>

    //<editor-fold desc="Routing types">
    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        String method;
        String[] segments;
        Handler handler;
    }

    /** Raw bytes answered as they are (downloads, thumbnails). */
    private static final class Raw {
        byte[] bytes;
        String type, disposition;
    }

    /** One request: its path values, query, body and, once checked, its session. */
    private static final class Req {
        List<String> params = new ArrayList<>();
        Map<String, List<String>> query;
        byte[] body;
        String contentType;
        JsonObject json;
        Map<String, List<String>> form;

        String param(int i) {
            return params.get(i);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw new ApiError(400, "Expected a JSON object body");
                json = e.getAsJsonObject();
            }
            return json;
        }

        String j(String key) {
            return Store.str(json(), key);
        }

        String f(String name) {
            if (form == null) form = Wire.pairs(new String(body, StandardCharsets.UTF_8));
            List<String> v = form.get(name);
            return v == null ? null : v.get(0);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Start and stop">
    private ApiServer(int port, String seedJson) throws IOException {
        if (seedJson != null && !seedJson.isBlank())
            store.seed(JsonParser.parseString(seedJson).getAsJsonObject());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        defineRoutes();
        http.start();
    }

    /** Starts a server on the port (0 picks a free one), filled from the seed JSON (may be null). */
    public static ApiServer start(int port, String seedJson) throws IOException {
        return new ApiServer(port, seedJson);
    }

    /** The base URL, e.g. http://127.0.0.1:8080/ — the value for the api.url setting. */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ApiServer [--port N] [--seed file.json] */
    public static void main(String[] args) throws IOException {
        int port = 8080;
        String seed = null;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[++i]);
            else if ("--seed".equals(args[i])) seed = Files.readString(Path.of(args[++i]));
            else throw new IllegalArgumentException("Usage: ApiServer [--port N] [--seed file.json]");
        }
        ApiServer server = start(port, seed);
        System.out.println("[api stand-in] listening on " + server.url());
    }
    //</editor-fold>

    //<editor-fold desc="Queries for tests">
    /** The stored bytes of a file, by the account's email and a path like "Documents/a.txt". */
    public byte[] fileBytes(String email, String path) {
        Node n = store.resolve(email, path);
        return n == null || n.folder ? null : n.data.clone();
    }

    /** Names in a folder ("" is the root), folders first, as a listing shows them. */
    public List<String> names(String email, String folderPath) {
        Node n = store.resolve(email, folderPath);
        if (n == null || !n.folder) return null;
        List<String> out = new ArrayList<>();
        for (Node c : store.children(n)) out.add(c.name);
        return out;
    }

    /** The id of a folder or file by path, for building requests. */
    public String idOf(String email, String path) {
        Node n = store.resolve(email, path);
        return n == null ? null : n.id;
    }

    /** A folder's or file's Encrypted value ("0", "1" or "2"). */
    public String encrypted(String email, String path) {
        Node n = store.resolve(email, path);
        return n == null ? null : n.encrypted;
    }

    /** The two-factor code most recently issued for the account, or null. */
    public String twoFactorCode(String email) {
        Account a = store.account(email);
        return a == null ? null : a.lastCode;
    }

    /** Whether the session exists and has passed any two-factor check. */
    public boolean sessionAlive(String sessionId) {
        return store.sessionAlive(sessionId);
    }

    public boolean hasAccount(String email) {
        return store.account(email) != null;
    }
    //</editor-fold>

    //<editor-fold desc="Routes">
    private void defineRoutes() {
        // Session
        on("GET", "/api/v1/users/authylogin.json/*/*", this::authyLogin);
        on("GET", "/api/v1/users/authytokenviamessage.json/*", this::authyTokenViaMessage);
        on("POST", "/api/v1/session/login.json", this::login);
        on("POST", "/api/v1/session/logout.json", this::logout);
        // Folders
        on("GET", "/api/v1/folder/list.json/*/*", this::listFolder);
        on("POST", "/api/v1/folder.json", this::createFolder);
        on("POST", "/api/v1/folder/rename.json", this::renameFolder);
        on("POST", "/api/v1/folder/trash.json", this::trashFolder);
        on("GET", "/api/v1/folder/listbackup.json/*", this::listBackup);
        // Secure folders
        on("GET", "/api/v1/securefolders/auth.json/*/*", this::secureAuthData);
        on("POST", "/api/v1/securefolders/auth.json", this::secureAuthCheck);
        on("POST", "/api/v1/securefolders/init.json", this::secureInit);
        // Users
        on("GET", "/api/v1/users/info.json/*", this::accountInfo);
        on("POST", "/api/v1/users.json", this::signup);
        on("POST", "/api/v1/users/forgotpassword.json", this::forgotPassword);
        on("DELETE", "/api/v1/users.json/*", this::deleteAccount);
        // Files
        on("GET", "/api/v1/download/file.json/*", this::download);
        on("GET", "/api/download/file.json/*", this::download);
        on("POST", "/api/v1/file/rename.json", this::renameFile);
        on("POST", "/api/v1/file/trash.json", this::trashFile);
        on("GET", "/api/v1/file/thumb.json/*", this::thumbnail);
        // Upload
        on("POST", "/api/v1/upload/checkfileexistsbyname.json/*", this::checkFileExists);
        on("POST", "/api/v1/upload/create_file.json", this::createFile);
        on("POST", "/api/v1/upload/open_file_upload.json", this::openFileUpload);
        on("POST", "/api/v1/upload/upload_file_chunk2.json/*/*", this::uploadChunk);
        on("POST", "/api/v1/upload/close_file_upload.json", this::closeFileUpload);
    }

    private void on(String method, String pattern, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.segments = pattern.substring(1).split("/");
        r.handler = handler;
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        String path = ex.getRequestURI().getRawPath();
        try {
            String[] segments = path.replaceAll("^/+|/+$", "").split("/");
            Req req = new Req();
            Route route = match(ex.getRequestMethod(), segments, req);
            req.query = Wire.pairs(ex.getRequestURI().getRawQuery());
            req.body = ex.getRequestBody().readAllBytes();
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (store) { // one request at a time sees and changes the state
                result = route.handler.handle(req);
            }
        } catch (ApiError e) {
            status = e.status;
            result = error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            status = 400;
            result = error(400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            result = error(500, e.toString());
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            bytes = raw.bytes;
            type = raw.type;
            if (raw.disposition != null) ex.getResponseHeaders().set("Content-Disposition", raw.disposition);
        } else {
            bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[api stand-in] " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route match(String method, String[] segments, Req req) {
        boolean pathKnown = false;
        for (Route r : routes) {
            if (r.segments.length != segments.length) continue;
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < segments.length && ok; i++) {
                if (r.segments[i].equals("*")) params.add(Wire.decode(segments[i], false));
                else ok = r.segments[i].equals(segments[i]);
            }
            if (!ok) continue;
            pathKnown = true;
            if (r.method.equals(method)) {
                req.params = params;
                return r;
            }
        }
        throw pathKnown ? new ApiError(405, "Method not allowed") : new ApiError(404, "Not found");
    }
    //</editor-fold>

    //<editor-fold desc="Session and users">
    private Object login(Req r) {
        Session s = store.login(r.f("username"), r.f("passwd"), null);
        JsonObject o = new JsonObject();
        o.addProperty("SessionID", s.id);
        o.addProperty("UserName", s.account.username);
        o.addProperty("Active2FA", s.account.active2fa ? "1" : "0");
        return o;
    }

    private Object logout(Req r) {
        store.logout(r.j("session_id"));
        return result(true);
    }

    private Object authyTokenViaMessage(Req r) {
        Session s = store.session(r.param(0), false);
        String code = store.issueCode(s);
        System.out.println("[api stand-in] two-factor code for " + s.account.username + ": " + code);
        JsonObject o = new JsonObject();
        // The code goes by message to the account's phone; without one nothing is sent.
        boolean sent = s.account.phone != null;
        o.addProperty("success", sent);
        o.addProperty("message", sent ? "A verification code was sent" : "No phone number on this account");
        return o;
    }

    private Object authyLogin(Req r) {
        store.checkCode(store.session(r.param(0), false), r.param(1));
        return result(true);
    }

    private Object signup(Req r) {
        String password = r.f("passwd");
        if (password != null && !password.equals(r.f("verify_passwd")))
            throw new ApiError(400, "Passwords don't match");
        String username = r.f("username") != null ? r.f("username") : r.f("email");
        Account a = store.addAccount(username, password, r.f("first_name"), r.f("last_name"));
        a.phone = r.f("phone");
        return result(true);
    }

    private Object forgotPassword(Req r) {
        Account a = store.account(r.f("username"));
        if (a == null) throw new ApiError(404, "No account with this email");
        JsonObject o = new JsonObject();
        o.addProperty("result", "Password reset instructions were sent to " + a.username);
        return o;
    }

    private Object deleteAccount(Req r) {
        Account a = store.session(r.param(0), true).account;
        if (!a.password.equals(r.f("password"))) throw new ApiError(403, "Wrong password");
        store.deleteAccount(a);
        return result(true);
    }

    private Object accountInfo(Req r) {
        Account a = store.session(r.param(0), true).account;
        JsonObject o = new JsonObject();
        o.addProperty("UserName", a.username);
        o.addProperty("StorageUsed", String.valueOf(store.storageUsed(a)));
        o.addProperty("UserPlan", a.plan);
        o.addProperty("Email", a.username);
        return o;
    }
    //</editor-fold>

    //<editor-fold desc="Folders">
    private Object listFolder(Req r) {
        Session s = store.session(r.param(0), true);
        Node folder = store.folder(s.account, r.param(1));
        List<Node> items = store.children(folder);
        String search = r.q("search_query");
        if (search != null && !search.isEmpty()) {
            String needle = search.toLowerCase(Locale.ROOT);
            items.removeIf(n -> !n.name.toLowerCase(Locale.ROOT).contains(needle));
        }
        int offset = r.q("offset") == null || "null".equals(r.q("offset")) ? 0 : Integer.parseInt(r.q("offset"));
        List<Node> page = items.subList(Math.min(Math.max(offset, 0), items.size()), Math.min(Math.max(offset, 0) + PAGE, items.size()));
        JsonArray folders = new JsonArray(), files = new JsonArray();
        for (Node n : page) {
            if (n.folder) folders.add(folderJson(n));
            else files.add(fileJson(n, s.id));
        }
        JsonObject o = new JsonObject();
        o.addProperty("DirUpdateTime", String.valueOf(folder.dirUpdate));
        o.addProperty("Name", folder.parent == null ? "root" : folder.name);
        o.addProperty("ParentFolderID", folder.parent == null ? "" : folder.parent.id);
        o.addProperty("DirectFolderLink", base + "folder/" + folder.id);
        o.addProperty("ResponseType", 0);
        o.add("Folders", folders);
        o.add("Files", files);
        return o;
    }

    private Object createFolder(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        String parentId = r.j("folder_sub_parent") != null ? r.j("folder_sub_parent") : "0";
        Node f = store.createFolder(store.folder(a, parentId), r.j("folder_name"));
        f.access = "1".equals(r.j("folder_is_public")) ? 1 : 0;
        return folderJson(f);
    }

    private Object renameFolder(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Node f = store.folder(a, r.j("folder_id"));
        store.rename(f, r.j("folder_name"));
        return folderJson(f);
    }

    private Object trashFolder(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Node f = store.folder(a, r.j("folder_id"));
        store.trash(f);
        return dirUpdate(f.parent);
    }

    /** The Pictures and Documents folders in the root (made when missing) and their files. */
    private Object listBackup(Req r) {
        Account a = store.session(r.param(0), true).account;
        JsonObject o = new JsonObject();
        for (String name : new String[]{"Pictures", "Documents"}) {
            Node folder = store.child(a.root, name, true);
            if (folder == null) folder = store.createFolder(a.root, name);
            JsonArray files = new JsonArray();
            for (Node n : store.children(folder)) {
                if (n.folder) continue;
                JsonObject f = new JsonObject();
                f.addProperty("Name", n.name);
                f.addProperty("Extension", n.extension());
                f.addProperty("Size", String.valueOf(n.data.length));
                files.add(f);
            }
            o.add(name, files);
            o.addProperty(name + "FolderId", folder.id);
        }
        o.addProperty("CanAutoBackup", a.canAutoBackup);
        return o;
    }

    private Object secureInit(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Node f = store.folder(a, r.j("folder_id"));
        if ("2".equals(f.encrypted)) throw new ApiError(409, "The folder password is already set");
        if (!"1".equals(f.encrypted)) throw new ApiError(400, "The folder is not password protected");
        if (r.j("data") == null || r.j("hash") == null) throw new ApiError(400, "data and hash are required");
        f.secureData = r.j("data");
        f.secureHash = r.j("hash");
        f.encrypted = "2";
        return result(true);
    }

    private Object secureAuthData(Req r) {
        Account a = store.session(r.param(0), true).account;
        Node f = store.folder(a, r.param(1));
        if (!"2".equals(f.encrypted)) throw new ApiError(400, "The folder password is not set");
        JsonObject o = new JsonObject();
        o.addProperty("Data", f.secureData);
        return o;
    }

    private Object secureAuthCheck(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Node f = store.folder(a, r.j("folder_id"));
        if (!"2".equals(f.encrypted)) throw new ApiError(400, "The folder password is not set");
        if (f.secureHash == null || !f.secureHash.equalsIgnoreCase(r.j("hash")))
            throw new ApiError(403, "Wrong folder password");
        return result(true);
    }
    //</editor-fold>

    //<editor-fold desc="Files">
    private Object download(Req r) {
        Account a = store.session(r.q("session_id"), true).account;
        Node f = store.file(a, r.param(0));
        int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
        Raw raw = new Raw();
        raw.bytes = Arrays.copyOfRange(f.data, Math.min(Math.max(offset, 0), f.data.length), f.data.length);
        raw.type = contentType(f);
        raw.disposition = ("true".equals(r.q("inline")) ? "inline" : "attachment") + "; filename=\"" + f.name + "\"";
        f.downloads++;
        return raw;
    }

    private Object renameFile(Req r) {
        Session s = store.session(r.j("session_id"), true);
        Node f = store.file(s.account, r.j("file_id"));
        store.rename(f, r.j("new_file_name"));
        return fileJson(f, s.id);
    }

    private Object trashFile(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Node f = store.file(a, r.j("file_id"));
        store.trash(f);
        return dirUpdate(f.parent);
    }

    /** An image file's own bytes, otherwise a small generated PNG. */
    private Object thumbnail(Req r) throws IOException {
        Account a = store.session(r.q("session_id"), true).account;
        Node f = store.file(a, r.param(0));
        Raw raw = new Raw();
        if (!"2".equals(f.encrypted) && Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp").contains(f.extension())) {
            raw.bytes = f.data;
            raw.type = contentType(f);
        } else {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int color = f.name.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            raw.bytes = out.toByteArray();
            raw.type = "image/png";
        }
        return raw;
    }
    //</editor-fold>

    //<editor-fold desc="Upload">
    /** Answers which of the form's name[] values already exist as files in the folder. */
    private Object checkFileExists(Req r) {
        Account a = store.session(r.q("session_id"), true).account;
        Node folder = store.folder(a, r.param(0));
        r.f("name[]");
        JsonArray existing = new JsonArray();
        for (String name : r.form.getOrDefault("name[]", Collections.emptyList()))
            if (store.child(folder, name, false) != null) existing.add(name);
        JsonObject o = new JsonObject();
        o.add("result", existing);
        return o;
    }

    private Object createFile(Req r) {
        Session s = store.session(r.j("session_id"), true);
        Node folder = store.folder(s.account, r.j("folder_id") != null ? r.j("folder_id") : "0");
        Upload u = store.createFile(folder, r.j("file_name"));
        JsonObject o = fileJson(u.file, s.id);
        o.addProperty("Size", r.j("file_size") != null ? r.j("file_size") : "0");
        o.addProperty("DirUpdateTime", folder.dirUpdate);
        o.addProperty("TempLocation", u.temp);
        o.addProperty("SpeedLimit", 0);
        o.addProperty("RequireCompression", 0);
        o.addProperty("RequireHash", 0);
        o.addProperty("RequireHashOnly", 0);
        return o;
    }

    private Object openFileUpload(Req r) {
        Account a = store.session(r.j("session_id"), true).account;
        Upload u = store.openUpload(store.pendingOrLiveFile(a, r.j("file_id")));
        JsonObject o = new JsonObject();
        o.addProperty("TempLocation", u.temp);
        o.addProperty("RequireCompression", false);
        o.addProperty("RequireHash", false);
        o.addProperty("RequireHashOnly", false);
        o.addProperty("SpeedLimit", 0);
        return o;
    }

    private Object uploadChunk(Req r) {
        Account a = store.session(r.param(0), true).account;
        Upload u = store.upload(store.pendingOrLiveFile(a, r.param(1)), r.q("temp_location"));
        Wire.Part part = Wire.multipart(r.body, r.contentType).get("file_data");
        if (part == null) throw new ApiError(400, "The file_data part is missing");
        store.writeChunk(u, r.q("chunk_offset") == null ? 0 : Integer.parseInt(r.q("chunk_offset")), part.data);
        JsonObject o = new JsonObject();
        o.addProperty("TotalWritten", part.data.length);
        return o;
    }

    private Object closeFileUpload(Req r) {
        Session s = store.session(r.j("session_id"), true);
        Upload u = store.upload(store.pendingOrLiveFile(s.account, r.j("file_id")), r.j("temp_location"));
        String time = r.j("file_time");
        return fileJson(store.close(u, time == null ? null : Long.parseLong(time)), s.id);
    }
    //</editor-fold>

    //<editor-fold desc="JSON">
    private JsonObject folderJson(Node f) {
        int childFolders = 0;
        for (Node c : store.children(f)) if (c.folder) childFolders++;
        JsonObject o = new JsonObject();
        o.addProperty("FolderID", f.id);
        o.addProperty("Name", f.name);
        o.addProperty("DateCreated", f.created);
        o.addProperty("DirUpdateTime", f.dirUpdate);
        o.addProperty("Access", f.access);
        o.addProperty("DateModified", f.modified);
        o.addProperty("Shared", "0");
        o.addProperty("ChildFolders", childFolders);
        o.addProperty("Link", base + "folder/" + f.id);
        o.addProperty("Encrypted", f.encrypted);
        return o;
    }

    /** A File object; its download, streaming and thumbnail links carry the caller's session. */
    private JsonObject fileJson(Node f, String sessionId) {
        String auth = "?session_id=" + sessionId;
        JsonObject o = new JsonObject();
        o.addProperty("FileId", f.id);
        o.addProperty("Name", f.name);
        o.addProperty("GroupID", 0);
        o.addProperty("Extension", f.extension());
        o.addProperty("Size", String.valueOf(f.data.length));
        o.addProperty("Views", "0");
        o.addProperty("Version", String.valueOf(f.version));
        o.addProperty("Downloads", String.valueOf(f.downloads));
        o.addProperty("DateModified", String.valueOf(f.modified));
        o.addProperty("Access", String.valueOf(f.access));
        o.addProperty("Link", base + "file/" + f.id);
        o.addProperty("DownloadLink", base + "api/v1/download/file.json/" + f.id + auth);
        o.addProperty("StreamingLink", base + "api/download/file.json/" + f.id + auth);
        o.addProperty("TempStreamingLink", base + "api/download/file.json/" + f.id + auth);
        o.addProperty("ThumbLink", base + "api/v1/file/thumb.json/" + f.id + auth);
        o.addProperty("EditOnline", 0);
        o.addProperty("Encrypted", f.encrypted);
        return o;
    }

    private static JsonObject dirUpdate(Node folder) {
        JsonObject o = new JsonObject();
        o.addProperty("DirUpdateTime", folder.dirUpdate);
        return o;
    }

    private static JsonObject result(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static String contentType(Node f) {
        String type = URLConnection.guessContentTypeFromName(f.name);
        return type != null ? type : "application/octet-stream";
    }
    //</editor-fold>
}
