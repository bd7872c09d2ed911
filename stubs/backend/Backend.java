/*
 * Stand-in for the app's servers, for local runs and tests: the sign-in service (login, token check,
 * logout, password change and reset, registration), the entity API (rows kept in memory, seeded from
 * seed.json and content.json at start) and the asset server. HTTPS on port 443 answers for every
 * host name in the hosts file, at the address they point to (127.0.0.1); HTTP on port 8082 serves
 * assets/ as /7/<AssetName>.
 * Every company it holds has an expired subscription, so a sign-in ends in the subscription-expired dialog.
 * System properties: stub.dir (default stubs/backend), stub.keystore (default target/stub-keys/server.p12,
 * made by make-keys.sh in that folder when missing).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import uk.co.weldevan.momenta.utils.EncryptionUtils;

public class Backend {
    private static final String DIR = System.getProperty("stub.dir", "stubs/backend");
    private static final char[] PASS = "stubpass".toCharArray();
    private static final Pattern DELETE = Pattern.compile("/api/entities/(\\w+)/(\\d+)");

    private static HttpsServer sApi;
    private static HttpServer sAssets;
    private static ExecutorService sPool;

    private static List<Map<String, Object>> sUsers;
    private static final Set<String> sTokens = new HashSet<>();
    private static final Map<String, List<Object>> sColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, List<Map<String, Object>>> sRows = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in: https://" + address().getHostAddress() + ":443, assets on port 8082 /7/");
    }

    /** Starts both servers with fresh data from the seed files; does nothing if already running. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws Exception {
        if (sApi != null) return;
        Map<String, Object> seed = (Map<String, Object>) Json.parse(read(new File(DIR, "seed.json")));
        sUsers = (List<Map<String, Object>>) seed.get("users");
        sTokens.clear();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("entities")).entrySet()) {
            Map<String, Object> entity = (Map<String, Object>) e.getValue();
            sColumns.put(e.getKey(), (List<Object>) entity.get("columns"));
            sRows.put(e.getKey(), (List<Map<String, Object>>) entity.get("rows"));
        }
        File content = new File(DIR, "content.json");
        if (content.exists()) {
            Map<String, Object> c = (Map<String, Object>) Json.parse(read(content));
            for (String name : new String[] {"AssessmentContent", "Characters"}) {
                if (c.get(name) != null) sRows.get(name).addAll((List<Map<String, Object>>) c.get(name));
            }
        }
        sPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        sApi = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
        sApi.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        sApi.createContext("/", Backend::api);
        sApi.setExecutor(sPool);
        sAssets = HttpServer.create(new InetSocketAddress(address(), 8082), 0);
        sAssets.createContext("/", Backend::asset);
        sAssets.setExecutor(sPool);
        sApi.start();
        sAssets.start();
    }

    /** Where the app's host names point (the hosts file of jdk.net.hosts.file), else 127.0.0.1. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName("backend.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** Stops both servers and releases their ports; does nothing if not running. */
    public static synchronized void stop() {
        if (sApi == null) return;
        sApi.stop(0);
        sAssets.stop(0);
        sPool.shutdownNow();
        sApi = null;
        sAssets = null;
    }

    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("stub.keystore", "target/stub-keys/server.p12")).getAbsoluteFile();
        if (!store.exists()) {
            ProcessBuilder pb = new ProcessBuilder("bash", new File(DIR, "make-keys.sh").getPath(),
                    store.getParent()).inheritIO();
            pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
            if (pb.start().waitFor() != 0) throw new IOException("make-keys.sh failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void asset(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/7/") ? path.substring(3) : "";
        File f = new File(new File(DIR, "assets"), name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, Collections.singletonMap("Message", "Not found"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        Files.copy(f.toPath(), ex.getResponseBody());
        ex.close();
    }

    private static void api(HttpExchange ex) throws IOException {
        int[] code = {200};
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            // The app's request bodies name no charset and are ISO-8859-1 (its HTTP client's default).
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher m = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type == null ? "" : type);
            Charset cs = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
            String body = body(ex, cs);
            synchronized (Backend.class) {
                reply = route(ex.getRequestMethod(), path, body, cs, code);
            }
        } catch (Exception e) {
            code[0] = 400;
            reply = map("error", true, "result", 0, "errors", Collections.singletonList(String.valueOf(e)));
        }
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code[0]);
        send(ex, code[0], reply);
    }

    @SuppressWarnings("unchecked")
    private static Object route(String method, String path, String body, Charset cs, int[] code)
            throws Exception {
        Matcher del = DELETE.matcher(path);
        if (method.equals("DELETE") && del.matches()) {
            rows(del.group(1)).removeIf(r -> String.valueOf(r.get("Id")).equals(del.group(2)));
            return map("result", Long.valueOf(del.group(2)), "errors", new ArrayList<>());
        }
        if (path.equals("/api/entity/saverow") || path.equals("/api/entity/saverows")) {
            Map<String, Object> req = (Map<String, Object>) Json.parse(body);
            String entity = (String) req.get("entityName");
            if (req.get("row") != null) return map("result", save(entity, (List<Object>) req.get("row")), "errors", new ArrayList<>());
            List<Object> ids = new ArrayList<>();
            for (Object row : (List<Object>) req.get("rows")) ids.add(save(entity, (List<Object>) row));
            return map("result", ids, "errors", new ArrayList<>());
        }
        Map<String, String> f = form(body, cs);
        String iv = f.get("key1");
        switch (path) {
            case "/api/login/login": {
                Map<String, Object> u = user(decrypt(f.get("UserName"), iv));
                if (u == null || !decrypt(f.get("Password"), iv).equals(u.get("Password"))) return map("error", true);
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                String replyIv = Base64.getEncoder().encodeToString(random);
                String token = UUID.randomUUID().toString();
                sTokens.add(token);
                return map("error", false, "key1", replyIv, "key2", token, "Userinfo", map(
                        "UserName", encrypt((String) u.get("UserName"), replyIv),
                        "MustChangePassword", u.get("MustChangePassword"),
                        "Properties", map("CompanyName", encrypt((String) u.get("CompanyName"), replyIv))));
            }
            case "/api/login/checktokenvalid":
                code[0] = sTokens.contains(f.get("key2")) ? 202 : 401;
                return map();
            case "/api/login/logout":
                sTokens.remove(f.get("key2"));
                return ok();
            case "/api/accountmanagement/changepassword": {
                Map<String, Object> u = user(decrypt(f.get("userName"), iv));
                if (u == null || !decrypt(f.get("password"), iv).equals(u.get("Password"))) {
                    return fail("The user name or password is incorrect.");
                }
                u.put("Password", decrypt(f.get("newPassword"), iv));
                u.put("MustChangePassword", 0L);
                return ok();
            }
            case "/api/accountmanagement/forgottenpassword": {
                // The reset mail goes to the e-mail address, which must be that of the named account.
                Map<String, Object> u = user(decrypt(f.get("userName"), iv));
                return u != null && u == user(decrypt(f.get("email"), iv)) ? ok() : fail("No account uses that e-mail address.");
            }
            case "/api/registration/register": {
                String name = decrypt(f.get("UserName"), iv);
                if (user(name) != null) return fail("That user name is already registered.");
                sUsers.add(map("UserName", name, "Password", decrypt(f.get("PasswordToCreate"), iv), "CompanyName", "",
                        "MustChangePassword", Long.valueOf(f.getOrDefault("MustChangePassword", "0"))));
                return ok();
            }
            case "/api/entity/getall":
            case "/api/entity/getallincchildren":
            case "/api/entity/getbyquery":
            case "/api/entity/getbyid":
            case "/api/entity/getbyidincchildren": {
                if (!sTokens.contains(f.get("key2"))) {
                    code[0] = 401;
                    return map("Message", "Authorization has been denied for this request.");
                }
                String entity = f.get("entityName"), field = f.get("queryFieldName"), value = f.get("QueryFieldConstraint");
                String id = f.get("id");
                if (id != null) {
                    field = "Id";
                    value = id;
                }
                boolean children = path.endsWith("children");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> r : rows(entity)) {
                    if (field != null && value != null && !value.equals(String.valueOf(r.get(field)))) continue;
                    Map<String, Object> copy = new LinkedHashMap<>(r);
                    if (!children) copy.values().removeIf(v -> v instanceof Map);
                    out.add(copy);
                }
                // By id: the one row itself (not in an array), or 404 when no row has that id.
                if (id != null) {
                    if (out.isEmpty()) {
                        code[0] = 404;
                        return map("Message", "No row has that id.");
                    }
                    return children ? map("DataSet", map(entity, out.get(0))) : out.get(0);
                }
                return children ? map("DataSet", map(entity, out)) : out;
            }
            default:
                code[0] = 404;
                return map("Message", "No HTTP resource was found that matches the request URI.");
        }
    }

    /** Maps a positional row onto the entity's columns; Id 0 adds a row with the next Id, else that row is replaced. */
    private static long save(String entity, List<Object> row) {
        List<Map<String, Object>> rows = rows(entity);
        List<Object> columns = sColumns.get(entity);
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < columns.size() && i < row.size(); i++) {
            Object v = row.get(i);
            // Dates come as yyyy-MM-dd and are stored and returned as datetimes.
            if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}")) v = v + "T00:00:00";
            r.put((String) columns.get(i), v);
        }
        long id = Long.parseLong(String.valueOf(row.get(0))), max = 0;
        int at = -1;
        for (int i = 0; i < rows.size(); i++) {
            long rowId = ((Number) rows.get(i).get("Id")).longValue();
            max = Math.max(max, rowId);
            if (rowId == id) at = i;
        }
        if (id == 0) id = max + 1;
        r.put("Id", id);
        if (at >= 0) rows.set(at, r);
        else rows.add(r);
        return id;
    }

    private static List<Map<String, Object>> rows(String entity) {
        List<Map<String, Object>> rows = entity == null ? null : sRows.get(entity);
        if (rows == null) throw new IllegalArgumentException("Unknown entity " + entity);
        return rows;
    }

    private static Map<String, Object> user(String name) {
        for (Map<String, Object> u : sUsers) {
            if (name.equalsIgnoreCase((String) u.get("UserName"))) return u;
        }
        return null;
    }

    private static Map<String, Object> ok() {
        return map("result", 1, "errors", new ArrayList<>());
    }

    private static Map<String, Object> fail(String message) {
        return map("result", 0, "errors", Collections.singletonList(message));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The same cipher as the app's EncryptionUtils: AES/CBC/PKCS5Padding, Base64 text. */
    private static Cipher cipher(int mode, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(EncryptionUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(iv)));
        return c;
    }

    private static String encrypt(String plain, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String text, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body, Charset cs) throws IOException {
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(URLDecoder.decode(kv[0], cs.name()), URLDecoder.decode(kv[1], cs.name()));
        }
        return f;
    }

    private static String body(HttpExchange ex, Charset cs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), cs);
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, Object reply) throws IOException {
        byte[] b = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
