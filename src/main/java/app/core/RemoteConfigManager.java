/*
 * Wraps the Firebase Remote Config singleton in one process-wide instance whose getters each read
 * a single key, most of them after calling ensureFetched. ensureFetched starts a fetch only when
 * the last successful activation is older than the configured interval (at least an hour) and no
 * request went out in the last 20 seconds; a successful fetch leads to fetchConfig, which
 * activates the values. After activation, the fetch time is recorded, the parsed list, array, map
 * and JSON caches are cleared and registered listeners are told; failures go to the listeners'
 * failure callback. Real-time config updates take the same activation path.
 */
package app.core;

import android.os.Build;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import json.JsonConfig;
import app.core.CollectionUtils;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.Stringer.UserAccountStringer;
import settings.SettingsStore;
import app.codec.ApiKeyDecryptor;
import app.config.TemplateLoader;

public class RemoteConfigManager {

    /**
     * Uptime millis of the last successful activation, shared as a static; 0 means no activation
     * has succeeded yet in this process.
     */
    private static long lastFetchTime = 0;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Uptime millis of the last fetch request, which ensureFetched uses for its 20-second
     * throttle.
     */
    private static long lastRequestTime = 0;

    /**
     * Persisted wall-clock timestamp written on each successful activation; unlike lastFetchTime,
     * it survives a restart.
     */
    public static long getStoredFetchTime() {
        return SettingsStore.getInstance().getFetchTimestamp();
    }

    /**
     * Static like the fetch times; getJsonTree fills it and clearCaches resets it to null.
     */
    private static JsonConfig cachedJsonTree = null;

    /**
     * Backed by a weak-keyed map, so a listener with no other reference drops out even without
     * removeListener.
     */
    Set<RemoteConfigListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    private boolean initialized;

    /**
     * Built when the class loads; if the constructor's init attempt fails, getInstance tries
     * again.
     */
    private static RemoteConfigManager INSTANCE = new RemoteConfigManager();

    //caches of the parsed comma separated lists, per key
    Map<String, List<String>> listCache = new ConcurrentHashMap<>();
    /**
     * Filled per key by the caching helpers and emptied by clearCaches after each activation.
     */
    Map<String, String[]> arrayCache = new ConcurrentHashMap<>();

    private RemoteConfigManager() {
        initRemoteConfig();
    }

    /**
     * Reads the key directly; calling ensureFetched here would recurse, since ensureFetched calls
     * this method.
     */
    private long getFetchIntervalSeconds() {
        return remoteConfig.getLong("FIIS");
    }

    /**
     * True once any fetch time has been stored, in this run or an earlier one.
     */
    public boolean hasUpdateAvailable() {
        return getStoredFetchTime() > 0;
    }


    /**
     * Both values must be non-blank; each getter runs its own ensureFetched check.
     */
    public boolean hasUndervalue() {
        return !org.apache.commons.lang3.StringUtils.isBlank(getUndervaluePl()) && !org.apache.commons.lang3.StringUtils.isBlank(getUndervaluePis());
    }

    /**
     * False for excluded installs. Otherwise compares days since install with the dtdafni3 limit:
     * with a limit of 7, day 3 gives true, while day 8 or a negative day count gives false.
     */
    public boolean isWithinFetchWindow() {
        if (DialogUtils.isExcluded()) {
            return false;
        }

        ensureFetched();
        long minutesSinceInstalled = getDtdAfni3();
        long currentMinutesFromInstall = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
        if (currentMinutesFromInstall > minutesSinceInstalled) return false;
        if (currentMinutesFromInstall < 0) return false;
        return true;
    }

    public boolean isIsrganw() {
        ensureFetched();
        return remoteConfig.getBoolean("isrganw");
    }


    private String getArcvJson() {
        ensureFetched();
        return remoteConfig.getString("arcv");
    }


    /**
     * Calls initRemoteConfig on every access; once it has succeeded, that call returns at once.
     */
    public static RemoteConfigManager getInstance() {
        INSTANCE.initRemoteConfig();
        return INSTANCE;
    }

