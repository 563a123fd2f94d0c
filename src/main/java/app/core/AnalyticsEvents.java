/*
 * Turns API request routes and app events into Firebase Analytics events. At class load, route
 * patterns from the Endpoints enum become regexes, each mapped to its length and an event name.
 * logRoute matches a route against them, picking the longest regex, or falls back to the route's
 * own path, then adds the "A_" prefix. Every event goes through logEvent, which drops it when
 * analytics is turned off in StatePrefs. logVersionOnce sends the subscriber-age event at most
 * once per day number.
 */
package app.core;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import o.o.joey.MyApplication;


import org.apache.commons.lang3.StringUtils;

import app.prefs.StatePrefs;

import settings.SettingsStore;
import app.util5.TimeUtils;
import net.dean.jraw.Endpoints;

public class AnalyticsEvents {
    private static final Bundle emptyParams = new Bundle();
    /**
     * Key is a route regex; the value pairs that regex's length, used as a match score, with the
     * event name.
     */
    public static final Map<String, Pair<Integer, String>> routePatterns = new ConcurrentHashMap<>();

    static {
        try {
            Endpoints[] routes = Endpoints.values();
            for (Endpoints route : routes) {
                String routePattern = route.getEndpoint().getUri();
                // Patterns with fewer than two slashes are skipped, so short routes are never
                // scored.
                if (StringUtils.countMatches(routePattern, "/") > 1) {
                    String routeRegex = toRegex(routePattern);
                    String eventName = toEventName(routePattern);
                    if (routeRegex != null && eventName != null) {
                        routePatterns.put(routeRegex, new Pair<>(routeRegex.length(),
                                eventName));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    private static String toEventName(String eventName) {
        if (eventName == null) {
            return null;
        }
        eventName = trimName(eventName);
        // Worked through for "/api/v1/{username}/about": the slashes and braces become
        // underscores, giving "_api_v1__username__about"; runs of underscores collapse to
        // "_api_v1_username_about", and the leading one is then stripped, giving
        // "api_v1_username_about".
        eventName = eventName.replaceAll("[^a-zA-Z0-9_]", "_");
        eventName = eventName.replaceAll("_+", "_");
        eventName = eventName.replaceFirst("^_", "");
        return eventName;
    }

    private static String toRegex(final String routePattern) {
        if (routePattern == null) {
            return null;
        }
        CharSequence track = "\\{([^}]*)\\}";
        String starSequence = ".*";
        return starSequence + routePattern.replaceAll(track.toString(),
                starSequence) + starSequence;
    }

    private static String getPrefix() {
        return "A_";
    }

    private static boolean fitsLimit(final String name) {
        // Names longer than 38 characters are shortened by trimName.
        return name.length() <= 38;
    }

    /**
     * Silently drops the event when analytics is disabled, the name is blank or the bundle is
     * null, and swallows any error from Firebase.
     */
    public static void logEvent(final String eventName, final Bundle bundle) {
        try {
            if (!StatePrefs.getInstance().isFirebaseAnalyticsEnabled()) {
                return;
            }
            if (StringUtils.isBlank(eventName)) {
                return;
            }
            if (bundle == null) {
                return;
            }
            FirebaseAnalytics.getInstance(MyApplication.getInstance()).logEvent(
                    eventName, bundle);
        } catch (Throwable e) {

        }

    }

    private static void logSubscriberAge() {
        // Only installs older than seven days report, with the age in days as "age" and an event
        // name that depends on subscription status.
        if (DialogUtils.getDaysSinceInstall(MyApplication.getInstance()) > 7) {
            Bundle params = new Bundle();
            params.putLong("age", DialogUtils.getDaysSinceInstall(MyApplication.getInstance()));
            if (SettingsStore.getInstance().isSubscribed()) {
                logEvent("sub_h_y", params);
            } else {
                logEvent("sub_h_n", params);
            }
        }
    }

    public static void logRoute(String route) {
        if (route == null) {
            return;
        }
        try {
            if (RemoteConfigManager.getInstance().isRouteLoggingDisabled()) {
                return;
            }
            String eventName = null;

            // Pick the longest matching route pattern
            int maxScore = -1;
            for (String re : routePatterns.keySet()) {
                if (route.matches(re)) {
                    final Pair<Integer, String> scorePair = routePatterns.get(re);
                    if (scorePair.first > maxScore) {
                        maxScore = scorePair.first;
                        eventName = scorePair.second;
                    }
                }
            }

            // Without a matching pattern, the URI path itself is sanitised into a name, unless
            // remote config turns path logging off.
            if (eventName == null && !RemoteConfigManager.getInstance().isPathLoggingDisabled()) {
                eventName = toEventName(Uri.parse(route).getPath());
            }

            if (eventName != null) {
                // For example, "api_v1_username_about" is sent as "A_api_v1_username_about" with
                // an empty parameter bundle.
                String prefixedEventName = getPrefix() + eventName;
                logEvent(prefixedEventName, emptyParams);
            }
        } catch (Throwable ignored) {

        }
    }

    public static void logVersionOnce() {
        // Runs only when the stored check day is earlier than today's day number. Storing today's
        // number afterwards stops a second run until the next day.
        if (SettingsStore.getInstance().getLastSubscriberCheck() < TimeUtils.daysSinceEpoch()) {
            logSubscriberAge();
            SettingsStore.getInstance().setLastSubscriberCheck(TimeUtils.daysSinceEpoch());
        }
    }

    /**
     * Shortens a name in steps and stops as soon as it fits in 38 characters. It first removes the
     * whole word "api", then "v1", then replaces each "{...}" placeholder with "0". As a last
     * resort it cuts the name to its first 38 characters.
     */
    private static String trimName(String eventName) {
        if (eventName == null) {
            return null;
        }
        if (fitsLimit(eventName)) {
            return eventName;
        }

        CharSequence apiString = "\\b" + "api" + "\\b";
        CharSequence versionString = "\\b" + "v1" + "\\b";

        eventName = eventName.replaceAll(apiString.toString(), "");

        if (fitsLimit(eventName)) {
            return eventName;
        }

        eventName = eventName.replaceAll(versionString.toString(), "");

        if (fitsLimit(eventName)) {
            return eventName;
        }

        CharSequence replaceParam = "\\{([^}]*)\\}";
        eventName = eventName.replaceAll(replaceParam.toString(), "0");

        if (fitsLimit(eventName)) {
            return eventName;
        }
        return eventName.substring(0, 38);

    }
}
