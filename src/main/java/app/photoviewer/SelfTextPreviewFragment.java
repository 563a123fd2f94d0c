/*
 * Shows a submission's title and self-text HTML, finding the submission in ContributionCache by a
 * token argument, and replays touch events from the bus into its scroll view. The token is read in
 * onCreate, so onCreateView can fill the views; without a cached submission the views keep their
 * layout defaults. Touch events arrive on the main thread only between onResume and onPause. The
 * first event is replayed through VerticalViewPager, and each event is dispatched to the scroll
 * view once it is known to scroll.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.VisibleFragment;
import androidx.viewpager.widget.VerticalViewPager;

import org.greenrobot.eventbus.Subscribe;

import app.util5.ContributionCache;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import app.core.PostTextBuilder;

import app.holder.TouchEventHolder;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import media.MediaSession;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;

public class SelfTextPreviewFragment extends VisibleFragment {

    private String submissionToken = "";

    private Submission submission;

    NestedScrollView scrollView;

    private boolean touchForwarded = false;

    /**
     * Stays null until the scroll view is ready, then holds its value for the rest of this
     * instance.
     */
    private Boolean canScroll = null;

    /**
     * Example: content taller than the view can scroll down (direction 1), so true is cached;
     * content that fits gives false in both directions. Until the view is ready, nothing is cached
     * and false is returned.
     */
    private boolean isScrollable() {
        if (canScroll == null) {
            if (scrollView != null && ViewUtils.isViewReady(
                scrollView)) {
                canScroll = scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1);
            }
        }
        return BooleanUtils.isTrue(canScroll);
    }

    private void loadSubmission() {
        final Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // With an empty token the cache lookup is skipped and submission stays null; otherwise the
        // cached contribution is cast to Submission.
        submissionToken = args.getString("EXTRA_SUBMISSION_TOKEN", "");
        if (!StringUtils.isEmpty(submissionToken)) {
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
        }
    }

    public static SelfTextPreviewFragment newInstance(final String submissionToken) {
        Bundle args = new Bundle();
        final SelfTextPreviewFragment fragment = new SelfTextPreviewFragment();
        // A null or empty token is not stored, so loadSubmission falls back to an empty string.
        if (!StringUtils.isEmpty(submissionToken)) {
            args.putString("EXTRA_SUBMISSION_TOKEN", submissionToken);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSubmission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.self_text_preview_fragment, container, false);

        final HtmlDispaly htmlDisplay = rootView.findViewById(R.id.htmlDisplay_selftext_preview);
        scrollView = rootView.findViewById(R.id.nested_scrollview_selftext_preview_fragment);
        // Turning off nested scrolling keeps this view out of nested scrolling with its parents;
        // onEvent feeds it touches directly.
        scrollView.setNestedScrollingEnabled(false);

        TextView titleView = rootView.findViewById(R.id.titleTextView_selftext_preview);

        String selfText = "";

        if (submission != null) {
            selfText = submission.getDataNode().get("selftext_html").asText();
            // Visibility follows whether getSelftext() is empty, while the HTML shown comes from the
            // "selftext_html" field.
            final boolean hasSelfText = !submission.getSelftext().isEmpty();
            if (hasSelfText) {
                htmlDisplay.setVisibility(View.VISIBLE);
                htmlDisplay.setTextHtml(selfText, HtmlDispaly.CommentType.Comment_Type_Normal);
            } else {
                htmlDisplay.setVisibility(View.GONE);
            }
            // The title is set only when a submission was found.
            titleView.setText(
                PostTextBuilder.buildTitle(
                    submission));
        }

        return rootView;
    }

    private void forwardTouch(MotionEvent event) {
        // Only the first event passes through VerticalViewPager.replayTouchEvent. The flag is never reset for
        // this instance.
        if (!touchForwarded) {
            touchForwarded = true;
            VerticalViewPager.replayTouchEvent(scrollView, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final TouchEventHolder event) {
        MotionEvent motionEvent = event.getEvent();
        forwardTouch(motionEvent);
        // An event is dispatched only after isScrollable has cached true, so content that fits the
        // view gets nothing beyond the first replay.
        if (scrollView != null && isScrollable()) {
            scrollView.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public void onPause() {
        // Matches registerSafely in onResume, so touch events stop while the fragment is paused.
        EventBusHelper.unregisterSafely(this);
        MediaSession.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaSession.resume();
        EventBusHelper.registerSafely(this);
    }
}
