/*
 * Keeps the item list of a feed, which holds submissions with inline ad cards and tutorial cards
 * mixed in, on top of the items and adapter notifications from ContributionListing. A page of
 * submissions goes through addSubmissions. That method filters the page, queues media preloading,
 * places ads and tutorial cards, then either replaces items or appends only the entries not
 * already shown. Event-bus handlers are registered in the constructor and removed in onUnobserved;
 * they refresh, remove or restore items by id or by reference. Every removal reschedules a
 * one-second debounced trimExtraAds, which removes ads 8 or fewer slots apart. Ad placement
 * depends on the billing entitlement LiveData, a static first-check time and the adsPending latch,
 * and the event handlers and the trim run on the main thread.
 */
package app.comments2;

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
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.account.AccountCache;
import app.account.NetworkChecks;
import app.accounts.AccountManager2;
import app.ads3.AdManager;
import app.ads3.AdSessionGate;
import app.ads3.TutorialRegistry;
import app.cache.PrecacheManager;
import app.cache2.SubmissionCache;
import app.censor.ThresholdGate;
import app.feed2.PostActions;
import app.filter4.LinkClassifier;
import app.filter4.SubmissionFilter;
import app.actions.ContributionActions;
import app.gifs.RedGifsClient;
import app.gifs.UrlUtils;
import history.hide.SubmissionHider;
import app.holder.AdContributionHolder;
import app.holder.ContributionHolder;
import app.holder.NameHolder;
import app.holder.SubmissionArrayHolder;
import app.holder.SubmissionFlagHolder;
import app.holder.SubmissionHolder;
import app.holder.SubmissionPairHolder;
import app.holder.TextHolder;
import app.holder.ThreadSubmissionHolder;
import app.imageloading.ImageLoader;
import presenters.MediaPresenter;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.link.LinkHandler;
import app.lists.ListUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.media.MediaResolver;
import app.media2.ShareImageHelper;
import app.nativead.NativeAdCache;
import app.notify.ContentStateCache;
import app.prefs.DataUsagePrefs;
import app.prefs.EphemeralPrefs;
import app.prefs.GeneralPrefs;
import app.prefs.StatePrefs;
import app.prefs.ViewPrefs;
import app.post.PostPresenter;
import app.presenter.SubmissionContext;
import submissions.SubmissionTextFormatter;
import submissions.ThumbnailLayout;
import app.ui3.ColorTextSpan;
import app.ui4.RateDialog;
import app.ui4.RateDialogMode;
import app.util5.AnalyticsHelper;
import app.util5.AppUtils;
import app.util5.ColorCache;
import app.util5.ContributionSpans;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.IconSpans;
import app.util5.PrefsUtils;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import app.util5.SubmissionCache2;
import app.util5.TimeUtils;
import app.util5.UiHelper;
import o.o.joey.Ad.AdContributionWrapper;
import app.joey.Billing.BillingManager;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.AwardSettings;
import o.o.joey.SettingActivities.PostSettings;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialMaster;
import app.joey.Tutorial.TutorialPrefs;
import report.ReportUtils;
import theme.ThemeCache;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ContributionFeedFragment extends ContributionListing {
    /**
     * Shared by every instance in the process. It is set the first time shouldSkipAds finds no
     * entitlement value, and it starts the 60-second window during which ads are held back.
     */
    private static Long firstCheckTime;
    public static Executor executor = AccountManager2.executor;
    /**
     * Static and volatile, so it is shared across instances and threads. It turns true once
     * insertTutorials places a rate card, and from then on insertTutorials never tries
     * insertRateTutorial again in this process.
     */
    public static volatile boolean adsChecked;
    /**
     * Set only by onAdsStateChanged(true). Nothing in this class sets it back to false, so once
     * true it keeps ads out of this instance and stops scheduleAdCheck.
     */
    private boolean adsPending = false;
    /**
     * Attached in shouldSkipAds and removed in onUnobserved. A true value strips all ads, while
     * false or null asks for more ads on the main thread.
     */
    private Observer<Boolean> purchaseObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(final Boolean isPremiumNow) {
            if (BooleanUtils.isTrue(isPremiumNow)) {
                onAdsStateChanged(true);
            } else {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        insertAdIfNeeded();
                    }
                });
            }
        }
    };
    /**
     * Keyed by the full name of a flagged item. It holds the index it had when removed, so the
     * item can be put back there.
     */
    Map<String, Integer> pendingRemovedIndices = new HashMap<>();
    /**
     * Cache for shouldShowAdsForFeed. Null means undecided; otherwise it holds the decision that
     * method made for this instance.
     */
    private Boolean cachedSubscriberCheck = null;
    /**
     * Bound to the main looper, so the trim posted by scheduleAdCheck runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registers this instance for event-bus and tutorial-registry callbacks. onUnobserved undoes
     * both, so an instance that never reaches onUnobserved stays registered.
     */
    public ContributionFeedFragment() {
        EventBusHelper.registerSafely(this);
        TutorialRegistry.getInstance().register(this);
    } // ctor


    /**
     * Scans from index 0, removes the first ad wrapper it finds and disposes it before the adapter
     * is told. It returns false when items is null or holds no ad, which ends the loop in
     * removeAllAds.
     */
    private boolean removeFirstAd() {
        if (items == null) return false;
        for (int i = 0; i < items.size(); ++i) {
            Contribution c = items.get(i);
            if (c instanceof AdContributionWrapper) {
                items.remove(i);
                ((AdContributionWrapper) c).dispose();
                // Goes through the override at the end of the class, so each removal also
                // reschedules the ad trim.
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    } // removeFirstAd


    /**
     * Same pattern as removeFirstAd, applied to tutorial cards whose id matches.
     * StringUtils.equals treats two nulls as equal, so a null id removes cards whose own id is
     * null.
     */
    private boolean removeFirstTutorial(final String tutorialId) {
        if (items == null) return false;
        for (int i = 0; i < items.size(); ++i) {
            Contribution c = items.get(i);
            if (c instanceof TutorialContributionWrapper && StringUtils.equals(
                    tutorialId, ((TutorialContributionWrapper) c).getTutorialId())) {
                final TutorialContributionWrapper wrapper =
                        (TutorialContributionWrapper) items.remove(i);
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    } // removeFirstTutorial


    /**
     * Only a true argument has an effect: it latches adsPending and then clears every ad. A false
     * argument changes nothing.
     */
    private void onAdsStateChanged(boolean adsPending) {
        if (adsPending) {
            this.adsPending = adsPending;
            if (isAdsPending()) {
                removeAllAds();
            }
        }
    } // onAdsStateChanged


    /**
     * True only when the value from getFirstInstallTime is positive, lower than a fixed cutoff
     * constant, and the remote-config flag is on. insertRateTutorial uses it to reset the rate
     * dialog once.
     */
    private boolean shouldShowLegacyTutorial() {
        final long ageMs = UiHelper.getFirstInstallTime(MyApplication.getInstance());
        if (ageMs > 0 && ageMs < 1647805116000l && RemoteConfig.getInstance().isScar()) {
            return true;
        } else {
            return false;
        }
    } // shouldShowLegacyTutorial


    /**
     * Inserts ad wrappers into a page of new items before the page joins items, changing
     * contributions in place. adInsertPosition is where the first ad of this page goes, and each
     * later ad comes adInterval slots after the previous one.
     */
    private void insertAdsAt(
            final List<Contribution> contributions,
            int adInsertPosition,
            final int adInterval) {
        if (!GeneralPrefs.getInstance().isInlineAdsEnabled()) return;
        if (shouldSkipAds(contributions)) return;
        if (shouldSkipTutorials()) return;
        // Intervals under 5 and start positions past the end are refused. A start equal to size is
        // allowed and appends an ad at the very end.
        if (contributions == null || adInsertPosition < 0 || adInterval < 5 ||
                contributions.size() < adInsertPosition) return;
        // The bound is read again on each pass, and each insertion grows the list by one. Example:
        // 23 items, start 2, interval 10. Ads land at 2 (size 24), 12 (size 25) and 22 (size 26);
        // the next slot, 32, is past 26, so the loop stops.
        while (adInsertPosition <= contributions.size()) {
            // A slot that touches an NSFW submission on either side moves on by one slot at a time
            // until it reaches a clean slot or passes the end.
            if (isNsfwAdjacent(contributions, adInsertPosition)) {
                adInsertPosition += 1;
                continue;
            }
            contributions.add(adInsertPosition, new AdContributionWrapper());
            adInsertPosition += adInterval;
        }
        // Queues the debounced trim after insertion, so ads that ended up too close to existing
        // ones are thinned.
        scheduleAdCheck();
    } // insertAdsAt


    /**
     * Chooses which tutorial cards a new page gets. The purchase warning comes first. The rate
     * card is tried only if no warning went in and no rate card has been placed in this process.
     * The && chain below stops at the first insert that returns true.
     */
    private void insertTutorials(
            final List<Contribution> contributions,
            final List<Contribution> oldItems,
            final String tagUrl) {
        if (ListUtils.isEmpty(contributions)) return;
        if (!insertPurchaseWarning(contributions, oldItems) && !adsChecked) {
            if (insertRateTutorial(contributions, oldItems)) {
                adsChecked = true;
            }
        }
        // Each of these checks oldItems, not contributions, for existing tutorials. So one card
        // from this chain can still join a page that just received a warning or rate card.
        if (!insertAccountStatsTutorial(contributions, oldItems) &&
                !insertAwardTutorial(contributions, oldItems) &&
                !insertBannerTutorial(contributions, oldItems) &&
                !insertAdPersonalisationTutorial(contributions, oldItems)) {
            insertRsuTutorial(contributions, oldItems, tagUrl);
        }
    } // insertTutorials


    /**
     * Checks both neighbours of an insertion slot, index - 1 and index. index may equal size, the
     * append slot, where only the item before it can be NSFW. Outside 0..size the result is false.
     */
    private boolean isNsfwAdjacent(final List<Contribution> contributions, final int index) {
        if (contributions == null) return false;
        if (index >= 0 && index <= contributions.size()) {
            if (isSubmissionNsfwAt(contributions, index - 1) ||
                    isSubmissionNsfwAt(contributions, index)) {
                return true;
            }
        }
        return false;
    } // isNsfwAdjacent


    /**
     * Returns true when ads should be left out. When the entitlement is unknown and the first
     * check in this process was less than 60 s ago, ads are held back and a retry through
     * insertAdIfNeeded is posted for 60 s later. After that window, an unknown entitlement counts
     * as not premium.
     */
    private boolean shouldSkipAds(final List<Contribution> contributions) {
        final boolean adsPending = isAdsPending();
        final LiveData<Boolean> entitlement = BillingManager.getInstance().getEntitlement();
        final Boolean isPremium = entitlement.getValue();
        if (isPremium == null) {
            if (firstCheckTime == null) {
                firstCheckTime = SystemClock.uptimeMillis();
            }
            if ((SystemClock.uptimeMillis() - firstCheckTime) < 60_000) {
                // A retry is posted every time this branch runs, so several calls inside the
                // window queue several retries. Each retry returns early when isIgnoreErrors() is
                // true.
                UiHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isIgnoreErrors()) return;
                        insertAdIfNeeded();
                    }
                }, 60_000);
                return true;
            }
        }
        // LiveData requires observeForever to be called on the main thread. Adding an observer
        // that is already attached forever has no further effect, so repeated calls keep a single
        // registration, which onUnobserved removes.
        entitlement.observeForever(purchaseObserver);
        boolean skipAds = adsPending;
        if (isPremium != null) {
            skipAds = adsPending || isPremium;
        }
        // Any one reason skips ads: adsPending, a premium entitlement, the remote donation window,
        // the session ad block, or a true result from shouldShowAdsForFeed.
        return skipAds ||
                RemoteConfig.getInstance().isWithinDonationWindow() ||
                AdSessionGate.getInstance().isAdsBlocked() ||
                shouldShowAdsForFeed(contributions);
    } // shouldSkipAds


    private boolean shouldSkipTutorials() {
        return false;
    } // shouldSkipTutorials


    /**
     * Releases every ad wrapper still in items without taking it out of the list. Called from
     * onUnobserved.
     */
    private void disposeAds() {
        if (items != null) {
            for (final Contribution c : items) {
                if (c instanceof AdContributionWrapper) {
                    ((AdContributionWrapper) c).dispose();
                }
            }
        }
    } // disposeAds


    /**
     * With checkKey false, any tutorial card matches and key is ignored. With checkKey true, only
     * a card whose id equals key matches. A null or empty list never matches.
     */
    private boolean containsTutorial(
            final List<Contribution> contributions,
            final String key,
            final boolean checkKey) {
        if (ListUtils.isEmpty(contributions)) return false;
        for (final Contribution c : contributions) {
            if (c instanceof TutorialContributionWrapper) {
                if (!checkKey) return true;
                final TutorialContributionWrapper wrapper = (TutorialContributionWrapper) c;
                if (StringUtils.equals(key, wrapper.getTutorialId())) {
                    return true;
                }
            }
        }
        return false;
    } // containsTutorial


    /**
     * Picks the image URL that preloadMedia warms for a submission. The choice depends on the NSFW
     * flag, the spoiler state, the tablet layout and viewFormat, and the result is passed through
     * ColorCache.getText. Returns null for a null submission.
     */
    private String buildShareText(
            final Submission submission,
            final SubmissionContext viewFormat) {
        if (submission == null) return null;
        String text;
        // With isNsfw() true and a layout not tablet-small, only the tablet-large layout gets
        // a URL. With isNsfw() true and a tablet-small layout, the spoiler and plain branches below
        // are used.
        if (BooleanUtils.isTrue(submission.isNsfw()) && !ThumbnailLayout.isTabletSmallLayout()) {
            if (ThumbnailLayout.isTabletLargeLayout()) {
                text = null;
                if (ThumbnailLayout.isThumbnail(viewFormat)) {
                    text = PostPresenter.getSmallThumbnailUrl(submission);
                }
                // Checked after the small-thumbnail case, so when both checks pass the large
                // thumbnail URL wins.
                if (ThumbnailLayout.usesLargeThumbnail(viewFormat)) {
                    text = PostPresenter.getLargeThumbnailUrl(submission);
                }
                text = ColorCache.getInstance().getText(text);
            } else {
                text = null;
            }
        } else if (ThumbnailLayout.isSpoiler(submission)) {
            text = null;
            if (ThumbnailLayout.isThumbnail(viewFormat)) {
                text = PostPresenter.getSmallThumbnailUrl(submission);
            }
            if (ThumbnailLayout.usesLargeThumbnail(viewFormat)) {
                text = PostPresenter.getLargeThumbnailUrl(submission);
            }
            text = ColorCache.getInstance().getText(text);
        } else {
            // Submissions that are neither NSFW nor spoilers use the data-saving thumbnail or the
            // preview image, not the thumbnail URLs above.
            text = null;
            if (ThumbnailLayout.isThumbnail(viewFormat)) {
                text = PostPresenter.getDataSavingThumbnailUrl(submission);
            }
            if (ThumbnailLayout.usesLargeThumbnail(viewFormat)) {
                text = PostPresenter.getPreviewImageUrl(submission);
            }
            text = ColorCache.getInstance().getText(text);
        }
        return text;
    } // buildShareText


    /**
     * Determines the position at which the next ad should be inserted into new items.
     *
     * @param items the current list of feed items; may be {@code null} or empty
     * @return 2 if there is no ad yet, otherwise the offset that keeps 10 items
     * between the last ad and the next one
     */
    public static <T> int getAdInsertPosition(List<T> items) {
        // Example: 25 items with the last ad at index 20 give a tail of 5 and a result of 5. In
        // the appended page the ad then lands at overall index 30, ten slots after 20. A tail of
        // 10 or more gives 0, the first slot of the new page.
        if ((items != null) && (!items.isEmpty())) {
            // Index of the last ad in the list
            int lastAdIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof AdContributionWrapper) {
                    lastAdIndex = i;
                }
            }

            // No ad yet: the first one goes at index 2
            if (lastAdIndex < 0) return 2;

            // Number of items from the last ad to the end of the list
            int tail = items.size() - lastAdIndex;

            // Keep 10 items between the last ad and the next one
            return Math.max(0, 10 - tail);
        }
        return 2;
    } // getAdInsertPosition


    /**
     * Puts the account-stats card right after the first submission of the page. It gives up when
     * the card was already shown, when old items hold any tutorial, or when there is no download
     * connection, no submission or no current activity. Any exception also gives false.
     */
    private boolean insertAccountStatsTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        try {
            final TutorialPrefs instance = TutorialMaster.getPrefs();
            if (instance.allShown("ACCOUNT_STATS")) return false;
            if (ListUtils.isEmpty(contributions)) return false;
            if (containsTutorial(oldItems, null, false)) return false;
            if (!NetworkChecks.isConnectedForDownload()) return false;
            int subIndex = -1;
            for (int i = 0; i < contributions.size(); ++i) {
                final Contribution contribution = contributions.get(i);
                if (contribution instanceof Submission) {
                    // i + 1 is at most size, so the range check below passes whenever a submission
                    // was found.
                    subIndex = i + 1;
                    break;
                }
            }
            if (subIndex < 0 || subIndex > contributions.size()) return false;
            final SpannableStringBuilder str = new SpannableStringBuilder(
                    AppUtils.getString2(R.string.account_stat_tutorial_1));
            str.append("\n\n");
            final String str2 = AppUtils.getString2(R.string.account_stat_tutorial_2);
            final Activity activity = MyApplication.getCurrentActivity();
            if (activity == null) return false;
            // The middle part is padded with non-breaking spaces and coloured in full with the
            // theme accent colour, so it forms a separate block between two blank lines.
            final SpannableStringBuilder tokenContent = new SpannableStringBuilder("\u00A0\u00A0\u00A0\u00A0\u00A0" +
                    str2 + "\u00A0\u00A0");
            final int accentColor = ThemeCache.getThemeForContext(activity).getAccentColor();
            tokenContent.setSpan(new ColorTextSpan(accentColor,
                            accentColor, null),
                    0,
                    tokenContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.append(tokenContent);
            str.append("\n\n");
            str.append(AppUtils.getString2(R.string.account_stat_tutorial_3));
            final Runnable onDone = new Runnable() {
                @Override
                public void run() {
                }
            }; // onDone
            final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                    TutorialContributionWrapper.Type.tutorial,
                    "ACCOUNT_STATS",
                    null,
                    str,
                    AppUtils.getString2(R.string.got_it),
                    onDone,
                    null,
                    null,
                    null,
                    null);
            contributions.add(subIndex, wrapper);
        } catch (Throwable ignore) {
            return false;
        }
        return true;
    } // insertAccountStatsTutorial


    /**
     * Offers the ad-personalisation prompt only to logged-in users who are not ad-free. All of
     * these must hold: no tutorial in old items, threshold not reached, AdManager wants the
     * prompt, and consent has expired.
     */
    private boolean insertAdPersonalisationTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        final TutorialPrefs instance = TutorialMaster.getPrefs();
        if (instance.allShown("ENABLE_ADS_PERSONALISATION")) return false;
        if (StatePrefs.getInstance().isAdFreeUser()) return false;
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        if (ListUtils.isEmpty(contributions)) return false;
        if (containsTutorial(oldItems, null, false)) return false;
        if (ThresholdGate.getInstance().isThresholdReached()) return false;
        if (!AdManager.getInstance().shouldShowPersonalizationPrompt()) return false;
        if (!AdManager.isConsentExpired()) return false;
        // Starts at 0, not -1, so a page with no ad gets the card at the top; otherwise the card
        // goes right after the first ad.
        int insertPos = 0;
        for (int i = 0; i < contributions.size(); ++i) {
            final Contribution contribution = contributions.get(i);
            if (contribution instanceof AdContributionWrapper) {
                insertPos = i + 1;
                break;
            }
        }
        if (insertPos < 0 || insertPos > contributions.size()) return false;
        // Each of the three buttons stores the current time with setAptAut and logs an event for
        // logged-in users. The don't-ask-again button also marks the tutorial id as shown for
        // good, and the no button opens the personalisation tutorial in AdManager.
        final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                TutorialContributionWrapper.Type.vanilla_message,
                null,
                "https://i.vgy.me/1Uub5c.jpg",
                Html.fromHtml(
                        AppUtils.getString2(R.string.ad_personalisation_tutorial)),
                AppUtils.getString2(R.string.yes),
                new Runnable() {
                    @Override
                    public void run() {
                        logAdEvent("ad_q_haan");
                        EphemeralPrefs.getInstance().setAptAut(System.currentTimeMillis());
                        UiHelper.showShortToast("",
                                Toast.LENGTH_LONG);
                    }
                },
                AppUtils.getString2(R.string.dont_ask_again),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TutorialMaster.getPrefs().markShown("ENABLE_ADS_PERSONALISATION");
                            EphemeralPrefs.getInstance().setAptAut(System.currentTimeMillis());
                            logAdEvent("ad_q_kabhi_nahi");
                        } catch (Throwable ignore) {
                        }
                    }
                },
                AppUtils.getString2(R.string.no),
                new Runnable() {
                    @Override
                    public void run() {
                        logAdEvent("ad_q_nahi");
                        EphemeralPrefs.getInstance().setAptAut(System.currentTimeMillis());
                        AdManager.getInstance().showPersonalizationTutorial();
                    }
                });
        contributions.add(insertPos, wrapper);
        return true;
    } // insertAdPersonalisationTutorial


    /**
     * Adds ads to the live items list, one per call, and recurses until the next slot passes the
     * end. With no ad yet, the first goes at getFirstAdPosition(); after that, 10 slots past the
     * last ad. Example: 25 items with the last ad at 12 give slot 22, so an ad is inserted (size
     * 26); the recursive call computes 32 > 26 and stops.
     */
    private void insertAdIfNeeded() {
        if (!GeneralPrefs.getInstance().isInlineAdsEnabled()) return;
        if (isIgnoreErrors()) return;
        if (shouldSkipAds(items)) return;
        if (items == null) return;
        int nextAdIndex = getFirstAdPosition();
        // Scans from the end, so only the last ad sets the next slot.
        for (int i = items.size() - 1; i >= 0; --i) {
            final Contribution c = items.get(i);
            if (c instanceof AdContributionWrapper) {
                nextAdIndex = i + 10;
                break;
            }
        }
        while (isNsfwAdjacent(items, nextAdIndex)) nextAdIndex++;
        if (nextAdIndex > items.size()) return;
        items.add(nextAdIndex, new AdContributionWrapper());
        notifyItemInserted(nextAdIndex);
        // Recursion depth grows by one for each inserted ad.
        insertAdIfNeeded();
        scheduleAdCheck();
    } // insertAdIfNeeded


    /**
     * Puts the award-display card right after the first submission that still has awards after
     * ContributionSpans.filterAwards. The second button opens AwardSettings from the current
     * activity, and any failure there, including no activity, is swallowed.
     */
    private boolean insertAwardTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        final TutorialPrefs instance = TutorialMaster.getPrefs();
        if (instance.allShown("AWARD_DISPLAY_TYPE")) return false;
        if (ListUtils.isEmpty(contributions)) return false;
        if (containsTutorial(oldItems, null, false)) return false;
        int insertPos = -1;
        for (int i = 0; i < contributions.size(); ++i) {
            final Contribution contribution = contributions.get(i);
            if (contribution instanceof Submission) {
                if (ListUtils.isNotEmpty(ContributionSpans.filterAwards(
                        (Submission) contribution))) {
                    insertPos = i + 1;
                    break;
                }
            }
        }
        if (insertPos < 0 || insertPos > contributions.size()) return false;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final String awardsString = AppUtils.getString2(R.string.award_tutorial_part1);
        spannableStringBuilder.append(awardsString);
        // The first '-' in the string marks the spot that the award icon span replaces.
        final int hyphenatedIndex = awardsString.indexOf('-');
        spannableStringBuilder.replace(
                hyphenatedIndex,
                hyphenatedIndex +
                        1,
                IconSpans.getInstance().getAwardIcon());
        final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                TutorialContributionWrapper.Type.tutorial,
                "AWARD_DISPLAY_TYPE",
                null,
                spannableStringBuilder,
                AppUtils.getString2(R.string.got_it),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                AppUtils.getString2(R.string.goto_settings_awards),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Context context = MyApplication.getCurrentActivity();
                            context.startActivity(new Intent(context, AwardSettings.class));
                        } catch (Throwable ignore) {
                        }
                    }
                },
                null,
                null);
        contributions.add(insertPos, wrapper);
        return true;
    } // insertAwardTutorial


    /**
     * Shows the sharing card after the first submission of the page. It appears only on feeds
     * whose tag contains a fixed label, and only for installs older than a fixed cutoff. Any
     * exception gives false.
     */
    private boolean insertRsuTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems,
            final String tagUrl) {
        try {
            final TutorialPrefs instance = TutorialMaster.getPrefs();
            if (instance.allShown("RSU")) return false;
            // Newer installs mark the card as shown for good, so later calls stop at the allShown
            // check above.
            if (UiHelper.getFirstInstallTime(MyApplication.getInstance()) > 1651422661000l) {
                TutorialMaster.getPrefs().markShown("RSU");
                return false;
            }
            // StringUtils.contains returns false for a null tag, so untagged feeds never get this
            // card.
            if (!StringUtils.contains(tagUrl, "RPAN Livestream")) return false;
            if (ListUtils.isEmpty(contributions)) return false;
            if (containsTutorial(oldItems, null, false)) return false;
            int insertPos = -1;
            for (int i = 0; i < contributions.size(); ++i) {
                final Contribution contribution = contributions.get(i);
                if (contribution instanceof Submission) {
                    insertPos = i + 1;
                    break;
                }
            }
            if (insertPos < 0 || insertPos > contributions.size()) return false;
            final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                    TutorialContributionWrapper.Type.vanilla_message,
                    "RSU",
                    "https://i.vgy.me/yqLdLe.png",
                    AppUtils.getString2(R.string.rp_share_us),
                    AppUtils.getString2(R.string.got_it),
                    new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.showLongToastRes(R.string.you_are_awesome, Toast.LENGTH_LONG);
                        }
                    },
                    null,
                    null,
                    null,
                    null);
            contributions.add(insertPos, wrapper);
            return true;
        } catch (Throwable tr) {
        }
        return false;
    } // insertRsuTutorial


    /**
     * Places the rate card at the top of the page. It returns false in any of these cases: old
     * items already hold a card with id "RU", a rate or never time is stored, there is no
     * activity, the image is not cached yet, or the rate dialog declines to show.
     */
    private boolean insertRateTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        try {
            if (ListUtils.isEmpty(contributions)) return false;
            if (containsTutorial(oldItems, "RU", true)) {
                return false;
            }
            boolean inserted = false;
            long rateTime = PrefsUtils.getLong(
                    "app_rate_prefs",
                    "rate_time",
                    0);
            long neverTime = PrefsUtils.getLong(
                    "app_rate_prefs",
                    "never_time",
                    0);
            if (rateTime > 0 || neverTime > 0) return false;
            final Activity activity = MyApplication.getCurrentActivity();
            if (activity == null) return false;
            // setCarAir(true) is stored together with the reset, so later calls skip this block
            // and the dialog state is reset only once.
            if (!EphemeralPrefs.getInstance().isCarAir() && shouldShowLegacyTutorial()) {
                EphemeralPrefs.getInstance().setCarAir(true);
                RateDialog.forActivity(activity).reset();
            }
            final String prvTutImage = RemoteConfig.getInstance().getRuiu();
            // If the image named by remote config is not cached, loading starts and the method
            // returns false. The card is built only on a later page, once the image is in the
            // cache.
            if (!app.actions.MediaCache.isCached(prvTutImage)) {
                app.actions.MediaCache.getImageLoader().loadImage(prvTutImage, null);
                return false;
            }
            // The dialog is set to a 30-minute delay, incremental mode and at most 10 shows, and
            // the result of show(false) decides whether the card is added.
            final RateDialog rateDialog = RateDialog.forActivity(activity)
                    .setLayoutRes(R.layout.rate_us)
                    .setDelayMillis(TimeUtils.minutesToMillis(30))
                    .setMode(RateDialogMode.INCREMENTAL).setMaxShows(10);
            if (!rateDialog.show(false)) {
                return inserted;
            }
            if (contributions.size() < 0) {
                return inserted;
            }
            final String text;
            // Logged-in users whose ThresholdGate is not open get the second remote text; everyone
            // else gets the first.
            boolean longText = AccountManager2.getInstance().isLoggedIn() && !ThresholdGate.getInstance().isGateOpen();
            if (!longText) {
                text = RemoteConfig.getInstance().getRuscahfh();
            } else {
                text = RemoteConfig.getInstance().getRusflioucahfh();
            }
            // The buttons are later, never and rate. The rate button records the rating and opens
            // the store page for the app, and each button logs an event for logged-in users.
            final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                    TutorialContributionWrapper.Type.vanilla_message,
                    "RU",
                    prvTutImage,
                    Html.fromHtml(text),
                    AppUtils.getString2(R.string.rate_later),
                    new Runnable() {
                        @Override
                        public void run() {
                            logRateEvent("bhav_baad_me");
                            rateDialog.later();
                        }
                    },
                    AppUtils.getString2(R.string.rate_never),
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rateDialog.never();
                                logRateEvent("bhav_kabhi_nahi");
                            } catch (Throwable ignore) {
                            }
                        }
                    },
                    AppUtils.getString2(R.string.rate_with_smiley),
                    new Runnable() {
                        @Override
                        public void run() {
                            logRateEvent("bhav_de_dia");
                            rateDialog.rated();
                            UiHelper.openPlayStoreForApp(MyApplication.getCurrentActivity());
                        }
                    }); // TutorialContribution
            // The card sits at index 0 of the page and appears after a 250 ms delay.
            wrapper.setShowDelay(250);
            contributions.add(0, wrapper);
            inserted = true;
            return inserted;
        } catch (Throwable ignore) {
        }
        return false;
    } // insertRateTutorial


    /**
     * Puts the banner-switch card after the first ad of the page. It needs a logged-in user, a
     * native ad shown before, and the threshold not reached. The second button opens PostSettings,
     * and errors there are swallowed.
     */
    private boolean insertBannerTutorial(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        final TutorialPrefs instance = TutorialMaster.getPrefs();
        if (instance.allShown("SWITCH_TO_BANNER_AD2")) return false;
        if (!AccountManager2.getInstance().isLoggedIn()) return false;
        if (ListUtils.isEmpty(contributions)) return false;
        if (containsTutorial(oldItems, null, false)) return false;
        if (ThresholdGate.getInstance().isThresholdReached()) return false;
        if (!NativeAdCache.hasShownAd()) return false;
        int insertPos = -1;
        for (int i = 0; i < contributions.size(); ++i) {
            final Contribution contribution = contributions.get(i);
            if (contribution instanceof AdContributionWrapper) {
                insertPos = i + 1;
                break;
            }
        }
        if (insertPos < 0 || insertPos > contributions.size()) return false;
        final String message = AppUtils.getString2(R.string.switch_to_banner_ad_tutorial_content);
        final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                TutorialContributionWrapper.Type.tutorial,
                "SWITCH_TO_BANNER_AD2",
                null,
                message,
                AppUtils.getString2(R.string.got_it),
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                AppUtils.getString2(R.string.settings_posts),
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Context context = MyApplication.getCurrentActivity();
                            context.startActivity(new Intent(context, PostSettings.class));
                        } catch (Throwable ignore) {
                        }
                    }
                },
                null,
                null);
        contributions.add(insertPos, wrapper);
        return true;
    } // insertBannerTutorial


    /**
     * Adds the purchase-details warning at the top of the page while BillingManager has a pending
     * prompt and is not active. It is skipped when old items already hold the warning.
     */
    private boolean insertPurchaseWarning(
            final List<Contribution> contributions,
            final List<Contribution> oldItems) {
        if (!BillingManager.isPromptPending()) return false;
        if (BillingManager.isActive()) return false;
        if (ListUtils.isEmpty(contributions)) return false;
        if (containsTutorial(
                oldItems, "TROUBLE_GETTING_PURCHASE_DETAILS", true)) {
            return false;
        }
        final String warning1 = AppUtils.getString2(R.string.trouble_getting_purchase_details_warning);
        final String warningMessage;
        // When the handled counter is one below the remote limit, the alternate message is used.
        // Example: limit 3 with counter 2 picks trouble_getting_purchase_details; any other
        // counter value gives the warning text.
        if (StatePrefs.getInstance().getNotmfefpdhbs() ==
                RemoteConfig.getInstance().getNottsmfefpd() - 1) {
            warningMessage = AppUtils.getString2(R.string.trouble_getting_purchase_details);
        } else {
            warningMessage = warning1;
        }
        // Runs on dismiss and after the help link opens. It adds one to the handled counter, first
        // resetting it to 0 when the stored snapshot differs from the current getLtiefsadfpdfpsc
        // value. It then saves that value as the new snapshot and sets the prompt to not pending
        // and active, so insertPurchaseWarning stops adding the card.
        final Runnable done = new Runnable() {
            @Override
            public void run() {
                int purchaseTroubleHandledByUser = StatePrefs.getInstance().getNotmfefpdhbs();
                if (StatePrefs.getInstance().getLtiefsadfpdfpscfwemws()
                        != StatePrefs.getInstance().getLtiefsadfpdfpsc()) {
                    purchaseTroubleHandledByUser = 0;
                }
                StatePrefs.getInstance().setNotmfefpdhbs(++purchaseTroubleHandledByUser);
                StatePrefs.getInstance().setLtiefsadfpdfpscfwemws(
                        StatePrefs.getInstance().getLtiefsadfpdfpsc());
                BillingManager.setPromptPending(false);
                BillingManager.setActive(true);
            }
        }; // done
        final TutorialContributionWrapper wrapper = new TutorialContributionWrapper(
                TutorialContributionWrapper.Type.warning,
                "TROUBLE_GETTING_PURCHASE_DETAILS",
                null,
                warningMessage,
                AppUtils.getString2(R.string.how_to_fix),
                new Runnable() {
                    @Override
                    public void run() {
                        // The link opens and done runs only when an activity exists; otherwise the
                        // tap does nothing.
                        final Activity activity = MyApplication.getCurrentActivity();
                        if (activity != null) {
                            final String url = RemoteConfig.getInstance().getTgpdtu();
                            LinkHandler.openLink(
                                    activity,
                                    url,
                                    url,
                                    null,
                                    true,
                                    Boolean.FALSE);
                            done.run();
                        }
                    }
                },
                AppUtils.getString2(R.string.dismiss),
                done,
                null,
                null);
        contributions.add(0, wrapper);
        return true;
    } // insertPurchaseWarning


    /**
     * Decides once per instance. The first submission with isNsfw() false caches false. More than
     * 5 submissions with none false caches true. Five or fewer submissions, or a null list, return
     * false without caching, so a later page can still decide.
     */
    private boolean shouldShowAdsForFeed(final List<Contribution> contributions) {
        // A true result makes shouldSkipAds skip ads. Submissions whose isNsfw() is true or null
        // keep the count going, and items that are not submissions are ignored.
        if (cachedSubscriberCheck != null) return cachedSubscriberCheck;
        int submissionCount = 0;
        if (contributions != null) {
            for (int i = 0; i < contributions.size(); ++i) {
                final Contribution contribution = contributions.get(i);
                if (contribution instanceof Submission) {
                    if (BooleanUtils.isFalse(((Submission) contribution).isNsfw())) {
                        return cachedSubscriberCheck = false;
                    }
                    submissionCount++;
                }
            }
            if (submissionCount > 5) return cachedSubscriberCheck = true;
        }
        return false;
    } // shouldShowAdsForFeed


    /**
     * Out-of-range indexes, null lists and items that are not submissions all read as not NSFW,
     * and so does a null isNsfw().
     */
    private boolean isSubmissionNsfwAt(
            final List<Contribution> contributions,
            final int index) {
        if (contributions == null) return false;
        if (index >= 0 && index < contributions.size()) {
            final Contribution contribution = contributions.get(index);
            if (contribution instanceof Submission) {
                return BooleanUtils.isTrue(((Submission) contribution).isNsfw());
            }
        }
        return false;
    } // isSubmissionNsfwAt


    /**
     * Logs only for logged-in users, with the install age in days attached under "age".
     */
    private void logAdEvent(String adAction) {
        if (!AccountManager2.getInstance().isLoggedIn()) return;
        long age = UiHelper.getInstallDays(MyApplication.getInstance());
        Bundle ageBundle = new Bundle();
        ageBundle.putLong("age", age);
        AnalyticsHelper.logEvent(adAction, ageBundle);
    } // logAdEvent


    /**
     * Same as logAdEvent; used by the rate card buttons.
     */
    private void logRateEvent(String bhavAction) {
        if (!AccountManager2.getInstance().isLoggedIn()) return;
        long age = UiHelper.getInstallDays(MyApplication.getInstance());
        Bundle ageBundle = new Bundle();
        ageBundle.putLong("age", age);
        AnalyticsHelper.logEvent(bhavAction, ageBundle);
    } // logRateEvent


    private boolean isAdsPending() {
        return adsPending;
    } // isAdsPending


    /**
     * Debounces the ad trim: any callback pending on handler is dropped and a new trim is posted
     * for one second later, so a burst of changes leads to a single trim. Does nothing once
     * adsPending is set.
     */
    private void scheduleAdCheck() {
        if (isAdsPending()) return;
        // removeCallbacksAndMessages(null) clears everything queued on this handler, not only
        // earlier trims.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isIgnoreErrors()) return;
                trimExtraAds();
            }
        }, 1000);
    } // scheduleAdCheck


    /**
     * Removes the submissions known to the submission cache from {@code items}
     * and announces them.
     *
     * @param runFriendCallbacks whether to also announce them through {@link ContributionActions}
     */
    public void publishVisibleSubmissions(final boolean runFriendCallbacks) {
        // The array event is posted even when no submission qualifies, but markHidden runs only
        // when runFriendCallbacks is set and at least one submission was found.
        if (items == null || items.size() == 0) return;
        final List<Submission> viewedSubmissions = new ArrayList<>();
        for (Contribution c : items) {
            if (c instanceof Submission) {
                Submission s = (Submission) c;
                if (!SubmissionCache.getInstance().hasEntryFor(s)) continue;
                viewedSubmissions.add(s);
            }
        }
        EventBus.getDefault().post(
                new SubmissionArrayHolder(
                        viewedSubmissions.toArray(
                                new Submission[0])));
        // Each removal goes through removeItem, one at a time, after the event is posted.
        for (Submission submission : viewedSubmissions) {
            removeItem(submission);
        }
        if (runFriendCallbacks && !viewedSubmissions.isEmpty()) {
            ContributionActions.markHidden(
                    true,
                    viewedSubmissions.toArray(new Submission[]{}));
        }
    } // publishVisibleSubmissions


    /**
     * Decides whether a flagged item is removed from {@code items}; feeds may override.
     *
     * @param viewed the flag carried by the event
     * @return whether the item should be removed from {@code items}
     */
    protected boolean filterRemovedItem(final boolean viewed) {
        // By default a true flag removes the item and a false flag restores it; see
        // onEvent(SubmissionFlagHolder).
        return viewed;
    } // filterRemovedItem


    /**
     * @param contribution the item to check
     * @return whether this exact {@code contribution} instance is in the current list
     */
    protected boolean containsContribution(final PublicContribution contribution) {
        // Compares by reference, not equals, so a different object with the same id does not
        // count. onEvent(ContributionHolder) depends on this.
        if (contribution == null) return false;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i) == contribution) return true;
            }
        }
        return false;
    } // containsContribution


    /**
     * Hands {@code newSubList} to the submission cache when the view preference is enabled.
     *
     * @param newSubList to prefetch
     */
    protected void prefetchLinks(final List<Submission> newSubList) {
        // Returns at once when the subreddit-icon option is off or the list is null; any exception
        // is swallowed.
        try {
            if (!ViewPrefs.getInstance().isShowSubredditIcon()) return;
            if (newSubList == null) return;
            List<String> namesToPrefetch = new ArrayList<>();
            for (int i = 0; i < newSubList.size(); i++) {
                Submission risSubmission = newSubList.get(i);
                String subName = risSubmission.getSubredditName();
                namesToPrefetch.add(subName);
            }
            SubmissionCache2.getInstance().addAll(newSubList);
        } catch (Throwable ignore) {
        }
    } // prefetchLinks


    /**
     * Prefetches {@code posts} together with their cross-post parents.
     *
     * @param posts to prefetch
     */
    protected void prefetchCrossposts(final List<Submission> posts) {
        // Skipped when there is no download-capable connection. The posts and any crosspost
        // parents go to AccountCache in one call, and exceptions are swallowed.
        try {
            if (!NetworkChecks.isConnectedForDownload()) return;
            if (posts == null) return;
            final List<Submission> allPosts = new ArrayList<>(posts);
            for (Submission risSubmission : posts) {
                Submission parent = PostUtils.getCrosspostParent(risSubmission);
                if (parent != null) allPosts.add(parent);
            }
            AccountCache.getInstance().prefetchForContributions(allPosts);
        } catch (Throwable ignore) {
        }
    } // prefetchCrossposts


    /**
     * Filters {@code newSubList}, preloads media for the kept submissions, inserts
     * ads and tutorials and adds the result to {@code items}.
     *
     * @param newSubList            the submissions to add
     * @param clearItems            if {@code true}, {@code items} are replaced instead of appended to
     * @param addBlockedItems       whether to keep submissions regardless of the blocked check
     * @param applyHiding           whether to pass the kept submissions to {@link SubmissionHider}
     * @param addFilteredItems      whether to keep submissions regardless of the post filter
     * @param skipHidden            whether to drop submissions marked hidden
     * @param tagUrl                the feed tag checked by the livestream filter
     */
    protected void addSubmissions(
            final List<Submission> newSubList,
            final boolean clearItems,
            final boolean addBlockedItems,
            final boolean applyHiding,
            final boolean addFilteredItems,
            final boolean skipHidden,
            final String tagUrl) {
        // Compared with the final size further down to detect a page that added nothing.
        final int oldSize = items == null ? 0 : items.size();
        int filteredItemsCount = 0;
        boolean excludedSome = false;
        if (newSubList.size() > 0) {
            // 0 when clearing, when items is null and when items is empty; all three take the
            // replace path below.
            final int startInsert = !clearItems &&
                    items != null ? items.size() : 0;
            final List<Contribution> newItems = new ArrayList<>();
            // LinkedHashSet keeps the page order and drops repeats within the page.
            final Set<Submission> allowed = new LinkedHashSet<>();
            for (Submission risSubmission : newSubList)
            {
                ReportUtils.checkFreeFormReports(risSubmission);
                final boolean blocked = SubmissionFilter.isBlockedSubmission(risSubmission);
                final boolean filtered = addFilteredItems ||
                        SubmissionFilter.isFilteredPost(risSubmission);
                boolean shouldAdd;
                // A submission is kept when isBlockedSubmission returns true or addBlockedItems is
                // set, and isFilteredPost returns true or addFilteredItems is set. Hidden ones
                // (under skipHidden) and ones the livestream check refuses are dropped afterwards.
                shouldAdd = (blocked || addBlockedItems) &&
                        filtered;
                if (skipHidden && ContentStateCache.isSubmissionHidden(
                        risSubmission)) {
                    shouldAdd = false;
                }
                if (!SubmissionFilter.isAllowedInLivestream(
                        tagUrl,
                        risSubmission)) {
                    shouldAdd = false;
                }
                if (shouldAdd) {
                    allowed.add(risSubmission);
                } else if (!PostUtils.isAuthorBlocked(
                        risSubmission) &&
                        !(skipHidden &&
                                ContentStateCache.isSubmissionHidden(risSubmission)) &&
                        !(ThresholdGate.getInstance().isThresholdReached() &&
                                (PostUtils.shouldHideNsfw(risSubmission) ||
                                        BooleanUtils.isTrue(AccountCache.getInstance().getOver18(risSubmission.data("author_fullname")))))) {
                    // Reached only for a dropped submission whose author is not blocked, that is
                    // not hidden under skipHidden, and that is not caught by the NSFW check once
                    // the threshold is reached. Only these count toward the snackbar total.
                    filteredItemsCount++;
                }
            } // for loop
            // SubmissionHider may drop more items. Its result says whether any were removed, and
            // finishLoading later receives the negation of that result.
            if (applyHiding) excludedSome = SubmissionHider.getInstance().removeHidden(allowed);
            preloadMedia(allowed);
            newItems.addAll(allowed);
            // Ads go into the new page before tutorials, so the tutorial rules that look for the
            // first ad see this page's ads.
            insertAdsAt(newItems, getAdInsertPosition(items), 10);
            // items is still the previous list here, so the tutorial checks see what was shown
            // before this page.
            insertTutorials(newItems, items, tagUrl);
            if (startInsert == 0) {
                items = new ArrayList<>();
                items.addAll(newItems);
                notifyReset();
            } else {
                // Drops any new item equal to one already in items, so overlapping pages do not
                // repeat submissions.
                newItems.removeAll(items);
                final int startItem = items.size();
                items.addAll(newItems);
                notifyItemMoved(startItem, newItems.size());
            }
        } else {
            // An empty page on a listing that is not exhausted is reported as an error with no
            // exception.
            if (!exhausted) {
                onError(null, ErrorClassifier.ErrorType.NO_EXCEPTION);
            }
        }
        finishLoading(!excludedSome);
        final int newSize = items == null ? 0 : items.size();
        // The next page is requested at once when all of these hold: more pages exist, there is no
        // error, the call appended, and nothing new survived filtering. Without this, a page
        // filtered down to nothing would leave the list unchanged with no further request from
        // here.
        if (hasMore() && !hasError() && !clearItems &&
                oldSize == newSize) load(false);
        // The count covers only the submissions tallied in the loop above.
        if (filteredItemsCount != 0) SubmissionFilter.showFilteredSnackbar(filteredItemsCount);
    } //addSubmissions


    /**
     * Get the index of the {@link Contribution} having {@code name} text
     * in the current {@code items}
     *
     * @param name The contribution's name that we need
     * @return the index of contribution with {@code name}
     */
    protected int indexOfName(final String name) {
        // Blank names and empty lists give -1 at once, and the first match wins.
        if (StringUtils.isBlank(name)) return -1;
        if (items == null || items.isEmpty()) return -1;
        for (int i = 0; i < items.size(); ++i) {
            if (StringUtils.equals(items.get(i).getFullName(), name)) {
                return i;
            }
        }
        return -1;
    } // indexOfName


    /**
     * Like indexOfName but matches by id with a plain equals on each item's id; the first match
     * wins.
     */
    protected int indexOfId(final String id) {
        if (StringUtils.isBlank(id)) return -1;
        if (items == null || items.isEmpty()) return -1;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    } // indexOfId


    /**
     * Same reference match as containsContribution, but returns the index.
     */
    protected int indexOfContribution(final Contribution contribution) {
        if (contribution == null) return -1;
        if (items == null || items.isEmpty()) return -1;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) == contribution) {
                return i;
            }
        }
        return -1;
    } // indexOfContribution


    /**
     * Matches when the author name contains the given text, so a name of "ab" also matches the
     * author "abc". Each matched submission has its formatted text invalidated, so its next render
     * rebuilds that text.
     */
    protected List<Integer> findSubmissionIndices(final String name) {
        final List<Integer> foundIndices = new ArrayList<>();
        if (StringUtils.isBlank(name)) return foundIndices;
        if (items == null || items.isEmpty()) return foundIndices;
        for (int i = 0; i < items.size(); ++i) {
            final Contribution contribution = items.get(i);
            final String authorId = ContributionSpans.authorName(contribution);
            if (StringUtils.contains(authorId, name)) {
                foundIndices.add(i);
                if (contribution instanceof Submission) {
                    SubmissionTextFormatter.getInstance()
                            .invalidate((Submission) contribution);
                }
            }
        }
        return foundIndices;
    } // findSubmissionIndices


    /**
     * Counts ad and tutorial wrappers before position, capped at size2(). Example: position 15
     * with an ad at 2 and a tutorial at 12 gives 2. A negative position gives 0.
     */
    public int countAdsBefore(final int position) {
        if (position < 0) return 0;
        final int bound = Math.min(size2(), position);
        int count = 0;
        for (int i = 0; i < bound; ++i) {
            if (getItem(i) instanceof AdContributionWrapper ||
                    getItem(i) instanceof TutorialContributionWrapper) {
                count++;
            }
        }
        return count;
    } // countAdsBefore


    /**
     * Slot for the first ad when items hold no ad yet; insertAdIfNeeded reads it, and subclasses
     * may override it.
     */
    protected int getFirstAdPosition() {
        return 2;
    } // getFirstAdPosition


    /**
     * Undoes what the constructor and shouldSkipAds registered, asks PrecacheManager to clear
     * entries keyed by this listing, and releases the ads, which stay in items.
     */
    @Override
    protected void onUnobserved() {
        super.onUnobserved();
        TutorialRegistry.getInstance().unregister(this);
        EventBusHelper.unregisterSafely(this);
        BillingManager.getInstance().getEntitlement().removeObserver(purchaseObserver);
        PrecacheManager.getInstance().clearFor(this);
        disposeAds();
    } // onUnobserved


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ContributionHolder event) {
        final PublicContribution contribution = event.getContribution();
        // Only a copy of a shown item, with the same id but a different object, triggers the
        // refresh; the shown object itself is left as it is.
        if (!containsContribution(contribution)) {
            final int index = indexOfId(contribution.getId());
            if (index >= 0) {
                notifyUpdated(
                        index,
                        DerivedInstanceHolder.getInstance());
            }
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TextHolder event) {
        // Refreshes every item whose author name contains the event text; see
        // findSubmissionIndices.
        final List<Integer> indices = findSubmissionIndices(event.getText());
        if (indices != null) {
            for (final Integer i : indices) {
                if (i != null) {
                    notifyUpdated(
                            i,
                            InstanceHolder.getInstance());
                }
            }
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AdContributionHolder event) {
        // Refreshes the one ad card named by the event, found by reference.
        final int index = indexOfContribution(
                event.getAdContribution());
        if (index >= 0) {
            notifyUpdated(
                    index,
                    InstanceHolder.getInstance());
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NameHolder event) {
        if (items == null) return;
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would skip the item that slides into the freed slot.
        final List<TutorialContributionWrapper> tutorials = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) instanceof TutorialContributionWrapper) {
                if (StringUtils.equals(
                        ((TutorialContributionWrapper) items.get(i)).getTutorialId(),
                        event.getName())) {
                    tutorials.add((TutorialContributionWrapper) items.get(i));
                }
            }
        }
        for (final TutorialContributionWrapper wrapper : tutorials) {
            removeItem(wrapper);
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubmissionHolder event) {
        if (items == null || items.size() == 0) return;
        final int index = indexOfContribution(
                event.getSubmission());
        if (index < 0) return;
        final List<Submission> viewedSubmissions = new ArrayList<>();
        // Everything up to and including the event's submission counts as viewed, while ads and
        // tutorials in that range stay. Example: with an ad at 2 and the submission at 4, the
        // submissions at 0, 1, 3 and 4 are removed.
        for (int i = 0; i <= index; ++i) {
            final Contribution contribution = items.get(i);
            if (contribution instanceof Submission) {
                viewedSubmissions.add((Submission) contribution);
            }
        }
        EventBus.getDefault().post(
                new SubmissionArrayHolder(
                        viewedSubmissions.toArray(
                                new Submission[0])));
        for (Submission submission : viewedSubmissions) {
            removeItem(submission);
        }
        // Unlike publishVisibleSubmissions, markHidden always runs here, because the list holds at
        // least the event's own submission.
        ContributionActions.markHidden(
                true,
                viewedSubmissions.toArray(
                        new Submission[]{}));
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ThreadSubmissionHolder event) {
        // Removes the item with the same id straight from items, and the notify override then
        // schedules an ad trim.
        final int theIndex = indexOfId(event.getSubmission().getId());
        if (theIndex >= 0) {
            items.remove(theIndex);
            notifyItemRemoved(theIndex);
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubmissionPairHolder event) {
        final Submission modifiedSub = event.getSecond();
        // Puts the modified submission in place of the item with the first submission's id,
        // keeping its position.
        final int index = indexOfId(event.getFirst().getId());
        if (index >= 0) {
            items.set(index, modifiedSub);
            notifyUpdated(
                    index,
                    InstanceHolder.getInstance());
        }
    } // onEvent


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubmissionFlagHolder event) {
        final Thing contribution = event.getSubmission();
        // A removal stores the index the item had, overwriting any earlier entry for the same
        // name; a later restore puts the item back at that index.
        if (filterRemovedItem(event.getFlag())) {
            int theIndex = indexOfId(contribution.getId());
            if (theIndex < 0) return;
            pendingRemovedIndices.put(contribution.getFullName(), theIndex);
            items.remove(theIndex);
            notifyItemRemoved(theIndex);
        } else {
            if (pendingRemovedIndices.containsKey(contribution.getFullName())) {
                int theIndex = pendingRemovedIndices.get(contribution.getFullName());
                pendingRemovedIndices.remove(contribution.getFullName());
                // The index is clamped to the current size. Example: an item removed from index 7
                // while the list later shrank to 5 items comes back at 5, the end. The raw List
                // cast lets a Thing go into the Contribution list.
                if (theIndex > items.size()) theIndex = items.size();
                ((List) items).add(theIndex, contribution);
                notifyItemInserted(theIndex);
            }
        }
    } // onEvent


    /**
     * Does nothing when isIgnoreErrors() is true; otherwise removes ads one by one until none are
     * left.
     */
    public void removeAllAds() {
        if (isIgnoreErrors()) return;
        while (removeFirstAd()) {
            // repeat
        }
    } // removeAllAds


    /**
     * Same as removeAllAds, for tutorial cards with this id.
     */
    public void removeAllTutorials(final String tutorialId) {
        if (isIgnoreErrors()) return;
        while (removeFirstTutorial(tutorialId)) {
            // repeat
        }
    } // removeAllTutorials


    /**
     * Queues preview, linked image and media metadata preloading for
     * {@code submissions}, as allowed by the data usage preferences.
     *
     * @param submissions to preload
     */
    protected void preloadMedia(final Set<Submission> submissions) {
        // Returns at once when all three preload options are off. Each option is checked again for
        // every submission.
        if (!DataUsagePrefs.getInstance().isPreloadPreviewAllowed() &&
                !DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed() &&
                !DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) return;
        if (submissions == null || submissions.isEmpty()) return;
        // The three task groups go to PrecacheManager in one list: previews first, then media
        // metadata, then linked images.
        final List<PrecacheManager.PrecacheEntry> previewTasks = new ArrayList<>();
        final List<PrecacheManager.PrecacheEntry> linkedImageTasks = new ArrayList<>();
        final List<PrecacheManager.PrecacheEntry> mediaMetadataTasks = new ArrayList<>();
        for (final Submission s : submissions) {
            if (DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
                // The URL comes from buildShareText with the normal view format, and a blank
                // result adds no task.
                final String link = buildShareText(s, SubmissionContext.NORMAL_SUB_VIEW);
                if (!StringUtils.isBlank(link)) {
                    previewTasks.add(new PrecacheManager.PrecacheEntry() {
                        @Override
                        public PrecacheManager.PrecacheType getType() {
                            return PrecacheManager.PrecacheType.precachePreviewImage;
                        }

                        @Override
                        public Submission getSubmission() {
                            return s;
                        }

                        @Override
                        public void execute() {
                            // execute() blocks its thread on the latch. await has no timeout, so
                            // it returns only after a counting callback fires or the thread is
                            // interrupted.
                            final CountDownLatch countDownLatch = new CountDownLatch(1);
                            final MediaPresenter request = new MediaPresenter(new MediaPresenter.MediaView() {
                                @Override
                                public void onDownloadStarted(final String url) {
                                }

                                @Override
                                public void onLoadComplete(final String url, final View v, final Bitmap bm) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void showError(final ErrorClassifier.ErrorType reason, final boolean fileUrl) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onFileReady(final File f, final boolean isRestricted) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onProgressUpdate(final int current, final int total) {
                                }

                                @Override
                                public void onXkcdAltText(final String url, final String stackTrace) {
                                }

                                @Override
                                public void onLoadReset() {
                                }

                                @Override
                                public void showLoading() {
                                }

                                @Override
                                public void hideLoading() {
                                }

                                @Override
                                public void showFileNotFound() {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onConfigChangedReset(final Configuration newConfig) {
                                }

                                @Override
                                public void onUrlReady(final String fileUrl) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onImageLoadFailed(final FailReason reason) {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public void onFinishRequested() {
                                    countDownLatch.countDown();
                                }

                                @Override
                                public ImageLoader.LoadPriority getLoadPriority() {
                                    return ImageLoader.LoadPriority.preload_preview;
                                }
                            });
                            final String uri = link;
                            // The link passes through ColorCache.getText to form the key, which is
                            // given twice to loadMedia.
                            final String uuid = ColorCache.getInstance().getText(link);
                            request.release();
                            request.loadMedia(uri,
                                    uuid,
                                    null,
                                    uuid);
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                // An interrupt ends the wait, and the task returns while the load
                                // may still be running.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            if (DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                linkedImageTasks.add(new PrecacheManager.PrecacheEntry() {
                    @Override
                    public void execute() {
                        // Any type outside the listed ordinals returns before a request is made.
                        final LinkClassifier.LinkType linkType = LinkClassifier.classifySubmission(s);
                        // Only these link types, by ordinal, get their image preloaded
                        switch (linkType.ordinal()) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 9:
                                break;
                            default:
                                return;
                        }
                        // Like the preview task, this blocks on a one-count latch until a
                        // finishing callback fires or the thread is interrupted.
                        final CountDownLatch countDownLatch2 = new CountDownLatch(1);
                        final MediaPresenter request2 = new MediaPresenter(new MediaPresenter.MediaView() {
                            @Override
                            public void onDownloadStarted(final String url) {
                            }

                            @Override
                            public void onLoadComplete(final String url, final View v, final Bitmap bm) {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void showError(final ErrorClassifier.ErrorType reason, final boolean fileUrl) {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void onFileReady(final File f, final boolean isRestricted) {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void onProgressUpdate(final int current, final int total) {
                            }

                            @Override
                            public void onXkcdAltText(final String url, final String stackTrace) {
                            }

                            @Override
                            public void onLoadReset() {
                            }

                            @Override
                            public void showLoading() {
                            }

                            @Override
                            public void hideLoading() {
                            }

                            @Override
                            public void showFileNotFound() {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void onConfigChangedReset(final Configuration newConfig) {
                            }

                            @Override
                            public void onUrlReady(final String fileUrl) {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void onImageLoadFailed(final FailReason reason) {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public void onFinishRequested() {
                                countDownLatch2.countDown();
                            }

                            @Override
                            public ImageLoader.LoadPriority getLoadPriority() {
                                return ImageLoader.LoadPriority.preload;
                            }
                        });
                        // The request uses the raw URL, but the cache key comes from the URL after
                        // stripUrlSuffix, so two URLs that strip to the same value share one key.
                        final String source = s.getUrl();
                        final String actualUrl = ShareImageHelper.stripUrlSuffix(source);
                        final String cacheKey = ColorCache.getInstance().getText(actualUrl);
                        request2.release();
                        request2.loadMedia(source,
                                cacheKey,
                                null,
                                cacheKey);
                        try {
                            countDownLatch2.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } // precache


                    @Override
                    public PrecacheManager.PrecacheType getType() {
                        return PrecacheManager.PrecacheType.precacheLinkedImage;
                    } // getType


                    @Override
                    public Submission getSubmission() {
                        return s;
                    } // getSubmission
                });
            }
            if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) {
                mediaMetadataTasks.add(new PrecacheManager.PrecacheEntry() {
                    @Override
                    public void execute() {
                        final LinkClassifier.LinkType linkType =
                                LinkClassifier.classifySubmission(s);
                        // Only these video types start a resolve; every other type falls out of
                        // the switch and the task ends at once.
                        switch (linkType) {
                            case GIF:
                            case OG_VIDEO:
                            case REDDIT_V:
                            case REDDIT_MP4:
                            case STREAMABLE:
                            case GIPHY:
                            case VID_ME:
                            case M3U8:
                            case MPD:
                                // video link: resolve its media metadata
                                final CountDownLatch countdownLatch = new CountDownLatch(1);
                                final MediaResolver.ResolveListener listener = new MediaResolver.ResolveListener() {
                                    @Override
                                    public void onUrlReady(final String hlsPlaylistUrl) {
                                        countdownLatch.countDown();
                                    }

                                    @Override
                                    public void onFileReady(final File f, final boolean isRestricted) {
                                        countdownLatch.countDown();
                                    }

                                    @Override
                                    public void onProgress(final int current, final int total) {
                                    }

                                    @Override
                                    public void onError(final ErrorClassifier.ErrorType reason, final boolean fileUrl) {
                                        countdownLatch.countDown();
                                    }
                                };
                                final String source = PostActions.getContentUrl(s);
                                final String actualUrl = ShareImageHelper.stripUrlSuffix(source);
                                final String cacheKey = ColorCache.getInstance().getText(actualUrl);
                                // The resolver gets the key built from the stripped content URL,
                                // plus the HLS preview URL. The wait below ends on a URL, a file
                                // or an error, while progress updates do not count down.
                                final String videoUrl = PostUtils.getHlsPreviewUrl(s);
                                new MediaResolver(cacheKey, videoUrl, listener, true).startTask();
                                try {
                                    countdownLatch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } // precache


                    @Override
                    public PrecacheManager.PrecacheType getType() {
                        return PrecacheManager.PrecacheType.precacheMediaMetadata;
                    } // getType


                    @Override
                    public Submission getSubmission() {
                        return s;
                    } // getSubmission
                }); // mediaMetadataTasks
            }
        } // for loop
        // When metadata preload is on and UrlUtils reports a restricted state, one extra task
        // collects the file names of every RGIF submission in the batch and prefetches them in a
        // single RedGifsClient call. This task sits in the preview group and returns a null
        // submission.
        if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) {
            if (UrlUtils.isRestricted()) {
                previewTasks.add(new PrecacheManager.PrecacheEntry() {
                    @Override
                    public void execute() {
                        try {
                            List<String> redGifIds = new ArrayList<>();
                            for (Submission s : submissions) {
                                if (DataUsagePrefs.getInstance().isPreloadMediaMetadataAllowed()) {
                                    final LinkClassifier.LinkType linkType =
                                            LinkClassifier.classifySubmission(s);
                                    switch (linkType) {
                                        case RGIF:
                                            final String preprocessed = UrlUtils.getFileName(
                                                    PostActions.getContentUrl(s));
                                            if (!StringUtils.isBlank(preprocessed)) {
                                                redGifIds.add(preprocessed);
                                            }
                                            break;
                                    }
                                }
                            }
                            if (ListUtils.isNotEmpty(redGifIds)) {
                                RedGifsClient.getInstance().prefetchGifs(redGifIds);
                            }
                        } catch (Throwable ignore) {
                        }
                    } // precache


                    @Override
                    public PrecacheManager.PrecacheType getType() {
                        return PrecacheManager.PrecacheType.precacheMediaMetadata;
                    } // getType


                    @Override
                    public Submission getSubmission() {
                        return null;
                    } // getSubmission
                }); // previewTasks
            }
        }
        // Metadata tasks follow the previews and linked images go last. The combined list is keyed
        // by this listing, which onUnobserved passes to clearFor.
        previewTasks.addAll(mediaMetadataTasks);
        previewTasks.addAll(linkedImageTasks);
        PrecacheManager.getInstance().precache(this, previewTasks);
    } // preloadMedia


    /**
     * Thins ads from the end of the list. An ad is kept only if it sits more than 8 slots before
     * the last kept ad; otherwise it is removed. Example: ads at 30, 25, 20 and 12. 30 is kept, 25
     * is 5 before it and goes, 20 is 10 before 30 and stays, and 12 is 8 before 20 and goes.
     */
    protected void trimExtraAds() {
        if (items == null) return;
        final List<AdContributionWrapper> adsToRemove = new ArrayList<>();
        // Starting at MAX_VALUE means the last ad in the list is always kept.
        int adCount = Integer.MAX_VALUE;
        for (int i = items.size() - 1; i >= 0; i--) {
            final Object item = items.get(i);
            if (item instanceof AdContributionWrapper) {
                if (adCount - i > 8) {
                    adCount = i;
                } else {
                    adsToRemove.add((AdContributionWrapper) items.get(i));
                }
            }
        }
        // Removal happens after the scan, so indexes stay valid while scanning.
        for (final AdContributionWrapper ad : adsToRemove) {
            removeItem(ad);
        }
    }

    /**
     * Every removal that passes through here reschedules the debounced trim.
     */
    @Override
    protected void notifyItemRemoved(int position) {
        super.notifyItemRemoved(position);
        scheduleAdCheck();
    }
} // class ContributionFeedFragment
