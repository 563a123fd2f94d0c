/*
 * Keeps a feed list in which loaded submissions are mixed with inserted ad wrappers and tutorial
 * prompt wrappers. addSubmissions is the main path: it filters a page, queues background precache
 * tasks, places ads away from NSFW neighbours, adds up to two tutorial prompts, then replaces or
 * appends to the shared contributions list and fires the matching change callback. Main-thread
 * event bus handlers then refresh, remove, replace or restore items by full name, identity or
 * author. Removals schedule a delayed pass that thins ads sitting too close together. The
 * constructor's registrations must be undone by onRelease, which also drops the billing observer,
 * queued precache tasks and ad wrappers.
 */
package app.feed;

import app.core.CollectionUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.holder.AdContributionHolder;
import app.holder.TextHolder;
import app.holder.ThreadSubmissionHolder;
import app.comments2.InstanceHolder;
import app.comments2.DerivedInstanceHolder;
import app.holder.ContributionHolder;
import app.holder.SubmissionHolder;
import app.holder.SubmissionFlagHolder;
import app.holder.SubmissionPairHolder;
import app.holder.SubmissionArrayHolder;
import app.holder.NameHolder;

import app.accounts.AccountManager2;
import app.presenter.SubmissionContext;
import app.post.PostPresenter;
import app.ads2.AdManager;
import app.ads3.AdSessionGate;
import app.ads2.InlineTutorialRegistry;
import app.nativead.NativeAdCache;
import app.actions.ContributionActions;
import app.actions.MediaCache;
import app.report.ReportActions;
import app.imageloading.ImageLoader;
import app.media2.ShareImageHelper;
import app.media.MediaResolver;
import app.core.AnalyticsEvents;
import app.util5.TimeUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.core.EventBusUtil;
import app.util5.IconSpans;
import app.core.MediaUtils;
import app.core.PostTextBuilder;
import app.core.PrefsListUtil;
import app.core.RemoteConfigManager;
import app.core.SubmissionCache;
import app.util5.ColorCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.Thing;

import o.o.joey.Ad.AdContributionWrapper;
import app.joey.Billing.PremiumBillingManager;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.AwardSettings;
import o.o.joey.SettingActivities.PostSettings;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import app.prefs.GeneralPrefs;
import app.prefs.FeatureFlags;
import app.prefs.ViewPrefs;
import app.prefs.DataUsagePrefs;
import settings.SettingsStore;
import app.settings.AppSettings;
import app.link.LinkHandler;
import app.mode.BrowsingMode;
import app.account.AccountCache;
import app.display.PostFlags;
import submissions.SubmissionTextFormatter;
import app.ui3.ColorTextSpan;
import app.ui4.RateDialog;
import app.ui4.RateDialogMode;
import theme.ThemeCache;
import app.download.ForegroundTracker;
import app.filter4.LinkClassifier;
import app.filter4.SubmissionFilter;
import app.notify.ContentStateCache;
import app.precache.SubscriptionRegistry;
import app.viewer.MediaPresenter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.feed2.PostActions;
import app.gifs.UrlUtils;
import app.gifs.RedGifsClient;

/**
 * Feed controller/adapter with inline ads, tutorials, prompts, read tracking,
 * cache precompute, and event bus handling.
 */
public abstract class BaseController extends ContributionSource {
    /**
     * Static, so every controller sees the same object. It is read from AccountManager2.executor
     * once, when the class loads.
     */
    public static Executor backgroundExecutor = AccountManager2.executor;

    /**
     * Static and volatile, so it is shared by every controller in the process.
     * insertTutorialsIntoList sets it after the rate prompt is inserted once, and nothing here
     * resets it, so each process offers that prompt at most once.
     */
    public static volatile boolean ratePromptShown = false;

    /**
     * Static anchor for the 60-second grace period in shouldSkipAdInsert. It is set the first time
     * premium status is seen as unknown, by whichever controller gets there first, and is never
     * cleared.
     */
    private static Long firstLoadTime;


    /**
     * Despite the name, a true value suppresses ads. shouldSkipAdInsert then refuses every
     * insertion and updateAdsEnabled strips the existing wrappers. Only updateAdsEnabled writes
     * it, and only ever to true.
     */
    private boolean adsEnabled = false;

