package com.ellavia.hover1;

import android.widget.EditText;

import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.server.HoverServer;

/**
 * Starts the stand-in web server once per JVM (store version "1.0", the app's own) unless
 * hover1.server already names one, and points the app's settings at it: hover1.server
 * (Constants.ABSOLUTE_URL), hover1.account (password host) and hover1.store (store page). Call url() in a test before the screen under test is created.
 * post() puts data in as the app would; signIn() registers through the server and logs in
 * through LoginActivity.
 */
public final class TestServer {
    private TestServer() {
    }

    public static String url() {
        String url = System.getProperty("hover1.server");
        if (url == null) {
            try {
                url = "http://127.0.0.1:" + HoverServer.start(0, "1.0") + "/";
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("hover1.server", url);
        }
        for (String key : new String[]{"hover1.account", "hover1.store"}) {
            if (System.getProperty(key) == null) System.setProperty(key, url);
        }
        // Constants is initialised once per Robolectric sandbox, maybe before the setting was made:
        // move every URL it derived from the old address over to the server.
        String old = Constants.ABSOLUTE_URL;
        if (!old.equals(url)) {
            try {
                for (Field f : Constants.class.getFields()) {
                    if (f.get(null) instanceof String && ((String) f.get(null)).startsWith(old)) {
                        f.set(null, url + ((String) f.get(null)).substring(old.length()));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return url;
    }

    /** A form POST to the server, e.g. post("user.php", "method", "getModel", "uid", "1"); returns the reply. */
    public static String post(String file, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url() + file).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers through the server (unless known), then logs in through LoginActivity: types both fields, presses its button. */
    public static JSONObject signIn(String email, String password, String nickName) throws Exception {
        post("user.php", "method", "register", "email", email, "password", password, "nickName", nickName,
                "age", "30", "serialNumber", "1234-5678", "purchaseTime", "01/02/2020", "retailer", "Shop");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        Wait.until(login::isFinishing);
        return new JSONObject().put("token", MyApplication.preferences.getString("token", null))
                .put("uid", MyApplication.preferences.getString("user_id", null));
    }
}
