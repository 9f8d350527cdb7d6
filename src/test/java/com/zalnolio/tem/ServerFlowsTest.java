/*
 * Drives the login, registration and password-reset screens against ApiServer, started for each
 * test on the port in Net.SERVER_URL, and checks sendPost directly. Standard output is captured
 * while the server runs, and the verification codes it prints there are read back as if from an
 * SMS. Because replies arrive off the main thread, each tap is followed by await, which idles the
 * main looper until a new toast or started activity shows up.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalnolio.tem.net.AESOperator;
import com.zalnolio.tem.net.Net;
import com.zalnolio.tem.net.RSAEncryptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login, registration and reset flows against the server's stand-in, on the surefire port. */
@RunWith(RobolectricTestRunner.class)
public class ServerFlowsTest {
    private static final String TEL = "13800138000";
    private HttpServer server;
    private final PrintStream stdout = System.out;
    /**
     * Collects everything printed while a test runs; smsCode searches it.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // Redirected before the server starts so none of its code lines are missed; autoflush
        // keeps the buffer current.
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        server = ApiServer.start(URI.create(Net.SERVER_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Restores the real stream even when a test fails, as After methods still run.
        System.setOut(stdout);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds without failing; the caller's next assertion then reports
        // what went missing.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling runs the callbacks the network thread posted to the main looper, which a test
            // must run by hand.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the control and waits for the reply's toast. */
    private static String tapForToast(Activity screen, String control) throws InterruptedException {
        // Counting toasts rather than comparing text catches a new toast that repeats the previous
        // message.
        int before = ShadowToast.shownToastCount();
        Ui.tap(screen, control);
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the control and waits for the screen it opens. */
    private static Intent tapForScreen(Activity screen, String control) throws InterruptedException {
        Ui.tap(screen, control);
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // peek leaves the intent in place during the wait; get then takes it, so each started
        // screen is returned once.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String smsCode(String tel) {
        // Keeps the last match, the most recent code printed for the number; null when none was
        // printed.
        Matcher m = Pattern.compile("SMS " + tel + " (\\d{6})").matcher(sms.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    private void register(String tel, String pwd) throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // An invalid number must be refused on the spot, so the toast is checked without waiting.
        type(register, R.id.login_tel_edit, "123");
        Ui.tap(register, "获取验证码");
        assertEquals("请输入正确手机号!", ShadowToast.getTextOfLatestToast());

        type(register, R.id.login_tel_edit, tel);
        assertEquals("发送成功！", tapForToast(register, "获取验证码"));
        TextView button = register.findViewById(R.id.btn_tel_code);
        // The button counts down once a second: after one second it reads 59秒, and after 60 more
        // it offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新验证", button.getText().toString());

        type(register, R.id.login_code_edit, smsCode(tel));
        Intent next = tapForScreen(register, "下一步");
        // Register passes the number and code on to Register1, which is built from this same
        // intent.
        assertEquals(tel, next.getStringExtra("phone"));
        assertEquals(smsCode(tel), next.getStringExtra("code"));

        Register1 register1 = Robolectric.buildActivity(Register1.class, next).setup().get();
        type(register1, R.id.password, pwd);
        // A confirmation that differs must be refused before anything is sent.
        type(register1, R.id.affirmpassword, pwd + "x");
        Ui.tap(register1, "注册");
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        type(register1, R.id.affirmpassword, pwd);
        assertEquals(MainActivity.class.getName(), tapForScreen(register1, "注册").getComponent().getClassName());
    }

    /** Logs in; gives the screen it opened, or else null and the toast stays the latest. */
    private static Intent login(String tel, String pwd) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username, tel);
        type(login, R.id.password, pwd);
        int before = ShadowToast.shownToastCount();
        Ui.tap(login, "登录");
        // Waits for whichever comes first, a started screen or a new toast; getNextStartedActivity
        // gives null when only the toast came.
        await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > before);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void registrationStoresTheNewAccount() throws Exception {
        register(TEL, "abc123");
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        // Expects id 1 for the first account on the fresh server, and the phone number as the
        // nickname.
        assertEquals(1, stored.getInt("user_id", 0));
        assertEquals(TEL, stored.getString("user_nickname", null));
        AESOperator aes = new AESOperator();
        // The stored aeskey is the AES key followed by its iv.
        assertEquals(aes.sKey + aes.ivParameter, stored.getString("aeskey", null));
    }

    @Test
    public void loginOpensTheMainScreenOnlyWithThePassword() throws Exception {
        register(TEL, "abc123");
        // A wrong password opens nothing and leaves the failure toast as the latest.
        assertNull(login(TEL, "wrong"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login(TEL, "abc123").getComponent().getClassName());
    }

    @Test
    public void passwordResetNeedsTheAccountAndTheCode() throws Exception {
        FindPwd unknown = Robolectric.buildActivity(FindPwd.class).setup().get();
        type(unknown, R.id.login_tel_edit, TEL);
        assertEquals("发送失败，请稍后再试！", tapForToast(unknown, "获取验证码"));
        assertNull(smsCode(TEL));

        register(TEL, "abc123");
        FindPwd find = Robolectric.buildActivity(FindPwd.class).setup().get();
        type(find, R.id.login_tel_edit, TEL);
        assertEquals("发送成功！", tapForToast(find, "获取验证码"));
        String code = smsCode(TEL);
        type(find, R.id.password, "new456");
        type(find, R.id.affirmpassword, "new456");
        // Picks a code sure to differ from the one sent.
        type(find, R.id.login_code_edit, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误!", tapForToast(find, "修改密码"));

        type(find, R.id.login_code_edit, code);
        assertEquals("修改成功！", tapForToast(find, "修改密码"));
        assertEquals(MainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // After the reset the old password fails and the new one logs in.
        assertNull(login(TEL, "abc123"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(login(TEL, "new456"));
    }

    @Test
    public void sendPostAnswersTheServersJsonOrTheIoFailure() throws Exception {
        Net net = (Net) RuntimeEnvironment.getApplication();
        // The key endpoint takes an empty body and returns the RSA public key under ANDKey,
        // AES-encrypted with the app's key.
        JSONObject keyReply = new JSONObject(net.sendPost(Net.SERVER_URL + "/ser/user/$query.html", ""));
        String key = new JSONObject(new AESOperator().decrypt(keyReply.getString("data"))).getString("ANDKey");
        String data = RSAEncryptor.encryptByPublic("{\"tel\":\"" + TEL + "\",\"pwd\":\"x\"}", key);
        // URL-encoding protects the Base64 characters +, / and = in the form value.
        JSONObject reply = new JSONObject(net.sendPost(Net.SERVER_URL + Net.SERVLET_USER_QUERY,
                "data=" + URLEncoder.encode(data, "UTF-8")));
        assertEquals("账号或密码错误", reply.getString("msg"));

        int closed;
        // Binding port 0 and closing the socket yields a port that is most likely unused, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        reply = new JSONObject(net.sendPost("http://127.0.0.1:" + closed + "/apiuser", ""));
        // sendPost answers an IO failure with its own fail JSON instead of throwing.
        assertEquals("fail", reply.getString("result"));
        assertEquals("网络访问请求出现IO异常", reply.getString("msg"));
    }
}