    /**
     * Observes the premium LiveData. It is attached by observeForever in shouldSkipAdInsert and
     * detached in onRelease. A true purchase flag suppresses ads. False or null posts an
     * insertAdWrapper attempt to the main thread, which runs the skip checks again.
     */
    private Observer<Boolean> billingObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean premiumPurchased) {
            if (org.apache.commons.lang3.BooleanUtils.isTrue(premiumPurchased)) {
                updateAdsEnabled(true);
            } else {
                DialogUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        insertAdWrapper();
                    }
                });
            }
        }
    };

    /**
     * Used only by scheduleAdCleanup. removeCallbacksAndMessages(null) there clears everything
     * pending on this handler, so anything else posted through it would be dropped as well.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a full name to the index an item had when a SubmissionFlagHolder event removed it.
     * Entries are consumed on restore. An index is not shifted by later inserts or removals, so a
     * restore uses the position as recorded.
     */
    Map<String, Integer> removedPositions = new HashMap<>();
    /**
     * Null means undecided. Once hasManySubmissions stores TRUE or FALSE, that answer holds for
     * this controller's lifetime.
     */
    private Boolean mixedContentCache;


    /**
     * Both registrations here must be matched by onRelease, or the bus and the registry keep
     * referencing this controller.
     */
    public BaseController() {
        EventBusUtil.registerBus(this);
        InlineTutorialRegistry.getInstance().register(this);
    }

    /**
     * Debounces ad thinning. Each call cancels whatever is pending and reposts, so a burst of
     * removals within one second yields a single removeExtraAds pass. It does nothing once ads are
     * suppressed, because updateAdsEnabled has already removed every wrapper and no new ones are
     * inserted.
     */
    private void scheduleAdCleanup() {
        if (isAdsEnabled()) return;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the controller has been released, so it
                // checks isReleased first.
                if (isReleased()) return;
                removeExtraAds();
            }
        }, 1000);
    }

    /**
     * Removes, disposes and announces only the first ad wrapper. The true result lets removeAllAds
     * loop until none is left. The notification goes through this class's onItemRemoved, which
     * schedules cleanup again.
     */
    private boolean removeFirstAdWrapper() {
        if (contributions == null) return false;
        for (int i = 0; i < contributions.size(); i++) {
            if (contributions.get(i) instanceof AdContributionWrapper) {
                AdContributionWrapper wrapper = (AdContributionWrapper) contributions.remove(i);
                wrapper.dispose();
                onItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches with null-safe equality, so a null key removes wrappers whose tutorial id is null.
     * Unlike ads, tutorial wrappers are not disposed.
     */
    private boolean removeFirstTutorialWrapper(String tutorialKey) {
        if (contributions == null) return false;
        for (int i = 0; i < contributions.size(); i++) {
            if (contributions.get(i) instanceof TutorialContributionWrapper
                    && org.apache.commons.lang3.StringUtils.equals(tutorialKey, ((TutorialContributionWrapper) contributions.get(i)).getTutorialId())) {
                TutorialContributionWrapper wrapper = (TutorialContributionWrapper) contributions.remove(i);
                onItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    /**
     * A false argument is ignored, so the flag can only move from false to true. Turning it on
     * immediately strips every ad wrapper from the list.
     */
    private void updateAdsEnabled(boolean adsEnabled) {
        if (adsEnabled) {
            this.adsEnabled = adsEnabled;
            if (isAdsEnabled()) {
                removeAllAds();
            }
        }
    }

    /**
     * Returns true only when the recorded install time is positive and below the fixed constant,
     * and remote config's isScar is set. An unknown install time (zero or negative) gives false.
     */
    private boolean shouldShowAdsPrompt() {
        long installTime = DialogUtils.getInstallTime(MyApplication.getInstance());
        if (installTime > 0 && installTime < 1647805116000L) {
            return RemoteConfigManager.getInstance().isScar();
        }
        return false;
    }

    /**
     * Decides whether ad insertion must stop. While premium status is null, the first 60 seconds
     * after firstLoadTime schedule a retry of insertAdWrapper a minute later and skip. After that,
     * null counts as not premium. Example: premium false, flag false, remote config and session
     * gate both allowing ads, and a page of six NSFW-only submissions: hasManySubmissions returns
     * true, so insertion is skipped.
     */
    private boolean shouldSkipAdInsert(List<Contribution> contributions) {
        boolean adsEnabled = isAdsEnabled();
        LiveData<Boolean> live = PremiumBillingManager.getInstance().getPremiumLiveData();
        Boolean premium = live.getValue();
        if (premium == null) {
            if (firstLoadTime == null) {
                firstLoadTime = SystemClock.uptimeMillis();
            }
            if (SystemClock.uptimeMillis() - firstLoadTime < 60000L) {
                DialogUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isReleased()) return;
                        insertAdWrapper();
                    }
                }, 60000L);
                return true;
            }
        }
        // Reached on every call past the grace period. It attaches the observer so that a later
        // change in premium status can suppress or re-attempt ads.
        live.observeForever(billingObserver);
        // Shadows the field. A known premium value is OR-ed with the stored flag, and an unknown
        // one leaves the stored flag as it is.
        adsEnabled = premium != null ? (adsEnabled || premium) : adsEnabled;
        return adsEnabled || RemoteConfigManager.getInstance().isAdsDisabled() || AdSessionGate.getInstance().isAdsBlocked() || hasManySubmissions(contributions);
    }

    private boolean isPaused() {
        return false;
    }

    private boolean isAdsEnabled() {
        return adsEnabled;
    }


    /**
     * A submission counts as read when app.cache2.SubmissionCache has an entry for it. The event
     * with the whole read array is posted before anything is removed, so subscribers see the full
     * set. Each removal goes through removeItem. Marking hidden happens only when asked and only
     * if something was found.
     */
    public void dismissReadSubmissions(boolean saveForLaterAlso) {
        if (contributions == null || contributions.size() == 0) return;
        List<Submission> readSubmissions = new ArrayList<>();
        for (Contribution s : contributions) {
            if (s instanceof Submission) {
                Submission submission = (Submission) s;
                if (app.cache2.SubmissionCache.getInstance().hasEntryFor(submission)) {
                    readSubmissions.add(submission);
                }
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new SubmissionArrayHolder(readSubmissions.toArray(new Submission[0])));
        for (Submission submission : readSubmissions) {
            removeItem(submission);
        }
        if (saveForLaterAlso && !readSubmissions.isEmpty()) {
            ContributionActions.markHidden(true, readSubmissions.toArray(new Submission[0]));
        }
    }

    /**
     * Hook for subclasses, used by the SubmissionFlagHolder handler. A true result removes the
     * item, and a false one tries to restore it. By default the event flag is passed through
     * unchanged.
     */
    protected boolean shouldHandleRemoval(boolean isSaved) {
        return isSaved;
    }

    /**
     * Counts ad and tutorial wrappers strictly before the given position, capped at getCount().
     * Example: items [S, Ad, S, Tutorial, S] with position 4 gives 2. A negative position gives 0.
     */
    public int countAdsBefore(final int adapterPoistion) {
        if (adapterPoistion < 0) return 0;
        int numAdsBeforePosition = 0;
        for (int i = 0, N = Math.min(getCount(), adapterPoistion); i < N; i++) {
            if (getItem(i) instanceof AdContributionWrapper || getItem(i) instanceof TutorialContributionWrapper) {
                numAdsBeforePosition++;
            }
        }
        return numAdsBeforePosition;
    }

    /**
     * The index insertAdWrapper uses for the first ad when the live list holds none. Subclasses
     * may override it.
     */
    protected int getAdSpacing() {
        return 2;
    }

    /**
     * Static forwarders let the anonymous button runnables log through the owning controller. Both
     * end in the same logging path, with the days since install attached.
     */
    private static void trackAdEvent(BaseController controller, String event) {
        controller.trackEventWithAge(event);
    }

    private static void trackRateEvent(BaseController controller, String event) {
        controller.trackEventCopy(event);
    }

    private boolean hasManySubmissions(List<Contribution> source) {
        // Once decided, the answer sticks for this controller. It becomes FALSE as soon as any
        // submission has isNsfw() false, and TRUE once more than five submissions were seen
        // without one. A list that settles neither, such as five plain submissions, returns false
        // without caching, so the next page is checked again.
        if (mixedContentCache != null) return mixedContentCache;
        if (source != null) {
            int submissionCounter = 0;
            for (int i = 0; i < source.size(); i++) {
                Contribution c = source.get(i);
                if (c instanceof Submission) {
                    // BooleanUtils.isFalse treats null as not false. A submission whose isNsfw()
                    // is null therefore does not settle the answer, but it still counts toward the
                    // more-than-five total.
                    if (org.apache.commons.lang3.BooleanUtils.isFalse(((Submission) c).isNsfw())) {
                        mixedContentCache = Boolean.FALSE;
                        return mixedContentCache;
                    }
                    submissionCounter++;
                }
            }
            if (submissionCounter > 5) {
                mixedContentCache = Boolean.TRUE;
                return mixedContentCache;
            }
        }
        return false;
    }

    /**
     * The position is an insertion index from 0 to size inclusive, and both the item before it and
     * the item at it are checked. Example: in [nsfw, plain], index 1 has an NSFW item before it,
     * so it is rejected. At index size only the last item matters, because isNsfwAt rejects
     * out-of-range indices.
     */
    private boolean isNextToNsfw(List<Contribution> source, int position) {
        if (source == null) return false;
        if (position < 0 || position > source.size()) return false;
        return (isNsfwAt(source, position - 1) || isNsfwAt(source, position));
    }

    private boolean isNsfwAt(List<Contribution> source, int position) {
        if (source == null) return false;
        if (position < 0 || position >= source.size()) return false;
        Contribution c = source.get(position);
        if (c instanceof Submission) {
            return org.apache.commons.lang3.BooleanUtils.isTrue(((Submission) c).isNsfw());
        }
        return false;
    }

    /**
     * Returns where the first ad of a new page should go so that ads stay about ten items apart
     * across pages. Example: size 14 with the last ad at 8 gives 10 - (14 - 8) = 4. If ten or more
     * items follow the last ad, the result is 0. A null or empty list, or one with no ad, gives 2.
     */
    public static <T> int getNextAdPosition(List<T> source) {
        if (source != null && !source.isEmpty()) {
            int posForAdAtEnd = -1;
            for (int i = 0; i < source.size(); i++) {
                if (source.get(i) instanceof AdContributionWrapper) {
                    posForAdAtEnd = i;
                }
            }
            if (posForAdAtEnd >= 0) {
                return Math.max(0, 10 - (source.size() - posForAdAtEnd));
            }
        }
        return 2;
    }

    /**
     * Works on a page that is not yet in the live list, so it inserts without notifying;
     * addSubmissions notifies later. Insertion requires spacing of at least 5 and a start no
     * beyond the end. Example: 25 clean items, start 4, spacing 10: ads go in at 4 (size 26), at
     * 14 (size 27) and at 24 (size 28), then 34 is past the end and the loop stops.
     */
    private void insertAdsIntoList(List<Contribution> contributions, int startpos, int adSpacing) {
        if (!GeneralPrefs.getInstance().isInlineAdsEnabled()) return;
        if (shouldSkipAdInsert(contributions)) return;
        if (isPaused()) return;
        if (contributions != null && startpos >= 0 && adSpacing >= 5 && contributions.size() >= startpos) {
            AdContributionWrapper wrapper;
            while (startpos <= contributions.size()) {
                // Moving one step right at a time always ends the loop, because the index
                // eventually exceeds the size. An ad can land on the final slot when the last item
                // is not NSFW.
                if (isNextToNsfw(contributions, startpos)) {
                    startpos++;
                } else {
                    wrapper = new AdContributionWrapper();
                    contributions.add(startpos, wrapper);
                    startpos = startpos + adSpacing;
                }
            }
            // Pages are placed independently, so ads near a page boundary can end up close
            // together. The delayed cleanup thins them.
            scheduleAdCleanup();
        }
    }

    /**
     * Fills the live list with notified inserts. The next slot is ten past the last existing ad,
     * or getAdSpacing() when there is none, pushed right past NSFW neighbours. Each insertion
     * recurses until the slot passes the end. Example: 25 items and no ad: inserts at 2, then 12,
     * then 22, then 32 exceeds 28 and it stops. Every recursion re-runs the skip checks.
     */
    private void insertAdWrapper() {
        if (!GeneralPrefs.getInstance().isInlineAdsEnabled()) return;
        if (isReleased()) return;
        if (shouldSkipAdInsert(contributions)) return;
        if (contributions == null) return;

        int adPostToInsert = getAdSpacing();
        for (int x = contributions.size() - 1; x >= 0; x--) {
            if (contributions.get(x) instanceof AdContributionWrapper) {
                adPostToInsert = x + 10;
                break;
            }
        }
        int insertionPoint = adPostToInsert;
        while (isNextToNsfw(contributions, insertionPoint)) {
            insertionPoint++;
        }

        if (insertionPoint <= contributions.size()) {
            AdContributionWrapper wrapper = new AdContributionWrapper();
            contributions.add(insertionPoint, wrapper);
            onItemInserted(insertionPoint);
            insertAdWrapper();
            scheduleAdCleanup();
        }


    }

    /**
     * Two independent chains, so at most two prompts per page. The first chain tries the remote
     * tutorial, then the purchase warning, then the once-per-process rate prompt. The second tries
     * account stats, awards, banner and ad personalisation in turn, and falls back to the RSU
     * prompt only if all of them decline.
     */
    private void insertTutorialsIntoList(List<Contribution> contributions, List<Contribution> oldList, String subredditName) {
        if (CollectionUtils.isEmpty(contributions)) return;
        boolean inserted = insertServerTutorial(contributions, oldList);
        if (!inserted) inserted = insertPurchaseWarning(contributions, oldList);
        if (!inserted && !ratePromptShown) {
            if (insertRateTutorial(contributions, oldList)) {
                ratePromptShown = true;
            }
        }
        if (!insertAccountStatsTutorial(contributions, oldList) && !insertAwardTutorial(contributions, oldList)
                && !insertBannerTutorial(contributions, oldList) && !insertAdPersonalisationTutorial(contributions, oldList)) {
            insertRsuTutorial(contributions, oldList, subredditName);
        }
    }

    /**
     * Inserts right after the first submission in the page. It declines if the key is fully shown,
     * if the previous list already held any tutorial wrapper, if AccountCache is disabled, or if
     * no activity is available for theming. Any exception also yields false.
     */
    private boolean insertAccountStatsTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        try {
            String tutorialKey = "ACCOUNT_STATS";
            if (TutorialMaster.getPrefs().allShown(tutorialKey)) return false;
            if (CollectionUtils.isEmpty(synthesised)) return false;
            if (containsTutorial(oldList, null, false)) return false;
            if (!AccountCache.isEnabled()) return false;

            int position = -1;
            for (int i = 0; i < synthesised.size(); i++) {
                Contribution c = synthesised.get(i);
                if (c instanceof Submission) {
                    position = i + 1;
                    break;
                }
            }

            if (position < 0 || position > synthesised.size()) return false;


            final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(DialogUtils2.getString(R.string.account_stat_tutorial_1));
            stringBuilder.append("\n\n");
            String nightModelText = DialogUtils2.getString(R.string.account_stat_tutorial_2);
            Activity orbAct = MyApplication.getCurrentActivity();
            if (orbAct == null) return false;
            // Non-breaking spaces pad the coloured middle paragraph. Both colours of the span come
            // from the current activity's theme accent colour.
            SpannableStringBuilder nightModeSpan = new SpannableStringBuilder("\u00a0\u00a0\u00a0\u00a0\u00a0" + nightModelText + "\u00a0\u00a0");
            nightModeSpan.setSpan(new ColorTextSpan(ThemeCache.getThemeForContext(orbAct).getAccentColor().intValue(), ThemeCache.getThemeForContext(orbAct).getAccentColor().intValue(), null), 0, nightModeSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(nightModeSpan);
            stringBuilder.append("\n\n");
            stringBuilder.append(DialogUtils2.getString(R.string.account_stat_tutorial_3));

            // The "got it" runnable is empty. Showing or dismissing this prompt is left to the
            // wrapper and the tutorial prefs.
            TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(TutorialContributionWrapper.Type.tutorial, tutorialKey, null, stringBuilder, DialogUtils2.getString(R.string.got_it), new Runnable() {
                @Override
                public void run() {

                }
            }, null, null, null, null);
            synthesised.add(position, tutorialContributionWrapper);
            return true;
        } catch (Throwable err) {

        }
        return false;
    }


    /**
     * Gated on login, an unset personalisation choice, unrestricted browsing, ads allowed and
     * expired consent. Unlike the other prompts, the position starts at 0, so with no ad wrapper
     * in the page it goes to the top. Otherwise it goes right after the first ad.
     */
    private boolean insertAdPersonalisationTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        String tutorialKey = "ENABLE_ADS_PERSONALISATION";
        if (TutorialMaster.getPrefs().allShown(tutorialKey)) return false;
        if (FeatureFlags.getInstance().isAdPersonalisationSet()) return false;
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        if (CollectionUtils.isEmpty(synthesised)) return false;
        if (containsTutorial(oldList, null, false)) return false;
        if (BrowsingMode.getInstance().isRestricted()) return false;
        if (!AdManager.getInstance().isAdsAllowed()) return false;
        if (!AdManager.isConsentExpired()) return false;


        int position = 0;
        for (int i = 0; i < synthesised.size(); i++) {
            Contribution c = synthesised.get(i);
            if (c instanceof AdContributionWrapper) {
                position = i + 1;
                break;
            }
        }

        if (position < 0 || position > synthesised.size()) return false;

        String message = DialogUtils2.getString(R.string.ad_personalisation_tutorial);
        // All three buttons record the prompt time. Only "don't ask again" also marks the key
        // shown, and only "no" opens the personalisation flow.
        TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(TutorialContributionWrapper.Type.vanilla_message, null, "https://i.vgy.me/1Uub5c.jpg", Html.fromHtml(message),
                DialogUtils2.getString(R.string.yes), new Runnable() {
            @Override
            public void run() {
                trackAdEvent(BaseController.this, "ad_q_haan");
                SettingsStore.getInstance().setAdPromptTime(System.currentTimeMillis());
                DialogUtils.showToast("", 1);
            }
        }, DialogUtils2.getString(R.string.dont_ask_again), new Runnable() {
            @Override
            public void run() {
                try {
                    TutorialMaster.getPrefs().markShown(tutorialKey);
                    SettingsStore.getInstance().setAdPromptTime(System.currentTimeMillis());
                    trackAdEvent(BaseController.this, "ad_q_kabhi_nahi");
                } catch (Throwable ignored) {

                }
            }
        }, DialogUtils2.getString(R.string.no), new Runnable() {
            @Override
            public void run() {
                trackAdEvent(BaseController.this, "ad_q_nahi");
                SettingsStore.getInstance().setAdPromptTime(System.currentTimeMillis());
                AdManager.getInstance().showPersonalizationTutorial();
            }
        });

        synthesised.add(position, tutorialContributionWrapper);
        return true;

    }

    /**
     * Placed right after the first submission that has awards; if none has any, nothing is added.
     * The first '-' in the localized text is swapped for the award icon span.
     */
    private boolean insertAwardTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        String tutorialKey = "AWARD_DISPLAY_TYPE";
        if (TutorialMaster.getPrefs().allShown(tutorialKey)) return false;
        if (CollectionUtils.isEmpty(synthesised)) return false;
        if (containsTutorial(oldList, null, false)) return false;

        int position = -1;
        for (int i = 0; i < synthesised.size(); i++) {
            Contribution c = synthesised.get(i);
            if (c instanceof Submission) {
                if (CollectionUtils.isNotEmpty(PostTextBuilder.getAwards((Submission) c))) {
                    position = i + 1;
                    break;
                }
            }
        }

        if (position < 0 || position > synthesised.size()) return false;

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String text = DialogUtils2.getString(R.string.award_tutorial_part1);
        stringBuilder.append(text);
        int dashPos = text.indexOf('-');
        stringBuilder.replace(dashPos, dashPos + 1, IconSpans.getInstance().getAwardIcon());
        TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(TutorialContributionWrapper.Type.tutorial, tutorialKey, null, stringBuilder, DialogUtils2.getString(R.string.got_it), new Runnable() {
            @Override
            public void run() {

            }
        }, DialogUtils2.getString(R.string.goto_settings_awards), new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MyApplication.getCurrentActivity();
                    final Intent intent = new Intent(context, AwardSettings.class);
                    context.startActivity(intent);
                } catch (Throwable ignored) {

                }
            }
        }, null, null);
        synthesised.add(position, tutorialContributionWrapper);
        return true;
    }

    /**
     * Needs a logged-in user, unrestricted browsing and native ad mode. It goes right after the
     * first ad wrapper in the page, and with none present nothing is added.
     */
    private boolean insertBannerTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        String tutorialKey = "SWITCH_TO_BANNER_AD2";
        if (TutorialMaster.getPrefs().allShown(tutorialKey)) return false;
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        if (CollectionUtils.isEmpty(synthesised)) return false;
        if (containsTutorial(oldList, null, false)) return false;
        if (BrowsingMode.getInstance().isRestricted()) return false;
        if (!NativeAdCache.isNativeAdMode()) return false;


        int position = -1;
        for (int i = 0; i < synthesised.size(); i++) {
            Contribution c = synthesised.get(i);
            if (c instanceof AdContributionWrapper) {
                position = i + 1;
                break;
            }
        }

        if (position < 0 || position > synthesised.size()) return false;

        String text = DialogUtils2.getString(R.string.switch_to_banner_ad_tutorial_content);
        TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(TutorialContributionWrapper.Type.tutorial, tutorialKey, null, text, DialogUtils2.getString(R.string.got_it), new Runnable() {
            @Override
            public void run() {

            }
        }, DialogUtils2.getString(R.string.settings_posts), new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MyApplication.getCurrentActivity();
                    final Intent intent = new Intent(context, PostSettings.class);
                    context.startActivity(intent);
                } catch (Throwable ignored) {

                }
            }
        }, null, null);
        synthesised.add(position, tutorialContributionWrapper);
        return true;
    }


    /**
     * An install time above the fixed constant marks the key shown permanently and returns false,
     * so later pages skip straight past it. It is otherwise shown only when the given name equals
     * the fixed name, ignoring case, right after the first submission.
     */
    private boolean insertRsuTutorial(List<Contribution> synthesised, List<Contribution> oldList, String subredditName) {
        try {
            String tutorialKey = "RSU";
            if (TutorialMaster.getPrefs().allShown(tutorialKey)) return false;
            boolean tooOld = DialogUtils.getInstallTime(MyApplication.getInstance()) > 1651422661000L;
            if (tooOld) {
                TutorialMaster.getPrefs().markShown(tutorialKey);
                return false;
            }

            if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase(subredditName, "RPAN Livestream")) return false;

            if (CollectionUtils.isEmpty(synthesised)) return false;
            if (containsTutorial(oldList, null, false)) return false;

            int position = -1;
            for (int i = 0; i < synthesised.size(); i++) {
                Contribution c = synthesised.get(i);
                if (c instanceof Submission) {
                    position = i + 1;
                    break;
                }
            }

            if (position < 0 || position > synthesised.size()) return false;
            synthesised.add(position, new TutorialContributionWrapper(TutorialContributionWrapper.Type.vanilla_message, tutorialKey, "https://i.vgy.me/yqLdLe.png", DialogUtils2.getString(R.string.rp_share_us), DialogUtils2.getString(R.string.got_it), new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToast(R.string.you_are_awesome, 1);
                }
            }, null, null, null, null));
            return true;
        } catch (Throwable ignored) {

        }
        return false;
    }


    /**
     * Returns true only after inserting at the top of the page. It declines if the previous list
     * already has an "RU" tutorial, if either rate_time or never_time was ever recorded, or if no
     * activity is available. The dialog's own show(false) check must also pass.
     */
    private boolean insertRateTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        try {
            if (CollectionUtils.isEmpty(synthesised)) return false;

            boolean didStuff = false;
            String tutorialKey = "RU";
            if (containsTutorial(oldList, tutorialKey, true)) return false;

            long value = PrefsListUtil.getLongPref("app_rate_prefs", "rate_time", 0L);
            if (value > 0) return false;
            value = PrefsListUtil.getLongPref("app_rate_prefs", "never_time", 0L);
            if (value > 0) return false;


            final Activity activity = MyApplication.getCurrentActivity();
            if (activity == null) return false;

            // One-time step: when shouldShowAdsPrompt holds, the rate dialog's state is reset and
            // the flag is stored, so this runs at most once per install.
            if (!SettingsStore.getInstance().isRatePrefetchDone()) {
                if (shouldShowAdsPrompt()) {
                    SettingsStore.getInstance().setRatePrefetchDone(true);
                    RateDialog.forActivity(activity).reset();
                }
            }

            final String url = RemoteConfigManager.getInstance().getRuiu();
            // The prompt image must already be cached. Otherwise loading starts and this page
            // declines, so a later page can show the prompt with its image ready.
            if (!MediaCache.isCached(url)) {
                MediaCache.getImageLoader().loadImage(url, null);
                return false;
            }

            final RateDialog dialog = RateDialog.forActivity(activity).setLayoutRes(R.layout.rate_us)
                    .setDelayMillis(TimeUtils.daysInMillis(30)).setMode(RateDialogMode.INCREMENTAL).setMaxShows(10);
            boolean didStuffInternal = dialog.show(false);
            if (!didStuffInternal) return didStuffInternal;

            if (synthesised.size() < 0) return didStuffInternal;

            // Logged-in users who are not in private mode get one remote-config text. Everyone
            // else gets the other.
            String posStr = AccountManager2.getInstance().isLoggedIn() && !BrowsingMode.getInstance().isPrivate() ? RemoteConfigManager.getInstance().getRuscahfh() : RemoteConfigManager.getInstance().getRusfloucahfh();

            TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(
                    TutorialContributionWrapper.Type.vanilla_message, tutorialKey, url,
                    Html.fromHtml(posStr), DialogUtils2.getString(R.string.rate_later), new Runnable() {
                @Override
                public void run() {
                    trackRateEvent(BaseController.this, "bhav_baad_me");
                    dialog.q();
                }
            }, DialogUtils2.getString(R.string.rate_never), new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.s();
                        trackRateEvent(BaseController.this, "bhav_kabhi_nahi");
                    } catch (Throwable ignored) {

                    }
                }
            }, DialogUtils2.getString(R.string.rate_with_smiley), new Runnable() {
                @Override
                public void run() {
                    trackRateEvent(BaseController.this, "bhav_de_dia");
                    dialog.t();
                    DialogUtils.openStoreListing(MyApplication.getCurrentActivity());
                }
            });
            // Inserted at index 0 with a 250 ms show delay. Because the rate prompt runs after the
            // purchase warning and the remote tutorial only when both declined, it never competes
            // with them for the top slot on the same page.
            tutorialContributionWrapper.setShowDelay(250);
            synthesised.add(0, tutorialContributionWrapper);
            didStuff = true;
            return didStuff;
        } catch (Throwable ignored) {

        }
        return false;
    }

    /**
     * Shown only while purchase checks fail and no purchase is verified, at most one per previous
     * list, at the top. Example: with a retry limit of 3 and a stored count of 2, the alternate
     * text is used. Pressing either button then raises the count to 3.
     */
    private boolean insertPurchaseWarning(List<Contribution> synthesised, List<Contribution> oldList) {
        if (!PremiumBillingManager.isPurchaseCheckFailing()) return false;
        if (PremiumBillingManager.hasVerifiedPurchase()) return false;
        if (CollectionUtils.isEmpty(synthesised)) return false;
        String tutorialKey = "TROUBLE_GETTING_PURCHASE_DETAILS";
        if (containsTutorial(oldList, tutorialKey, true)) return false;

        String text = DialogUtils2.getString(R.string.trouble_getting_purchase_details_warning);
        if (FeatureFlags.getInstance().getPurchaseWarningCount() == RemoteConfigManager.getInstance().getPurchaseRetryLimit() - 1) {
            text = DialogUtils2.getString(R.string.trouble_getting_purchase_details);
        }
        final Runnable retryAction = new Runnable() {
            @Override
            public void run() {
                // The count restarts from zero whenever the stored version differs from the
                // current version code, so each app version gets a fresh run of warnings.
                int count = FeatureFlags.getInstance().getPurchaseWarningCount();

                if (FeatureFlags.getInstance().getPurchaseWarningVersion() != FeatureFlags.getInstance().getVersionCode()) {
                    count = 0;
                }

                FeatureFlags.getInstance().setPurchaseWarningCount(count + 1);
                FeatureFlags.getInstance().setPurchaseWarningVersion(FeatureFlags.getInstance().getVersionCode());
                PremiumBillingManager.setExpiryWarningShown(false);
                PremiumBillingManager.setSubscriptionSuspended(true);
            }
        };
        // "How to fix" opens the help link and then runs the same bookkeeping as "dismiss". With
        // no current activity, that button does nothing at all.
        TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(
                TutorialContributionWrapper.Type.warning, tutorialKey, null, text,
                DialogUtils2.getString(R.string.how_to_fix), new Runnable() {
            @Override
            public void run() {
                Activity activity = MyApplication.getCurrentActivity();
                if (activity != null) {
                    String url = RemoteConfigManager.getInstance().getPurchaseHelpUrl();
                    LinkHandler.openLink(activity, url, url, null, true, Boolean.FALSE);
                    retryAction.run();
                }

            }
        }, DialogUtils2.getString(R.string.dismiss), retryAction, null, null);

        synthesised.add(0, tutorialContributionWrapper);
        return true;
    }

    /**
     * Reads a JSON object of string pairs from remote config. The key "tutorialkey" names the
     * prompt, and the optional logged_in_val, nsfwval and installdays keys must match the current
     * state. Here inserted acts as a reject flag until the final add, which sets it true. Example:
     * installdays "7" with three days since install gives 3 < 7, so the prompt is skipped.
     */
    private boolean insertServerTutorial(List<Contribution> synthesised, List<Contribution> oldList) {
        boolean inserted = false;
        try {
            if (CollectionUtils.isEmpty(synthesised)) return false;
            if (MyApplication.getCurrentActivity() == null) return false;
            String str = RemoteConfigManager.getInstance().getRtj();
            if (org.apache.commons.lang3.StringUtils.isBlank(str)) return false;

            final Map<String, String> values = new HashMap<>();

            ObjectMapper objectMapper = new ObjectMapper();
            // A malformed or non-object string throws into the outer catch, and the method returns
            // false.
            values.putAll(objectMapper.readValue(str, objectMapper.getTypeFactory().constructMapType(Map.class, String.class, String.class)));
            inserted = TutorialMaster.getPrefs().allShown(values.get("tutorialkey"));
            if (inserted) return false;
            inserted = containsTutorial(oldList, values.get("tutorialkey"), true);


            if (inserted) return false;
            if (values.get("logged_in_val") != null) {
                boolean logged_in_req = Boolean.parseBoolean(values.get("logged_in_val"));
                inserted = AccountManager2.getInstance().isLoggedIn() != logged_in_req;
                if (inserted) return false;
            }

            if (values.get("nsfwval") != null) {
                boolean nsfw_req = Boolean.parseBoolean(values.get("nsfwval"));
                inserted = AppSettings.isNsfwPostsAllowed() != nsfw_req;
                if (inserted) return false;
            }

            if (values.get("installdays") != null) {
                try {
                    // A non-numeric installdays value is swallowed, which drops that condition
                    // rather than rejecting the prompt.
                    int installdays = Integer.parseInt(values.get("installdays"));
                    inserted = DialogUtils.getDaysSinceInstall(MyApplication.getInstance()) < installdays;
                    if (inserted) return false;

                } catch (Throwable ignored) {

                }
            }

            if (synthesised.size() < 0) return inserted;
            // Each of the three buttons opens its own URL from the map. Labels and URLs that are
            // absent come through as null.
            TutorialContributionWrapper tutorialContributionWrapper = new TutorialContributionWrapper(TutorialContributionWrapper.Type.vanilla_message, values.get("tutorialkey"), values.get("imageurl"),
                    Html.fromHtml(values.get("maintext")),
                    values.get("poslabel"),
                    new Runnable() {
                        @Override
                        public void run() {
                            LinkHandler.openLink(MyApplication.getCurrentActivity(), values.get("posurl"), null, null, true, null);

                        }
                    }, values.get("neglabel"),
                    new Runnable() {
                        @Override
                        public void run() {
                            LinkHandler.openLink(MyApplication.getCurrentActivity(), values.get("negurl"), null, null, true, null);

                        }
                    }, values.get("defaultlabel"), new Runnable() {
                @Override
                public void run() {
                    LinkHandler.openLink(MyApplication.getCurrentActivity(), values.get("defaulturl"), null, null, true, null);
                }
            });
            tutorialContributionWrapper.setShowDelay(250);
            synthesised.add(0, tutorialContributionWrapper);
            inserted = true;
        } catch (Throwable err) {

        }
        return inserted;
    }

    /**
     * With matchParams false, any tutorial wrapper counts, whatever its key. With true, only one
     * whose id equals the key counts, using null-safe equality.
     */
    private boolean containsTutorial(List<Contribution> list, String tutorialKey, boolean matchParams) {
        if (CollectionUtils.isEmpty(list)) return false;
        for (Contribution c : list) {
            if (c instanceof TutorialContributionWrapper) {
                if (!matchParams) return true;
                if (org.apache.commons.lang3.StringUtils.equals(tutorialKey, ((TutorialContributionWrapper) c).getTutorialId())) return true;
            }
        }
        return false;
    }

    /**
     * There are three sources. When isNsfw() holds and NSFW previews are off, a thumbnail
     * is returned only if NSFW thumbnails are allowed. Posts that prefer thumbnails use them. The
     * rest use the data-saving or preview image. In each branch the large choice wins when both
     * flags are set.
     */
    private String getPreviewImageUrl(Submission submission, SubmissionContext which) {
        if (submission == null) return null;
        String url;
        if (org.apache.commons.lang3.BooleanUtils.isTrue(submission.isNsfw()) && !PostFlags.isNsfwPreviewShown()) {
            // A null result makes the precache step skip this submission, because the caller
            // checks for a blank URL.
            if (!PostFlags.isNsfwThumbnailShown()) return null;
            url = null;
            if (PostFlags.useSmallImage(which)) {
                url = PostPresenter.getSmallThumbnailUrl(submission);
            }
            if (PostFlags.useLargeImage(which)) {
                url = PostPresenter.getLargeThumbnailUrl(submission);
            }
            // The chosen URL is passed through ColorCache.getText, and that result is what callers
            // receive.
            return ColorCache.getInstance().getText(url);
        }

        if (PostFlags.prefersThumbnail(submission)) {
            url = null;
            if (PostFlags.useSmallImage(which)) {
                url = PostPresenter.getSmallThumbnailUrl(submission);
            }
            if (PostFlags.useLargeImage(which)) {
                url = PostPresenter.getLargeThumbnailUrl(submission);
            }
            return ColorCache.getInstance().getText(url);
        }

        url = null;
        if (PostFlags.useSmallImage(which)) {
            url = PostPresenter.getDataSavingThumbnailUrl(submission);
        }
        if (PostFlags.useLargeImage(which)) {
            url = PostPresenter.getPreviewImageUrl(submission);
        }

        return ColorCache.getInstance().getText(url);
    }


    /**
     * Logs only for logged-in users, with the days since install under "age".
     */
    private void trackEventWithAge(String eventName) {
        if (!AccountManager2.getInstance().isLoggedIn()) return;
        Bundle params = new Bundle();
        params.putLong("age", DialogUtils.getDaysSinceInstall(MyApplication.getInstance()));
        AnalyticsEvents.log(eventName, params);
    }

    /**
     * Same gate and parameters as trackEventWithAge.
     */
    private void trackEventCopy(String eventName) {
        if (!AccountManager2.getInstance().isLoggedIn()) return;
        Bundle params = new Bundle();
        params.putLong("age", DialogUtils.getDaysSinceInstall(MyApplication.getInstance()));
        AnalyticsEvents.log(eventName, params);
    }

    /**
     * Order matters: filter the page, auto-download, queue precache, insert ads, insert tutorials,
     * then merge. Ads and tutorials are computed against the current list before it is replaced or
     * extended. The load-complete callback and the filtered-items snackbar come after the merge.
     */
    protected void addSubmissions(List<Submission> newSubmissions, boolean offlineCache, boolean allowMediaOnly, final boolean autoDownloadSubmissionsEnabled, final boolean allowSelfContent, final boolean removeFriendContent, final String id) {
        // Captured before the merge, so a page that adds nothing can be detected below.
        final int oldTotalSize = contributions == null ? 0 : contributions.size();
        final boolean caughtup;
        final int nsfwCounter;
        if (!newSubmissions.isEmpty()) {
            int insertFrom;
            // An offline cache page, or a first load with no list, replaces everything from index
            // 0. Otherwise the page is appended.
            if (contributions == null || offlineCache) {
                insertFrom = 0;
            } else {
                insertFrom = contributions.size();
            }
            List<Contribution> contributionList = new ArrayList<>();

            // LinkedHashSet drops repeated submissions within the page and keeps their arrival
            // order.
            Set<Submission> hashSet = new LinkedHashSet<>();
            int rCounter = 0;
            for (Submission submission : newSubmissions) {
                ReportActions.cacheFreeFormFlag(submission);
                boolean mediaTestResult = SubmissionFilter.isBlockedSubmission(submission);
                boolean selfTestResult = allowSelfContent || SubmissionFilter.isFilteredPost(submission);
                // A submission is kept only when (allowMediaOnly or isBlockedSubmission) holds and
                // (allowSelfContent or isFilteredPost) holds. Example: with allowMediaOnly false
                // and isBlockedSubmission false, it is dropped whatever the other flags are.
                boolean canAdd = (allowMediaOnly || mediaTestResult) && selfTestResult;
                if (removeFriendContent && ContentStateCache.isSubmissionHidden(submission)) {
                    canAdd = false;
                }

                if (!SubmissionFilter.isAllowedInLivestream(id, submission)) {
                    canAdd = false;
                }

                if (canAdd) {
                    hashSet.add(submission);
                } else {
                    // Counts dropped items for the snackbar. Removed posts and hidden friend
                    // content are not counted. In restricted mode an item counts only if its
                    // author is not blocked and the author lookup's getOver18 is not true.
                    if (!MediaUtils.isRemoved(submission) && (!removeFriendContent || !ContentStateCache.isSubmissionHidden(submission))) {
                        if (BrowsingMode.getInstance().isRestricted()) {
                            if (!MediaUtils.isAuthorBlocked(submission)) {
                                String userName = submission.data("author_fullname");
                                boolean matchesFollowedUser = org.apache.commons.lang3.BooleanUtils.isTrue(AccountCache.getInstance().getOver18(userName));
                                if (!matchesFollowedUser) {
                                    rCounter++;
                                }
                            }
                        } else {
                            rCounter++;
                        }
                    }
                }
            }

            // The auto-download result decides whether loading is reported as finished:
            // onLoadComplete receives its negation.
            if (autoDownloadSubmissionsEnabled) {
                caughtup = ForegroundTracker.getInstance().autoDownload(hashSet);
            } else {
                caughtup = false;
            }

            // Precaching runs on the bare submissions, before ads and tutorials are mixed in.
            precacheSubmissions(hashSet);

            final List<Contribution> wrappedContributions;
            wrappedContributions = new ArrayList<>(hashSet);

            // The start index comes from the current list's last ad, so spacing continues across
            // the page boundary. This page uses a spacing of 10.
            insertAdsIntoList(wrappedContributions, getNextAdPosition(contributions), 10);


            insertTutorialsIntoList(wrappedContributions, contributions, id);

            // On a replace, ad wrappers in the old list are disposed first, because that list is
            // discarded.
            if (insertFrom == 0) {

                destroyAdWrappers();
                contributions = new ArrayList<>();
                contributions.addAll(wrappedContributions);
                onDataSetChanged();
            } else {
                // Important remove any duplicate
                wrappedContributions.removeAll(contributions);
                contributions.addAll(wrappedContributions);
                // The notified range uses the size left after duplicates are removed, so it
                // matches what was actually appended.
                onItemRangeInserted(insertFrom, wrappedContributions.size());
            }
            nsfwCounter = rCounter;
        } else {
            // An empty page shows an error only if no error has been reported yet. The load still
            // completes with caughtup false.
            if (!errorReported) {
                showError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }
            caughtup = false;
            nsfwCounter = 0;
        }


        onLoadComplete(!caughtup);

        final int newTotalSize = contributions == null ? 0 : contributions.size();

        // A non-offline page that grew the list by nothing, while no further load is running,
        // turns load-more off.
        if (isLoadMoreEnabled() && !isLoadingMore() && !offlineCache && oldTotalSize == newTotalSize) {
            setLoadMoreEnabled(false);
        }
        if (nsfwCounter != 0) {
            SubmissionFilter.showFilteredSnackbar(nsfwCounter);
        }
    }

    protected void prefetchSubmissions(List<Submission> submissions) {
        try {
            // Only runs when icons are shown. The whole page is added to SubmissionCache, and any
            // failure is swallowed.
            if (!ViewPrefs.getInstance().isShowSubredditIcon()) return;
            if (submissions == null) return;
            List<String> ids = new ArrayList<>();
            for (Submission submission : submissions) {
                ids.add(submission.getSubredditName());
            }
            SubmissionCache.getInstance().addAll(submissions);
        } catch (Throwable ignored) {

        }
    }

    protected void prefetchThumbnails(List<Submission> submissions) {
        try {
            // Crosspost parents are added to the list, so their data is prefetched along with the
            // posts that link them.
            if (!AccountCache.isEnabled()) return;
            if (submissions == null) return;
            List<Submission> submissionList = new ArrayList<>(submissions);
            for (Submission submission : submissions) {
                Submission linkedSubmission = MediaUtils.getCrosspostParent(submission);
                if (linkedSubmission != null) submissionList.add(linkedSubmission);
            }

            AccountCache.getInstance().prefetchForContributions(submissionList);

        } catch (Throwable ignored) {

        }
    }

    /**
     * Returns the first index whose v() equals the id. A blank id or an empty list gives -1.
     */
    protected int indexOfById(String id) {
        if (org.apache.commons.lang3.StringUtils.isBlank(id)) {
            return -1;
        }
        if (contributions == null || contributions.isEmpty()) return -1;
        for (int i = 0; i < contributions.size(); i++) {
            if (org.apache.commons.lang3.StringUtils.equals(contributions.get(i).v(), id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index whose w() equals the given name. A blank name or an empty list gives
     * -1.
     */
    protected int indexOfByFullName(String name) {
        if (org.apache.commons.lang3.StringUtils.isBlank(name)) {
            return -1;
        }
        if (contributions == null || contributions.isEmpty()) return -1;
        for (int i = 0; i < contributions.size(); i++) {
            if (contributions.get(i).w().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses identity, not equals, so an equal but separate instance is not found.
     */
    protected int indexOfContribution(Contribution contribution) {
        if (contribution == null) {
            return -1;
        }
        if (contributions == null || contributions.isEmpty()) return -1;
        for (int i = 0; i < contributions.size(); i++) {
            if (contributions.get(i) == contribution) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects every index whose author matches the keyword, ignoring case. Matching submissions
     * also have their formatted text invalidated, so the rebind triggered by the caller picks up
     * fresh text.
     */
    protected List<Integer> findIndicesByKeyword(String keyword) {
        List<Integer> indices = new ArrayList<>();
        if (org.apache.commons.lang3.StringUtils.isBlank(keyword)) return indices;

        if (contributions == null || contributions.isEmpty()) return indices;
        for (int i = 0; i < contributions.size(); i++) {
            Contribution c = contributions.get(i);
            String ss = PostTextBuilder.getAuthorName(c);
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(ss, keyword)) {
                indices.add(i);
                if (c instanceof Submission) {
                    SubmissionTextFormatter.getInstance().invalidate((Submission) c);
                }
            }
        }
        return indices;
    }

    /**
     * Undoes everything this controller attached: registry, bus, the billing observer, queued
     * precache tasks and ad wrappers. The bus unregister stops later events from reaching a
     * released controller.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        InlineTutorialRegistry.getInstance().unregister(this);
        EventBusUtil.unregisterBus(this);
        PremiumBillingManager.getInstance().getPremiumLiveData().removeObserver(billingObserver);
        SubscriptionRegistry.getInstance().cancel(this);
        destroyAdWrappers();
    }

    /**
     * Acts only when the exact instance is absent but an item with the same full name exists. That
     * item is rebound with the derived payload.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContributionHolder event) {
        PublicContribution publicContribution = event.getContribution();
        if (!containsContribution(publicContribution)) {
            int position = indexOfByFullName(publicContribution.getFullName());
            if (position >= 0) {
                onItemChanged(position, DerivedInstanceHolder.getInstance());
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextHolder event) {
        // Every item whose author matches the event text is rebound.
        List<Integer> positions = findIndicesByKeyword(event.getText());
        if (positions != null) {
            for (Integer i : positions) {
                if (i != null)
                    onItemChanged(i.intValue(), InstanceHolder.getInstance());
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdContributionHolder event) {
        // Found by identity, so only the very ad instance in the event is refreshed.
        int position = indexOfContribution(event.getAdContribution());
        if (position >= 0) {
            onItemChanged(position, InstanceHolder.getInstance());
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameHolder event) {
        if (contributions == null) return;
        // Matching wrappers are gathered first and removed afterwards, because removing while
        // indexing would skip entries.
        List<TutorialContributionWrapper> wrappers = new ArrayList<>();
        for (int i = 0; i < contributions.size(); i++) {
            if (contributions.get(i) instanceof TutorialContributionWrapper) {
                if (org.apache.commons.lang3.StringUtils.equals(((TutorialContributionWrapper) contributions.get(i)).getTutorialId(), event.getName())) {
                    wrappers.add((TutorialContributionWrapper) contributions.get(i));
                }
            }
        }
        for (TutorialContributionWrapper tutorialContributionWrapper : wrappers) {
            removeItem(tutorialContributionWrapper);
        }
    }

    /**
     * Treats every submission up to and including the target as read. Example: with the target at
     * index 5 and an ad at 2, five submissions are posted, removed and marked hidden. A target not
     * in the list does nothing.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionHolder event) {
        if (contributions == null || contributions.size() == 0) return;
        int targetPos = indexOfContribution(event.getSubmission());
        if (targetPos < 0) return;
        List<Submission> readSubmissions = new ArrayList<>();
        for (int i = 0; i <= targetPos; i++) {
            Contribution s = contributions.get(i);
            if (s instanceof Submission) {
                readSubmissions.add((Submission) s);
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new SubmissionArrayHolder(readSubmissions.toArray(new Submission[0])));
        for (Submission submission : readSubmissions) {
            removeItem(submission);
        }
        ContributionActions.markHidden(true, readSubmissions.toArray(new Submission[0]));
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThreadSubmissionHolder event) {
        // Removes the first item with the same full name and notifies directly.
        int position = indexOfByFullName(event.getSubmission().getFullName());
        if (position >= 0) {
            contributions.remove(position);
            onItemRemoved(position);
        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionPairHolder event) {
        Submission replaceWith = event.getSecond();
        Submission toReplace = event.getFirst();
        // Swaps the new submission into the old one's slot, so the position and the surrounding
        // ads stay put.
        int position = indexOfByFullName(toReplace.getFullName());
        if (position >= 0) {
            contributions.set(position, replaceWith);
            onItemChanged(position, InstanceHolder.getInstance());
        }

    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionFlagHolder event) {
        Thing s = event.getSubmission();
        if (shouldHandleRemoval(event.getFlag())) {
            int position = indexOfByFullName(s.getFullName());
            // Only removals made here are remembered, by full name, so a later unhide can restore
            // them.
            if (position < 0) return;
            // Remember where it was so it can be restored later
            removedPositions.put(s.getFullName(), position);
            contributions.remove(position);
            onItemRemoved(position);
        } else {
            // Restores only what this handler removed earlier. The stored index is clamped to the
            // current size. Example: removed at 12 with the list now 10 long, it is reinserted at
            // 10. The raw List cast lets a Thing be added to the contribution list.
            if (removedPositions.containsKey(s.getFullName())) {
                int value = removedPositions.get(s.getFullName());
                removedPositions.remove(s.getFullName());
                if (value > contributions.size()) {
                    value = contributions.size();
                }
                ((List) contributions).add(value, s);
                onItemInserted(value);
            }
        }
    }

    /**
     * Loops until no ad wrapper remains. Each pass disposes one ad and notifies its removal. Does
     * nothing after release.
     */
    public void removeAllAds() {
        if (isReleased()) return;
        while (removeFirstAdWrapper()) {
        }
    }

    /**
     * Removes every tutorial wrapper whose id matches, one at a time, each with its own
     * notification.
     */
    public void removeAllTutorials(String tutorialKey) {
        if (isReleased()) return;
        while (removeFirstTutorialWrapper(tutorialKey)) {
        }
    }

    /**
     * Builds per-submission tasks for preview images, linked images and media metadata, each only
     * if its data-usage preference allows. Every task blocks its worker until a load callback
     * fires. They are queued under this controller, so onRelease can cancel them: preview tasks
     * and the batch task first, then media, then linked-image tasks.
     */
    protected void precacheSubmissions(final Set<Submission> submissions) {
        if (!DataUsagePrefs.getInstance().isPreloadPreviewAllowed() && !DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed() && !DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed())
            return;
        if (submissions == null || submissions.isEmpty()) return;

        List<SubscriptionRegistry.Task> backgroundTasks = new ArrayList<>();
        List<SubscriptionRegistry.Task> webTasks = new ArrayList<>();
        List<SubscriptionRegistry.Task> mediaTasks = new ArrayList<>();
        for (final Submission submission : submissions) {
            if (DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
                final String previewUrl = getPreviewImageUrl(submission, SubmissionContext.NORMAL_SUB_VIEW);
                if (!org.apache.commons.lang3.StringUtils.isBlank(previewUrl)) {
                    SubscriptionRegistry.Task task = new SubscriptionRegistry.Task() {
                        @Override
                        public SubscriptionRegistry.TaskType getType() {
                            return SubscriptionRegistry.TaskType.precachePreviewImage;
                        }

                        @Override
                        public Submission getSubmission() {
                            return submission;
                        }

                        @Override
                        public void execute() {
                            // A latch of one lets execute return once any of the callbacks that
                            // count down fires. Any later countDown calls have no effect.
                            CountDownLatch countDownLatch = new CountDownLatch(1);
                            final MediaPresenter mediaPresenter = new MediaPresenter(new MediaPresenter.MediaView() {
                                @Override
                                public void onImageLoaded(String str, View view, Bitmap bitmap) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onComplete() {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onInfo(String e) {

                                }

                                @Override
                                public void onCancelled() {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onConfigurationChanged(Configuration newConfiguration) {

                                }

                                @Override
                                public void onDownloadRequested(String fileName, String url) {

                                }

                                @Override
                                public void onFinished() {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onLoadFailed(String error) {

                                }

                                @Override
                                public void onFileLoaded(File loadedImageFile, boolean gif) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onProgress(int position, int totalFrames) {

                                }

                                @Override
                                public void onResult(FailReason loadResult) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onLoadError(ErrorClassifier.ErrorType errorType, boolean lowres) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onHide() {

                                }

                                @Override
                                public ImageLoader.LoadPriority getPriority() {
                                    return ImageLoader.LoadPriority.preload_preview;
                                }
                            });
                            String imageUrl = previewUrl;
                            // The same value, derived from the URL, is passed as both name
                            // arguments of the load call.
                            final String filename = ColorCache.getInstance().getText(imageUrl);
                            mediaPresenter.prepare();
                            mediaPresenter.load(imageUrl, filename, null, filename);
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException ignored) {
                                ignored.printStackTrace();
                            }
                        }
                    };

                    backgroundTasks.add(task);
                }
            }

            if (DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                SubscriptionRegistry.Task task = new SubscriptionRegistry.Task() {
                    @Override
                    public void execute() {
                        // Only image-like link types are loaded. Any other type makes the task
                        // return at once.
                        final LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
                        switch (mediaFormat) {
                            case IMAGE:
                            case XKCD:
                            case IMGUR_LINK:
                            case OEMBED_IMAGE:
                            case DEVIANTART:
                                final CountDownLatch countDownLatch = new CountDownLatch(1);
                                final MediaPresenter mediaPresenter = new MediaPresenter(new MediaPresenter.MediaView() {
                                    @Override
                                    public void onImageLoaded(String str, View view, Bitmap bitmap) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onComplete() {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onInfo(String e) {

                                    }

                                    @Override
                                    public void onCancelled() {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onDownloadRequested(String fileName, String url) {

                                    }

                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onConfigurationChanged(Configuration newConfiguration) {

                                    }

                                    @Override
                                    public void onFinished() {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onLoadFailed(String error) {

                                    }

                                    @Override
                                    public void onFileLoaded(File loadedImageFile, boolean gif) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onProgress(int position, int totalFrames) {

                                    }

                                    @Override
                                    public void onResult(FailReason loadResult) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onLoadError(ErrorClassifier.ErrorType errorType, boolean lowres) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onHide() {

                                    }

                                    @Override
                                    public ImageLoader.LoadPriority getPriority() {
                                        return ImageLoader.LoadPriority.preload;
                                    }
                                });
                                String u = submission.getUrl();
                                // The filename comes from the suffix-stripped URL, but the load
                                // itself uses the original URL.
                                final String url = ShareImageHelper.stripUrlSuffix(u);
                                final String filename = ColorCache.getInstance().getText(url);
                                mediaPresenter.prepare();
                                mediaPresenter.load(u, filename, null, filename);
                                try {
                                    countDownLatch.await();
                                } catch (InterruptedException ignored) {
                                    ignored.printStackTrace();
                                }
                                break;

                        }

                    }

                    @Override
                    public SubscriptionRegistry.TaskType getType() {
                        return SubscriptionRegistry.TaskType.precacheLinkedImage;
                    }

                    @Override
                    public Submission getSubmission() {
                        return submission;
                    }
                };
                webTasks.add(task);
            }


            if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) {
                SubscriptionRegistry.Task task = new SubscriptionRegistry.Task() {


                    @Override
                    public SubscriptionRegistry.TaskType getType() {
                        return SubscriptionRegistry.TaskType.precacheMediaMetadata;
                    }

                    @Override
                    public Submission getSubmission() {
                        return submission;
                    }

                    @Override
                    public void execute() {
                        // Only video and GIF link types start a resolver. The task waits until the
                        // file loads, loading fails or an error is reported.
                        final LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
                        switch (mediaFormat) {
                            case REDDIT_V:
                            case VID_ME:
                            case GIPHY:
                            case OG_VIDEO:
                            case REDDIT_MP4:
                            case M3U8:
                            case STREAMABLE:
                            case MPD:
                            case GIF:
                                final CountDownLatch countDownLatch = new CountDownLatch(1);
                                String url = PostActions.getContentUrl(submission);
                                url = ShareImageHelper.stripUrlSuffix(url);
                                final String filename = ColorCache.getInstance().getText(url);
                                String source = MediaUtils.getFallbackUrl(submission);
                                final MediaResolver mediaResolver = new MediaResolver(filename, source, new MediaResolver.ResolveListener() {
                                    @Override
                                    public void onFileLoaded(File loadedImageFile, boolean gif) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onProgress(int position, int totalFrames) {

                                    }

                                    @Override
                                    public void onLoadFailed(String error) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onLoadError(ErrorClassifier.ErrorType errorType, boolean lowres) {
                                        countDownLatch.countDown();
                                    }

                                }, true);
                                mediaResolver.startTask();

                                try {
                                    countDownLatch.await();
                                } catch (InterruptedException ignored) {
                                    ignored.printStackTrace();
                                }
                                break;

                        }

                    }


                };
                mediaTasks.add(task);
            }
        }

        // When UrlUtils is restricted, RGIF links are gathered into one batch request instead of
        // per-item work. getSubmission returns null because the task covers the whole set.
        // Failures are swallowed.
        if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed() && UrlUtils.isRestricted()) {
            SubscriptionRegistry.Task task = new SubscriptionRegistry.Task() {
                @Override
                public void execute() {
                    try {
                        List<String> urls = new ArrayList<>();
                        for (final Submission submission : submissions) {
                            if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) {
                                final LinkClassifier.LinkType mediaFormat = LinkClassifier.classifySubmission(submission);
                                switch (mediaFormat) {
                                    case RGIF:
                                        String url = UrlUtils.getFileName(PostActions.getContentUrl(submission));
                                        if (!org.apache.commons.lang3.StringUtils.isBlank(url)) urls.add(url);
                                        break;

                                }

                            }
                        }

                        if (CollectionUtils.isNotEmpty(urls)) {
                            RedGifsClient.getInstance().prefetchGifs(urls);
                        }
                    } catch (Throwable ignored) {

                    }

                }

                @Override
                public SubscriptionRegistry.TaskType getType() {
                    return SubscriptionRegistry.TaskType.precacheMediaMetadata;
                }

                @Override
                public Submission getSubmission() {
                    return null;
                }


            };
            backgroundTasks.add(task);
        }

        // Final queue order: previews and the batch task, then media metadata, then linked images.
        backgroundTasks.addAll(mediaTasks);
        backgroundTasks.addAll(webTasks);
        SubscriptionRegistry.getInstance().enqueue(BaseController.this, backgroundTasks);
    }

    @Override
    protected void onItemRemoved(int position) {
        // Every removal notified through here, including ones made by removeItem in this class,
        // schedules a thinning pass.
        super.onItemRemoved(position);
        scheduleAdCleanup();
    }

    /**
     * Scans from the end, keeping an ad only if it sits more than 8 positions before the last kept
     * ad. The rest are removed after the scan. Example: ads at 30, 25 and 15: 30 is kept, 25 is
     * only 5 away and goes, and 15 is 15 away and stays.
     */
    protected void removeExtraAds() {
        if (contributions == null) return;
        List<AdContributionWrapper> wrappers = new ArrayList<>();
        int olderCount = Integer.MAX_VALUE;
        for (int i = contributions.size() - 1; i >= 0; i--) {
            if (contributions.get(i) instanceof AdContributionWrapper) {
                int spacing = olderCount - i;
                if (spacing > 8) {
                    olderCount = i;
                } else {
                    wrappers.add((AdContributionWrapper) contributions.get(i));
                }
            }
        }

        for (AdContributionWrapper adContributionWrapper : wrappers) {
            removeItem(adContributionWrapper);
        }
    }


    /**
     * Identity comparison, so an equal but separate instance does not count as contained.
     */
    protected boolean containsContribution(PublicContribution publicContribution) {
        if (publicContribution == null) return false;
        if (contributions == null || contributions.isEmpty()) return false;

        for (int i = 0; i < contributions.size(); i++) {
            Contribution c = contributions.get(i);
            if (c == (Contribution) publicContribution) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disposes the ad wrappers but leaves them in the list. Callers either replace the list right
     * after or release the controller.
     */
    private void destroyAdWrappers() {
        if (contributions != null) {
            for (Contribution c : contributions) {
                if (c instanceof AdContributionWrapper) {
                    ((AdContributionWrapper) c).dispose();
                }
            }
        }
    }


}
