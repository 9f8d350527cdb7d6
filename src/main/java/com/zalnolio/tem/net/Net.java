/*
 * Holds the server base address, the relative endpoint paths and a blocking form POST helper.
 * sendPost opens an HTTP or HTTPS connection to a full URL, writes an already encoded form body
 * and returns the reply as one string. On any exception it returns a JSON object whose result is
 * fail instead of throwing. For HTTPS it first calls trustAllHosts, which replaces the
 * process-wide default TLS socket factory. All network I/O runs on the calling thread, so on
 * Android it must not be called from the main thread.
 */
package com.zalnolio.tem.net;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

@SuppressWarnings("DefaultFileTemplate")
@SuppressLint({"DefaultLocale", "TrulyRandom"})
public class Net extends Application {

    /**
     * 服务器，可由系统属性 tem.server.url 指向别的地址
     */
    public static final String SERVER_URL = System.getProperty("tem.server.url", "https://api.thermo-service.example/apiuser");
    // Same value as the default for SERVER_URL, but fixed: the tem.server.url property does not
    // change it.
    public static final String SERVER_IMG_URL = "https://api.thermo-service.example/apiuser";

    /**
     * 用户接口
     */
    public static final String SERVLET_USER_ADD = "/ser/user/$add.html";
    public static final String SERVLET_USER_ADD_PAD = "/ser/user/$add-pad.html";
    public static final String SERVLET_USER_MODITY = "/ser/user/$modify.html";
    public static final String SERVLET_USER_QUERY = "/ser/verify/login.html";
    public static final String SERVLET_USER_LASTDATA = "/ser/user/lastdata.html";
    public static final String SERVLET_USER_SMS_CHECK = "/ser/verify/sms.html";
    public static final String SERVLET_USER_MODITY_PASSWORD = "/ser/user/$modify-password.html";
    // Same path as SERVLET_USER_MODITY.
    public static final String SERVLET_EXAM_MODITY = "/ser/user/$modify.html";
    public static final String SERVLET_reset_password = "/ser/user/$reset-password.html";
    public static final String SERVLET_USER_QUERYLIVEROOM="/ser/user/query/$doctorliveroom.html";
    public static final String SERVLET_USER_DOCTORONLINE="/ser/user/doctorOnline.html";


    /**
     * 信息接口
     */
    public static final String SERVLET_MSG_SEND = "/ser/msg/send.html";
    public static final String SERVLET_MSG_RECEVIE = "/ser/msg/recevie.html";


    /**
     * 体温接口
     */
    public static final String SERVLET_EXAM_ADD = "/ser/exam/$add.html";


    public static final String SERVLET_EXAM_DELETE = "/ser/exam/$delete.html";
    public static final String SERVLET_EXAM_QUERY = "/ser/exam/$query.html";
    public static final String SERVLET_HEART_DEVICE="/ser/heart/device.html";
    public static final String SERVLET_HEART_DOCTOR="/ser/heart/doctor.html";

    /**
     * 请求类型
     */
    public int POST_SIGN = 0;

    /**
     * 会话保持存放路径
     */
    public String POST_RUL = "";

    /**
     * 会话保持存放参数
     */
    public String POST_PARAMS = "";


    @SuppressWarnings("resource")
    public String sendPost(String path, String params) {
        StringBuffer response = new StringBuffer();
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        BufferedReader in = null;
        try {
            URL url = new URL(path);
            // Uppercasing makes the check case-insensitive, so https and HTTPS both take the TLS
            // branch. trustAllHosts runs before openConnection so that the new connection picks up
            // the default factory it installs.
            if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                trustAllHosts();
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // Only the read timeout is set; connecting uses the platform default timeout.
            conn.setReadTimeout(10000);// 设置读取超时为10秒
            conn.setDoInput(true);// 设置此方法,允许从服务器读取内容
            // 默认情况下,系统不允许向服务器输出内容
            conn.setDoOutput(true);// 设置此方法,允许向服务器输出内容

            conn.setRequestMethod("POST"); // 设置请求方式,POST必须大写

            conn.setUseCaches(false);// 不使用缓存
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();
            // 获得一个输出流,向服务器写数据
            out = new DataOutputStream(conn.getOutputStream());
            // params must already be an application/x-www-form-urlencoded body; getBytes uses the
            // platform default charset, which is UTF-8 on Android.
            out.write(params.getBytes());
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 512);
            String lines;
            // Each line is trimmed and joined with no separator, so a reply of the two lines
            // {"a":1, and "b":2} becomes {"a":1,"b":2}.
            while ((lines = in.readLine()) != null) {
                response.append(lines.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The fallback is appended, not substituted, so any text read before the exception
            // comes before it. HTTP error statuses also end here, because getInputStream throws an
            // IOException for them.
            response.append("{\"result\":\"fail\",\"msg\":\"网络访问请求出现IO异常\",\"data\":\"\"}");
        } catch (Exception e) {
            e.printStackTrace();
            response.append("{\"result\":\"fail\",\"msg\":\"网络访问请求出现EX异常\",\"data\":\"\"}");
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }
        // Every reply, fallbacks included, is logged at error level under the tag "HTTP Back:".
        Log.e("HTTP Back:",response.toString());
        return response.toString();
    }

    @SuppressLint("TrulyRandom")
    public void trustAllHosts() {
        try {
            // Null key and trust managers select the platform defaults, so certificates are still
            // checked against the system trust store. The new factory becomes the default for
            // every later HttpsURLConnection in the process. On failure only the stack trace is
            // printed, and the previous default stays.
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
