/*
 * Stand-in for the mail API server the app talks to (the real one is not available here): the JDK's HTTP server
 * over in-memory state loaded from a JSON data file. Every call is a POST of form fields; every reply is HTTP 200
 * with {"status": code, "body": value}, but an attachment's bytes, which come as they are, with their length.
 * Usage: java mailserver.MailServer <port> <dataFile>
 */
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MailServer {
    static final int OK = 200, BAD = 400, REFUSED = 403, NOT_FOUND = 404, CONFLICT = 409, LOCKED = 423;

    private final List<MailData.Account> accounts;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Sign-up: pending accounts by id, captcha texts by cookie, confirmed accounts by one-time cookie token. */
    private final Map<String, MailData.Account> signups = new HashMap<String, MailData.Account>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, MailData.Account> cookieTokens = new HashMap<String, MailData.Account>();
    static final String COOKIE_PATH = "api/v1/user/cookie/";
    private HttpServer server;

    static class Session {
        final MailData.Account account;
        final Set<Long> unlocked = new HashSet<Long>();

        Session(MailData.Account account) {
            this.account = account;
        }

        boolean isLocked(MailData.Folder f) {
            return f.password != null && !unlocked.contains(f.id);
        }
    }

    static class ApiError extends Exception {
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public MailServer(File dataFile) {
        this(readJson(dataFile));
    }

    public MailServer(JSONObject data) {
        try {
            accounts = MailData.load(data);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad mail data: " + e.getMessage(), e);
        }
    }

    /** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: MailServer <port> <dataFile>");
            System.exit(2);
        }
        MailServer s = new MailServer(new File(args[1]));
        s.start(Integer.parseInt(args[0]));
        System.out.println("mail server at " + s.baseUrl());
    }

    private static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("cannot load " + file + ": " + e.getMessage(), e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = OK;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = parseForm(exchange.getRequestBody());
            synchronized (this) {
                body = call(path, form);
            }
        } catch (ApiError e) {
            status = e.status;
            body = e.body;
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        boolean data = body instanceof byte[];
        byte[] out;
        try {
            out = data ? (byte[]) body : new JSONObject().put("status", status).put("body", body).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type",
                data ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private Object call(String path, Map<String, String> p) throws ApiError, JSONException {
        switch (path) {
            case "api/v1/auth": return auth(p);
            case "api/v1/folders": return folders(session(p));
            case "api/v1/messages": return messages(session(p), p);
            case "api/v1/message": return message(session(p), p);
            case "api/v1/mark": return mark(session(p), p);
            case "api/v1/delete": return delete(session(p), p);
            case "api/v1/search": return search(session(p), p);
            case "api/v1/attach": return attach(session(p), p);
            case "api/v1/folder/unlock": return unlock(session(p), p);
            case "api/v1/folder/rename": return rename(session(p), p);
            case "api/v1/filters": return filters(session(p));
            case "api/v1/filters/update": return updateFilter(session(p), p);
            case "api/v1/filters/delete": return deleteFilters(session(p), p);
            case "api/v1/sessions/end": return endSessions(session(p));
            case "api/v1/push": return push(session(p), p);
            case "api/v1/user/signup": return signup(p);
            case "api/v1/tokens/send": return sendToken(p);
            case "api/v1/captcha": return captcha();
            case "api/v1/captcha/check": return checkCaptcha(p);
            default:
                if (path.startsWith(COOKIE_PATH)) {
                    return cookie(path.substring(COOKIE_PATH.length()));
                }
                throw new ApiError(NOT_FOUND, "unknown call: " + path);
        }
    }

    private static String param(Map<String, String> p, String name) throws ApiError {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(BAD, "missing " + name);
        }
        return v.trim();
    }

    private static long number(Map<String, String> p, String name) throws ApiError {
        try {
            return Long.parseLong(param(p, name));
        } catch (NumberFormatException e) {
            throw new ApiError(BAD, "bad " + name);
        }
    }

    /** Splits a comma-separated list, dropping blanks; 400 when nothing is left. */
    private static List<String> list(Map<String, String> p, String name) throws ApiError {
        List<String> out = new ArrayList<String>();
        for (String s : param(p, name).split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        if (out.isEmpty()) {
            throw new ApiError(BAD, "missing " + name);
        }
        return out;
    }

    /** The value, or the error when it is null. */
    private static <T> T found(T value, int status, String error) throws ApiError {
        if (value == null) {
            throw new ApiError(status, error);
        }
        return value;
    }

    private Session session(Map<String, String> p) throws ApiError {
        return found(sessions.get(p.get("token")), REFUSED, "invalid token");
    }

    private static MailData.Folder folder(Session s, long id) throws ApiError {
        return found(s.account.folders.get(id), NOT_FOUND, "no such folder");
    }

    private static MailData.Folder openFolder(Session s, long id) throws ApiError {
        MailData.Folder f = folder(s, id);
        if (s.isLocked(f)) {
            throw new ApiError(LOCKED, "folder is locked");
        }
        return f;
    }

    private static MailData.Mail openMail(Session s, String id) throws ApiError {
        MailData.Mail m = found(s.account.mail(id), NOT_FOUND, "no such message");
        openFolder(s, m.folder);
        return m;
    }

    private Object auth(Map<String, String> p) throws ApiError, JSONException {
        String login = param(p, "login");
        String password = p.get("password");
        for (MailData.Account a : accounts) {
            if (a.login.equalsIgnoreCase(login) && a.password.equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, new Session(a));
                return new JSONObject().put("token", token);
            }
        }
        throw new ApiError(REFUSED, "wrong login or password");
    }

    private Object folders(Session s) throws JSONException {
        JSONArray out = new JSONArray();
        for (MailData.Folder f : s.account.folders.values()) {
            int total = 0, unread = 0;
            for (MailData.Mail m : s.account.mails) {
                if (m.folder == f.id) {
                    total++;
                    unread += m.unread ? 1 : 0;
                }
            }
            out.put(new JSONObject().put("id", f.id).put("name", f.name).put("total", total)
                    .put("unread", unread).put("protected", f.password != null).put("unlocked", s.unlocked.contains(f.id)));
        }
        return out;
    }

    private Object messages(Session s, Map<String, String> p) throws ApiError, JSONException {
        MailData.Folder f = openFolder(s, number(p, "folder"));
        List<MailData.Mail> found = new ArrayList<MailData.Mail>();
        for (MailData.Mail m : s.account.mails) {
            if (m.folder == f.id) {
                found.add(m);
            }
        }
        return page(found, p);
    }

    private Object search(Session s, Map<String, String> p) throws ApiError, JSONException {
        String query = param(p, "query").toLowerCase(Locale.ROOT);
        List<MailData.Mail> found = new ArrayList<MailData.Mail>();
        for (MailData.Mail m : s.account.mails) {
            if (!s.isLocked(s.account.folders.get(m.folder)) && (contains(m.subject, query)
                    || contains(m.from, query) || contains(m.text, query))) {
                found.add(m);
            }
        }
        return page(found, p);
    }

    private static boolean contains(String text, String lowerQuery) {
        return text.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }

    /** Sorts newest first and returns {"total", "messages"} for the offset/limit page. */
    private static Object page(List<MailData.Mail> mails, Map<String, String> p) throws ApiError, JSONException {
        long offset = number(p, "offset"), limit = number(p, "limit");
        if (offset < 0 || limit <= 0) {
            throw new ApiError(BAD, "bad offset or limit");
        }
        Collections.sort(mails, new Comparator<MailData.Mail>() {
            @Override
            public int compare(MailData.Mail a, MailData.Mail b) {
                return a.date != b.date ? (a.date > b.date ? -1 : 1) : a.id.compareTo(b.id);
            }
        });
        JSONArray out = new JSONArray();
        for (long i = offset; i < mails.size() && i < offset + limit; i++) {
            out.put(mails.get((int) i).header());
        }
        return new JSONObject().put("total", mails.size()).put("messages", out);
    }

    private Object message(Session s, Map<String, String> p) throws ApiError, JSONException {
        return openMail(s, param(p, "id")).full();
    }

    private Object mark(Session s, Map<String, String> p) throws ApiError, JSONException {
        int op = (int) number(p, "op");
        if (op != 1 && op != 2 && op != 6 && op != 7) {
            throw new ApiError(BAD, "bad op");
        }
        int changed = 0;
        for (String id : list(p, "ids")) {
            MailData.Mail m = s.account.mail(id);
            if (m == null) {
                continue;
            }
            if (op <= 2) {
                changed += m.unread != (op == 1) ? 1 : 0;
                m.unread = op == 1;
            } else {
                changed += m.flagged != (op == 6) ? 1 : 0;
                m.flagged = op == 6;
            }
        }
        return new JSONObject().put("changed", changed);
    }

    private Object delete(Session s, Map<String, String> p) throws ApiError, JSONException {
        MailData.Folder trash = s.account.trash();
        int deleted = 0;
        for (String id : list(p, "ids")) {
            MailData.Mail m = s.account.mail(id);
            if (m == null) {
                continue;
            }
            if (trash == null || m.folder == trash.id) {
                s.account.mails.remove(m);
            } else {
                m.folder = trash.id;
            }
            deleted++;
        }
        return new JSONObject().put("deleted", deleted);
    }

    private Object attach(Session s, Map<String, String> p) throws ApiError {
        MailData.Mail m = openMail(s, param(p, "id"));
        String part = param(p, "part");
        for (MailData.Attach a : m.attachments) {
            if (a.part.equals(part)) {
                return a.data;
            }
        }
        throw new ApiError(NOT_FOUND, "no such attachment");
    }

    private Object unlock(Session s, Map<String, String> p) throws ApiError, JSONException {
        MailData.Folder f = folder(s, number(p, "folder"));
        if (f.password != null && !f.password.equals(p.get("password"))) {
            throw new ApiError(REFUSED, "wrong folder password");
        }
        s.unlocked.add(f.id);
        return new JSONObject();
    }

    private Object rename(Session s, Map<String, String> p) throws ApiError, JSONException {
        MailData.Folder f = folder(s, number(p, "folder"));
        String name = param(p, "name");
        for (MailData.Folder other : s.account.folders.values()) {
            if (other != f && other.name.equalsIgnoreCase(name)) {
                throw new ApiError(CONFLICT, "a folder with this name exists");
            }
        }
        f.name = name;
        return new JSONObject();
    }

    private Object filters(Session s) throws JSONException {
        JSONArray out = new JSONArray();
        for (MailData.Filter f : s.account.filters.values()) {
            MailData.Folder dest = s.account.folders.get(f.folder);
            out.put(new JSONObject().put("id", f.id).put("from", new JSONArray(f.from)).put("folder", f.folder)
                    .put("folder_name", dest == null ? "" : dest.name).put("read", f.read));
        }
        return out;
    }

    private Object updateFilter(Session s, Map<String, String> p) throws ApiError, JSONException {
        Map<String, MailData.Filter> filters = s.account.filters;
        String id = p.get("filter_id");
        MailData.Filter filter = null;
        if (id != null && !id.isEmpty() && (filter = filters.get(id)) == null) {
            throw new ApiError(NOT_FOUND, "no such filter");
        }
        List<String> from = list(p, "from");
        long folder = folder(s, number(p, "folder")).id;
        String read = param(p, "read");
        if (!read.equals("true") && !read.equals("false")) {
            throw new ApiError(BAD, "bad read");
        }
        JSONArray existing = new JSONArray();
        for (MailData.Filter other : filters.values()) {
            if (other != filter && other.matchesAny(from)) {
                existing.put(other.from.get(0));
            }
        }
        if (existing.length() > 0) {
            throw new ApiError(CONFLICT, new JSONObject().put("existing", existing));
        }
        if (filter == null) {
            filter = new MailData.Filter(s.account.newFilterId());
            filters.put(filter.id, filter);
        }
        filter.from = from;
        filter.folder = folder;
        filter.read = Boolean.parseBoolean(read);
        return new JSONObject().put("id", filter.id);
    }

    private Object deleteFilters(Session s, Map<String, String> p) throws ApiError, JSONException {
        int deleted = 0;
        for (String id : list(p, "ids")) {
            deleted += s.account.filters.remove(id) != null ? 1 : 0;
        }
        if (deleted == 0) {
            throw new ApiError(NOT_FOUND, "no such filter");
        }
        return new JSONObject().put("deleted", deleted);
    }

    private Object endSessions(Session s) throws JSONException {
        int ended = 0;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().account == s.account) {
                it.remove();
                ended++;
            }
        }
        return new JSONObject().put("ended", ended);
    }

    private Object push(Session s, Map<String, String> p) throws ApiError, JSONException {
        try {
            s.account.push = new JSONObject(param(p, "settings"));
        } catch (JSONException e) {
            throw new ApiError(BAD, "bad settings");
        }
        return new JSONObject();
    }

    /**
     * Starts the sign-up of login@domain (with a phone or a secret question); it stays pending until confirmed.
     * Field errors: 400 {"field": {"error": code}}.
     */
    private Object signup(Map<String, String> p) throws ApiError, JSONException {
        JSONObject errors = new JSONObject();
        String login = p.get("login") == null ? "" : p.get("login").trim();
        String password = p.get("password") == null ? "" : p.get("password");
        JSONObject name = new JSONObject(p.containsKey("name") ? p.get("name") : "{}");
        JSONObject restore = p.containsKey("restore") ? new JSONObject(p.get("restore")) : null;
        String address = login + "@" + p.get("domain");
        for (String part : new String[] { "first", "last" }) {
            if (name.optString(part).trim().isEmpty()) {
                error(errors, "name." + part, "required");
            }
        }
        if (login.isEmpty()) {
            error(errors, "login", "required");
        } else if (!login.matches("[A-Za-z0-9._-]+")) {
            error(errors, "login", "invalid");
        } else if (account(address) != null) {
            error(errors, "login", "exists");
        }
        if (password.isEmpty()) {
            error(errors, "password", "required");
        } else if (password.matches("\\d+")) {
            error(errors, "password", "invalid_only_digits");
        } else if (password.equalsIgnoreCase(login)) {
            error(errors, "password", "invalid_as_username");
        } else if (restore != null && password.equals(restore.optString("secret_answer"))) {
            error(errors, "password", "invalid_as_secret");
        } else if (password.length() < 6) {
            error(errors, "password", "invalid_weak");
        }
        if (restore == null) {
            String phone = new JSONArray(p.containsKey("phones") ? p.get("phones") : "[{}]").getJSONObject(0)
                    .optString("phone");
            if (!phone.matches("\\+?\\d{10,15}")) {
                error(errors, "phones[0].phone", phone.isEmpty() ? "required" : "invalid");
            }
        } else if (restore.optString("secret_answer").trim().isEmpty()) {
            error(errors, "restore.secret_answer", "required");
        }
        if (errors.length() > 0) {
            throw new ApiError(BAD, errors);
        }
        MailData.Account account = new MailData.Account();
        account.login = address;
        account.password = password;
        account.name = name.optString("first") + " " + name.optString("last");
        for (String folder : new String[] { "Inbox", "Sent", "Trash" }) {
            MailData.Folder f = new MailData.Folder();
            f.id = account.folders.size();
            f.name = folder;
            account.folders.put(f.id, f);
        }
        String id = UUID.randomUUID().toString();
        signups.put(id, account);
        return id;
    }

    private static JSONObject error(JSONObject errors, String field, String code) throws JSONException {
        return errors.put(field, new JSONObject().put("error", code));
    }

    private MailData.Account account(String login) {
        for (MailData.Account a : accounts) {
            if (a.login.equalsIgnoreCase(login)) {
                return a;
            }
        }
        return null;
    }

    /** Sends the sign-up code to the address, which must be a phone number. */
    private Object sendToken(Map<String, String> p) throws ApiError, JSONException {
        JSONObject token = new JSONObject(param(p, "reg_token"));
        if (!signups.containsKey(token.optString("id"))) {
            throw new ApiError(NOT_FOUND, "no such sign-up");
        }
        if (!token.optString("address").matches("\\+?\\d{10,15}")) {
            throw new ApiError(BAD, error(new JSONObject(), "reg_token.address", "invalid"));
        }
        return new JSONObject().put("sent", token.optString("address"));
    }

    /** A new captcha's cookie and the text its picture would show. */
    private Object captcha() throws JSONException {
        String cookie = UUID.randomUUID().toString();
        String text = cookie.substring(0, 5);
        captchas.put(cookie, text);
        return new JSONObject().put("cookie", cookie).put("text", text);
    }

    /** Confirms a secret-question sign-up: creates its account; the body is the path of its one-time cookie. */
    private Object checkCaptcha(Map<String, String> p) throws ApiError, JSONException {
        String id = param(p, "id");
        if (!signups.containsKey(id)) {
            throw new ApiError(NOT_FOUND, "no such sign-up");
        }
        String text = captchas.remove(p.get("cookie"));
        if (text == null || !text.equalsIgnoreCase(String.valueOf(p.get("captcha")).trim())) {
            throw new ApiError(BAD, error(new JSONObject(), "captcha", "invalid"));
        }
        MailData.Account account = signups.remove(id);
        if (account(account.login) != null) {
            throw new ApiError(BAD, error(new JSONObject(), "login", "exists"));
        }
        accounts.add(account);
        String token = UUID.randomUUID().toString();
        cookieTokens.put(token, account);
        return COOKIE_PATH + token;
    }

    /** Signs the new account in once. */
    private Object cookie(String token) throws ApiError {
        MailData.Account account = found(cookieTokens.remove(token), REFUSED, "invalid token");
        String session = UUID.randomUUID().toString();
        sessions.put(session, new Session(account));
        return "Mpop=" + session;
    }
}
