/*
 * Shows a submission's title and self text in a scrolling preview, with the submission looked up
 * from ContributionCache by a token passed in the fragment arguments. newInstance stores the
 * token, onCreate resolves the submission, and onCreateView fills the views from it. While
 * resumed, the fragment is registered on the event bus and receives touch events posted as
 * TouchEventHolder. It replays the first of these to the scroll view through VerticalViewPager,
 * and dispatches each one to the scroll view while its content can scroll. onResume and onPause
 * also enable and disable ToggleFlag around that registration.
 */
package app.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.VerticalViewPager;

import app.holder.TouchEventHolder;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.util5.ContributionCache;
import app.util5.ContributionSpans;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import app.flags.ToggleFlag;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfTextPreviewFragment extends androidx.fragment.app.VisibleFragment {
    /**
     * Reassigned from the arguments with an "" default, so a missing token leaves submission null
     * rather than failing.
     */
    private String submissionToken = "";
    NestedScrollView scrollView;
    private Submission submission;
    // the first received touch event is replayed to the scroll view only once
    private boolean touchForwarded = false;

    /**
     * Null until the scroll view is first seen on screen. After that it is never reset, so later
     * changes in content or size do not change the answer.
     */
    private Boolean scrollableCache = null;


    /**
     * Returns false while the cache is still null (view missing or off screen) and retries on each
     * call. The first on-screen call fixes the result for the rest of this instance's life.
     */
    private boolean isScrollable() {
        if (scrollableCache == null) {
            if (scrollView != null && ViewUtils.isViewOnScreen(scrollView)) {
                // the content is scrollable if it can scroll up or down
                this.scrollableCache = (scrollView.canScrollVertically(1) || (scrollView.canScrollVertically(-1)));
            }
        }

        return BooleanUtils.isTrue(scrollableCache);
    }

    /**
     * With no arguments or an empty token, submission stays null and onCreateView fills nothing.
     * The cached entry is cast to Submission, so it must be one.
     */
    private void loadSubmission() {
        Bundle args = getArguments();
        if (args == null) return;

        submissionToken = args.getString("EXTRA_SUBMISSION_TOKEN", "");

        if (!StringUtils.isEmpty(submissionToken)) {
            this.submission = (Submission) ContributionCache.getInstance().getContribution(submissionToken);
        }
    }

    public static SelfTextPreviewFragment newInstance(String submissionToken) {
        SelfTextPreviewFragment instance = new SelfTextPreviewFragment();

        Bundle bundle = new Bundle();
        // A null or empty token is not stored, so loadSubmission later reads the "" default and
        // skips the cache lookup.
        if(!StringUtils.isEmpty(submissionToken)) {
            bundle.putString("EXTRA_SUBMISSION_TOKEN", submissionToken);
        }
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Only the first event this instance receives goes to VerticalViewPager.replayTouchEvent. Later events skip
     * it.
     */
    private void forwardTouch(MotionEvent event) {
        if (!touchForwarded) {
            touchForwarded = true;
            VerticalViewPager.replayTouchEvent(scrollView, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle runs onCreate before onCreateView, so the submission is already
        // resolved when the views are filled.
        loadSubmission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.self_text_preview_fragment, container, false);

        HtmlDispaly selfTextHtml = (HtmlDispaly)rootView.findViewById(R.id.htmlDisplay_selftext_preview);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nested_scrollview_selftext_preview_fragment);
        // With nested scrolling off, this view's scrolls are not passed up to a nested-scrolling
        // parent.
        scrollView.setNestedScrollingEnabled(false);

        TextView titleTv = (TextView) rootView.findViewById(R.id.titleTextView_selftext_preview);

        if (submission != null) {
            // The HTML is read from the raw JSON data node, while the plain self text below
            // decides whether the HTML view is shown at all.
            String selftextHtml = submission.getDataNode().get("selftext_html").asText();

            if (this.submission.getSelftext().isEmpty()) {
                selfTextHtml.setVisibility(View.GONE);
            } else {
                selfTextHtml.setVisibility(View.VISIBLE);

                selfTextHtml.setTextHtml(selftextHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
            }

            titleTv.setText(ContributionSpans.plainBody(this.submission));
        }
        return rootView;
    }

    /**
     * MAIN mode delivers on the UI thread, which the view dispatch below requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEventHolder te) {
        MotionEvent event = te.getEvent();

        // This runs before the scrollability check, so the first event is replayed even when the
        // content cannot scroll.
        forwardTouch(event);

        // the scroll view only gets the touch events when its content can scroll
        if (scrollView != null && isScrollable()) {
            scrollView.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super and registering after super in onResume limits touch delivery
        // to the resumed period.
        EventBusHelper.unregisterSafely(this);
        ToggleFlag.disable();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ToggleFlag.enable();
        EventBusHelper.registerSafely(this);
    }
}
