package o.o.joey.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.ads3.AdManager;
import o.o.joey.AppTestSupport;
import o.o.joey.CustomViews.AdPlaceHolderView;
import o.o.joey.R;
import o.o.joey.SettingActivities.AboutSettings;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityBannerTest {
    @After
    public void clearConsent() {
        AdManager.getInstance().setConsentStatus(null);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Billing answers that nothing was bought, so the user is known as unpaid at once and a screen
     * builds its banner slot: a placeholder holding the banner's height and the banner itself. No
     * ad network answers here, so the banner stays empty and the screen goes on working.
     */
    @Test
    public void bannerSlotIsBuiltAndStaysEmptyWithoutAnAd() throws Exception {
        AppTestSupport.startProviders();
        AboutSettings screen = Robolectric.buildActivity(AboutSettings.class).setup().get();
        View slot = screen.findViewById(R.id.ad_frameLayout);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AdView banner = find(slot, AdView.class);
        assertNotNull("no banner slot was built", banner);
        assertNotNull(find(slot, AdPlaceHolderView.class));
        assertEquals(View.VISIBLE, slot.getVisibility());

        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    /**
     * Until the user has answered the consent screen the banner asks for no ad. Once the user
     * agrees there, the banner asks the ad network, which has no ad to give.
     */
    @Test
    public void afterTheUserAgreesToAdsTheBannerAsksForAnAd() throws Exception {
        AppTestSupport.startProviders();
        AboutSettings screen = Robolectric.buildActivity(AboutSettings.class).setup().get();
        View slot = screen.findViewById(R.id.ad_frameLayout);
        for (int i = 0; i < 130 && find(slot, AdView.class) == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        AdView banner = find(slot, AdView.class);
        AdListener screenListener = banner.getAdListener();
        List<Integer> answers = new ArrayList<>();
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                answers.add(error.getCode());
                screenListener.onAdFailedToLoad(error);
            }
        });
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(answers.isEmpty());

        AdManager.getInstance().requestConsentDialog(false, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.getSupportFragmentManager().findFragmentByTag("gd_frag").getView()
                .findViewById(R.id.gdpr_yes_button).performClick();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, (int) answers.stream().findFirst().orElse(-1));
        assertEquals(0, banner.getChildCount());
    }
}
