// Stand-in for the drive's API server: the state it keeps in memory (accounts, sessions, folders,
// files and open uploads), and the seed format that fills it.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory state of the API stand-in. Every method that reads or changes state is synchronized,
 * so the server threads and test code see one consistent picture. Failures are thrown as
 * {@link ApiError} with the HTTP status the server answers.
 */
final class Store {

    //<editor-fold desc="Model">
    /** A failure with the HTTP status and message sent in the error JSON. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Account {
        String username, password, firstName, lastName, phone;
        String plan = "Free";
        boolean active2fa;
        boolean canAutoBackup = true;
        String lastCode;
        Node root;
    }

    /** A folder or a file. Root folders have id "0"; every other id is unique across accounts. */
    static final class Node {
        String id, name;
        boolean folder, pending, trashed;
        Account owner;
        Node parent;
        final List<Node> children = new ArrayList<>();
        byte[] data = new byte[0];
        String encrypted = "0", secureData, secureHash;
        long created, modified, dirUpdate;
        int access, version, downloads;

        String extension() {
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        }
    }

    static final class Session {
        String id;
        Account account;
        boolean active;
        String code;
    }

    /** An upload between create_file/open_file_upload and close_file_upload. */
    static final class Upload {
        String temp;
        Node file;
        byte[] buf = new byte[0];
        int len;
    }
    //</editor-fold>

    //<editor-fold desc="Variables">
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private long nextNodeId = 1000;
    //</editor-fold>

