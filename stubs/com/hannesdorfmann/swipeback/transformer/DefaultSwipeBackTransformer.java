// Stand-in for SwipeBack's default transformer: the swipe-back view fades in and slides along with the content.
package com.hannesdorfmann.swipeback.transformer;

import android.view.View;

import com.hannesdorfmann.swipeback.SwipeBack;

public class DefaultSwipeBackTransformer implements SwipeBackTransformer {
    @Override
    public void onSwiping(SwipeBack swipeBack, float openRatio, int pixelOffset) {
        View view = swipeBack.getSwipeBackView();
        if (view != null) {
            view.setAlpha(openRatio);
            view.setTranslationX((openRatio - 1f) * view.getWidth() / 2f);
        }
    }
}
