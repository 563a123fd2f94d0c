// Stand-in for SwipeBack's transformer: animates the swipe-back view while the content is dragged.
package com.hannesdorfmann.swipeback.transformer;

import com.hannesdorfmann.swipeback.SwipeBack;

public interface SwipeBackTransformer {
    /**
     * openRatio runs from 0 (closed) to 1 (the swipe-back view fully shown); pixelOffset is how far
     * the content has moved.
     */
    void onSwiping(SwipeBack swipeBack, float openRatio, int pixelOffset);
}
