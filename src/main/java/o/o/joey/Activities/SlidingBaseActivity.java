/*
 * SlidingBaseActivity gives its subclasses a swipe-to-close panel. The first setContentLayout call
 * attaches it and later calls only swap the content. The panel size is set to the screen width
 * when attached and again on every configuration change. Entry and exit use horizontal slide
 * animations, and the entry slide is skipped on restarts or when the SHOULD_ANIMATE extra is
 * false.
 */
package o.o.joey.Activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.swipeback.ScrollChildChecker;
import com.hannesdorfmann.swipeback.transformer.DefaultSwipeBackTransformer;
import app.util5.DisplayUtils;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;

import o.o.joey.R;

/**
 * Wraps content in a SwipeBack panel opened from the left. Subclasses set their content through
 * setContentLayout.
 */
public class SlidingBaseActivity extends BaseActivity {



    /**
     * Stays true when there are no extras or the key is absent.
     */
    private boolean shouldAnimate = true;

    /**
     * Null until the first setContentLayout call, so enableSwipe, disableSwipe and closeSwipeBack
     * do nothing before that.
     */
    protected SwipeBack swipeBack;

    private View inflateSwipeView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(R.layout.swipe_back, null);
    }

    /**
     * Runs on attach and after each configuration change, so the swipe size follows the screen
     * width after rotation.
     */
    private void applySwipeSettings() {
        if (swipeBack != null) {
            swipeBack.setSize(DisplayUtils.getScreenWidth());
        }

    }

    private void readAnimateExtra() {
        Bundle b = getIntent().getExtras();
        if (b == null) return;
        shouldAnimate = b.getBoolean("SHOULD_ANIMATE", true);
    }

    public void disableSwipe() {
        if (swipeBack != null) {
            swipeBack.setTouchEnabled(false);
        }
    }

    /**
     * The exit slide is set after super.finish(), so a subclass that calls
     * overridePendingTransition after its own super.finish() replaces it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_horiz_out);
    }

    /**
     * Subclasses return false to build the panel with the swipe gesture off.
     */
    protected boolean useSwipeBack() {
        return true;
    }

    public void enableSwipe() {
        if (swipeBack != null) {
            swipeBack.setTouchEnabled(true);
        }
    }

    public void closeSwipeBack() {
        if (swipeBack != null) {
            swipeBack.closeSwipeBack();
        }
    }

    /**
     * ScrollChildChecker decides whether move events are intercepted by the panel. useSwipeBack is
     * checked only once, at attach time.
     */
    protected void setContentLayout(int layoutResId) {
        if (swipeBack == null) {
            View swipeBackView = inflateSwipeView();
            swipeBack = SwipeBack.attach(this, Position.LEFT)
                    .setContentView(layoutResId)
                    .setSwipeBackTransformer(new DefaultSwipeBackTransformer())
                    .setSwipeBackView(swipeBackView);
            swipeBack.setOnInterceptMoveEventListener(new ScrollChildChecker());
            if (!useSwipeBack()) {
                disableSwipe();
            }

            applySwipeSettings();
        } else {
            swipeBack.setContentView(layoutResId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySwipeSettings();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readAnimateExtra();
        // Skipped on restarts so a recreated activity does not slide in again.
        if (!isActivityRestart() && shouldAnimate) {
            overridePendingTransition(R.anim.slide_horiz_in, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
