/*
 * Wraps one FirebaseRemoteConfig instance and exposes its values as typed getters. Most getters
 * first call refreshIfStale, which may start an asynchronous fetch, and then return the currently
 * active value, so a newly fetched value appears only on a later call. A successful fetch leads to
 * applyFetchedConfig. That method activates the values, records the success time, clears every
 * parsed cache and notifies the registered listeners. A failed fetch or activation notifies them
 * of failure. Comma lists, string maps and a JSON tree parsed from config strings stay cached
 * until that clearing.
 */
package app.util5;

import android.os.Build;
import android.os.SystemClock;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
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

import censor.CensorStorefront;
import app.codec.ApiKeyDecryptor;
import app.codec.Base64Decoder;
import app.config.TemplateLoader;
import app.filter4.SubmissionFilter;
import json.JsonConfig;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.Stringer.UserAccountStringer;
import app.prefs.EphemeralPrefs;
import org.apache.commons.lang3.StringUtils;

public class RemoteConfig {

    /**
     * The set is backed by weak keys, so a listener referenced only from here can be collected and
     * silently stop getting callbacks. Callers must keep their own reference and remove the
     * listener when done.
     */
    Set<RemoteConfigListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<RemoteConfigListener, Boolean>());

    /**
     * onSuccess comes after a successful activation, once the caches are cleared. onFailure comes
     * after a failed fetch or a failed activation.
     */
    public interface RemoteConfigListener {
        void onSuccess();

        void onFailure();
    }

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Becomes true only when getInstance and the settings calls return without throwing. While it
     * is false, every getInstance call retries initialisation.
     */
    private boolean initialized;
    /**
     * Parsed list and array values, keyed by config key. An empty result is cached too. Both maps
     * are cleared on each successful activation.
     */
    Map<String, List<String>> listCache = new ConcurrentHashMap<>();
    Map<String, String[]> arrayCache = new ConcurrentHashMap<>();
    /**
     * Lazily built maps. They are null until first requested and are reset to null on each
     * successful activation.
     */
    Map<String, String> abiMap = null;
    Map<String, String> shpMap = null;
    Map<String, String> sdpMap = null;
    /**
     * Uptime in milliseconds of the last successful activation in this process. Zero means none
     * yet, so refreshIfStale fetches on its next call.
     */
    private static long lastFetchSuccessMillis = 0;
    /**
     * Uptime at which the last fetch started; used for the 20-second throttle in refreshIfStale.
     */
    private static long lastFetchAttemptMillis = 0;
    /**
     * Static parsed tree of the "arcv" value. It is rebuilt on demand after clearCaches sets it to
     * null.
     */
    private static JsonConfig jsonConfig = null;

    /**
     * Sets a minimum fetch interval of 3600 seconds and loads in-app defaults from the XML
     * resource, so getters return those defaults before any fetch. The setter tasks are not
     * awaited. If anything throws, remoteConfig may stay null, and refreshIfStale then does
     * nothing.
     */
    private void initRemoteConfig() {
        if (initialized) {
            return;
        }
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            initialized = true;
        } catch (final Throwable ignored) {
        }
    }

    /**
     * The value is in seconds. refreshIfStale multiplies it by 1000 and never uses less than 3600.
     */
    private long getFetchInterval() {
        return remoteConfig.getLong("FIIS");
    }

    /**
     * Iterating the weak set skips listeners that have already been collected.
     */
    private void notifyListenersFailed() {
        for (RemoteConfigListener listener : listeners) {
            listener.onFailure();
        }
    }

    private void notifyListenersSucceeded() {
        for (RemoteConfigListener listener : listeners) {
            listener.onSuccess();
        }
    }

    private void onFetchFailed() {
        notifyListenersFailed();
    }

    /**
     * Persisted wall-clock time of the last successful activation. It outlives the process, unlike
     * the uptime value kept in memory.
     */
    public static long getStoredTime() {
        return EphemeralPrefs.getInstance().getLrcsft();
    }

    /**
     * The in-memory value drives the staleness check. The persisted value survives restarts and
     * backs hasStoredTime.
     */
    private static void setLastFetchSuccessMillis(final long millis) {
        lastFetchSuccessMillis = millis;
        long currentTimestamp = System.currentTimeMillis();
        EphemeralPrefs.getInstance().setLrcsft(currentTimestamp);
    }

    private static long getLastFetchSuccessMillis() {
        return lastFetchSuccessMillis;
    }

    private static long getLastFetchAttemptMillis() {
        return lastFetchAttemptMillis;
    }

    private static void setLastFetchAttemptMillis(final long millis) {
        lastFetchAttemptMillis = millis;
    }

    /**
     * Drops every derived value so that the next getter re-reads and re-parses the newly activated
     * config.
     */
    private void clearCaches() {
        listCache.clear();
        arrayCache.clear();
        jsonConfig = null;
        abiMap = null;
        shpMap = null;
        sdpMap = null;
    }

    /**
     * Private, so the eager static instance is the only one.
     */
    private RemoteConfig() {
        initRemoteConfig();
    }

    /**
     * Created when the class loads. getInstance reruns initRemoteConfig, which returns at once
     * after a successful initialisation.
     */
    private static RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        instance.initRemoteConfig();
        return instance;
    }

    /**
     * On a miss it parses the list, converts it to an array and caches it. Later calls return the
     * same array object, so a caller that changes its elements changes the cached copy. A cache
     * hit skips refreshIfStale.
     */
    private String[] getCachedArray(String key, int decodeTimes) {
        String[] result = arrayCache.get(key);
        if (result != null) {
            return result;
        } else {
            List<String> list = parseList(key, decodeTimes);
            String[] array = list.toArray(new String[0]);
            arrayCache.put(key, array);
            return array;
        }
    }

    /**
     * Same as getCachedArray, but it caches the list itself. Every caller gets the same List
     * instance until the caches are cleared.
     */
    private List<String> getCachedList(String key, int decodeTimes) {
        List<String> result = listCache.get(key);
        if (result != null) {
            return result;
        } else {
            List<String> list = parseList(key, decodeTimes);
            listCache.put(key, list);
            return list;
        }
    }

    /**
     * Reads the value, decodes it decodeTimes times and splits it on commas, trimming whitespace
     * around each comma, so "a , b,c" gives [a, b, c]. A blank value gives an empty list, and any
     * error while decoding or splitting also leaves the list empty.
     */
    private List<String> parseList(String key, int decodeTimes) {
        refreshIfStale();
        List<String> list = new ArrayList<>();
        try {
            String value = remoteConfig.getString(key);
            if (StringUtils.isBlank(value)) {
                return list;
            }
            // The value may be encoded several times before being split on commas
            for (int i = 0; i < decodeTimes; i++) {
                value = Base64Decoder.decodeBase64(value);
            }
            String[] items = value.split("\\s*,\\s*");
            list.addAll(Arrays.asList(items));
        } catch (final Throwable ignored) {

        }
        return list;
    }

    private String getRawArchive() {
        refreshIfStale();
        return remoteConfig.getString("arcv");
    }

    /**
     * Parses the "arcv" JSON once into the static tree. If parsing fails, the field stays null,
     * null is returned and the next call tries again.
     */
    public JsonConfig getCachedTree() {
        refreshIfStale();
        if (jsonConfig == null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                jsonConfig = new JsonConfig(mapper.readTree(getRawArchive()));
            } catch (Throwable ignored) {

            }
        }
        return jsonConfig;
    }

    public List<String> getFpdcdliList() {
        return getCachedList("fpdcdli", 1);
    }

    public List<String> getOedcodlList() {
        return getCachedList("oedcodl", 1);
    }

    /**
     * The raw value is passed through UserAccountStringer.transform before it is returned.
     */
    public String getTua() {
        refreshIfStale();
        String encoded = remoteConfig.getString("tua");
        return UserAccountStringer.transform(encoded);
    }

    public String getFlSp() {
        refreshIfStale();
        return remoteConfig.getString("fl_s_p");
    }

    /**
     * Blank input returns false without reading the config. Otherwise the value and the "fpdcdli"
     * list are passed to SubmissionFilter.matchesDomain.
     */
    public boolean containsFeatureValue(final String value) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        List<String> list = getFpdcdliList();
        return SubmissionFilter.matchesDomain(list, value);
    }

    /**
     * The value goes through Base64Decoder.decodeBase64Repeated with a count of 2;
     * getRusflioucahfh below does the same for its key.
     */
    public String getRuscahfh() {
        refreshIfStale();
        String encoded = remoteConfig.getString("RUSCAHFH");
        return Base64Decoder.decodeBase64Repeated(encoded, 2);
    }

    public String getRusflioucahfh() {
        refreshIfStale();
        String encoded = remoteConfig.getString("RUSFLOUCAHFH");
        return Base64Decoder.decodeBase64Repeated(encoded, 2);
    }

    /**
     * Returns the result of ApiKeyDecryptor.decrypt rather than the raw config string; getAbsu
     * follows the same pattern.
     */
    public String getTwemuDecoded() {
        refreshIfStale();
        String encrypted = remoteConfig.getString("twemu");
        return ApiKeyDecryptor.decrypt(encrypted);
    }

    public String getAbsu() {
        refreshIfStale();
        String encrypted = remoteConfig.getString("ABSU");
        return ApiKeyDecryptor.decrypt(encrypted);
    }

    public String getEncodedAccountKey() {
        refreshIfStale();
        return remoteConfig.getString("account_key");
    }

    public String[] getOihlArray() {
        return getCachedArray("OIHL", 1);
    }

    public String[] getOvhlArray() {
        return getCachedArray("OVHL", 1);
    }

    /**
     * A decode count of 0 means the value is split without any decoding.
     */
    public String[] getNlvcdlArray() {
        return getCachedArray("NLVCDL", 0);
    }

    public String[] getCcsecdlArray() {
        return getCachedArray("ccsecdl", 1);
    }

    public List<String> getOibdcdelList() {
        return getCachedList("oibdcdel", 1);
    }

    /**
     * Parsed on every call rather than cached, unlike the cached list getters.
     */
    public List<String> getDsloList() {
        refreshIfStale();
        return parseList("DSLO", 1);
    }

    /**
     * Also parsed on every call, with two decoding passes before the split.
     */
    public List<String> getBwcdl2List() {
        return parseList("bwcdl2", 2);
    }

    /**
     * Decoded once with Base64Decoder.decodeBase64; getDam3 and getDapat2 follow the same pattern.
     */
    public String getDaldl() {
        refreshIfStale();
        return Base64Decoder.decodeBase64(remoteConfig.getString("daldl"));
    }

    /**
     * Returns null when the value is empty or is not a valid int, such as "12a". Otherwise it
     * returns the parsed number.
     */
    public Integer getDvc() {
        refreshIfStale();
        String value = remoteConfig.getString("dvc");
        try {
            if (!StringUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (final Throwable ignored) {

        }
        return null;
    }

    public String getUndervaluePl() {
        refreshIfStale();
        return remoteConfig.getString("undervalue_pl");
    }

    public String getUndervaluePis2() {
        refreshIfStale();
        return remoteConfig.getString("undervalue_pis2");
    }

    public String getDam3() {
        refreshIfStale();
        return Base64Decoder.decodeBase64(remoteConfig.getString("dam3"));
    }

    public String getDapat2() {
        refreshIfStale();
        return Base64Decoder.decodeBase64(remoteConfig.getString("dapat2"));
    }

    /**
     * getLong returns a primitive, which is boxed here, so the result is never null.
     */
    public Long getMinSdkToEnableJs() {
        refreshIfStale();
        return remoteConfig.getLong("min_sdk_to_enable_js_in_login");
    }

    public Long getDefaultDonateAmount() {
        refreshIfStale();
        return remoteConfig.getLong("default_donate_amount");
    }

    /**
     * The long is cast to int, which keeps only its low 32 bits.
     */
    public int getBat() {
        refreshIfStale();
        return (int) remoteConfig.getLong("BAT");
    }

    /**
     * Decoded twice before splitting; cached until the next activation.
     */
    public String[] getRelArray() {
        return getCachedArray("REL", 2);
    }

    public String getAfw() {
        refreshIfStale();
        return remoteConfig.getString("AFW");
    }

    public int getRvvtu() {
        refreshIfStale();
        return (int) remoteConfig.getLong("RVVTU");
    }

    public String getRuiu() {
        refreshIfStale();
        return remoteConfig.getString("RUIU");
    }

    public String getRcse() {
        refreshIfStale();
        return remoteConfig.getString("RCSE");
    }

    public String getRcie() {
        refreshIfStale();
        return remoteConfig.getString("RCIE");
    }

    public String getRewam() {
        refreshIfStale();
        return remoteConfig.getString("rewam");
    }

    public String getChur() {
        refreshIfStale();
        return remoteConfig.getString("CHUR");
    }

    public String getEytu() {
        refreshIfStale();
        return remoteConfig.getString("eytu");
    }

    public String getDrawerImageUrl() {
        refreshIfStale();
        return remoteConfig.getString("drawer_image_url");
    }

    public String getTgpdtu() {
        refreshIfStale();
        return remoteConfig.getString("TGPDTU");
    }

    public String getLeru() {
        refreshIfStale();
        return remoteConfig.getString("leru");
    }

    public String getNamnf() {
        refreshIfStale();
        return remoteConfig.getString("namnf");
    }

    public String getNaman2() {
        refreshIfStale();
        return remoteConfig.getString("naman2");
    }

    public String getAdbcu() {
        refreshIfStale();
        return remoteConfig.getString("adbcu");
    }

    public String getPurchaseValues() {
        refreshIfStale();
        return remoteConfig.getString("purchase_values");
    }

    public List<String> getAbmlcahfhList() {
        refreshIfStale();
        return getCachedList("ABMLCAHFH", 1);
    }

    public String getFihk() {
        refreshIfStale();
        return remoteConfig.getString("FIHK");
    }

    public String getDonationValues() {
        refreshIfStale();
        return remoteConfig.getString("donation_values");
    }

    public String getKfanwbntbm() {
        refreshIfStale();
        return remoteConfig.getString("kfanwbntbm");
    }

    public String getAmjsebsf() {
        refreshIfStale();
        return remoteConfig.getString("amjsebsf");
    }

    /**
     * Base64-decodes "ABIMP" and reads it as a JSON object of string pairs. A JSON error gives an
     * empty map. Either way the result is wrapped as a synchronized TreeMap, so keys iterate in
     * sorted order. Any other failure caches an empty HashMap. The result stays cached until the
     * next successful activation.
     */
    public Map<String, String> getAbiMap() {
        refreshIfStale();
        if (abiMap != null) {
            return abiMap;
        }
        try {
            String encoded = remoteConfig.getString("ABIMP");
            String json = Base64Decoder.decodeBase64(encoded);
            ObjectMapper mapper = new ObjectMapper();
            MapType mapType = mapper.getTypeFactory().constructMapType(
                    Map.class, String.class, String.class
            );
            Map<String, String> map = new HashMap<>();
            try {
                map = mapper.readValue(json, mapType);
            } catch (IOException e) {
            }
            final Map<String, String> sortedMap = Collections.synchronizedMap(new TreeMap<>(map));
            abiMap = sortedMap;
            return sortedMap;
        } catch (Throwable ignored) {
            abiMap = new HashMap<>();
            return abiMap;
        }
    }

    /**
     * Same as getAbiMap, but it reads "SHPJ" as plain JSON with no decoding, and an unexpected
     * failure caches an empty ConcurrentHashMap.
     */
    public Map<String, String> getShpMap() {
        refreshIfStale();
        if (shpMap != null) {
            return shpMap;
        }
        try {
            String json = remoteConfig.getString("SHPJ");
            ObjectMapper mapper = new ObjectMapper();
            MapType mapType = mapper.getTypeFactory().constructMapType(
                    Map.class, String.class, String.class
            );
            Map<String, String> map = new HashMap<>();
            try {
                map = mapper.readValue(json, mapType);
            } catch (IOException e) {
            }
            final Map<String, String> sortedMap = Collections.synchronizedMap(new TreeMap<>(map));
            shpMap = sortedMap;
            return sortedMap;
        } catch (Throwable ignored) {
            ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
            shpMap = concurrentHashMap;
            return concurrentHashMap;
        }
    }

    /**
     * Same as getShpMap, for the "SDPJ" key.
     */
    public Map<String, String> getSdpMap() {
        refreshIfStale();
        if (sdpMap != null) {
            return sdpMap;
        }
        try {
            String json = remoteConfig.getString("SDPJ");
            ObjectMapper mapper = new ObjectMapper();
            MapType mapType = mapper.getTypeFactory().constructMapType(
                    Map.class, String.class, String.class
            );
            Map<String, String> map = new HashMap<>();
            try {
                map = mapper.readValue(json, mapType);
            } catch (IOException e) {
            }
            final Map<String, String> sortedMap = Collections.synchronizedMap(new TreeMap<>(map));
            sdpMap = sortedMap;
            return sortedMap;
        } catch (Throwable ignored) {
            ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
            sdpMap = concurrentHashMap;
            return concurrentHashMap;
        }
    }

    /**
     * Rebuilt on every call rather than cached. Jackson turns the JSON keys into Integers, so the
     * TreeMap orders them by number: keys "10" and "2" come out as 2, then 10. A JSON error gives
     * an empty sorted map.
     */
    public Map<Integer, String> getBirdCelebrationMap() {
        refreshIfStale();
        try {
            String json = remoteConfig.getString("bird_celebration_j");
            ObjectMapper mapper = new ObjectMapper();
            MapType mapType = mapper.getTypeFactory().constructMapType(
                    Map.class, Integer.class, String.class
            );
            Map<Integer, String> map = new HashMap<>();
            try {
                map = mapper.readValue(json, mapType);
            } catch (IOException e) {
            }
            return Collections.synchronizedMap(new TreeMap<>(map));
        } catch (Throwable ignored) {
            return new HashMap<>();
        }
    }

    public long getCfoifr() {
        refreshIfStale();
        return remoteConfig.getLong("CFOIFR");
    }

    /**
     * Reads the active value without calling refreshIfStale. isWithinDonationWindow refreshes
     * before it calls this method.
     */
    public long getDtdafniValue() {
        return remoteConfig.getLong("dtdafni3");
    }

    public long getLatestAppVersionCode() {
        refreshIfStale();
        return remoteConfig.getLong("latest_app_versioncode");
    }

    public long getDtad() {
        refreshIfStale();
        return remoteConfig.getLong("dtad");
    }

    public long getNodogfp() {
        refreshIfStale();
        return remoteConfig.getLong("NODOGFP");
    }

    public long getNodtsaipv() {
        refreshIfStale();
        return remoteConfig.getLong("nodtsaipv");
    }

    public long getVcawtanp() {
        refreshIfStale();
        return remoteConfig.getLong("vcawtanp");
    }

    public long getKadisfv() {
        refreshIfStale();
        return remoteConfig.getLong("kadisfv");
    }

    public long getNottsmfefpd() {
        refreshIfStale();
        return remoteConfig.getLong("NOTTSMFEFPD");
    }

    public long getMsftToict() {
        refreshIfStale();
        return remoteConfig.getLong("MSFTTOICT");
    }

    /**
     * Always false in production. Otherwise it is true when the install days lie between 0 and the
     * "dtdafni3" limit, inclusive. With a limit of 7, day 3 or day 7 gives true, while day 8 or
     * day -1 gives false.
     */
    public boolean isWithinDonationWindow() {
        if (UiHelper.isProd()) {
            return false;
        }
        refreshIfStale();
        long installDays = UiHelper.getInstallDays(MyApplication.getInstance());
        long daysSinceInstall = getDtdafniValue();
        return installDays <= daysSinceInstall && installDays >= 0;
    }

    /**
     * Activates the last fetched values. The handler runs at once if the activate task is already
     * complete, and otherwise when it completes. Success depends only on task.isSuccessful, not on
     * the Boolean that activate returns, so caches are cleared and listeners notified even when no
     * value changed.
     */
    public void applyFetchedConfig() {
        final Task<Boolean> task = remoteConfig.activate();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This runs when activation completes; a failed activation is reported as a failed
                // fetch. The stored time is wall-clock, while the in-memory time is uptime.
                if (!task.isSuccessful()) {
                    onFetchFailed();
                    return;
                }
                // The success time is set before listeners run, so getters they call do not see
                // the config as stale again. Caches are cleared before notification, so those
                // getters parse the new values.
                setLastFetchSuccessMillis(SystemClock.uptimeMillis());
                clearCaches();
                notifyListenersSucceeded();
            }
        };
        if (task.isComplete()) {
            runnable.run();
        } else {
            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    runnable.run();
                }
            });
        }
    }

    public boolean isPorga() {
        refreshIfStale();
        return remoteConfig.getBoolean("PORGA");
    }

    public boolean isSigvsp() {
        refreshIfStale();
        return remoteConfig.getBoolean("sigvsp");
    }

    public boolean isInpie2() {
        refreshIfStale();
        return remoteConfig.getBoolean("inpie2");
    }

    public boolean isSkifsoam2() {
        refreshIfStale();
        return remoteConfig.getBoolean("skifsoam2");
    }

    public boolean isSnpfafc() {
        refreshIfStale();
        return remoteConfig.getBoolean("SNPFAFC");
    }

    public boolean isSuacfav() {
        refreshIfStale();
        return remoteConfig.getBoolean("SUACFAV");
    }

    public boolean isSdaw() {
        refreshIfStale();
        return remoteConfig.getBoolean("sdaw");
    }

    public boolean shouldRaiseBottomControls() {
        refreshIfStale();
        return remoteConfig.getBoolean("raise_bottom_controls");
    }

    public boolean isSnsjbt() {
        refreshIfStale();
        return remoteConfig.getBoolean("SNSJBT");
    }

    public long getBetaVersion() {
        refreshIfStale();
        return remoteConfig.getLong("beta_version");
    }

    public long getChromeVersion() {
        refreshIfStale();
        return remoteConfig.getLong("chrome_version");
    }

    public boolean isImep() {
        refreshIfStale();
        return remoteConfig.getBoolean("IMEP");
    }

    public boolean isIsostnp() {
        refreshIfStale();
        return remoteConfig.getBoolean("ISOSTNP");
    }

    public boolean isSnpibfafc() {
        refreshIfStale();
        return remoteConfig.getBoolean("SNPIBFAFC");
    }

    public boolean isSuzspfovr2() {
        refreshIfStale();
        return remoteConfig.getBoolean("suzspfovr2");
    }

    public boolean isSnvos() {
        refreshIfStale();
        return remoteConfig.getBoolean("SNVOS");
    }

    public boolean isScar() {
        refreshIfStale();
        return remoteConfig.getBoolean("SCAR");
    }

    public boolean isSuofrfoi() {
        refreshIfStale();
        return remoteConfig.getBoolean("SUOFRFOI");
    }

    public boolean isScattoaa() {
        refreshIfStale();
        return remoteConfig.getBoolean("scattoaa");
    }

    public boolean isSsgitabu() {
        refreshIfStale();
        return remoteConfig.getBoolean("SSGITABU");
    }

    public boolean isAdbn2() {
        refreshIfStale();
        return remoteConfig.getBoolean("adbn2");
    }

    public boolean isIsrganw() {
        refreshIfStale();
        return remoteConfig.getBoolean("isrganw");
    }

    public boolean isSuafoafc() {
        refreshIfStale();
        return remoteConfig.getBoolean("SUAFOAFC");
    }

    public boolean isAfncd() {
        refreshIfStale();
        return remoteConfig.getBoolean("afncd");
    }

    public boolean isSnw() {
        refreshIfStale();
        return remoteConfig.getBoolean("ssnw");
    }

    public boolean isSsfwt() {
        refreshIfStale();
        return remoteConfig.getBoolean("ssfwt");
    }

    public boolean isSsfbbaiaa() {
        refreshIfStale();
        return remoteConfig.getBoolean("ssfbbaiaa");
    }

    public boolean isSsfctl() {
        refreshIfStale();
        return remoteConfig.getBoolean("ssfctl");
    }

    public boolean isSsfwtoa() {
        refreshIfStale();
        return remoteConfig.getBoolean("ssfwtoa");
    }

    public boolean isSslabm() {
        refreshIfStale();
        return remoteConfig.getBoolean("sslabm");
    }

    public boolean isSskifsoam2() {
        refreshIfStale();
        return remoteConfig.getBoolean("skifsoam2");
    }

    public boolean isRemoveAdsWithoutPurchase() {
        refreshIfStale();
        return remoteConfig.getBoolean("remove_ads_without_purchase_available");
    }

    public boolean isSadfvv() {
        refreshIfStale();
        return remoteConfig.getBoolean("sadfvv");
    }

    public boolean isSpmbgfcn() {
        refreshIfStale();
        return remoteConfig.getBoolean("spmbgfcn");
    }

    /**
     * Below API 28 it is always false. API 28 reads "shftf", and API 29 and above read
     * "shftf29ap".
     */
    public boolean isShftfEnabled() {
        refreshIfStale();
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        if (Build.VERSION.SDK_INT == 28) {
            return remoteConfig.getBoolean("shftf");
        }
        return remoteConfig.getBoolean("shftf29ap");
    }


    public long getMkidns() {
        refreshIfStale();
        return remoteConfig.getLong("mkidns");
    }

    /**
     * Values below 1621742400000 are raised to it, so a missing or zero value returns
     * 1621742400000.
     */
    public long getNpieatit() {
        refreshIfStale();
        long npieatit = remoteConfig.getLong("npieatit");
        if (npieatit < 1621742400000L) {
            npieatit = 1621742400000L;
        }
        return npieatit;
    }

    /**
     * True only when both values are non-blank. Each getter runs its own refresh check.
     */
    public boolean hasUndervalueValues() {
        return !StringUtils.isBlank(this.getUndervaluePl())
                && !StringUtils.isBlank(this.getUndervaluePis2());
    }

    public long getMgbfbaim() {
        refreshIfStale();
        return remoteConfig.getLong("mgbfbaim");
    }

    public boolean isConnectionPoolingDisabled() {
        refreshIfStale();
        return remoteConfig.getBoolean("connection_pooling_disabled");
    }

    public long getKeepAliveSeconds() {
        refreshIfStale();
        return remoteConfig.getLong("keep_alive_seconds");
    }

    /**
     * A comma list with no decoding, so "a.com, b.com" gives [a.com, b.com]. It stays cached until
     * the next activation.
     */
    public String[] getKeepAliveHosts() {
        return getCachedArray("keep_alive_hosts", 0);
    }

    public int getMinSdkVersion() {
        refreshIfStale();
        return (int) remoteConfig.getLong("min_sdk_version");
    }

    public long getTfdim() {
        refreshIfStale();
        return remoteConfig.getLong("tfdim");
    }

    /**
     * Starts a fetch when the last success is older than the interval and no attempt began in the
     * last 20 seconds; otherwise it returns at once. It never blocks. Fetched values reach getters
     * only after applyFetchedConfig activates them.
     */
    public void refreshIfStale() {
        if (remoteConfig == null) {
            return;
        }
        // The interval is at least 3600 seconds, whatever FIIS holds. The testing switch sets it
        // to 0, so only the throttle then limits fetching.
        long fetchInterval = Math.max(60 * 60, getFetchInterval());
        if (CensorStorefront.isTestingEnabled()) {
            fetchInterval = 0;
        }
        long currentMillis = SystemClock.uptimeMillis();
        // Both timestamps use uptime and start at 0 in each process; the first fetch after launch
        // does not wait for the interval. Example: FIIS of 7200 gives a threshold of 7,200,000 ms.
        boolean intervalExpired = getLastFetchSuccessMillis() == 0 || currentMillis - getLastFetchSuccessMillis() >= 1000 * fetchInterval;
        // Example: an attempt at uptime 100,000 ms blocks new attempts until 120,000 ms, because a
        // call at 110,000 sees a gap of only 10,000.
        boolean isThrottled = currentMillis - getLastFetchAttemptMillis() < 20000;
        if (!intervalExpired) {
            return;
        }
        if (isThrottled) {
            return;
        }
        // The attempt time is recorded before the fetch starts, so calls made while it is in
        // flight are throttled instead of starting another fetch.
        setLastFetchAttemptMillis(currentMillis);
        // The interval is passed as the cache expiration, so with 0 the library goes to the server
        // instead of reusing an earlier fetch.
        Task<Void> task = remoteConfig.fetch(fetchInterval);
        // A Tasks completion listener added without an executor runs on the main thread, so these
        // callbacks and the listener notifications they trigger arrive there.
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    applyFetchedConfig();
                } else {
                    onFetchFailed();
                }
            }
        });
    }

    /**
     * Null is ignored. Adding the same listener twice keeps a single entry.
     */
    public void addListener(RemoteConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(RemoteConfigListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * True once a successful activation has been persisted, in this run or an earlier one.
     */
    public boolean hasStoredTime() {
        return getStoredTime() > 0;
    }

    public boolean isApddtac() {
        refreshIfStale();
        return remoteConfig.getBoolean("APDDTAC");
    }

    /**
     * The raw value is passed through TemplateLoader.decode before it is returned.
     */
    public String getPddtar() {
        refreshIfStale();
        return TemplateLoader.decode(remoteConfig.getString("PDDTAR"));
    }

    public long getI4s() {
        refreshIfStale();
        return remoteConfig.getLong("I4S");
    }

    public String getYoutubeApiKey() {
        refreshIfStale();
        return remoteConfig.getString("youtube_api_key");
    }

    public boolean isAdsDisabled() {
        refreshIfStale();
        return remoteConfig.getBoolean("ads_disabled");
    }

    public long getBangDuration() {
        refreshIfStale();
        return remoteConfig.getLong("bang_duration");
    }

    public String getFlairSearchPrefix() {
        refreshIfStale();
        return remoteConfig.getString("flair_search_prefix");
    }

    public boolean isDataSaverEnabled() {
        refreshIfStale();
        return remoteConfig.getBoolean("data_saver_enabled");
    }

    public String getAdapterKeywords() {
        refreshIfStale();
        return remoteConfig.getString("adapter_keywords");
    }

    public boolean useAppContextForAds() {
        refreshIfStale();
        return remoteConfig.getBoolean("use_app_context_for_ads");
    }

    public boolean isSentinelEnabled() {
        refreshIfStale();
        return remoteConfig.getBoolean("sentinel_enabled");
    }

    public int getBannerAdType() {
        refreshIfStale();
        return (int) remoteConfig.getLong("banner_ad_type");
    }

    public boolean shouldDestroyAdWebViews() {
        refreshIfStale();
        return remoteConfig.getBoolean("destroy_ad_web_views");
    }

    public String getAmazonSlotId() {
        refreshIfStale();
        return remoteConfig.getString("amazon_slot_id");
    }

    public String getImageUrlKey() {
        refreshIfStale();
        return remoteConfig.getString("image_url_key");
    }

    public long getSizeLimit() {
        refreshIfStale();
        return remoteConfig.getLong("size_limit");
    }


}
