// Stand-in for Play Core's ReviewInfo: the token of one in-app review flow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
