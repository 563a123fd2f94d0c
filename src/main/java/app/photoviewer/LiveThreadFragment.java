/*
 * Fills a right-hand drawer of the host activity with details of a live thread. onActivityCreated
 * finds the drawer and its child views and keeps the context. showThread then switches between a
 * placeholder frame and a scroll view. With no thread, the placeholder shows either a spinner or a
 * not-available panel, chosen by the flag set through setLoading. With a thread, the scroll view
 * shows its title with a status prefix, an optional viewer count and two HTML sections.
 */
package app.photoviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dean.jraw.models.LiveThread;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;

import theme.ThemeColorUtils;
import theme.ThemeCache;
import styling.ViewStyler;
import org.apache.commons.lang3.BooleanUtils;

public class LiveThreadFragment extends BaseDrawerFragment {
    ViewGroup drawerContainer;
    TextView titleView;
    TextView viewerCountView;
    HtmlDispaly resourcesView;
    HtmlDispaly descriptionView;
    View scrollView;
    FrameLayout placeholderFrame;
    // When set, a missing thread shows the loading spinner instead of the "not available" view
    private boolean loading;
    Context context;

    public LiveThreadFragment() {

    }

    /**
     * Only read when showThread receives null, so it must be set before that call to get the
     * spinner.
     */
    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Needs onActivityCreated to have run with the drawer present, since every branch uses the
     * views found there.
     */
    protected void showThread(LiveThread liveThread) {
        if (liveThread == null) {
            if (this.loading) {
                this.scrollView.setVisibility(View.GONE);
                placeholderFrame.setVisibility(View.VISIBLE);
                // Clearing first keeps exactly one placeholder child, whichever state was shown
                // before.
                placeholderFrame.removeAllViews();
                View loadingView = LayoutInflater.from(context).inflate(R.layout.loading_spinner, placeholderFrame, false);
                ViewStyler.styleProgressBar((ProgressBar) loadingView.findViewById(R.id.progressBar));

                placeholderFrame.addView(loadingView);
            } else {
                this.scrollView.setVisibility(View.GONE);
                placeholderFrame.setVisibility(View.VISIBLE);
                placeholderFrame.removeAllViews();
                View linkNotAvailableView = LayoutInflater.from(context).inflate(R.layout.live_info_not_available, placeholderFrame, false);
                View backgroundColorView = linkNotAvailableView.findViewById(R.id.backgroundColorView);
                // The panel background is the theme's canvas color blended with the subject
                // background resolved for that view.
                backgroundColorView.setBackgroundColor(ThemeColorUtils.blendWithSubjectBackground(backgroundColorView, ThemeCache.getThemeForView((backgroundColorView)).getCanvasColor()));
                placeholderFrame.addView(linkNotAvailableView);
            }
        } else {

            placeholderFrame.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
            // For a live thread titled T the text is LIVE, a newline, then T; a finished thread
            // gets COMPLETED: in place of LIVE.
            String titleText = (liveThread.isLive() ? "LIVE\n" : "COMPLETED:\n") + liveThread.getTitle();
            titleView.setText(titleText);

            if (liveThread.getViewerCount() != null) {
                viewerCountView.setVisibility(View.VISIBLE);
                // A null fuzz flag counts as false through BooleanUtils.isTrue.
                showViewerCount(liveThread.getViewerCount(), BooleanUtils.isTrue(liveThread.isViewerCountFuzzed()));
            } else {
                viewerCountView.setVisibility(View.GONE);
            }

            // Both HTML sections come straight from the raw data node fields resources_html and
            // description_html.
            this.resourcesView.setTextHtml(liveThread.getDataNode().get("resources_html").asText(), HtmlDispaly.CommentType.Comment_Type_Normal);
            this.descriptionView.setTextHtml(liveThread.getDataNode().get("description_html").asText(), HtmlDispaly.CommentType.Comment_Type_Normal);
        }
    }

    protected void showViewerCount(int count, boolean largeCount) {
        // count serves both to pick the plural form and as its format argument. A fuzzed count
        // gets a leading "~", so 120 fuzzed viewers shows "~" followed by the formatted plural
        // text for 120.
        String viewerText = (largeCount ? "~" : "") + MyApplication.getInstance().getResources().getQuantityString(R.plurals.live_thread_viewer, count, count);
        viewerCountView.setText(viewerText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();
        this.drawerContainer = (ViewGroup) getActivity().findViewById(R.id.right_drawer_live_thread);
        // When the host has no such drawer, every view field stays null.
        if(this.drawerContainer != null) {
            this.placeholderFrame = (FrameLayout) this.drawerContainer.findViewById(R.id.right_drawer_live_placeholder_frame);
            this.scrollView = this.drawerContainer.findViewById(R.id.right_drawer_live_scrollView);
            this.titleView = (TextView) this.drawerContainer.findViewById(R.id.right_drawer_live_thread_title);
            this.viewerCountView = (TextView) this.drawerContainer.findViewById(R.id.right_drawer_live_thread_viewer_count);
            this.resourcesView = (HtmlDispaly) this.drawerContainer.findViewById(R.id.right_drawer_live_thread_resources);
            this.descriptionView = (HtmlDispaly) this.drawerContainer.findViewById(R.id.right_drawer_live_thread_description);
        }
    }
}