    //<editor-fold desc="Accounts and sessions">
    synchronized Account addAccount(String username, String password, String firstName, String lastName) {
        if (username == null || username.isBlank() || !username.contains("@"))
            throw new ApiError(400, "A valid email address is required");
        if (password == null || password.isEmpty())
            throw new ApiError(400, "A password is required");
        String key = username.trim().toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key))
            throw new ApiError(409, "An account with this email already exists");
        Account a = new Account();
        a.username = username.trim();
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        Node root = newNode(a, true, "", null);
        nodes.remove(root.id);
        root.id = "0";
        a.root = root;
        accounts.put(key, a);
        return a;
    }

    synchronized Account account(String username) {
        return username == null ? null : accounts.get(username.trim().toLowerCase(Locale.ROOT));
    }

    synchronized void deleteAccount(Account a) {
        accounts.values().remove(a);
        sessions.values().removeIf(s -> s.account == a);
        nodes.values().removeIf(n -> n.owner == a);
        uploads.values().removeIf(u -> u.file.owner == a);
    }

    /** Starts a session; with two-factor on it stays inactive until the code is checked. */
    synchronized Session login(String username, String password, String fixedId) {
        Account a = account(username);
        if (a == null || !a.password.equals(password))
            throw new ApiError(400, "Wrong username or password");
        Session s = new Session();
        s.id = fixedId != null ? fixedId : token(16);
        s.account = a;
        s.active = !a.active2fa || fixedId != null;
        sessions.put(s.id, s);
        return s;
    }

    /** The session for an id; an unknown id, or an inactive one when active is required, is a 401. */
    synchronized Session session(String id, boolean requireActive) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null || (requireActive && !s.active))
            throw new ApiError(401, "Session expired or invalid");
        return s;
    }

    synchronized boolean sessionAlive(String id) {
        Session s = id == null ? null : sessions.get(id);
        return s != null && s.active;
    }

    synchronized void logout(String id) {
        session(id, false);
        sessions.remove(id);
    }

    /** Issues a fresh six-digit two-factor code for the session. */
    synchronized String issueCode(Session s) {
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.account.lastCode = s.code;
        return s.code;
    }

    synchronized void checkCode(Session s, String code) {
        if (s.code == null || !s.code.equals(code))
            throw new ApiError(400, "Invalid verification code");
        s.code = null;
        s.active = true;
    }
    //</editor-fold>

    //<editor-fold desc="Folders and files">
    /** A live folder of the account; "0" is its root. */
    synchronized Node folder(Account a, String id) {
        Node n = "0".equals(id) ? a.root : nodes.get(id);
        if (n == null || n.owner != a || !n.folder || !isLive(n))
            throw new ApiError(404, "Folder not found");
        return n;
    }

    /** A live, uploaded file of the account. */
    synchronized Node file(Account a, String id) {
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.owner != a || n.folder || n.pending || !isLive(n))
            throw new ApiError(404, "File not found");
        return n;
    }

    /** Folders first, then files, each in creation order; trashed and unfinished files left out. */
    synchronized List<Node> children(Node folder) {
        List<Node> out = new ArrayList<>();
        for (Node c : folder.children) if (c.folder && !c.trashed) out.add(c);
        for (Node c : folder.children) if (!c.folder && !c.trashed && !c.pending) out.add(c);
        return out;
    }

    synchronized Node child(Node folder, String name, boolean isFolder) {
        for (Node c : folder.children)
            if (c.folder == isFolder && !c.trashed && !c.pending && c.name.equals(name)) return c;
        return null;
    }

    synchronized Node createFolder(Node parent, String name) {
        checkName(name);
        if (child(parent, name, true) != null)
            throw new ApiError(409, "A folder with this name already exists");
        Node f = newNode(parent.owner, true, name, parent);
        touch(parent);
        return f;
    }

    synchronized void rename(Node n, String name) {
        checkName(name);
        if (n.parent == null) throw new ApiError(400, "The root folder can't be renamed");
        Node other = child(n.parent, name, n.folder);
        if (other != null && other != n)
            throw new ApiError(409, "An item with this name already exists");
        n.name = name;
        n.modified = now();
        touch(n.parent);
    }

    synchronized void trash(Node n) {
        if (n.parent == null) throw new ApiError(400, "The root folder can't be trashed");
        n.trashed = true;
        touch(n.parent);
    }

    /** Bytes of every live file of the account. */
    synchronized long storageUsed(Account a) {
        return sizeOf(a.root);
    }

    private long sizeOf(Node folder) {
        long sum = 0;
        for (Node c : children(folder)) sum += c.folder ? sizeOf(c) : c.data.length;
        return sum;
    }

    /** A folder or file by its path of names from the root ("" is the root); null when absent. */
    synchronized Node resolve(String username, String path) {
        Account a = account(username);
        if (a == null) return null;
        Node n = a.root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (n == null || !n.folder) return null;
            Node next = child(n, part, true);
            n = next != null ? next : child(n, part, false);
        }
        return n;
    }

    //</editor-fold>

    //<editor-fold desc="Uploads">
    /** create_file: a new unfinished file, or the live file of that name, which the close replaces. */
    synchronized Upload createFile(Node folder, String name) {
        checkName(name);
        Node f = child(folder, name, false);
        if (f == null) {
            f = newNode(folder.owner, false, name, folder);
            f.pending = true;
            f.encrypted = "2".equals(folder.encrypted) ? "2" : "0";
        }
        return openUpload(f);
    }

    /** open_file_upload: the upload already open for the file, or a new one. */
    synchronized Upload openUpload(Node file) {
        for (Upload u : uploads.values()) if (u.file == file) return u;
        Upload u = new Upload();
        u.temp = token(12);
        u.file = file;
        uploads.put(u.temp, u);
        return u;
    }

    synchronized Node pendingOrLiveFile(Account a, String id) {
        Node n = id == null ? null : nodes.get(id);
        if (n == null || n.owner != a || n.folder || !isLive(n))
            throw new ApiError(404, "File not found");
        return n;
    }

    synchronized Upload upload(Node file, String temp) {
        Upload u = temp == null ? null : uploads.get(temp);
        if (u == null || u.file != file)
            throw new ApiError(404, "No open upload for this file and temp location");
        return u;
    }

    /** Writes the bytes at the offset into the upload's temp buffer. */
    synchronized void writeChunk(Upload u, int offset, byte[] bytes) {
        if (offset < 0) throw new ApiError(400, "Bad chunk_offset");
        int end = offset + bytes.length;
        if (end > u.buf.length) u.buf = java.util.Arrays.copyOf(u.buf, Math.max(end, u.buf.length * 2));
        System.arraycopy(bytes, 0, u.buf, offset, bytes.length);
        u.len = Math.max(u.len, end);
    }

    /** close_file_upload: the file's bytes become exactly what the chunks wrote. */
    synchronized Node close(Upload u, Long fileTime) {
        uploads.remove(u.temp);
        Node f = u.file;
        f.data = java.util.Arrays.copyOf(u.buf, u.len);
        f.pending = false;
        f.version++;
        f.modified = fileTime != null && fileTime > 0 ? fileTime : now();
        touch(f.parent);
        return f;
    }
    //</editor-fold>

    //<editor-fold desc="Seeding">
    /**
     * Seed format: {"accounts":[{"email","password","first_name","last_name","active2fa"?,
     * "session"?, "plan"?, "phone"?, "can_auto_backup"?, "folders":[{"name","encrypted"?,"data"?,"hash"?,
     * "files":[...],"folders":[...]}], "files":[{"name","text"|"base64"}]}]}
     */
    synchronized void seed(JsonObject root) {
        if (root == null || !root.has("accounts")) return;
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = addAccount(str(o, "email"), str(o, "password"), str(o, "first_name"), str(o, "last_name"));
            a.active2fa = o.has("active2fa") && o.get("active2fa").getAsBoolean();
            if (o.has("plan")) a.plan = str(o, "plan");
            a.phone = str(o, "phone");
            a.canAutoBackup = !o.has("can_auto_backup") || o.get("can_auto_backup").getAsBoolean();
            seedItems(a.root, o);
            if (o.has("session")) login(a.username, a.password, str(o, "session"));
        }
    }

    private void seedItems(Node folder, JsonObject o) {
        for (JsonElement e : array(o, "folders")) {
            JsonObject fo = e.getAsJsonObject();
            Node f = createFolder(folder, str(fo, "name"));
            if (fo.has("encrypted")) f.encrypted = str(fo, "encrypted");
            f.secureData = str(fo, "data");
            f.secureHash = str(fo, "hash");
            seedItems(f, fo);
        }
        for (JsonElement e : array(o, "files")) {
            JsonObject fi = e.getAsJsonObject();
            byte[] bytes = fi.has("base64") ? Base64.getDecoder().decode(str(fi, "base64"))
                    : String.valueOf(str(fi, "text")).getBytes(StandardCharsets.UTF_8);
            Upload u = createFile(folder, str(fi, "name"));
            writeChunk(u, 0, bytes);
            close(u, null);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private Node newNode(Account owner, boolean folder, String name, Node parent) {
        Node n = new Node();
        n.id = String.valueOf(nextNodeId++);
        n.folder = folder;
        n.name = name;
        n.owner = owner;
        n.parent = parent;
        n.created = n.modified = now();
        n.dirUpdate = n.created;
        if (parent != null) parent.children.add(n);
        nodes.put(n.id, n);
        return n;
    }

    private void touch(Node folder) {
        folder.dirUpdate = now();
        folder.modified = now();
    }

    private static boolean isLive(Node n) {
        for (Node p = n; p != null; p = p.parent) if (p.trashed) return false;
        return true;
    }

    private static void checkName(String name) {
        if (name == null || name.isBlank() || name.contains("/"))
            throw new ApiError(400, "A valid name is required");
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    //</editor-fold>
}
