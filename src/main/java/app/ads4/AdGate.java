/*
 * Gates ad display on stored day numbers and remote flags, and records ads shown in quick
 * succession. Callers call markShownTime and later onAdShown on the shared singleton. A gap under
 * 1990 ms stores today's day number and bumps a counter, and when isInCooldown is false it also
 * posts AdEvent at once and DelayedAdEvent 250 ms later. The should* checks read those stored days
 * back through isFrequentlyShown and isInCooldown.
 */
package app.ads4;

import android.os.SystemClock;

import com.google.android.gms.ads.nativead.NativeAd;

import org.greenrobot.eventbus.EventBus;
import app.holder.AdEvent;
import app.holder.DelayedAdEvent;
import app.presenter.SubmissionContext;
import app.prefs.StatePrefs;
import org.apache.commons.lang3.StringUtils;
import submissions.ThumbnailLayout;
import app.util5.MathUtils;
import app.util5.RemoteConfig;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import java.util.Iterator;

public class AdGate {

    /**
     * Created eagerly, so getInstance never returns null and every caller shares one
     * lastShownTime.
     */
    private static AdGate instance = new AdGate();
    /**
     * Uptime in ms of the last markShownTime call; 0 before any call.
     */
    long lastShownTime;

    private AdGate() {
    }

    /**
     * True once the current day number is above the stored getLfacd day.
     */
    private static boolean isInCooldown() {
        return TimeUtils.daysSinceEpoch() > StatePrefs.getInstance().getLfacd();
    }

    public static boolean shouldShowAd() {
        boolean result = false;
        if (ThumbnailLayout.usesLargeThumbnail(SubmissionContext.NORMAL_SUB_VIEW) && shouldShow(false)) {
            result = true;
        }
        return result;
    }

    public static AdGate getInstance() {
        return instance;
    }

    /**
     * The test is strict: 1500 ms counts as short, 1990 ms does not.
     */
    private boolean isShortInterval(long durationInMills) {
        boolean result = false;
        long shortIntervalMills = 1990;

        if (durationInMills < shortIntervalMills) {
            result = true;
        }
        return result;
    }

    public static boolean isFacebookAd(NativeAd ad) {
        boolean result = false;
        if (ad != null && ad.getResponseInfo() != null) {
            if (StringUtils.contains(ad.getResponseInfo().getMediationAdapterClassName(), "facebook")) {
                result = true;
            }
        }

        return result;
    }

    public static boolean shouldShowBanner() {
        if(RemoteConfig.getInstance().isSnpfafc()){
            return false;
        }

        boolean result = false;
        if (isFrequentlyShown() && !isInCooldown()) {
            result = true;
        }

        return result;
    }

    public static boolean shouldShowInterstitial() {
        if(RemoteConfig.getInstance().isSnpibfafc()){
            return false;
        }

        if (isFrequentlyShown() && !isInCooldown()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the check for the requested kind fails, the answer falls back to isInCooldown.
     */
    public static boolean shouldShow(boolean isInterstitial) {
        if (isInterstitial && shouldShowInterstitial()) {
            return true;
        } else if (!isInterstitial && shouldShowBanner()) {
            return true;
        } else {
            return isInCooldown();
        }
    }

    /**
     * Walks back from today through the two newest stored days, comparing each with the previous
     * day in the walk at tolerance 1. Fewer than two entries gives false. Example: today 100 with
     * entries 100 and 100 passes, while entries 100 and 95 fail on the second step.
     */
    private static boolean isFrequentlyShown() {
        boolean result = true;
        try {
            long daysSinceEpoch = TimeUtils.daysSinceEpoch();
            long previousDaysSinceEpoch = daysSinceEpoch;
            int numberOfFacdTimesToConsider = 2;

            Iterator<Long> previousFacdesIt = StatePrefs.getInstance().getFacdSet().descendingIterator();
            for (int i = 0; i < numberOfFacdTimesToConsider; i++) {
                if(previousFacdesIt.hasNext()) {
                    previousDaysSinceEpoch = previousFacdesIt.next();
                    if (!MathUtils.withinTolerance(previousDaysSinceEpoch, daysSinceEpoch, 1)) {
                        result = false;
                    }
                    daysSinceEpoch = previousDaysSinceEpoch;
                }else{
                    result = false;
                }
            }
        } catch (Throwable t) {
        }


        // A Throwable caught above keeps the result reached so far, which is true if the failure
        // came before any entry was checked.
        return result;
    }

    public void onAdShown() {

        long durationSinceLastShown = SystemClock.uptimeMillis() - lastShownTime;
        // Longer gaps record nothing and post nothing.
        if (isShortInterval(durationSinceLastShown)) {
            StatePrefs.getInstance().setFacdTimestamp(TimeUtils.daysSinceEpoch());
            StatePrefs.getInstance().setNuoacff(StatePrefs.getInstance().getNuoacff() + 1);
            if (!isInCooldown()) {
                EventBus.getDefault().post(new AdEvent());
                // AdEvent is posted synchronously before this is scheduled, so listeners see it
                // first and DelayedAdEvent 250 ms later.
                UiHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DelayedAdEvent());
                    }
                }, 250);
            }
        }
    }

    public void markShownTime() {
        lastShownTime = SystemClock.uptimeMillis();
    }
}
