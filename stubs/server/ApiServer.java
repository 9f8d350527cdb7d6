/*
 * Stand-in for the app's own server, which can't be had here: the three endpoints under /apiuser
 * that Login, Register, Register1 and FindPwd call, with accounts kept in memory. Its standard
 * output stands in for the SMS gateway. The JDK alone; run it with
 *     java stubs/server/ApiServer.java [port]      (default 18089)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer implements HttpHandler {
    // The app's AESOperator key and iv: the key reply is encrypted with them.
    private static final String APP_KEY = "tem7Qx2Lm9Vr4Kd1";
    private static final String APP_IV = "a8Zt3Hn6Wp0Ys5Jc";
    private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final KeyPair keys;
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<String, String> pwds = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("listening on http://127.0.0.1:" + port + "/apiuser");
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apiuser", new ApiServer());
        server.start();
        return server;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String form = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : ex.getRequestURI().getRawQuery();
        String path = ex.getRequestURI().getPath();
        String reply;
        try {
            if (path.endsWith("/ser/user/$query.html")) {
                String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
                reply = success(aes("{\"ANDKey\":\"" + key + "\"}", APP_KEY, APP_IV));
            } else if (path.endsWith("/ser/verify/sms.html")) {
                reply = sms(request(form));
            } else if (path.endsWith("/ser/verify/login.html")) {
                reply = login(request(form));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            reply = fail("解密失败");
        }
        byte[] body = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form's "data": Base64 of the RSA cipher text of a flat JSON object of strings. */
    private Map<String, String> request(String form) throws Exception {
        String data = null;
        for (String pair : String.valueOf(form).split("&")) {
            if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), UTF_8);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        Matcher m = FIELD.matcher(new String(rsa.doFinal(Base64.getDecoder().decode(data)), UTF_8));
        Map<String, String> fields = new HashMap<>();
        while (m.find()) fields.put(m.group(1), unescape(m.group(2)));
        return fields;
    }

    private String sms(Map<String, String> req) {
        String tel = req.get("tel");
        if ("1".equals(req.get("checkuser")) && !pwds.containsKey(tel)) return fail("未找到记录");
        if ("2".equals(req.get("checkuser")) && pwds.containsKey(tel)) return fail("账号已存在");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        System.out.println("SMS " + tel + " " + code);
        return success(null);
    }

    /** Without "code" a login; with it a registration (with "dev") or a password reset. */
    private String login(Map<String, String> req) throws Exception {
        String tel = req.get("tel");
        String code = req.get("code");
        if (code == null) {
            return pwds.containsKey(tel) && pwds.get(tel).equals(req.get("pwd"))
                    ? user(tel, req.get("aeskey")) : fail("账号或密码错误");
        }
        if (!code.equals(codes.get(tel))) return fail("未找到验证码");
        boolean register = req.containsKey("dev");
        if (register && pwds.containsKey(tel)) return fail("账号已存在");
        if (!register && !pwds.containsKey(tel)) return fail("未找到记录");
        if (register) ids.put(tel, ids.size() + 1);
        pwds.put(tel, req.get("pwd"));
        codes.remove(tel);
        return register ? user(tel, req.get("aeskey")) : success(null);
    }

    /** The account, AES-encrypted with the aeskey the request sent (key, then iv). */
    private String user(String tel, String aeskey) throws Exception {
        String json = "{\"id\":" + ids.get(tel) + ",\"img\":\"\",\"nickname\":" + quote(tel)
                + ",\"sex\":\"\",\"birthday\":\"\",\"aeskey\":" + quote(aeskey) + "}";
        return success(aes(json, aeskey.substring(0, 16), aeskey.substring(aeskey.length() - 16)));
    }

    private static String aes(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
    }

    private static String success(String data) {
        return "{\"result\":\"success\",\"msg\":\"成功\"" + (data == null ? "" : ",\"data\":" + quote(data)) + "}";
    }

    private static String fail(String msg) {
        return "{\"result\":\"fail\",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("btnfr".indexOf(c) >= 0) {
                    c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
                }
            }
            out.append(c);
        }
        return out.toString();
    }
}
