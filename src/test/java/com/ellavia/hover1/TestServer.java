package com.ellavia.hover1;

import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import standin.server.HoverServer;

/**
 * Starts the stand-in web server once per JVM (store version "1.0", the app's own) unless
 * hover1.server already names one, and points the app's settings at it: hover1.server
 * (Constants.ABSOLUTE_URL), hover1.account (password host) and hover1.store (store page). Call url() in a test before the screen under test is created.
 * post() puts data in as the app would; signIn() registers and logs in through the server and
 * writes the prefs the way LoginActivity does.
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

    /** Registers (unless known) and logs in; the prefs then hold the session as after LoginActivity. */
    public static JSONObject signIn(String email, String password, String nickName) throws Exception {
        post("user.php", "method", "register", "email", email, "password", password, "nickName", nickName,
                "age", "30", "serialNumber", "1234-5678", "purchaseTime", "01/02/2020", "retailer", "Shop");
        JSONObject login = new JSONObject(post("user.php", "method", "login", "email", email, "password", password));
        MyApplication.preferences.edit().putBoolean("islogin", true).putString("token", login.getString("token"))
                .putString("user_id", login.getString("uid")).putString("name", login.getString("nickName"))
                .putString("email", email).putString("age", login.getString("age"))
                .putString("serialNumber", login.getString("serialNumber")).putString("date", login.getString("purchaseTime"))
                .putString("retailer", login.getString("retailer")).putString("password", password).commit();
        return login;
    }
}
