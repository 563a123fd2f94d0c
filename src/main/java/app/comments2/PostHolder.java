package app.comments2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.feed.SubmissionViewHolder;
import app.presenter.PostPresenter;
import app.presenter.SubmissionContext;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;

/**
 * The submission card as the feed adapter and app.presenter.PostPresenter name its parts.
 */
public class PostHolder extends SubmissionViewHolder implements app.comments.CommentAdapter.TtsHighlightable {
    public final View container;
    public final TextView title;
    public final TextView titleText;
    public final TextView domainText;
    public final TextView infoLine;
    public final TextView scoreText;
    public final TextView hiddenView;
    public final HtmlDispaly selfText;
    public final ImageView selfTextIcon;
    public final ImageView thumbnail;
    public final ImageView leadingThumbnail;
    public final ImageView previewImage;
    public final ImageView menuButton;
    public final ImageView hatIcon;
    public final ImageView moreIcon;
    public final ImageView qaIcon;
    public final View touchTarget;
    private WeakReference<PostPresenter> postCallback = null;

    public PostHolder(View v, SubmissionContext submissionContext) {
        super(v, submissionContext);
        container = submissionLayout;
        title = infoView;
        titleText = titleView;
        domainText = domainView;
        infoLine = commentsView;
        scoreText = scoreView;
        hiddenView = videoTimeView;
        selfText = htmlDisplay;
        selfTextIcon = previewIcon;
        thumbnail = super.previewImage;
        leadingThumbnail = thumbnailView;
        previewImage = contentTypeImage;
        menuButton = overflowMenuIcon;
        hatIcon = hideIcon;
        moreIcon = shareIcon;
        qaIcon = qaImageView;
        touchTarget = tapOverlayView;
    }

    public static boolean isEnabled() {
        return isAutoplayNetworkOk();
    }

    public void setSubmission(Submission submission) {
        bind(submission);
    }

    public void setFragment(androidx.fragment.app.b_2 fragment) {
        setFragmentManager(fragment);
    }

    public void setPostCallback(PostPresenter callback) {
        this.postCallback = new WeakReference<>(callback);
    }

    public void setContentAlpha(float alpha) {
        setZoom(alpha);
    }

    public boolean isPreloaded() {
        return isZoomed();
    }

    public void preload() {
        if (postCallback == null || postCallback.get() == null) {
            return;
        }
        postCallback.get().markVisited();
    }
}
