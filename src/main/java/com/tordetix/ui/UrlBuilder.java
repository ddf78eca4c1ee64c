/*
 * Static helpers that assemble portal page URLs from an IxneTecConfig, plus an activity launcher
 * and a Base64 line decoder. Hash-route URLs join a base URL (debug or release, chosen by
 * cfg.isDebug()), a slash, a path, and a query whose values are each UTF-8 URL-encoded. The
 * choose-game and feedback URLs are fixed strings. The base and path fields are public and
 * non-final, so any change to them affects every later build.
 */
package com.tordetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.tordetix.sdk.IxneTecConfig;
import com.tordetix.sdk.PipWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {

    /**
     * Log tag that PipWebViewClient and PipWebviewDialog also use.
     */
    public static String TAG = "PiPSDK";
    public static boolean loggingEnabled = true;

    /**
     * Both base URLs end in '#!', so the path and query appended after them sit in the URL
     * fragment; they are not sent in the HTTP request but are available to the page's scripts.
     */
    public static String BASE_URL = "https://agg.portal.example/#!";
    public static String DEBUG_BASE_URL = "https://agg.portal.example/test#!";

    public static String SIGN_IN_PATH = "signin";
    public static String UPGRADE_PATH = "upgrade/";
    public static String USER_INFO_PATH = "user_info";

    public static String buildSignInUrl(IxneTecConfig cfg) {
        StringBuffer sb = new StringBuffer();
        sb.append(cfg.isDebug() ? DEBUG_BASE_URL : BASE_URL).append("/")
                .append(SIGN_IN_PATH);
        try {
            // UTF-8 is a charset every JVM supports, so the catch does not fire; a null config
            // value instead makes URLEncoder.encode throw NullPointerException.
            sb.append("?").append("g=").append(URLEncoder.encode(cfg.getGameId(), "UTF-8"));
            sb.append("&version=").append(URLEncoder.encode(cfg.getVersion(), "UTF-8"))
                    .append("&model=").append(URLEncoder.encode(cfg.getModel(), "UTF-8"))
                    .append("&gamecode=").append(URLEncoder.encode(cfg.getGamecode(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Same shape as sign-in, but on USER_INFO_PATH, with the token and cfg.getPn() after the game
     * id.
     */
    public static String buildUserInfoUrl(IxneTecConfig cfg, String token) {
        StringBuffer sb = new StringBuffer();
        sb.append(cfg.isDebug() ? DEBUG_BASE_URL : BASE_URL).append("/")
                .append(USER_INFO_PATH);

        try {
            sb.append("?").append("g=").append(URLEncoder.encode(cfg.getGameId(), "UTF-8"));
            sb.append("&token=").append(URLEncoder.encode(token, "UTF-8"))
                    .append("&pn=").append(URLEncoder.encode(cfg.getPn(), "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Appends the encoded username and password after the sign-in parameters; for example, a '&'
     * in the password becomes %26, so it cannot split the query.
     */
    public static String buildSignInUrlWithCredentials(IxneTecConfig cfg, String username, String password) {
        StringBuffer sb = new StringBuffer();
        sb.append(cfg.isDebug() ? DEBUG_BASE_URL : BASE_URL).append("/")
                .append(SIGN_IN_PATH);
        try {
            sb.append("?").append("g=").append(URLEncoder.encode(cfg.getGameId(), "UTF-8"));
            sb.append("&version=").append(URLEncoder.encode(cfg.getVersion(), "UTF-8"))
                    .append("&model=").append(URLEncoder.encode(cfg.getModel(), "UTF-8"))
                    .append("&gamecode=").append(URLEncoder.encode(cfg.getGamecode(), "UTF-8"))
                    .append("&username=").append(URLEncoder.encode(username, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Does nothing when either argument is null; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start the activity.
     */
    public static void startWebviewActivity(Context context, Bundle data) {
        if (context == null || data == null)
            return;
        Intent intent = new Intent(context, PipWebviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Input shorter than 16 characters throws StringIndexOutOfBoundsException, and invalid Base64
     * throws IllegalArgumentException. The bytes are read with the platform default charset, and
     * split drops trailing empty strings, so "a\nb\n" gives ["a", "b"].
     */
    public static String[] decodeBase64Lines(String base64) {
        //跳过前16个字符
        String code2decode = base64.substring(16);
        //Base64解码
        String html = new String(Base64.decode(code2decode, Base64.DEFAULT));
        return html.split("\n");
    }

    public static String buildChooseGameUrl(IxneTecConfig cfg) {
        return "http://p.portal.example/choose-game/" + cfg.getBillingcode() + ".htm";
    }

    /**
     * UPGRADE_PATH already ends in a slash, so the result reads
     * .../#!/upgrade/?oldpassword=...&token=..., with no game id added.
     */
    public static String buildChangePasswordUrl(IxneTecConfig cfg, String oldPassword, String token) {
        StringBuffer sb = new StringBuffer();
        sb.append(cfg.isDebug() ? DEBUG_BASE_URL : BASE_URL).append("/")
                .append(UPGRADE_PATH);

        try {
            sb.append("?oldpassword=").append(URLEncoder.encode(oldPassword, "UTF-8"));
            sb.append("&token=").append(URLEncoder.encode(token, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String buildFeedbackUrl(IxneTecConfig cfg) {
        // Returns a fixed address; cfg is not read.
        return "http://m.portal.example/f/yx";
    }
}
