/*
 * Keeps per-user, per-domain browser cookies in BiskootCache and moves them between it and the
 * WebView CookieManager. The cache key is the username and domain joined by a comma and passed
 * through TextDecryptor.decryptAlt. loadCookies, saveCookie and removeCookies all rebuild the same
 * key, so changing makeKey leaves stored entries unreachable. syncCookiesFromWebView reads the
 * WebView cookie string for a domain and stores it. loadCookies reads it back, decrypts it, and
 * sets each ";"-separated part on the CookieManager. The lazy singleton's preferences file holds
 * entries that flushCookiesToDb moves into the cache.
 */
package app.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import app.cache2.BiskootCache;
import app.codec.TextDecryptor;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import o.o.joey.MyApplication;
import o.o.joey.db.JoeyRoomDatabase;

public class CookieStore {

    private static CookieStore instance;
    private SharedPreferences prefs;

    private CookieStore() {
        prefs = MyApplication.getInstance().getSharedPreferences("biscut", Context.MODE_PRIVATE);
    }

    public static CookieStore getInstance() {
        if (instance == null) {
            instance = new CookieStore();
        }
        return instance;
    }

    // moves the cookies kept in the shared preferences into the cache and clears the preferences
    public void flushCookiesToDb() {
        // Runs on the IO executor, so the method returns before the copy is done. Any exception is
        // swallowed.
        JoeyRoomDatabase.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, ?> raw = prefs.getAll();
                    if(raw != null && !raw.isEmpty()) {
                        for (Map.Entry<String, ?> entry : raw.entrySet()) {
                            BiskootCache.getInstance().store(entry.getKey(), entry.getValue().toString());
                        }
                        // The preferences are cleared only after every entry was stored. If one
                        // store throws, the clear is skipped and the next flush copies all entries
                        // again.
                        prefs.edit().clear().apply();
                    }
                } catch (Throwable tr) {

                }
            }
        });
    }

    /**
     * For example, "user1" and "reddit.com" become "user1,reddit.com" before decryptAlt is
     * applied.
     */
    public String makeKey(String username, String domain) {
        String raw = concatKey(username, domain);
        return TextDecryptor.decryptAlt(raw);
    }

    public String concatKey(String username, String domain) {
        return username + "," + domain;
    }

    public void loadCookies(String username, String domain) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }
        String key = makeKey(username, domain);

        String raw = BiskootCache.getInstance().lookup(key);

        if (StringUtils.isNotEmpty(raw)) {
            raw = TextDecryptor.decrypt(raw);
            if (StringUtils.isNoneEmpty(raw)) {
                String[] eles = StringUtils.split(raw, ";");
                if (ArrayUtils.isNotEmpty(eles)) {
                    for (String e : eles) {
                        CookieManager.getInstance().setCookie("https://" + domain, e.trim() + "; Domain=" + domain);
                    }
                }
            }
        }

        // Flushes even when nothing was found in the cache, but not when the early return above
        // was taken.
        CookieManager.getInstance().flush();
    }

    public void removeCookies(String username) {
        if (StringUtils.isEmpty(username)) {
            return;
        }
        // Only the reddit.com entry for this user is removed; entries saved under other domains
        // stay in the cache.
        String domain = "reddit.com";

        String key = makeKey(username, domain);

        BiskootCache.getInstance().remove(key);
    }

    public void syncCookiesFromWebView(String username, String domain) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }

        String cookie = TextDecryptor.decryptAlt(CookieManager.getInstance().getCookie("https://" + domain));

        saveCookie(username, domain, cookie);
    }

    public void saveCookie(String username, String domain, String cookie) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(domain)) {
            return;
        }

        String key = makeKey(username, domain);

        BiskootCache.getInstance().store(key, cookie);
    }
}
