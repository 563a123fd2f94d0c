// Stand-in for SwipeBack's Position: the edge the swipe-back view opens from.
package com.hannesdorfmann.swipeback;

public enum Position {
    LEFT
}
