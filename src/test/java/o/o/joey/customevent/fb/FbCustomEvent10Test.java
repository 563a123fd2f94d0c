/*
 * Loads three banner custom-event classes by name and requests a banner from each, as the ads
 * mediation layer would. A live `SubredditActivity` is the context and a listener records every
 * callback as a word. Each event must answer with exactly one failure. Its `onDestroy` is called
 * before the next class is tried.
 */
package o.o.joey.customevent.fb;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import o.o.joey.Activities.SubredditActivity;
import o.o.joey.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FbCustomEvent10Test {
    /**
     * The mediation SDK makes each banner custom event from its class name and asks it for a
     * banner. No network fills one here, so each answers the mediation with one failure and
     * nothing else.
     */
    @Test
    public void eachBannerCustomEventAnswersTheMediationWithAFailure() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        SubredditActivity screen = Robolectric.buildActivity(SubredditActivity.class).setup().get();
        String[] names = {"o.o.joey.customevent.fb.FbCustomEvent10",
                "o.o.joey.customevent.Applovin.ApplovinCustomEvent",
                "com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent"};
        for (String name : names) {
            // A fresh list for each class keeps one event's callbacks from counting toward the
            // next.
            List<String> answers = new ArrayList<>();
            CustomEventBannerListener listener = new CustomEventBannerListener() {
                // Both failure overloads record the same word, so either way of failing counts
                // once. Any other callback adds its own word and breaks the comparison.
                public void onAdFailedToLoad(int errorCode) {
                    answers.add("failed");
                }

                public void onAdFailedToLoad(AdError adError) {
                    answers.add("failed");
                }

                public void onAdClicked() {
                    answers.add("clicked");
                }

                public void onAdClosed() {
                    answers.add("closed");
                }

                public void onAdLeftApplication() {
                    answers.add("left");
                }

                public void onAdOpened() {
                    answers.add("opened");
                }
            };
            // Each class needs a no-argument constructor, since that is the only one looked up.
            CustomEventBanner event = (CustomEventBanner) Class.forName(name).getDeclaredConstructor().newInstance();
            event.requestBannerAd(screen, listener, "sdk-key zone-1", AdSize.BANNER, null, new Bundle());
            // The wait ends at the first callback. A second callback is caught only if it arrives
            // by the time of the comparison just after.
            AppTestSupport.idleUntil(() -> !answers.isEmpty());
            assertEquals(name, "[failed]", answers.toString());
            event.onDestroy();
        }
    }
}
