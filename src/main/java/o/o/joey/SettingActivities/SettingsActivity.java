/*
 * Builds the top-level settings menu, where each row in the settings_activity layout opens its own
 * settings screen when tapped. onCreate runs readIntentExtras, inflates the layout, and then
 * bindViews looks up every row before setupClickListeners wires them, so these steps must keep
 * that order. Some rows depend on state held outside the activity: the donate row's visibility and
 * the rate row's action follow the billing entitlement value, and the reddit preferences row
 * checks the login state. recreate restarts the screen with a DONT_ANIMATE extra, which the new
 * instance reads back so it skips its enter transition.
 */
package o.o.joey.SettingActivities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import app.accounts.AccountManager2;
import app.joey.Billing.BillingManager;
import app.ui3.ClickListener;
import review.ReviewHelper;
import app.util5.UiHelper;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import org.apache.commons.lang3.BooleanUtils;

public class SettingsActivity extends SlidingBaseActivity {
    /**
     * Each View field below is one tappable row. bindViews fills it and setupClickListeners gives
     * it a listener, so none of them can be used before onCreate reaches bindViews.
     */
    View lockScreenView;
    View userLabelsView;
    View sidebarView;
    View awardView;
    View generalView;
    View mailView;
    View redditPrefView;
    View filtersView;
    /**
     * Set from the DONT_ANIMATE intent extra. It stays false when the intent carries no extras, so
     * a normal launch keeps the default transition.
     */
    boolean dontAnimate;
    View themeView;
    View donateView;
    View postOptionsView;
    View rateView;
    View aboutView;
    View animationsView;
    View commentsView;
    View linkHandlingView;
    View amaView;
    View fontView;
    View multiColumnView;
    View bbcView;
    View mediaView;
    View privacyView;
    View cysaTixView;
    View historyView;
    View trackView;
    View gestureView;
    View nonNormieView;
    View dataUsageView;
    View ttsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras runs before super.onCreate, so dontAnimate already holds the extra's
        // value when the transition is overridden just below.
        readIntentExtras();
        super.onCreate(savedInstanceState);
        if (dontAnimate) {
            // Passing zero for both animation resources turns off the transition, so the restart
            // done by recreate looks instant.
            overridePendingTransition(0, 0);
        }
        setContentLayout(R.layout.settings_activity);
        setupToolbar(R.string.settings_title, R.id.toolbar, true, true);
        // Views are looked up only after setContentLayout has inflated the layout. Binding any
        // earlier would leave every field null.
        bindViews();
        setupClickListeners();
        // setupExtras has an empty body, so nothing else happens after the listeners are wired.
        setupExtras();
    }

    /**
     * Binds every row to its target screen. Only three rows carry extra logic: donate takes its
     * visibility from billing, reddit preferences checks login, and rate checks entitlement. This
     * must run after bindViews, because each call dereferences a field that bindViews sets.
     */
    private void setupClickListeners() {
        userLabelsView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Every plain row follows this pattern: an explicit Intent to one settings
                // activity, started with no extras and without finishing this screen, so back
                // returns here.
                Intent intent = new Intent(SettingsActivity.this, UserLabelSettings.class);
                startActivity(intent);
            }
        });
        awardView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, AwardSettings.class);
                startActivity(intent);
            }
        });


        sidebarView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, LeftDrawerSettings.class);
                startActivity(intent);
            }
        });

        nonNormieView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, ZeitgeistSettings.class);
                startActivity(intent);
            }
        });
        // Observed with this activity as lifecycle owner, so updates stop once the screen is
        // destroyed. The donate row follows the live entitlement value: shown when
        // BooleanUtils.isTrue accepts it, gone otherwise.
        BillingManager.getInstance().getEntitlement().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (BooleanUtils.isTrue(aBoolean)) {
                    donateView.setVisibility(View.VISIBLE);
                } else {
                    donateView.setVisibility(View.GONE);
                }
            }
        });
        donateView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, SupportDevelopement.class);
                startActivity(intent);
            }
        });
        trackView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, TrackSettings.class);
                startActivity(intent);
            }
        });
        // This row uses the plain View.OnClickListener callback where the other rows use
        // ClickListener. The action itself is the same explicit start.
        gestureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, GestureSettings.class);
                startActivity(intent);
            }
        });
        themeView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, ThemeSettingsNew.class);
                startActivity(intent);
            }
        });
        fontView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, FontSettings.class);
                startActivity(intent);
            }
        });
        // bindViews binds cysaTixView to the post style row id, so that row opens CysaTixSettings.
        cysaTixView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, CysaTixSettings.class);
                startActivity(intent);
            }
        });
        // bindViews binds multiColumnView to the multi column row id, and the tap opens
        // OtherAppearanceSettings.
        multiColumnView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, OtherAppearanceSettings.class);
                startActivity(intent);
            }
        });
        amaView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, AMASettings.class);
                startActivity(intent);
            }
        });

        generalView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, GeneralSettings.class);
                startActivity(intent);
            }
        });
        lockScreenView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, ScreenLockSettings.class);
                startActivity(intent);
            }
        });
        ttsView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, TTSSettings.class);
                startActivity(intent);
            }
        });
        bbcView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, BBCSettings.class);
                startActivity(intent);
            }
        });
        postOptionsView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, PostSettings.class);
                startActivity(intent);
            }
        });
        commentsView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, CommentSettings.class);
                startActivity(intent);
            }
        });
        mailView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, MessageSettings.class);
                startActivity(intent);
            }
        });
        linkHandlingView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, LinkSettings.class);
                startActivity(intent);
            }
        });
        redditPrefView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Reddit web preferences need an account. When signed out, the tap shows the
                // login_to_action toast and no screen opens.
                if (AccountManager2.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(SettingsActivity.this, RedditWebSettings.class);
                    startActivity(intent);
                } else {
                    UiHelper.showShortToastRes(R.string.login_to_action, 6);
                }

            }
        });
        filtersView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, FilterSettings.class);
                startActivity(intent);
            }
        });
        historyView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, HistorySettings.class);
                startActivity(intent);
            }
        });
        rateView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Reads the entitlement's current value once per tap instead of observing it. A
                // null or false value makes the tap do nothing.
                boolean e = BooleanUtils.isTrue(BillingManager.getInstance().getEntitlement().getValue());
                if (e) {
                    UiHelper.openPlayStoreForApp(SettingsActivity.this);
                    // The two calls run back to back: the store page is launched first, then
                    // ReviewHelper is asked for a review flow for this activity.
                    ReviewHelper.forContext(SettingsActivity.this).requestReview();
                }

            }
        });
        aboutView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, AboutSettings.class);
                startActivity(intent);
            }
        });
        privacyView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, PrivacySettings.class);
                startActivity(intent);
            }
        });
        animationsView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, AnimationSettings.class);
                startActivity(intent);
            }
        });
        dataUsageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, DataSettings.class);
                startActivity(intent);
            }
        });
        mediaView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(SettingsActivity.this, MediaSettings.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up every row by its id in the inflated settings_activity layout. Most ids use the
     * setting_item_ prefix, but data usage and media use settings_item_. An id that does not match
     * the layout leaves its field null, and setupClickListeners then throws on it.
     */
    private void bindViews() {
        userLabelsView = findViewById(R.id.setting_item_user_labels_clickable);
        awardView = findViewById(R.id.setting_item_award_clickable);

        sidebarView = findViewById(R.id.setting_item_sidebar_clickable);
        donateView = findViewById(R.id.setting_item_donate_clickable);
        nonNormieView = findViewById(R.id.setting_item_non_normie_clickable);
        redditPrefView = findViewById(R.id.setting_item_reddit_pref_clickable);
        trackView = findViewById(R.id.setting_item_track_clickable);
        gestureView = findViewById(R.id.setting_item_gesture_clickable);
        dataUsageView = findViewById(R.id.settings_item_data_usage_clickable);
        themeView = findViewById(R.id.setting_item_theme_clickable);
        fontView = findViewById(R.id.setting_item_font_clickable);
        cysaTixView = findViewById(R.id.setting_item_post_style_clickable);
        amaView = findViewById(R.id.setting_item_ama_options_clickable);
        generalView = findViewById(R.id.setting_item_general_clickable);
        lockScreenView = findViewById(R.id.setting_item_lock_screen_clickable);
        ttsView = findViewById(R.id.setting_item_tts_clickable);
        bbcView = findViewById(R.id.setting_item_bbc_options_clickable);
        postOptionsView = findViewById(R.id.setting_item_post_options_clickable);
        commentsView = findViewById(R.id.setting_item_comments_clickable);
        mailView = findViewById(R.id.setting_item_mail_clickable);
        linkHandlingView = findViewById(R.id.setting_item_link_handling_clickable);
        filtersView = findViewById(R.id.setting_item_filters_clickable);
        historyView = findViewById(R.id.setting_item_history_clickable);
        rateView = findViewById(R.id.setting_item_rate_clickable);
        aboutView = findViewById(R.id.setting_item_about_clickable);
        privacyView = findViewById(R.id.setting_item_privacy_clickable);
        multiColumnView = findViewById(R.id.setting_item_multi_column_clickable);
        animationsView = findViewById(R.id.setting_item_animations_clickable);
        mediaView = findViewById(R.id.settings_item_media_clickable);
    }
    private void setupExtras() {
    }
    @Override
    public void recreate() {
        // On API 26 and above the activity is restarted by hand instead of through the platform
        // recreate. It finishes first, then starts the same intent, and suppresses the transition
        // after each of the two calls. Older versions fall back to super.recreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                finish();
                overridePendingTransition(0, 0);
                // Reusing getIntent keeps every extra the screen was first started with, plus the
                // new flag.
                Intent intent = getIntent();
                // getIntent returns this activity's own intent, so the extra is added in place.
                // The new instance then reads it in readIntentExtras.
                intent.putExtra("DONT_ANIMATE", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (Exception ignore) {

            }
        } else {
            super.recreate();
        }
    }

    @Override
    protected void readIntentExtras() {
        // Called from onCreate before super.onCreate. An intent with no extras leaves dontAnimate
        // false, and a bundle without the DONT_ANIMATE key also yields false.
        Intent i = getIntent();
        final Bundle savedState = i.getExtras();
        if (savedState == null) {
            return;
        }
        dontAnimate = savedState.getBoolean("DONT_ANIMATE", false);
    }
}
