/*
 * Routes a URL to a viewer: it cleans and normalizes the URL, classifies it, and checks it against
 * domain lists. It then switches on the link type to start an in-app activity, a custom tab, the
 * internal browser or an external app. Custom tab support keeps one static service connection,
 * client and session that every call shares. openWithPackage reuses them when the requested
 * package is the one last bound; otherwise it rebinds and launches the tab once the service
 * connects or after a 7-second timeout. warmUpCustomTab can bind the preferred provider ahead of
 * time, with no dialog.
 */
package app.link;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import theme.ThemeCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.Activities.InternalBrowserActivity;
import o.o.joey.Activities.PhotoViewer;
import o.o.joey.Activities.VActivity;
import o.o.joey.Activities.VgyAlbumActivity;
import o.o.joey.Activities.YtActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.RemoteConfig;
import app.util5.UiHelper;
import app.util5.UrlUtils;

import app.gallery2.GalleryUtils;

import app.ui5.AlbumOpener;

import app.settings.AppSettings;

import app.lock.ScreenLockManager;

import app.melnenor.RpanUrls;

import app.filter4.LinkClassifier;
import app.filter4.SubmissionFilter;

import app.prefs.LinkPrefs;

import ixvirio.EmbedIframeUrlParser;
import ixvirio.TwitchUrlParser;
import ixvirio.VimeoUrlParser;
import ixvirio.XboxDvrUrlParser;
import ixvirio.YoutubeUrlParser;

import browser.PackageResolver;

