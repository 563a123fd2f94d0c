/*
 * Builds the view for a native ad row by reusing the feed's submission layout. inflateTemplate
 * swaps the submission template for the native ad template inside the same parent, squares the
 * card corners and clears the background. It then clones the ad layout's constraints into a
 * ConstraintSet. applyAllConstraints edits that set in three passes, body, title, then media, and
 * the set is applied back once. A later connect on the same side replaces an earlier one, so the
 * title pass wins wherever it overlaps the body pass.
 */
package app.ads4;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.LEFT;
import static androidx.constraintlayout.widget.ConstraintSet.RIGHT;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;
import static app.presenter.SubmissionLayouts.LayoutStyle.COMPACT;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionLayouts.LayoutStyle;
import app.prefs.ViewPrefs;
import app.settings.AppSettings;
import submissions.ThumbnailLayout;
import app.util5.DisplayUtils;
import app.util5.GridLayoutHelper;
import app.util5.ResourceUtils;

import o.o.joey.R;

public class NativeAdLayouts {

    public static View inflateTemplate(ViewGroup parent, LayoutStyle layoutStyle, SubmissionContext submissionContext) {

        // The submission layout supplies the surrounding views, including the cardview looked up
        // below; only its template child is replaced.
        View rootView = SubmissionLayouts.inflateLayout(parent, layoutStyle, submissionContext);
        View submissionTempalteView = rootView.findViewById(R.id.constraintLayout_submission_template);
        ViewParent parentOfSubmissionView = submissionTempalteView.getParent();

        // The ad template is inflated against the same parent so its layout params suit that
        // parent, and it is appended after the parent's remaining children.
        if (parentOfSubmissionView instanceof ViewGroup) {
            ((ViewGroup) parentOfSubmissionView).removeView(submissionTempalteView);
            ((ViewGroup) parentOfSubmissionView).addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_feed_template, (ViewGroup) parentOfSubmissionView, false));
        }
        View cardViewObject = rootView.findViewById(R.id.cardview);
        if(cardViewObject instanceof CardView){
            CardView cardView = (CardView) cardViewObject;
            cardView.setRadius(0);
        }

        ConstraintLayout adView = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout_native_ad_template);

        SubmissionLayouts.clearCardBackground(adView, layoutStyle);

        // Cloning first keeps every constraint from the inflated XML, so the passes only state
        // what changes.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(adView);
        applyAllConstraints(rootView, submissionContext, cs);
        cs.applyTo(adView);
        return rootView;
    }

    public static View inflate(ViewGroup parent, SubmissionContext submissionContext) {
        return inflateTemplate(parent, AppSettings.cardViewType, submissionContext);
    }

    private static void applyMediaConstraints(View rootView, SubmissionContext submissionContext, ConstraintSet cs) {
        // This sets a minimum, not a fixed width, so the media view can grow past one grid item's
        // width.
        int itemWidth = GridLayoutHelper.getItemWidth(submissionContext);
        cs.constrainMinWidth(R.id.ad_media, itemWidth);
    }

    /**
     * Positions title, media, thumbnail and body vertically. It acts only for large-thumbnail
     * layouts with the title set above and a non-compact thumbnail layout, and changes nothing
     * otherwise.
     */
    private static void applyTitleConstraints(View rootView, SubmissionContext submissionContext, ConstraintSet cs) {

        int mediaTopBottomMargin;
        int imgBottomMargin = 0;
        int imgTopMargin = 0;
        int titleBottomMargin;

        if (ThumbnailLayout.usesLargeThumbnail(submissionContext)) {
            if (AppSettings.submissionTitleAbove && !ThumbnailLayout.isCompactLayout(submissionContext)) {
                cs.connect(R.id.titleTextViewContainer, TOP, 0, TOP, ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_primary_title_top_padding));
                // The title-to-media gap is 2 dp on the COMPACT card style and 8 dp otherwise. The
                // media gap below is 0 dp and 2 dp in those same two cases.
                titleBottomMargin = DisplayUtils.dpToPx(2);

                if (AppSettings.cardViewType != COMPACT) {
                    titleBottomMargin = DisplayUtils.dpToPx(8);
                }

                mediaTopBottomMargin = AppSettings.cardViewType == COMPACT ? 0 : DisplayUtils.dpToPx(2);

                // With post info above the image, the stack is title, then thumbnail and body,
                // then media, then the call-to-action button. The media hangs below the barrier
                // under thumbnail and body, and the button keeps a standard gap under the media.
                if (ViewPrefs.getInstance().isPostInfoAboveImage()) {
                    cs.connect(R.id.titleTextViewContainer, TOP, 0, TOP, ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_primary_title_top_padding));
                    cs.connect(R.id.thumbnail, BOTTOM, R.id.ad_media, TOP, titleBottomMargin);
                    cs.connect(R.id.native_ad_body_view_container, BOTTOM, R.id.ad_media, TOP, titleBottomMargin);
                    cs.connect(R.id.ad_media, TOP, R.id.barrier_thumbnail_body_bottom, BOTTOM, titleBottomMargin);
                    cs.connect(R.id.ad_media, BOTTOM, R.id.native_ad_call_to_action_button, TOP, imgBottomMargin);
                    cs.connect(R.id.native_ad_call_to_action_button, TOP, R.id.ad_media, BOTTOM, ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_standard_gap));
                } else {
                    // Otherwise the media sits directly under the title, and thumbnail and body
                    // hang below it. The media's bottom is tied to the barrier above them.
                    cs.connect(R.id.titleTextViewContainer, TOP, 0, TOP, ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_primary_title_top_padding));
                    cs.connect(R.id.titleTextViewContainer, BOTTOM, R.id.ad_media, TOP, titleBottomMargin);
                    cs.connect(R.id.ad_media, TOP, R.id.titleTextViewContainer, BOTTOM, imgTopMargin);
                    cs.connect(R.id.thumbnail, TOP, R.id.ad_media, BOTTOM, mediaTopBottomMargin);
                    cs.connect(R.id.native_ad_body_view_container, TOP, R.id.ad_media, BOTTOM, mediaTopBottomMargin);
                    cs.connect(R.id.ad_media, BOTTOM, R.id.barrier_thumbnail_body_top, TOP, imgBottomMargin);
                }
            }
        }

    }

    /**
     * Lays out thumbnail, title, body and call-to-action button side by side, mirrored by the
     * rightThumbnail setting. Without a thumbnail it only sizes the thumbnail slot.
     */
    private static void applyBodyConstraints(View rootView, SubmissionContext submissionContext, ConstraintSet cs) {
        // Spacing comes from the theme: the standard gap separates the columns, and the title top
        // padding offsets title and thumbnail from the top.
        int standardGap = ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_standard_gap);
        int mediaTopMargin = ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_primary_title_top_padding);
        rootView.findViewById(R.id.thumbnail);

        if (ThumbnailLayout.hasThumbnail(submissionContext)) {
            // The thumbnail is square; width and height both come from the cached thumbnail size.
            int width = ViewPrefs.getInstance().getCachedThumbnailSize();
            cs.constrainHeight(R.id.thumbnail, ViewPrefs.getInstance().getCachedThumbnailSize());
            cs.constrainWidth(R.id.thumbnail, width);
            // Style 2 is ConstraintSet.CHAIN_PACKED, so title and body stack tightly, and a bias
            // of 0 pins the packed pair to the top.
            cs.setVerticalChainStyle(R.id.titleTextViewContainer, 2);
            cs.setVerticalBias(R.id.titleTextViewContainer, 0.0f);
            cs.setVerticalBias(R.id.native_ad_body_view_container, 0.0f);

            // Target id 0 is ConstraintSet.PARENT_ID, as in every connect to 0 below.
            cs.connect(R.id.titleTextViewContainer, TOP, 0, TOP, mediaTopMargin);
            cs.connect(R.id.titleTextViewContainer, BOTTOM, R.id.native_ad_body_view_container, TOP, 0);

            cs.connect(R.id.thumbnail, TOP, 0, TOP, mediaTopMargin);

            // Right thumbnail: bias 1 puts the thumbnail at the right edge, and title and body
            // fill the space between the left edge and the thumbnail.
            if (AppSettings.rightThumbnail) {
                cs.setHorizontalBias(R.id.thumbnail, 1.0f);
                cs.setHorizontalBias(R.id.titleTextViewContainer, 0.0f);
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 0.0f);
                cs.connect(R.id.thumbnail, RIGHT, 0, RIGHT, standardGap);
                // The thumbnail's left edge follows the barrier on the right of title and body.
                cs.connect(R.id.thumbnail, LEFT, R.id.barrier_title_body_right, RIGHT, 0);
                cs.connect(R.id.titleTextViewContainer, LEFT, 0, LEFT, standardGap);
                cs.connect(R.id.titleTextViewContainer, RIGHT, R.id.thumbnail, LEFT, standardGap);
                cs.connect(R.id.native_ad_body_view_container, LEFT, 0, LEFT, standardGap);
                cs.connect(R.id.native_ad_body_view_container, RIGHT, R.id.thumbnail, LEFT, standardGap);

                // On the comment screen or with a plain thumbnail, the button spans the full width
                // from a left gap and leans left with bias 0.
                if (SubmissionContext.isCommentScreen(submissionContext)||ThumbnailLayout.showsPlainThumbnail(submissionContext)) {
                    cs.connect(R.id.native_ad_call_to_action_button, RIGHT, 0, RIGHT, 0);
                    cs.connect(R.id.native_ad_call_to_action_button, LEFT, 0, LEFT, standardGap);
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 0f);
                } else {
                    // Otherwise the button goes under the body, between the left edge and the
                    // thumbnail, and leans right and down with bias 1. The thumbnail's bottom is
                    // chained with a standard gap to a dummy element whose vertical bias is 1.
                    cs.connect(R.id.native_ad_body_view_container, BOTTOM, R.id.native_ad_call_to_action_button, TOP, 0);
                    cs.connect(R.id.native_ad_call_to_action_button, TOP, R.id.native_ad_body_view_container, BOTTOM, standardGap);
                    cs.connect(R.id.native_ad_call_to_action_button, RIGHT, R.id.thumbnail, LEFT, standardGap);
                    cs.connect(R.id.native_ad_call_to_action_button, LEFT, 0, LEFT, standardGap);
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 1f);
                    cs.setVerticalBias(R.id.native_ad_call_to_action_button, 1f);
                    cs.connect(R.id.thumbnail, BOTTOM, R.id.dummy_chain_element_for_thumbnail, TOP, standardGap);
                    cs.connect(R.id.dummy_chain_element_for_thumbnail, TOP, R.id.thumbnail, BOTTOM, 0);
                    cs.setVerticalBias(R.id.dummy_chain_element_for_thumbnail, 1f);
                }
            } else {
                // The left thumbnail mirrors the right case, so all three views lean left with
                // bias 0.
                cs.setHorizontalBias(R.id.thumbnail, 0f);
                cs.setHorizontalBias(R.id.titleTextViewContainer, 0f);
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 0f);

                // On the comment screen or with a plain thumbnail, the full-width button leans
                // right with bias 1 and keeps a right gap.
                if (SubmissionContext.isCommentScreen(submissionContext)||ThumbnailLayout.showsPlainThumbnail(submissionContext)) {
                    cs.connect(R.id.native_ad_call_to_action_button, RIGHT, 0, RIGHT, standardGap);
                    cs.connect(R.id.native_ad_call_to_action_button, LEFT, 0, LEFT, 0);
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 1f);
                } else {
                    // Otherwise the button goes under the body, between the thumbnail and the
                    // right edge, and leans right and down.
                    cs.connect(R.id.native_ad_body_view_container, BOTTOM, R.id.native_ad_call_to_action_button, TOP, 0);
                    cs.connect(R.id.native_ad_call_to_action_button, TOP, R.id.native_ad_body_view_container, BOTTOM, standardGap);
                    cs.connect(R.id.native_ad_call_to_action_button, LEFT, R.id.thumbnail, RIGHT, standardGap);
                    cs.connect(R.id.native_ad_call_to_action_button, RIGHT, 0, RIGHT, standardGap);
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 1f);
                    cs.setVerticalBias(R.id.native_ad_call_to_action_button, 1f);
                    cs.connect(R.id.thumbnail, BOTTOM, R.id.dummy_chain_element_for_thumbnail, TOP, standardGap);
                    cs.connect(R.id.dummy_chain_element_for_thumbnail, TOP, R.id.thumbnail, BOTTOM, 0);
                    cs.setVerticalBias(R.id.dummy_chain_element_for_thumbnail, 1f);
                }

                // The thumbnail's right edge follows the barrier on the left of title and body.
                cs.connect(R.id.thumbnail, LEFT, 0, LEFT, standardGap);
                cs.connect(R.id.thumbnail, RIGHT, R.id.barrier_title_body_left, LEFT, 0);
                cs.connect(R.id.titleTextViewContainer, RIGHT, 0, RIGHT, standardGap);
                cs.connect(R.id.titleTextViewContainer, LEFT, R.id.thumbnail, RIGHT, standardGap);
                cs.connect(R.id.native_ad_body_view_container, RIGHT, 0, RIGHT, standardGap);
                cs.connect(R.id.native_ad_body_view_container, LEFT, R.id.thumbnail, RIGHT, standardGap);
            }
        } else {
            // With no thumbnail the slot is still sized, square, to the cached subreddit icon
            // size, and no connections change.
            int thumbnailWidth = ViewPrefs.getInstance().getCachedSubredditIconSize();
            cs.constrainHeight(R.id.thumbnail, thumbnailWidth);
            cs.constrainWidth(R.id.thumbnail, thumbnailWidth);
        }
    }

    private static void applyAllConstraints(View rootView, SubmissionContext submissionContext, ConstraintSet cs) {
        // Order matters: the title pass runs after the body pass, so its connects for the title,
        // thumbnail and body replace the body pass's connects on the same sides.
        applyBodyConstraints(rootView, submissionContext, cs);
        applyTitleConstraints(rootView, submissionContext, cs);
        applyMediaConstraints(rootView, submissionContext, cs);
    }


}
