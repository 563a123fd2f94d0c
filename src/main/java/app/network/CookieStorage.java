/*
 * Saves and restores WebView cookies in BiskootCache, one entry per username and domain. encodeKey
 * turns "username,domain" into Base64; each value is the Base64 of the WebView's cookie string.
 * syncFromWebView copies CookieManager's cookies into the cache, and restoreCookies decodes them
 * and sets each one back into CookieManager. migrateToDatabase moves the entries of the "biscut"
 * SharedPreferences into the cache on a background executor.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.Map;

import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

import app.cache2.BiskootCache;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

import app.codec.Base64Util;

public class CookieStorage {
    private static CookieStorage instance;
    private SharedPreferences prefs;


    private CookieStorage() {
        prefs = MyApplication.getInstance().getSharedPreferences("biscut", Context.MODE_PRIVATE);
    }

    public static CookieStorage getInstance() {
        if (instance == null) {
            instance = new CookieStorage();
        }
        return instance;
    }

    public void migrateToDatabase(){
        // Runs on ioExecutor and copies each key unchanged, with each value's toString(). The
        // prefs are cleared only after every entry is stored. A Throwable ends the run without
        // clearing, so any entries already copied are stored again on the next call.
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, ?> keys = prefs.getAll();
                    if (keys != null && !keys.isEmpty()) {
                        for (Map.Entry<String, ?> entry : keys.entrySet()) {
                            BiskootCache.getInstance().store(entry.getKey(), entry.getValue().toString());
                        }
                        prefs.edit().clear().apply();
                    }
                } catch (Throwable e) {

                }
            }
        });
    }

    public String encodeKey(String username, String domain) {
        String key = joinKey(username, domain);
        return Base64Util.encode(key);
    }

    /**
     * For example, ("user1", "reddit.com") gives "user1,reddit.com", which encodeKey then
     * Base64-encodes.
     */
    public String joinKey(String username, String domain) {
        return username + "," + domain;
    }

    public void restoreCookies(String username, String domain) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }

        String key = encodeKey(username, domain);
        String stored = BiskootCache.getInstance().lookup(key);
        if (StringUtils.isNotEmpty(stored)) {
            String cookies = Base64Util.decode(stored);
            if (StringUtils.isNotEmpty(cookies)) {
                String[] tokens = StringUtils.split(cookies, ";");
                if (ArrayUtils.isNotEmpty(tokens)) {
                    for (String token : tokens) {
                        CookieManager.getInstance().setCookie("https://" + domain, token.trim() + "; Domain=" + domain);
                    }
                }
            }
        }
        // flush runs even when nothing was restored, writing CookieManager's current cookies to
        // storage.
        CookieManager.getInstance().flush();
    }

    public void clearCookies(String username) {
        if (StringUtils.isEmpty(username)) {
            return;
        }

        // Only this user's reddit.com entry is removed; entries for other domains remain.
        String key = encodeKey(username, "reddit.com");
        BiskootCache.getInstance().remove(key);
    }

    public void syncFromWebView(String username, String domain) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }

        String cookies = CookieManager.getInstance().getCookie("https://" + domain);
        String stored = Base64Util.encode(cookies);
        // The value is Base64-encoded here because restoreCookies decodes it before splitting.
        storeCookie(username, domain, stored);
    }

    /**
     * stored must already be encoded the way restoreCookies expects, since it goes into the cache
     * as given.
     */
    public void storeCookie(String username, String domain, String stored) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }

        String key = encodeKey(username, domain);
        BiskootCache.getInstance().store(key, stored);
    }
}
