package review;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * In-app review through the Play Store: asks for a review flow and launches it over the activity.
 * The store decides whether anything is shown.
 */
public class ReviewHelper {
    private final Activity activity;

    private final ReviewManager manager;

    private ReviewHelper(Activity activity) {
        this.activity = activity;
        this.manager = ReviewManagerFactory.create(activity);
    }

    public static ReviewHelper forContext(Activity activity) {
        return new ReviewHelper(activity);
    }

    public void requestReview() {
        manager.requestReviewFlow().addOnSuccessListener(new OnSuccessListener<ReviewInfo>() {
            @Override
            public void onSuccess(ReviewInfo info) {
                manager.launchReviewFlow(activity, info);
            }
        });
    }
}