import app.lists.ListUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class LinkHandler {

    private static Pattern ampUrlPattern = Pattern.compile("www\\.google.*amp\\.reddit\\.com", Pattern.CASE_INSENSITIVE
            | Pattern.DOTALL);
    /**
     * Package passed to the most recent bindCustomTabService call. It is set whether or not the
     * bind succeeds. openWithPackage compares against it to decide if the current binding can be
     * reused.
     */
    private static String customTabPackage = null;
    /**
     * Current service connection. onServiceDisconnected resets it to null, and warmUpCustomTab
     * will not bind while it is non-null.
     */
    private static CustomTabConnection customTabConnection;
    /**
     * Set once the service connects. A non-null value lets openWithPackage launch at once instead
     * of rebinding.
     */
    private static CustomTabsClient customTabClient;
    /**
     * Session created on connect. It is attached to each launched tab and carries the navigation
     * callback.
     */
    private static CustomTabsSession customTabSession;
    /**
     * SystemClock.uptimeMillis() of the last successful custom tab launch; 0 until one happens.
     */
    private static long lastCustomTabOpenTime = 0;

    /**
     * Shared launcher for embed URLs (Vimeo, Twitch clips, embed iframes). The "EINSFW" extra is
     * added only when inSfw is Boolean.TRUE; null and false both leave it out.
     */
    private static void startVActivity(Context context, String url, Boolean inSfw) {
        Intent vAvtivityIntent = new Intent(context, VActivity.class);
        vAvtivityIntent.putExtra("weburl", url);
        if (BooleanUtils.isTrue(inSfw)) {
            vAvtivityIntent.putExtra("EINSFW", inSfw);
        }
        context.startActivity(vAvtivityIntent);
    }

    /**
     * Opens a chooser for a mailto URL. Any failure to start it, such as no app handling
     * ACTION_SENDTO, ends in a toast instead of an exception.
     */
    public static void sendEmail(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {return;}
        MailTo.parse(url);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        try {
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Throwable e) {
            UiHelper.showShortToast("No email client found.", 3);
        }
    }

    /**
     * The URL is resolved in this order. First, a stream id opens that post's comments page.
     * Second, a home URL with no id opens the named subreddit sorted hot. Any other URL does
     * nothing.
     */
    private static void openRpanLink(final Context context, final String url) {
        if (context == null || StringUtils.isEmpty(url)) {return;}
        String rpanId = RpanUrls.getRpanId(url);
        if (StringUtils.isEmpty(rpanId)) {
            if (RpanUrls.isRpanHome(url)) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        String subredditName = RpanUrls.getRpanSubreddit(url);
                        if (!StringUtils.isEmpty(subredditName)) {
                            String urlForSubreddit = "https://www.reddit.com/r/" + subredditName + "?sort=hot";
                            LinkOpener.openRedditUrl(false, context, urlForSubreddit);
                        }
                    }
                };
                // Without a running activity the app is launched first and the link opened shortly after
                if (MyApplication.getCurrentActivity() == null) {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context
                            .getPackageName()));
                    // The 1000 ms delay gives the launched app time to come up before the reddit
                    // URL is opened.
                    UiHelper.postDelayed(r, 1000L);
                } else {
                    r.run();
                }

            }
        } else {
            String rpainUrlNew = "https://www.reddit.com/comments/" + rpanId;
            LinkOpener.openRedditUrl(false, context, rpainUrlNew);
        }
    }

    /**
     * Turns a gallery URL into the comments URL of its post, in the same form as the stream case.
     * If no id can be extracted, nothing is opened.
     */
    private static void openGalleryLink(final Context context, final String url) {
        if (context == null || StringUtils.isEmpty(url)) {return;}
        String rpanId = GalleryUtils.extractGalleryId(url);
        if (StringUtils.isEmpty(rpanId)) {
            return;
        } else {
            String rpainUrlNew = "https://www.reddit.com/comments/" + rpanId;
            LinkOpener.openRedditUrl(false, context, rpainUrlNew);
        }
    }

    /**
     * Plain ACTION_VIEW with no chooser, used for tel: links. A failure to start shows a toast.
     */
    private static void openUriIntent(Context context, String urlString) {
        if (context != null && !StringUtils.isEmpty(urlString)) {
            Intent intent = null;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                UiHelper.showShortToast("No suitable app found to handle the link.", 3);
            }
        }
    }

    /**
     * Main entry point. displayUrl defaults to url when empty. Only the cleaned and normalized url
     * is used after this point, so classification and every branch below see the rewritten form.
     */
    public static void openLink(Context c, String url, String displayUrl, String fallbackUrl,
                                boolean shouldAnimate, Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        if (StringUtils.isEmpty(displayUrl)) {
            displayUrl = url;
        }

        url = normalizeAmpUrl(UrlUtils.cleanUrl(url));
        // The returned type drives the switch below and the YouTube exemption just after.
        LinkClassifier.LinkType linkType = ColorCache.getInstance().getStyle(url);

        // Domain lists are checked in a fixed order, and the first match wins. Entries in the
        // user's exception list go external, except YouTube links. Entries in getOedcodlList go
        // external as well, even for YouTube. Entries in getOibdcdelList go to the preferred
        // browser.
        if (!isYoutubeType(linkType) && SubmissionFilter.matchesDomain(AppSettings.domainExceptionList, url)) {
            openHtmlLink(url, c);
            return;
        } else if (SubmissionFilter.matchesDomain(RemoteConfig.getInstance().getOedcodlList(), url)) {
            openHtmlLink(url, c);
            return;
        } else if (SubmissionFilter.matchesDomain(RemoteConfig.getInstance().getOibdcdelList(), url)) {
            // shouldAnimate is forced true here, whatever the caller passed.
            openInPreferredBrowser(c, url, true, inSfw);
            return;
        }

        switch (linkType) {
            case TEL:
                openUriIntent(c, url);
                break;
            case IMGUR_ALBUM:
                openImgurAlbum(c, url);
                break;
            case VGY_ALBUM:
                openVgyAlbum(c, url);
                break;
            case RPAN:
                openRpanLink(c, url);
                break;
            case REDDIT_GALLERY:
                openGalleryLink(c, url);
                break;
            case REDDIT_CONTENT:
                LinkOpener.openRedditUrl(false, c, url);
                break;
            case GIPHY:
            case STREAMABLE:
            case IMGUR_LINK:
            case IMAGE:
            case XKCD:
            case OEMBED_IMAGE:
            case DEVIANTART:
            case GIF:
            case RGIF:
            case REDDIT_MP4:
            case REDDIT_V:
            case VID_ME:
            case OG_VIDEO:
            case M3U8:
            case MPD:
                // Every image, GIF and direct video type shares the photo viewer, which receives
                // the display and fallback URLs too.
                openPhotoViewer(c, url, displayUrl, fallbackUrl, shouldAnimate, inSfw);
                break;

            case YOUTUBE_VIDEO:
                // A YouTube URL with no video id, or with internal playback turned off, is opened
                // externally. Only the internal path rewrites it to the embed URL.
                String videoId = YoutubeUrlParser.getVideoId(url);
                if (videoId != null) {
                    if (LinkPrefs.getInstance().isYoutubeInternal()) {
                        openYtActivity(c, YoutubeUrlParser.getEmbedUrl(url));
                    } else {
                        openHtmlLink(url, c);
                    }
                } else {
                    openHtmlLink(url, c);
                }
                break;

            case VIMEO_VIDEO:
                videoId = VimeoUrlParser.getVideoId(url);
                if (videoId != null) {
                    if (LinkPrefs.getInstance().isVimeoInternal()) {
                        startVActivity(c, VimeoUrlParser.getEmbedUrl(url), inSfw);
                    } else {
                        openHtmlLink(url, c);
                    }
                } else {
                    openHtmlLink(url, c);
                }
                break;

            case TWITCH_VIDEO:
                // On API levels above M (24 and up), clips with an id can play internally. Older
                // devices always take openTwitchFallback, which ignores the internal-browser
                // preference.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    videoId = TwitchUrlParser.getClipId(url);
                    if (videoId != null) {
                        if (LinkPrefs.getInstance().isTwitchInternal()) {
                            startVActivity(c, TwitchUrlParser.getEmbedUrl(url), inSfw);
                        } else {
                            openHtmlLink(url, c);
                        }
                    } else {
                        openHtmlLink(url, c);
                    }
                } else {
                    openTwitchFallback(c, url, inSfw);
                }

                break;
            case STREAMJA_VIDEO:
                openTwitchFallback(c, url, inSfw);
                break;

            case CLIPPIT:
                // The embed URL is computed twice here, once to test it and once to pass it. An
                // empty result opens the original link externally.
                if (!StringUtils.isEmpty(EmbedIframeUrlParser.getEmbedIframeUrl(url))) {
                    startVActivity(c, EmbedIframeUrlParser.getEmbedIframeUrl(url), inSfw);
                } else {
                    openHtmlLink(url, c);
                }
                break;
            case XBOX_VIDEO:
                if (!StringUtils.isEmpty(XboxDvrUrlParser.getEmbedUrl(url))) {
                    String xboxVideoUrl = XboxDvrUrlParser.getEmbedUrl(url);
                    // The "320320" extra receives a string resource as a placeholder title, not a
                    // URL. The embed URL goes in "dslsflsdf".
                    String placeholderTitle = AppUtils.getString2(R.string.xboxdvrb);
                    openXboxVideo(c, placeholderTitle, xboxVideoUrl, inSfw);
                } else {
                    openHtmlLink(url, c);
                }
                break;
            case SPOILER:
                // Spoiler links are ignored: nothing opens.
                break;
            case MAIL_TO:
                sendEmail(c, url);
                break;
            default:
                // Generic web links follow the same rules as openInPreferredBrowser: they go
                // external when shouldOpenExternally holds, and otherwise to the handler chosen in
                // preferences.
                if (shouldOpenExternally(url)) {
                    openHtmlLink(url, c);
                } else {
                    LinkPrefs.LinkHandler linkHandler = LinkPrefs.getInstance().getLinkHandler();
                    switch (linkHandler) {
                        case internal_browser:
                            openInternalBrowser(c, url, shouldAnimate, inSfw);
                            break;
                        case custom_tab:
                            openCustomTab(false, c, url, inSfw);
                            break;
                        default:
                            // Any handler value other than internal_browser or custom_tab,
                            // including external, opens the link outside the app.
                            openHtmlLink(url, c);
                            break;

                    }
                }
                break;
        }
    }

    private static void openVgyAlbum(Context context, String url) {
        Intent intent = new Intent(context, VgyAlbumActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Same extras rule as startVActivity, but under the keys "320320" (title) and "dslsflsdf"
     * (embed URL) instead of "weburl".
     */
    private static void openXboxVideo(Context c, String displayUrl, String url, Boolean inSfw) {
        Intent intent = new Intent(c, VActivity.class);
        intent.putExtra("320320", displayUrl);
        intent.putExtra("dslsflsdf", url);
        if (BooleanUtils.isTrue(inSfw)) {
            intent.putExtra("EINSFW", inSfw);
        }
        c.startActivity(intent);
    }

    /**
     * No "EINSFW" extra is passed to this activity.
     */
    private static void openYtActivity(Context c, String videoUrl) {
        Intent intent = new Intent(c, YtActivity.class);
        intent.putExtra("weburl", videoUrl);
        c.startActivity(intent);
    }

    /**
     * True when the user's handler preference is external, or the URL matches the domain exception
     * list. Unlike the first check in openLink, this one has no YouTube exemption.
     */
    public static boolean shouldOpenExternally(String url) {
        if (LinkPrefs.getInstance().getLinkHandler() == LinkPrefs.LinkHandler.external
                || SubmissionFilter.matchesDomain(AppSettings.domainExceptionList, url)) {
            return true;
        }
        return false;
    }

    /**
     * Binds ahead of time only when four things hold: the handler preference is custom_tab, no
     * client or connection exists yet, and a provider package resolves. With no runnable and no
     * progress dialog, the connection only warms up the service and creates a session.
     */
    public static void warmUpCustomTab() {
        if (LinkPrefs.getInstance().getLinkHandler() != LinkPrefs.LinkHandler.custom_tab) {return;}
        if (customTabClient != null) {return;}
        if (customTabConnection != null) {return;}
        String defaultPack = getCustomTabPackage(MyApplication.getInstance());
        if (StringUtils.isEmpty(defaultPack)) {
            return;
        }
        bindCustomTabService(defaultPack, null, false);
    }

    private static String normalizeAmpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        Matcher m = ampUrlPattern.matcher(url);
        return m.replaceAll("www.reddit.com");
    }

    /**
     * Collects the package names of all custom tab providers and returns the first of four fixed
     * names, in priority order, that is installed. It returns null when there are no providers or
     * none of the four is present.
     */
    private static String findChromePackage(Context context) {
        if (context == null) {
            return null;
        }

        List<ResolveInfo> pacList = PackageResolver.getCustomTabProviders(context);
        if (ListUtils.isEmpty(pacList)) {
            return null;
        }
        List<String> packageList = new ArrayList<>();

        for (ResolveInfo info : pacList) {
            packageList.add(info.activityInfo.packageName);
        }
        String defaultPackage = null;

        if (packageList.contains("com.android.chrome")) {
            defaultPackage = "com.android.chrome";
        } else if (packageList.contains("com.chrome.beta")) {
            defaultPackage = "com.chrome.beta";
        } else if (packageList.contains("com.chrome.dev")) {
            defaultPackage = "com.chrome.dev";
        } else if (packageList.contains("com.google.android.apps.chrome")) {
            defaultPackage = "com.google.android.apps.chrome";
        }
        return defaultPackage;
    }


    /**
     * Returns the package from preferences if that package is the default browser or is among the
     * custom tab providers. If no preference applies and exactly one provider exists, it returns
     * the default browser package. Otherwise it returns null, which makes openCustomTab show the
     * provider chooser.
     */
    private static String getCustomTabPackage(Context context) {
        if (context == null) {
            return null;
        }


        String defaultPackage = PackageResolver.getDefaultBrowserPackage(context);

        List<ResolveInfo> pacList = PackageResolver.getCustomTabProviders(context);
        if (ListUtils.isEmpty(pacList)) {
            // With no providers, even a stored preference is not returned.
            return null;
        }

        String customTab = null;
        if (LinkPrefs.getInstance().getCustomTabPackage() != null) {
            String pref = LinkPrefs.getInstance().getCustomTabPackage();
            boolean found = false;
            if (StringUtils.equals(pref, defaultPackage)) {
                found = true;
            } else {
                for (ResolveInfo ri : pacList) {
                    String packageName = ri.activityInfo.packageName;
                    if (StringUtils.equals(packageName, pref)) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                customTab = pref;
            }
        }

        if (customTab == null && pacList.size() == 1) {
            // This assigns the default browser package, not the single provider's own package, and
            // may itself be null.
            customTab = defaultPackage;
        }

        return customTab;
    }

    public static long getLastCustomTabOpenTime() {
        return lastCustomTabOpenTime;
    }

    private static CustomTabsSession getCustomTabSession() {
        return customTabSession;
    }


    /**
     * Null yields false, so a failed classification never gets the YouTube exemption in openLink.
     */
    private static boolean isYoutubeType(LinkClassifier.LinkType linkType) {
        if (linkType == null) {
            return false;
        }
        switch (linkType) {
            case YOUTUBE_VIDEO: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * The one-element array is the flag shared by the connect callback and the timeout task.
     * Whichever runs first dismisses the dialog and runs r; the other then does nothing. Showing
     * the dialog is optional, but it is always built.
     */
    private static void bindCustomTabService(String packageName, final Runnable r, boolean showProgress) {
        final boolean[] dismissed = new boolean[]{false};
        MaterialDialog dialog = null;
        // Building needs the current activity. Any failure here is swallowed, and binding goes on,
        // possibly with dialog left null.
        try {
            MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(
                    MyApplication.getCurrentActivity());
            dialog = builder.progress(true, 0).content(R.string.opening_link_wait).cancelable(false).build();
            if (showProgress) {
                UiHelper.showFullscreenDialog(dialog);
            }
        } catch (Throwable e) {

        }

        LinkHandler.customTabConnection = new CustomTabConnection(dialog, r) {


            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                LinkHandler.customTabClient = customTabsClient;
                // Warm-up and session creation happen before the pending action runs, so the
                // launch that follows picks up the new session.
                LinkHandler.customTabClient.warmup(0L);
                LinkHandler.customTabSession = customTabClient.newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        switch (navigationEvent) {
                            case CustomTabsCallback.TAB_HIDDEN:
                                // Hiding the tab schedules a relock check, and showing it marks
                                // the app as backgrounded for ScreenLockManager.
                                ScreenLockManager.getInstance().scheduleRelockCheck();
                                break;
                            case CustomTabsCallback.TAB_SHOWN:
                                ScreenLockManager.getInstance().markBackgrounded();
                                break;
                        }
                    }
                });

                // Runs the pending action on the main thread only if the timeout has not already
                // done so. The fields are then cleared so they are not reused.
                if (!dismissed[0]) {
                    dismissed[0] = true;
                    UiHelper.dismissDialog(progressDialog);
                    UiHelper.runOnMainThread(onDismiss);
                    progressDialog = null;
                    onDismiss = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Clearing all three statics makes the next warmUpCustomTab or openWithPackage
                // call bind again.
                LinkHandler.customTabClient = null;
                LinkHandler.customTabSession = null;
                LinkHandler.customTabConnection = null;
                progressDialog = null;
                onDismiss = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(MyApplication.getInstance(), packageName,
                LinkHandler.customTabConnection);

        // Recorded right after the bind request, before any connection exists.
        LinkHandler.customTabPackage = packageName;

        final MaterialDialog _d = dialog;
        // Give up waiting for the service after a timeout and run the pending action anyway
        UiHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dismissed[0]) {
                    dismissed[0] = true;
                    UiHelper.dismissDialog(_d);
                    UiHelper.runOnMainThread(r);
                    if (customTabConnection != null) {
                        customTabConnection.clear();
                    }
                }
            }
        }, 7000L);

    }

    /**
     * Lists each provider by its app label and opens the link with the one picked. If the "make
     * default" box is checked at that moment, the package and label are also saved as the custom
     * tab preference. Nothing is shown if any argument is null.
     */
    private static void showProviderChooser(final List<ResolveInfo> resolveInfos, final Context c, final String url, final Boolean inSfw) {
        if (resolveInfos != null && c != null && url != null) {
            // Array holder so the checkbox listener can update a value that the selection callback
            // reads later.
            final boolean[] setDefaultProvider = new boolean[]{false};
            MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(c);
            List<CharSequence> apppLabel = new ArrayList<>();
            for (ResolveInfo resInfo : resolveInfos) {
                CharSequence label = UrlUtils.getAppLabel(resInfo, c);
                apppLabel.add(label);
            }
            builder.title(R.string.choose_custom_tab_provider);
            // -1 means no item starts selected.
            builder.items(apppLabel).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which,
                                 CharSequence text) {
                    try {
                        // which indexes resolveInfos, which works because the labels were added in
                        // the same order. Any error during selection or opening is swallowed.
                        String packageName = resolveInfos.get(which).activityInfo.packageName;
                        if (setDefaultProvider[0]) {
                            LinkPrefs.getInstance().setCustomTab(packageName,
                                    UrlUtils.getAppLabel(resolveInfos.get
                                            (which), c).toString());
                            UiHelper.showToastRes(R.string.custom_tab_change_tutorial);
                        }
                        LinkHandler.openWithPackage(packageName, c, url, inSfw);
                    } catch (Throwable e) {
                    }
                    return false;
                }
            }).checkBoxPrompt(AppUtils.getString2(R.string.make_default), false,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            setDefaultProvider[0] = isChecked;
                        }
                    });

            MaterialDialog dialog = builder.build();
            UiHelper.showFullscreenDialog(dialog);
        }
    }

    private static void openImgurAlbum(Context c, String url) {
        AlbumOpener.open(url, c);
    }

    /**
     * Opens the URI with an ACTION_VIEW intent. If this app itself is the resolved handler, a
     * chooser is shown, so the link is not handed back to this app without a choice. If nothing
     * resolves, it still tries to start the intent and shows a toast when that fails. Any other
     * error is ignored.
     */
    public static void openUriExternally(Uri uri, Context c) {
        if (c == null || uri == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            c.getPackageManager();
            if (intent.resolveActivity(c.getPackageManager()) != null) {
                ComponentName resolvedIntent = intent.resolveActivity(c.getPackageManager());
                String pkg = resolvedIntent.getPackageName();
                if (!pkg.equals(MyApplication.getInstance().getPackageName())) {
                    c.startActivity(intent);
                } else {
                    c.startActivity(Intent.createChooser(intent, c.getString(R.string
                            .open_url_externally_chooser_title)));
                }


            } else {
                try {
                    c.startActivity(intent);
                } catch (Throwable e) {
                    UiHelper.showShortToast("No suitable app found to handle the link.", 3);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void openHtmlLink(String url, Context c) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        // Html.fromHtml decodes entities left in the url, e.g. "a?x=1&amp;y=2" becomes
        // "a?x=1&y=2".
        Spanned resultHtml = Html.fromHtml(url);
        openUriExternally(UrlUtils.parseUrl(resultHtml.toString()), c);
    }


    /**
     * Extras: "url" is the media URL, "dp" the display URL, "efu" the fallback URL and "SAPVE" the
     * animate flag. "EINSFW" is added only for Boolean.TRUE.
     */
    private static void openPhotoViewer(Context c, String url, String displayUrl, String fallbackUrl,
                                        boolean shouldAnimate, Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        Intent intent = new Intent(c, PhotoViewer.class);
        intent.putExtra("url", url);
        intent.putExtra("dp", displayUrl);
        intent.putExtra("efu", fallbackUrl);
        intent.putExtra("SAPVE", shouldAnimate);
        if (BooleanUtils.isTrue(inSfw)) {
            intent.putExtra("EINSFW", inSfw);
        }
        c.startActivity(intent);
    }

    /**
     * Web fallback used outside openLink's media routing: external when shouldOpenExternally
     * holds, otherwise the handler chosen in preferences.
     */
    public static void openInPreferredBrowser(Context c, String url, boolean shouldAnimate, Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        if (shouldOpenExternally(url)) {
            openHtmlLink(url, c);
        } else {

            LinkPrefs.LinkHandler linkHandler = LinkPrefs.getInstance().getLinkHandler();
            switch (linkHandler) {
                case internal_browser:
                    openInternalBrowser(c, url, shouldAnimate, inSfw);
                    break;
                case custom_tab:
                    openCustomTab(false, c, url, inSfw);
                    break;
                default:
                    openHtmlLink(url, c);
                    break;

            }
        }
    }

    /**
     * Opens the URL in one of the fixed browser packages through the custom tab path. If none is
     * found, or any exception occurs, a not-found toast is shown instead.
     */
    public static void openInChrome(final Context c, final String url, final Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                UiHelper.showShortToastRes(R.string.chrome_not_found, 2);
            }
        };
        try {

            String packageName = findChromePackage(c);
            if (packageName != null) {
                openWithPackage(packageName, c, url, inSfw);
            } else {
                r.run();
            }

        } catch (Exception e) {
            r.run();
        }

    }

    /**
     * A null package opens the internal browser. If the package matches the bound one and a client
     * exists, the tab launches at once. Otherwise the old connection is unbound, with errors
     * ignored, and a new bind runs with a progress dialog. The launch is deferred until the bind
     * connects or times out.
     */
    private static void openWithPackage(final String packageName, final Context c, final String url, final Boolean inSfw) {
        if (packageName == null) {
            openInternalBrowser(c, url, true, inSfw);
            return;
        }
        if (StringUtils.equals(LinkHandler.customTabPackage, packageName)) {
            if (customTabClient != null) {
                launchCustomTabIntent(packageName, c, url, inSfw);
            } else {
                if (customTabConnection != null) {
                    try {
                        MyApplication.getInstance().unbindService(customTabConnection);
                    } catch (Throwable e) {

                    }
                }
                bindCustomTabService(packageName, new Runnable() {
                    @Override
                    public void run() {
                        launchCustomTabIntent(packageName, c, url, inSfw);
                    }
                }, true);
            }
        } else {
            if (customTabConnection != null) {
                try {
                    MyApplication.getInstance().unbindService(customTabConnection);
                } catch (Throwable e) {

                }
            }
            bindCustomTabService(packageName, new Runnable() {
                @Override
                public void run() {
                    launchCustomTabIntent(packageName, c, url, inSfw);
                }
            }, true);
        }

    }

    /**
     * externalErrorFallback decides where the link goes when no provider is installed or resolving
     * fails: true sends it to an external app, false to the internal browser. Every caller in this
     * class passes false.
     */
    public static void openCustomTab(boolean externalErrorFallback, final Context c,
                                     final String url, final Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        List<ResolveInfo> customTabResInfos = PackageResolver.getCustomTabProviders(c);

        if (ListUtils.isNotEmpty(customTabResInfos)) {
            try {
                String packageName = getCustomTabPackage(c);
                if (packageName != null) {
                    openWithPackage(packageName, c, url, inSfw);
                } else {
                    showProviderChooser(customTabResInfos, c, url, inSfw);
                }
            } catch (Exception e) {
                if (externalErrorFallback) {
                    openHtmlLink(url, c);
                } else {
                    openInternalBrowser(c, url, true, inSfw);
                }
            }
        } else {
            if (externalErrorFallback) {
                openHtmlLink(url, c);
            } else {
                openInternalBrowser(c, url, true, inSfw);
            }
        }

    }

    /**
     * Custom tab when that is the preferred handler; otherwise external, including when the
     * preference is internal_browser.
     */
    private static void openTwitchFallback(Context c, String url, Boolean inSfw) {
        LinkPrefs.LinkHandler linkHandler = LinkPrefs.getInstance().getLinkHandler();
        switch (linkHandler) {
            case custom_tab:
                openCustomTab(false, c, url, inSfw);
                break;
            default:
                openHtmlLink(url, c);
                break;

        }
    }

    /**
     * The session may be null or come from an earlier binding. setPackage pins the launch to the
     * chosen provider after PackageResolver.prepareIntent has adjusted the intent. The open time
     * is recorded only if launchUrl returns normally; any exception falls back to the internal
     * browser with animation.
     */
    private static void launchCustomTabIntent(String packageName, Context c, String url, Boolean
            inSfw) {
        try {
            CustomTabsSession session = getCustomTabSession();
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(session);
            int colour = ThemeCache.getThemeForContext(c).getPrimaryColor();
            intentBuilder.setToolbarColor(colour);
            intentBuilder.setShowTitle(true);
            intentBuilder.setStartAnimations(MyApplication.getInstance(),R.anim.slide_up,R.anim.slide_out);
            intentBuilder.setExitAnimations(MyApplication.getInstance(),0,R.anim.slide_out);


            CustomTabsIntent intent = intentBuilder.build();
            PackageResolver.prepareIntent(c, intent.intent);
            intent.intent.setPackage(packageName);
            intent.launchUrl(c, UrlUtils.parseUrl(url));
            lastCustomTabOpenTime = SystemClock.uptimeMillis();
        } catch (Exception e) {
            openInternalBrowser(c, url, true, inSfw);
        }
    }

    /**
     * The "EINSFW" extra is added only when inSfw is Boolean.TRUE. Null url or context does
     * nothing.
     */
    public static void openInternalBrowser(Context c, String url, boolean shouldAnimate, Boolean inSfw) {
        if (c == null || StringUtils.isEmpty(url)) {return;}
        Intent intent = new Intent(c, InternalBrowserActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("SHOULD_ANIMATE", shouldAnimate);
        if (BooleanUtils.isTrue(inSfw)) {
            intent.putExtra("EINSFW", inSfw);
        }
        c.startActivity(intent);
    }

    /**
     * Holds the progress dialog and the pending action for one bind attempt. The fields are
     * protected so the anonymous subclass in bindCustomTabService can run and clear them.
     */
    private static abstract class CustomTabConnection extends CustomTabsServiceConnection {

        protected Dialog progressDialog;
        protected Runnable onDismiss;

        public CustomTabConnection(Dialog progressDialog, Runnable onDismiss) {
            this.progressDialog = progressDialog;
            this.onDismiss = onDismiss;
        }

        /**
         * Called by the timeout so that this connection keeps no reference to the dialog or the
         * action.
         */
        public void clear() {
            onDismiss = null;
            progressDialog = null;
        }

        ;
    }


}