    /**
     * Does nothing after a successful run. It sets a one-hour minimum fetch interval and the XML
     * defaults, then subscribes to real-time updates: an update calls fetchConfig to activate the
     * values, and an error goes to the failure listeners.
     */
    private void initRemoteConfig() {
        if (initialized) return;

        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds
                    (3600).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onUpdate(ConfigUpdate configUpdate) {
                    RemoteConfigManager.this.fetchConfig();
                }

                @Override
                public void onError(FirebaseRemoteConfigException error) {
                    handleFetchFailure(RemoteConfigManager.this);
                }
            });

            // Set only after every step above has returned, so a throw partway leaves this false
            // and the next getInstance repeats all of them.
            initialized = true;
        } catch (Throwable e) {
            // stays uninitialized, so the next getInstance() call tries again
        }


    }


    public String[] getOvhlList() {
        return getCachedStringArray("OVHL", 1);
    }

    public List<String> getOedcodlList() {
        return getCachedStringList("oedcodl", 1);
    }

    public List<String> getOibdcdelList() {
        return getCachedStringList("oibdcdel", 1);
    }

    /**
     * Calls ensureFetched itself, so the fetch check runs even on a cache hit; the other cached
     * getters check only when they parse.
     */
    public List<String> getAbmlcahfhList() {
        ensureFetched();
        return getCachedStringList("ABMLCAHFH", 1);
    }

    /**
     * Not cached: the value is decoded twice and split again on every call.
     */
    public List<String> getBwcdl2List() {
        return parseStringList("bwcdl2", 2);
    }

    /**
     * A blank title returns false without reading the config.
     */
    public boolean containsInList(String title) {
        if (org.apache.commons.lang3.StringUtils.isBlank(title)) return false;
        return CollectionUtils.contains(getFpdcdliList(), title);
    }

    public List<String> getFpdcdliList() {
        return getCachedStringList("fpdcdli", 1);
    }

    /**
     * An empty value gives null, and a value that is not an int also gives null through the catch;
     * "42" gives 42.
     */
    public Integer getDvc() {
        ensureFetched();
        String val = remoteConfig.getString("dvc");
        try {
            if (org.apache.commons.lang3.StringUtils.isEmpty(val)) return null;
            return Integer.parseInt(val);
        } catch (Throwable e) {

        }

        return null;
    }

    public String[] getOihlList() {
        return getCachedStringArray("OIHL", 1);
    }


    public long getI4s() {
        ensureFetched();
        return remoteConfig.getLong("I4S");
    }

    public interface RemoteConfigListener {
        /**
         * Called after a successful activation, once the caches have been cleared.
         */
        void onConfigUpdated();

        /**
         * Called when a fetch or activation fails, or when the real-time update listener reports
         * an error.
         */
        public void onConfigFetchFailed();
    }

    private static long getLastFetchTime() {
        return lastFetchTime;
    }

    /**
     * The in-memory value uses the uptime the caller passes in, while the stored timestamp uses
     * wall-clock millis.
     */
    private static void saveFetchTime(long currentTimeLong) {
        lastFetchTime = currentTimeLong;
        SettingsStore.getInstance().setFetchTimestamp(System.currentTimeMillis());
    }

    private void onFetchFailed() {
        fireFailure();
    }

    public void addListener(RemoteConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private static long getLastRequestTime() {
        return lastRequestTime;
    }

    private static void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    /**
     * These static forwarders let the anonymous listeners and runnables reach the private methods
     * through an explicit instance.
     */
    static void resetCaches(RemoteConfigManager r) {
        r.clearCaches();
    }

    public void removeListener(RemoteConfigListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    static void fireUpdateOf(RemoteConfigManager r) {
        r.fireUpdate();
    }

    static void handleFetchFailure(RemoteConfigManager r) {
        r.onFetchFailed();
    }

    static void recordFetchTime(long time) {
        saveFetchTime(time);
    }

    /**
     * Iterates the listener set directly, so a callback must not add or remove listeners while it
     * runs.
     */
    private void fireUpdate() {
        for (RemoteConfigListener listener : listeners) {
            listener.onConfigUpdated();
        }
    }

    private void fireFailure() {
        for (RemoteConfigListener listener : listeners) {
            listener.onConfigFetchFailed();
        }
    }

    /**
     * Drops every parsed cache, so the next getter call parses the newly active value.
     */
    private void clearCaches() {
        listCache.clear();
        arrayCache.clear();
        cachedJsonTree = null;
        abimpMap = null;
        shpMap = null;
        sdpMap = null;
    }

    /**
     * Activates the last fetched values; the real-time update listener also calls this directly,
     * without fetching first.
     */
    public void fetchConfig() {
        Task<Boolean> cfg = remoteConfig.activate();

        final Runnable onSuccess = new Runnable() {
            public void run() {
                // Order matters: the time is recorded and the caches cleared before listeners run,
                // so getters called from onConfigUpdated parse the new values.
                recordFetchTime(SystemClock.uptimeMillis());
                resetCaches(RemoteConfigManager.this);
                fireUpdateOf(RemoteConfigManager.this);
            }
        };

        // An activate task that has already finished is handled at once on this thread instead of
        // through a completion listener.
        if (!cfg.isComplete()) {
            cfg.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        onSuccess.run();
                    } else {
                        handleFetchFailure(RemoteConfigManager.this);
                    }
                }
            });
        } else if (cfg.isSuccessful()) {
            onSuccess.run();
        } else {
            handleFetchFailure(RemoteConfigManager.this);
        }

    }

    public void ensureFetched() {
        // Returns at once while initialization has not set the config object.
        if (remoteConfig == null) {
            return;
        }

        long fetchIntervalInSeconds;
        // The max below lifts the configured value to one hour, so 600 becomes 3600 while 7200
        // stays 7200.
        fetchIntervalInSeconds = getFetchIntervalSeconds();
        // never less than an hour
        fetchIntervalInSeconds = Math.max(3600, fetchIntervalInSeconds);
        long currentTime = SystemClock.uptimeMillis();

        // lastFetchTime stays 0 until an activation succeeds, so until then only the 20-second
        // throttle applies; after one, with a 3600 s interval, a call 30 minutes later returns
        // here.
        if (getLastFetchTime() != 0 && currentTime - getLastFetchTime() < fetchIntervalInSeconds * 1000) {
            return;
        }

        // The request time is set before fetching, so even a failed fetch blocks new requests for
        // 20 000 ms of uptime; a call 5 s after the last request returns without fetching.
        if (currentTime - getLastRequestTime() < 20000) {
            return;
        } else {
            setLastRequestTime(currentTime);
        }

        // The same interval is passed to fetch as its cache age limit; on success the values are
        // activated through fetchConfig, and on failure the listeners are told.
        remoteConfig.fetch(fetchIntervalInSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            fetchConfig();

                        } else {
                            handleFetchFailure(RemoteConfigManager.this);
                        }

                    }
                });


    }


    public String getUserAccountTua() {
        ensureFetched();
        return UserAccountStringer.transform(remoteConfig.getString("tua"));
    }

    public Long getDefaultDonateAmount() {
        ensureFetched();
        return remoteConfig.getLong("default_donate_amount");
    }

    public long getTfdim() {
        ensureFetched();
        return remoteConfig.getLong("tfdim");
    }

    public List<String> getDsloList() {
        ensureFetched();
        return parseStringList("DSLO", 1);
    }


    public long getVcAwtanp() {
        ensureFetched();
        return remoteConfig.getLong("vcawtanp");
    }

    public String getTgpdtu() {
        ensureFetched();
        return remoteConfig.getString("TGPDTU");
    }

    public String getTwemuDecoded() {
        ensureFetched();
        return ApiKeyDecryptor.decrypt(remoteConfig.getString("twemu"));
    }


    /**
     * Does not call ensureFetched; isWithinFetchWindow calls it before reading this.
     */
    public long getDtdAfni3() {
        return remoteConfig.getLong("dtdafni3");
    }

    public long getDtad() {
        ensureFetched();
        return remoteConfig.getLong("dtad");
    }

    public String getDonationValues() {
        ensureFetched();
        return remoteConfig.getString("donation_values");
    }


    public String getPurchaseValues() {
        ensureFetched();
        return remoteConfig.getString("purchase_values");
    }

    public String getChur() {
        ensureFetched();
        return remoteConfig.getString("CHUR");
    }

    public String getUndervaluePis() {
        ensureFetched();
        return remoteConfig.getString("undervalue_pis2");
    }


    public String getDrawerImageUrl() {
        ensureFetched();
        return remoteConfig.getString("drawer_image_url");
    }

    public long getLatestAppVersionCode() {
        ensureFetched();
        return remoteConfig.getLong("latest_app_versioncode");
    }

    public String getUndervaluePl() {
        ensureFetched();
        return remoteConfig.getString("undervalue_pl");
    }


    public Long getMinSdkToEnableJsInLogin() {
        ensureFetched();
        return remoteConfig.getLong("min_sdk_to_enable_js_in_login");
    }


    public long getBetaVersion() {
        ensureFetched();
        return remoteConfig.getLong("beta_version");
    }


    public boolean isApddtac() {
        ensureFetched();
        return remoteConfig.getBoolean("APDDTAC");
    }

    public long getMsfttoict() {
        ensureFetched();
        return remoteConfig.getLong("MSFTTOICT");
    }


    public boolean isAfncd() {
        ensureFetched();
        return remoteConfig.getBoolean("afncd");
    }

    public long getChromeVersion() {
        ensureFetched();
        return remoteConfig.getLong("chrome_version");
    }

    public String[] getNlvcdl() {
        return getCachedStringArray("NLVCDL", 0);
    }

    public long getMgbfbaim() {
        ensureFetched();
        return remoteConfig.getLong("mgbfbaim");
    }

    public boolean isSadfvv() {
        ensureFetched();
        return remoteConfig.getBoolean("sadfvv");
    }

    public boolean isAdbn2() {
        ensureFetched();
        return remoteConfig.getBoolean("adbn2");
    }

    /**
     * Reads the active value without running ensureFetched.
     */
    public boolean isArAad() {
        return remoteConfig.getBoolean("ARAAD");
    }

    public boolean isSigvsp() {
        ensureFetched();
        return remoteConfig.getBoolean("sigvsp");
    }

    public boolean isSslabm() {
        ensureFetched();
        return remoteConfig.getBoolean("sslabm");
    }

    public boolean isSuacfav() {
        ensureFetched();
        return remoteConfig.getBoolean("SUACFAV");
    }

    public boolean isSuafoafc() {
        ensureFetched();
        return remoteConfig.getBoolean("SUAFOAFC");
    }

    public boolean isSnpfafc() {
        ensureFetched();
        return remoteConfig.getBoolean("SNPFAFC");
    }

    public boolean isSnsjbt() {
        ensureFetched();
        return remoteConfig.getBoolean("SNSJBT");
    }

    public boolean isSnpibfafc() {
        ensureFetched();
        return remoteConfig.getBoolean("SNPIBFAFC");
    }

    public boolean isSnvos() {
        ensureFetched();
        return remoteConfig.getBoolean("SNVOS");
    }

    public boolean isSsnw() {
        ensureFetched();
        return remoteConfig.getBoolean("ssnw");
    }

    /**
     * Reads the active value without running ensureFetched.
     */
    public boolean isSslnsa() {
        return remoteConfig.getBoolean("SSLNSA");
    }

    public boolean isSsfctl() {
        ensureFetched();
        return remoteConfig.getBoolean("ssfctl");
    }

    public boolean isSsfbbaiaa() {
        ensureFetched();
        return remoteConfig.getBoolean("ssfbbaiaa");
    }

    public boolean isSsfwt() {
        ensureFetched();
        return remoteConfig.getBoolean("ssfwt");
    }

    public boolean isSsfwtoa() {
        ensureFetched();
        return remoteConfig.getBoolean("ssfwtoa");
    }

    public boolean isSsgitabu() {
        ensureFetched();
        return remoteConfig.getBoolean("SSGITABU");
    }

    public boolean isSndld() {
        ensureFetched();
        return remoteConfig.getBoolean("SNDLD");
    }

    public boolean isScar() {
        ensureFetched();
        return remoteConfig.getBoolean("SCAR");
    }

    public boolean isScattoaa() {
        ensureFetched();
        return remoteConfig.getBoolean("scattoaa");
    }

    public boolean isSdaw() {
        ensureFetched();
        return remoteConfig.getBoolean("sdaw");
    }

    public boolean isSpmbgfcn() {
        ensureFetched();
        return remoteConfig.getBoolean("spmbgfcn");
    }

    /**
     * TemplateLoader decodes the value twice before it is returned.
     */
    public String getRuscahfh() {
        ensureFetched();
        return TemplateLoader.decodeRepeated(remoteConfig.getString("RUSCAHFH"), 2);
    }

    public String getRcse() {
        ensureFetched();
        return remoteConfig.getString("RCSE");
    }

    public String getRewam() {
        ensureFetched();
        return remoteConfig.getString("rewam");
    }


    // splits the value on commas after decoding it levelOfObfuscations times
    private List<String> parseStringList(String key, int levelOfObfuscations) {
        // A blank value gives an empty list. Otherwise the value is decoded the given number of
        // times, then split on commas with the whitespace around them removed: "a , b,c" gives [a,
        // b, c]. String.split drops trailing empty entries, so "a,b," gives [a, b], while ",a"
        // gives an empty first entry. Any failure returns an empty list.
        ensureFetched();

        List<String> ret = new ArrayList<>();


        try {
            String strlist = remoteConfig.getString(key);
            if (org.apache.commons.lang3.StringUtils.isBlank(strlist)) {
                return ret;
            }

            for (int i = 0; i < levelOfObfuscations; i++) {
                strlist = TemplateLoader.decode(strlist);
            }
            ret.addAll(Arrays.asList(strlist.split("\\s*,\\s*")));
        } catch (Throwable e) {

        }

        return ret;
    }


    /**
     * An empty result is cached as well, since the list is not null, so the key is not read again
     * until clearCaches; cache hits skip ensureFetched.
     */
    private List<String> getCachedStringList(String key, int levelOfObfuscations) {
        List<String> l = listCache.get(key);
        if (l != null) return l;

        l = parseStringList(key, levelOfObfuscations);
        listCache.put(key, l);
        return l;
    }

    /**
     * Caches the same way as getCachedStringList but in its own map, so one key read both as a
     * list and as an array is parsed twice.
     */
    private String[] getCachedStringArray(String key, int levelOfObfuscations) {
        String[] l = arrayCache.get(key);
        if (l != null) return l;
        l = parseStringList(key, levelOfObfuscations).toArray(new String[0]);
        arrayCache.put(key, l);
        return l;
    }

    public String[] getRelList() {
        return getCachedStringArray("REL", 2);
    }

    public String getLeru() {
        ensureFetched();
        return remoteConfig.getString("leru");
    }

    public String getPddtar() {
        ensureFetched();
        return TemplateLoader.decode(remoteConfig.getString("PDDTAR"));
    }

    public String getRuiu() {
        ensureFetched();
        return remoteConfig.getString("RUIU");
    }

    public String getRusfloucahfh() {
        ensureFetched();
        return TemplateLoader.decodeRepeated(remoteConfig.getString("RUSFLOUCAHFH"), 2);
    }

    public String getRtj() {
        ensureFetched();
        return remoteConfig.getString("RTJ");
    }

    public String getEytu() {
        ensureFetched();
        return remoteConfig.getString("eytu");
    }

    public String getAfw() {
        ensureFetched();
        return remoteConfig.getString("AFW");
    }


    public String getNaman() {
        ensureFetched();
        return remoteConfig.getString("naman2");
    }

    public String getRcie() {
        ensureFetched();
        return remoteConfig.getString("RCIE");
    }

    public String getFlSp() {
        ensureFetched();
        return remoteConfig.getString("fl_s_p");
    }

    public String getNamnf() {
        ensureFetched();
        return remoteConfig.getString("namnf");
    }

    public String getAmjsebsf() {
        ensureFetched();
        return remoteConfig.getString("amjsebsf");
    }

    public String getDam() {
        ensureFetched();
        return TemplateLoader.decode(remoteConfig.getString("dam3"));
    }

    public String getDaldl() {
        ensureFetched();
        return TemplateLoader.decode(remoteConfig.getString("daldl"));
    }

    public String getDapat() {
        ensureFetched();
        return TemplateLoader.decode(remoteConfig.getString("dapat2"));
    }

    public long getNodtsaipv() {
        ensureFetched();
        return remoteConfig.getLong("nodtsaipv");
    }

    /**
     * Parsed on every call and never cached. Bad JSON gives an empty map; the result is a
     * synchronized TreeMap, so keys 10, 2 and 5 iterate as 2, 5, 10. Only an error outside the
     * JSON read returns a plain HashMap.
     */
    public Map<Integer, String> getBirdCelebrationMap() {
        ensureFetched();
        try {
            String v = remoteConfig.getString("bird_celebration_j");
            ObjectMapper objectMapper = new ObjectMapper();
            MapType type = objectMapper.getTypeFactory().constructMapType(Map.class, Integer.class, String.class);
            Map<Integer, String> map = new HashMap<>();
            try {
                map = objectMapper.readValue(v, type);
            } catch (IOException e) {
                //ignore
            }
            Map<Integer, String> synchronizedMap = Collections.synchronizedMap(new TreeMap<Integer, String>(map));
            return synchronizedMap;

        } catch (Throwable e) {

        }

        return new HashMap<>();
    }

    public String getAbsu() {
        ensureFetched();
        return ApiKeyDecryptor.decrypt(remoteConfig.getString("ABSU"));
    }


    private Map<String, String> abimpMap = null;

    /**
     * Cached until clearCaches; the value is decoded once, then read as a string-to-string JSON
     * object. A JSON error caches an empty synchronized map, and any other failure caches an empty
     * HashMap.
     */
    public Map<String, String> getAbimpMap() {
        ensureFetched();
        if (abimpMap != null) return abimpMap;
        try {
            String v = TemplateLoader.decode(remoteConfig.getString("ABIMP"));
            ObjectMapper objectMapper = new ObjectMapper();
            MapType type = objectMapper.getTypeFactory().constructMapType(Map.class, String.class, String.class);
            Map<String, String> map = new HashMap<>();
            try {
                map = objectMapper.readValue(v, type);
            } catch (IOException e) {
                //ignore
            }
            Map<String, String> synchronizedMap = Collections.synchronizedMap(new TreeMap<String, String>(map));
            abimpMap = synchronizedMap;
            return synchronizedMap;
        } catch (Throwable e) {

        }
        abimpMap = new HashMap<>();
        return abimpMap;
    }

    private Map<String, String> shpMap = null;

    /**
     * Same pattern as getAbimpMap without the decoding step; its last fallback is an empty
     * ConcurrentHashMap.
     */
    public Map<String, String> getShpMap() {
        ensureFetched();
        if (shpMap != null) return shpMap;
        try {
            String v = remoteConfig.getString("SHPJ");

            ObjectMapper objectMapper = new ObjectMapper();
            MapType type = objectMapper.getTypeFactory().constructMapType(Map.class, String.class, String.class);
            Map<String, String> map = new HashMap<>();
            try {
                map = objectMapper.readValue(v, type);
            } catch (IOException e) {
                //ignore
            }
            Map<String, String> synchronizedMap = Collections.synchronizedMap(new TreeMap<String, String>(map));
            shpMap = synchronizedMap;
            return synchronizedMap;
        } catch (Throwable e) {

        }
        shpMap = new ConcurrentHashMap<>();
        return shpMap;
    }

    public String[] getCcSecdl() {
        return getCachedStringArray("ccsecdl", 1);
    }

    public long getKadisfv() {
        ensureFetched();
        return remoteConfig.getLong("kadisfv");
    }

    public String getKfanwbntbm() {
        ensureFetched();
        return remoteConfig.getString("kfanwbntbm");
    }

    /**
     * Parsed once into a JsonConfig and kept in a static until clearCaches. On failure the cache
     * stays null, so this returns null and the next call tries again.
     */
    public JsonConfig getJsonTree() {
        ensureFetched();
        if (cachedJsonTree == null) {
            try {
                String raw = getArcvJson();
                ObjectMapper objectMapper = new ObjectMapper();
                JsonNode t = objectMapper.readTree(raw);
                cachedJsonTree = new JsonConfig(t);
            } catch (Throwable e) {

            }

        }

        return cachedJsonTree;
    }

    public boolean isRemoveAdsWithoutPurchase() {
        ensureFetched();
        return remoteConfig.getBoolean("remove_ads_without_purchase_available");
    }

    public boolean isSkifsoam2() {
        ensureFetched();
        return remoteConfig.getBoolean("skifsoam2");
    }

    /**
     * Same pattern as getShpMap, for its own key and cache field.
     */
    public Map<String, String> getSdpMap() {
        ensureFetched();
        if (sdpMap != null) return sdpMap;
        try {
            String v = remoteConfig.getString("SDPJ");
            ObjectMapper objectMapper = new ObjectMapper();
            MapType type = objectMapper.getTypeFactory().constructMapType(Map.class, String.class, String.class);
            Map<String, String> map = new HashMap<>();
            try {
                map = objectMapper.readValue(v, type);
            } catch (IOException e) {
                //ignore
            }
            Map<String, String> synchronizedMap = Collections.synchronizedMap(new TreeMap<String, String>(map));
            sdpMap = synchronizedMap;
            return synchronizedMap;
        } catch (Throwable e) {

        }
        sdpMap = new ConcurrentHashMap<>();
        return sdpMap;
    }

    private Map<String, String> sdpMap = null;


    public long getMkidns() {
        ensureFetched();
        return remoteConfig.getLong("mkidns");
    }

    public String getFihk() {
        ensureFetched();
        return remoteConfig.getString("FIHK");
    }

    public String getAdbcu() {
        ensureFetched();
        return remoteConfig.getString("adbcu");
    }

    public boolean isImep() {
        ensureFetched();
        return remoteConfig.getBoolean("IMEP");
    }

    /**
     * Gives false below SDK 28; SDK 28 reads one key, and 29 or later reads another.
     */
    public boolean isShftfForSdk() {
        ensureFetched();
        if (Build.VERSION.SDK_INT < 28) return false;
        else if (Build.VERSION.SDK_INT == 28) return remoteConfig.getBoolean("shftf");
        else return remoteConfig.getBoolean("shftf29ap");
    }

    public long getNodogfp() {
        ensureFetched();
        return remoteConfig.getLong("NODOGFP");
    }

    public boolean isSuOfrfoi() {
        ensureFetched();
        return remoteConfig.getBoolean("SUOFRFOI");
    }

    public boolean isSuzSpfovr2() {
        ensureFetched();
        return remoteConfig.getBoolean("suzspfovr2");
    }

    public long getCfoiFr() {
        ensureFetched();
        return remoteConfig.getLong("CFOIFR");
    }

    public int getRvvtu() {
        ensureFetched();
        // Narrowed by a plain cast, so a long outside int range wraps around instead of failing.
        return (int) remoteConfig.getLong("RVVTU");
    }

    public int getBat() {
        ensureFetched();
        return (int) remoteConfig.getLong("BAT");
    }

    public long getNottsmfefpd() {
        ensureFetched();
        return remoteConfig.getLong("NOTTSMFEFPD");
    }

    public boolean isPorga() {
        ensureFetched();
        return remoteConfig.getBoolean("PORGA");
    }

    public boolean isInpie() {
        ensureFetched();
        return remoteConfig.getBoolean("inpie2");
    }

    public boolean isIsostnp() {
        ensureFetched();
        return remoteConfig.getBoolean("ISOSTNP");
    }

    public long getNpieatitTime() {
        ensureFetched();
        long val = remoteConfig.getLong("npieatit");
        // never earlier than this epoch-millis floor
        if (val < 1621742400000L) {
            return 1621742400000L;
        }

        return val;
    }

    public String getYoutubeApiKey() {
        ensureFetched();
        return remoteConfig.getString("youtube_api_key");
    }

    public boolean isAdsDisabled() {
        ensureFetched();
        return remoteConfig.getBoolean("ads_disabled");
    }

    public long getBangDuration() {
        ensureFetched();
        return remoteConfig.getLong("bang_duration");
    }

    public String getFlairSearchPrefix() {
        ensureFetched();
        return remoteConfig.getString("flair_search_prefix");
    }

    public boolean isDataSaverEnabled() {
        ensureFetched();
        return remoteConfig.getBoolean("data_saver_enabled");
    }

    public String getAdapterKeywords() {
        ensureFetched();
        return remoteConfig.getString("adapter_keywords");
    }

    public boolean useAppContextForAds() {
        ensureFetched();
        return remoteConfig.getBoolean("use_app_context_for_ads");
    }

    public boolean isSentinelEnabled() {
        ensureFetched();
        return remoteConfig.getBoolean("sentinel_enabled");
    }

    public int getBannerAdType() {
        ensureFetched();
        return (int) remoteConfig.getLong("banner_ad_type");
    }

    public boolean shouldDestroyAdWebViews() {
        ensureFetched();
        return remoteConfig.getBoolean("destroy_ad_web_views");
    }

    public String getAmazonSlotId() {
        ensureFetched();
        return remoteConfig.getString("amazon_slot_id");
    }

    public String getImageUrlKey() {
        ensureFetched();
        return remoteConfig.getString("image_url_key");
    }

    public boolean isConsentExpiryDisabled() {
        ensureFetched();
        return remoteConfig.getBoolean("consent_expiry_disabled");
    }

    public long getConsentExpiryExtraDays() {
        ensureFetched();
        return remoteConfig.getLong("consent_expiry_extra_days");
    }

    public boolean isPersonalizationPromptEnabled() {
        ensureFetched();
        return remoteConfig.getBoolean("personalization_prompt_enabled");
    }

    public boolean isAdblockMessageEnabled() {
        ensureFetched();
        return remoteConfig.getBoolean("adblock_message_enabled");
    }

    public boolean isAdblockRetryScalingEnabled() {
        ensureFetched();
        return remoteConfig.getBoolean("adblock_retry_scaling_enabled");
    }

    public List<String> getPlaceholderMessages() {
        // No decode passes: the raw value is only split on commas.
        return getCachedStringList("placeholder_messages", 0);
    }

    public String getRawAdId() {
        ensureFetched();
        return remoteConfig.getString("raw_ad_id");
    }

    public long getPurchaseRetryLimit() {
        ensureFetched();
        return remoteConfig.getLong("purchase_retry_limit");
    }

    public String getPurchaseHelpUrl() {
        ensureFetched();
        return remoteConfig.getString("purchase_help_url");
    }

    public boolean isRouteLoggingDisabled() {
        ensureFetched();
        return remoteConfig.getBoolean("route_logging_disabled");
    }

    public boolean isPathLoggingDisabled() {
        ensureFetched();
        return remoteConfig.getBoolean("path_logging_disabled");
    }

    public boolean isConnectionPoolDisabled() {
        ensureFetched();
        return remoteConfig.getBoolean("connection_pool_disabled");
    }

    public long getKeepAliveSeconds() {
        ensureFetched();
        return remoteConfig.getLong("keep_alive_seconds");
    }

    public String getKeepAliveUrl() {
        ensureFetched();
        return remoteConfig.getString("keep_alive_url");
    }

    public String[] getExcludedLogKeys() {
        // No decode passes, and the array stays cached until the next activation.
        return getCachedStringArray("excluded_log_keys", 0);
    }

    public long getSizeLimit() {
        ensureFetched();
        return remoteConfig.getLong("size_limit");
    }
}
