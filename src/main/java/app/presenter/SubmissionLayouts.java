/*
 * Builds the view for one submission row. inflateLayout picks a layout resource from the layout
 * style and context. createSubmissionView then copies the template's XML constraints into a
 * ConstraintSet, rewires the thumbnail, its overlays, title, info row and preview image from
 * AppSettings and ViewPrefs, and applies the set back. Each constrain step only edits the shared
 * ConstraintSet, so no constraint changes on screen until applyTo runs at the end. A later connect
 * on the same anchor replaces an earlier one. The nested enums hold the selectable layout and
 * image styles with their display labels.
 */
package app.presenter;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.LEFT;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.RIGHT;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.prefs.ViewPrefs;

import app.settings.AppSettings;

import submissions.ThumbnailLayout;

import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.FontCache;
import app.util5.GridLayoutHelper;
import app.util5.ResourceUtils;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class SubmissionLayouts {
    private final static int hairlineWidth = DisplayUtils.dpToPx(1);
    /**
     * Upper bound in pixels for the content-type icon edge; see getContentTypeImageSize.
     */
    private static int maxGap = DisplayUtils.dpToPx(16);


    /**
     * The set is cloned from the inflated template before any edit, so the anchors defined in XML
     * are kept and the constrain steps change only what they touch. applyTo then writes the whole
     * set back onto the template.
     */
    public static View createSubmissionView(ViewGroup parent,
                                            LayoutStyle newLayoutStyle,
                                            SubmissionContext submissionContext) {
        View rootView = inflateLayout(parent, newLayoutStyle, submissionContext);
        ConstraintLayout submissionTemplate = rootView.findViewById(R.id.constraintLayout_submission_template);
        clearCardBackground(submissionTemplate, newLayoutStyle);
        ConstraintSet submissionConstraintSet = new ConstraintSet();
        submissionConstraintSet.clone(submissionTemplate);
        constrainAll(rootView, newLayoutStyle, submissionContext, submissionConstraintSet);
        submissionConstraintSet.applyTo(submissionTemplate);
        return rootView;
    }

    /**
     * Uses the global card style from AppSettings instead of a style chosen by the caller.
     */
    public static View createSubmissionViewDefault(ViewGroup parent, SubmissionContext submissionContext) {
        return createSubmissionView(parent, AppSettings.cardViewType, submissionContext);
    }

    private static void applyExtras(View rootView, SubmissionContext submissionContext) {
        ThumbnailLayout.showsBlurredThumbnail(submissionContext);
    }

    /**
     * Acts only when the title sits above a large, non-compact preview; otherwise the XML
     * constraints stay as they are. Title, info row and preview image are linked in both
     * directions, so each pair forms a vertical chain. When ViewPrefs puts post info above the
     * image, the order is title, info, image, submission_tts. Otherwise it is title, image, info.
     */
    private static void constrainTitle(View rootView, SubmissionContext submissionContext, ConstraintSet submissionConstraintSet) {
        TextView titleTextView = rootView.findViewById(R.id.titleTextView);
        if (AppSettings.submissionTitleAbove && ThumbnailLayout.usesLargeThumbnail(submissionContext) &&
                !ThumbnailLayout.isCompactLayout(submissionContext)) {
            submissionConstraintSet.connect(R.id.titleTextView, TOP, PARENT_ID, TOP, ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_primary_title_top_padding));
            int topSpace = DisplayUtils.dpToPx(2);
            // Gap between the text block and the image: 2 dp for the compact style and 8 dp for
            // every other style, read from AppSettings.cardViewType.
            int aboveGap = AppSettings.cardViewType == LayoutStyle.COMPACT ? topSpace : DisplayUtils.dpToPx(8);
            if (ViewPrefs.getInstance().isPostInfoAboveImage()) {
                submissionConstraintSet.connect(R.id.titleTextView, BOTTOM, R.id.submissionInfo, TOP, 0);
                submissionConstraintSet.connect(R.id.submissionInfo, TOP, R.id.titleTextView, BOTTOM, 0);

                submissionConstraintSet.connect(R.id.submissionInfo, BOTTOM, R.id.previewImage, TOP, aboveGap);
                submissionConstraintSet.connect(R.id.previewImage, TOP, R.id.submissionInfo, BOTTOM, aboveGap);

                // When the view on the other side of these anchors is GONE, the margin drops to 0
                // instead of keeping the normal gap.
                submissionConstraintSet.setGoneMargin(R.id.submissionInfo, BOTTOM, 0);
                submissionConstraintSet.setGoneMargin(R.id.submission_tts, TOP, 0);
            } else {
                // by top of previewImage
                submissionConstraintSet.connect(R.id.titleTextView, BOTTOM, R.id.previewImage, TOP, aboveGap);
                submissionConstraintSet.connect(R.id.previewImage, TOP, R.id.titleTextView, BOTTOM, aboveGap);
                submissionConstraintSet.setGoneMargin(R.id.titleTextView, BOTTOM, 0);
                submissionConstraintSet.setGoneMargin(R.id.submissionInfo, TOP, 0);
            }

            // Spacing under the image: 0 for compact and 2 dp otherwise. Below the image sits
            // submission_tts when info is above the image, and the info row in the other case.
            int sttAboveGap = AppSettings.cardViewType == LayoutStyle.COMPACT ? 0 : topSpace;

            if (ViewPrefs.getInstance().isPostInfoAboveImage()) {
                submissionConstraintSet.connect(R.id.submission_tts, TOP, R.id.previewImage, BOTTOM,
                        sttAboveGap);
                submissionConstraintSet.connect(R.id.previewImage, BOTTOM, R.id.submission_tts, TOP,
                        sttAboveGap);
            } else {
                submissionConstraintSet.connect(R.id.submissionInfo, TOP,
                        R.id.previewImage, BOTTOM, sttAboveGap);
                submissionConstraintSet.connect(R.id.previewImage, BOTTOM,
                        R.id.submissionInfo, TOP, sttAboveGap);
            }

        }
    }

    /**
     * Pins the content-type icon to the bottom of the thumbnail, on the same side the thumbnail
     * sits, inset by half the standard gap; a gap of 8 px gives a 4 px inset. LEFT, RIGHT and
     * BOTTOM from XML are cleared first, so only one horizontal side stays attached and the icon
     * is not centered between two anchors.
     */
    private static void constrainContentTypeImage(View rootView,
                                                  SubmissionContext requestData,
                                                  ConstraintSet submissionConstraintSet) {
        ImageView contentTypeImage = rootView.findViewById(R.id.content_type_image);
        contentTypeImage.setBackgroundColor(
                ResourceUtils.resolveColor(MyApplication.getInstance(), R.color.transparent));
        submissionConstraintSet.clear(R.id.content_type_image, LEFT);
        submissionConstraintSet.clear(R.id.content_type_image, BOTTOM);
        submissionConstraintSet.clear(R.id.content_type_image, RIGHT);
        int gap = ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_standard_gap);

        if (AppSettings.rightThumbnail) {
            submissionConstraintSet.connect(R.id.content_type_image, RIGHT, R.id.thumbnail, RIGHT, gap / 2);
        } else {
            submissionConstraintSet.connect(R.id.content_type_image, LEFT, R.id.thumbnail, LEFT, gap / 2);
        }
        submissionConstraintSet.connect(R.id.content_type_image, BOTTOM, R.id.thumbnail, BOTTOM, gap / 2);
        contentTypeImage.setPadding(0, 0, 0, 0);
    }

    /**
     * For the 16:9 image style the preview height is capped at itemWidth·9/16, truncated to int;
     * an item width of 1080 px gives a maximum of 607. Large previews that hide the domain also
     * get a transparent content-type background.
     */
    private static void applyThumbnailStyle(View rootView, SubmissionContext submissionContext) {
        if (ThumbnailLayout.getThumbnailType(submissionContext) == ImageStyle._16_IS_TO_9) {
            float itemWidth = GridLayoutHelper.getItemWidth(submissionContext);
            int height = (int) (itemWidth * 9f / 16f);
            ImageView previewImage = rootView.findViewById(R.id.previewImage);
            previewImage.setMaxHeight(height);

        }

        if (ThumbnailLayout.usesLargeThumbnail(submissionContext) && !AppSettings.showDomainInPreview) {
            View contentTypeImage = rootView.findViewById(R.id.content_type_image);
            contentTypeImage.setBackgroundColor(
                    ResourceUtils.resolveColor(MyApplication.getInstance(), R.color.transparent));
        }
    }

    /**
     * Sizes and places the thumbnail only when the context has one; otherwise it is set to GONE.
     * Height is the cached size plus the standard gap, and width is the cached size. Padding on
     * the top, the bottom and the outer side then leaves a square content area. Example: size 120
     * and gap 8 give a 120×128 view whose content is 112×112, which is innerSize.
     */
    private static void constrainThumbnail(View rootView,
                                           SubmissionContext submissionContext,
                                           ConstraintSet submissionConstraintSet) {
        int standardGap = ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_standard_gap);
        int thumbnailSize = 0;
        // thumbnail size without the padding, used for the corner radius
        int innerSize = 0;
        View thumbnailImage = rootView.findViewById(R.id.thumbnail);
        if (ThumbnailLayout.hasThumbnail(submissionContext)) {
            thumbnailSize = ViewPrefs.getInstance().getCachedThumbnailSize();
            int thumbnailHeight = ViewPrefs.getInstance().getCachedThumbnailSize() + standardGap;
            innerSize = thumbnailSize - standardGap;
            submissionConstraintSet.constrainHeight(R.id.thumbnail, thumbnailHeight);
            submissionConstraintSet.constrainWidth(R.id.thumbnail, thumbnailSize);
            if (AppSettings.rightThumbnail) {
                thumbnailImage.setPadding(0, standardGap, standardGap, standardGap);
            } else {
                thumbnailImage.setPadding(standardGap, standardGap, 0, standardGap);
            }
        }

        if (ThumbnailLayout.hasThumbnail(submissionContext)) {
            // rounded thumbnail corners
            RoundedImageView rci = (RoundedImageView) thumbnailImage;

            // The radius is the given percentage of half the inner size. innerSize / 2 is integer
            // division, so an inner size of 112 at 50 gives 56·50/100 = 28 px, and 113 gives the
            // same 56 before scaling.
            float corner;
            if (AppSettings.cardViewType == LayoutStyle.COMPACT) {
                corner = (float) (innerSize / 2) * (float) ViewPrefs.getInstance().getThumbnailRound() / 100f;
            } else {
                corner = (float) (innerSize / 2) * (float) ViewPrefs.getInstance().getThumbnailRound() / 100f;
            }
            rci.setCornerRadius(corner, corner, corner, corner);


            // A left-side thumbnail loses its right anchor and is attached to the parent's left
            // edge. ConstraintSet.PARENT_ID is 0, so both branches target the parent.
            if (!AppSettings.rightThumbnail) {
                submissionConstraintSet.clear(R.id.thumbnail, RIGHT);
                if (AppSettings.showLargeThumbnail) {
                    submissionConstraintSet.connect(R.id.thumbnail, LEFT, PARENT_ID, LEFT, 0);
                } else {
                    submissionConstraintSet.connect(R.id.thumbnail, LEFT, 0, LEFT, 0);
                }
            }

            // With the thumbnail on the left, the title, info row and action bar start at the
            // thumbnail's right edge and stretch to the parent's right. submission_tts is moved
            // from the left edge to the right edge.
            if (!AppSettings.rightThumbnail) {
                submissionConstraintSet.connect(R.id.titleTextView, RIGHT, 0, RIGHT, 0);
                submissionConstraintSet.connect(R.id.titleTextView, LEFT, R.id.thumbnail, RIGHT, 0);
                submissionConstraintSet.connect(R.id.submissionInfo, RIGHT, PARENT_ID, RIGHT, 0);
                submissionConstraintSet.connect(R.id.submissionInfo, LEFT, R.id.thumbnail, RIGHT, 0);
                submissionConstraintSet.connect(R.id.actionbar_layout, RIGHT, PARENT_ID, RIGHT, 0);
                submissionConstraintSet.connect(R.id.actionbar_layout, LEFT, R.id.thumbnail, RIGHT, 0);
                submissionConstraintSet.clear(R.id.submission_tts, LEFT);
                submissionConstraintSet.connect(R.id.submission_tts, RIGHT, PARENT_ID, RIGHT, 0);
            }

            // In comment screens and plain-thumbnail contexts, the thumbnail's bottom rests on the
            // top of the HTML body and the action bar spans the full parent width. Otherwise the
            // HTML body sits beside the thumbnail on its inner side.
            if (SubmissionContext.isCommentScreen(submissionContext) || ThumbnailLayout.showsPlainThumbnail(submissionContext)) {
                submissionConstraintSet.setVerticalChainStyle(R.id.titleTextView, RIGHT);
                submissionConstraintSet.connect(R.id.thumbnail, BOTTOM, R.id.htmlDisplay_submission_card, TOP, 0);
                submissionConstraintSet.connect(R.id.actionbar_layout, RIGHT, 0, RIGHT, 0);
                submissionConstraintSet.connect(R.id.actionbar_layout, LEFT, 0, LEFT, 0);
            } else {
                if (AppSettings.rightThumbnail) {
                    submissionConstraintSet.connect(R.id.htmlDisplay_submission_card, RIGHT, R.id.thumbnail, LEFT, 0);
                } else {
                    submissionConstraintSet.connect(R.id.htmlDisplay_submission_card, LEFT, R.id.thumbnail, RIGHT, 0);
                }
            }
        }

        // The content-type icon and video time overlays are placed only when a thumbnail is shown,
        // because both are anchored to it.
        if (ThumbnailLayout.hasThumbnail(submissionContext)) {
            thumbnailImage.setVisibility(View.VISIBLE);
            constrainContentTypeImage(rootView, submissionContext, submissionConstraintSet);
            constrainVideoTime(rootView, submissionContext, submissionConstraintSet);
            int ctSize = getContentTypeImageSize();
            submissionConstraintSet.constrainHeight(R.id.content_type_image, ctSize);
            submissionConstraintSet.constrainWidth(R.id.content_type_image, ctSize);

        } else {
            thumbnailImage.setVisibility(View.GONE);
        }
    }

    private static void constrainAll(View rootView,
                                     LayoutStyle newLayoutStyle,
                                     SubmissionContext submissionContext,
                                     ConstraintSet submissionConstraintSet) {
        // Steps run in this order: thumbnail, image style, title, extras. The ConstraintSet edits
        // stay pending until createSubmissionView applies the set.
        constrainThumbnail(rootView, submissionContext, submissionConstraintSet);

        applyThumbnailStyle(rootView, submissionContext);

        constrainTitle(rootView, submissionContext, submissionConstraintSet);

        applyExtras(rootView, submissionContext);
    }

    /**
     * Only CARD and RETRO_CARD drop the template's own background; COMPACT and LIST keep the one
     * the layout defines.
     */
    public static void clearCardBackground(View submissionTemplate, LayoutStyle newLayoutStyle) {
        switch (newLayoutStyle) {
            case CARD:
            case RETRO_CARD:
                submissionTemplate.setBackground(null);
                break;
            default:
                break;
        }
    }

    /**
     * Places the video duration label on the thumbnail, one standard gap below its top. TOP, LEFT
     * and RIGHT are cleared and re-linked to the thumbnail. The horizontal margin of one gap goes
     * on the side where the thumbnail has its side padding, and the other side gets 0. The font is
     * FontCache typeface 4 in bold, sized by getVideoTimeTextSize.
     */
    private static void constrainVideoTime(View rootView, SubmissionContext requestData,
                                           ConstraintSet submissionConstraintSet) {
        TextView videoTimeTextView = rootView.findViewById(R.id.videoTimeTextView);
        videoTimeTextView.setTypeface(FontCache.getTypeface(4), Typeface.BOLD);
        submissionConstraintSet.clear(R.id.videoTimeTextView, RIGHT);
        submissionConstraintSet.clear(R.id.videoTimeTextView, TOP);
        submissionConstraintSet.clear(R.id.videoTimeTextView, LEFT);
        int gap = ResourceUtils.getThemeDimensionPixelSize(rootView.getContext(), R.attr.submission_standard_gap);
        int toRight = 0, toLeft = 0;
        if (AppSettings.rightThumbnail) {
            toRight = gap;
        } else {
            toLeft = gap;
        }
        submissionConstraintSet.connect(R.id.videoTimeTextView, RIGHT, R.id.thumbnail, RIGHT, toRight);
        submissionConstraintSet.connect(R.id.videoTimeTextView, LEFT, R.id.thumbnail, LEFT, toLeft);
        submissionConstraintSet.connect(R.id.videoTimeTextView, TOP, R.id.thumbnail, TOP, gap);
        videoTimeTextView.setPadding(gap, 0, gap, 0);
        videoTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getVideoTimeTextSize());
    }

    /**
     * The icon edge is a quarter of the cached thumbnail size, capped at maxGap (16 dp). A 120 px
     * thumbnail gives 30, unless 16 dp is fewer pixels on the device.
     */
    private static int getContentTypeImageSize() {
        return Math.min(ViewPrefs.getInstance().getCachedThumbnailSize() / 4, maxGap);
    }

    /**
     * Thumbnail size 80 gives 80·0.0417 + 4.67 ≈ 8.0, truncated to 8 sp; size 120 gives about
     * 9.67, so 9 sp. This reads getThumbnailSize, not the cached size used for the thumbnail view.
     */
    private static int getVideoTimeTextSize() {
        // size in sp, growing linearly with the thumbnail size
        double fontSize = ViewPrefs.getInstance().getThumbnailSize() * 0.0417 + 4.67;
        return (int) fontSize;
    }

    /**
     * Profile contexts always get the card layout, whatever the style. For LIST, the reveal
     * frame's margin holds the list gap: on top normally, and at the bottom with a zero top in
     * comment screens. A missing frame, or params without margins, leaves the layout unchanged.
     * RETRO_CARD and any unlisted style inflate the retro card. Because attachToRoot is false,
     * parent only supplies the context and layout params.
     */
    public static View inflateLayout(ViewGroup parent,
                                     LayoutStyle newLayoutStyle,
                                     SubmissionContext submissionContext) {
        View rootView;
        if (submissionContext == SubmissionContext.USER_PROFILE ||
                submissionContext == SubmissionContext.USER_PROFILE_HIDDEN_TAB) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_card, parent, false);
        } else {
            switch (newLayoutStyle) {
                case CARD:
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_card, parent, false);
                    break;
                case COMPACT:
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_compact, parent, false);
                    break;
                case LIST:
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_list, parent, false);
                    View revealFrameLayout = rootView.findViewById(R.id.revealFrameLayout);
                    if (revealFrameLayout != null) {
                        ViewGroup.LayoutParams layoutParams = revealFrameLayout.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            if (SubmissionContext.isCommentScreen(submissionContext)) {
                                marginLayoutParams.topMargin = 0;
                                marginLayoutParams.bottomMargin = ViewPrefs.getInstance().getCachedListLayoutGap();
                            } else {
                                marginLayoutParams.topMargin = ViewPrefs.getInstance().getCachedListLayoutGap();
                            }
                            revealFrameLayout.setLayoutParams(marginLayoutParams);
                        }
                    }
                    break;
                case RETRO_CARD:
                default:
                    rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submission_retro_card, parent, false);
                    break;
            }
        }
        return rootView;
    }

    /**
     * Labels are fixed English strings, unlike ImageStyle, whose labels come from string
     * resources.
     */
    public enum LayoutStyle {
        CARD("Card"),
        COMPACT("Compact"),
        LIST("List"),
        RETRO_CARD("Retro Card");
        final String label;

        LayoutStyle(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Labels are resolved once, through AppUtils.getString2, when the enum class is first
     * initialized.
     */
    public enum ImageStyle {
        FULL_HEIGHT(AppUtils.getString2(R.string.image_style_full_height)),
        _16_IS_TO_9(AppUtils.getString2(R.string.image_style_16_is_to_9)),
        THUMBNAIL(AppUtils.getString2(R.string.image_style_thumbnail)),
        BLANK_THUMBNAIL(AppUtils.getString2(R.string.image_style_blank_thumbnail)),
        NO_IMAGE(AppUtils.getString2(R.string.image_style_no_image));
        final String label;

        ImageStyle(String label) {
            this.label = label;
        }

        /**
         * Builds a new list on each call, in declaration order, so index i matches values()[i].
         */
        public static List<String> getLabels() {
            ImageStyle[] imageStyles = ImageStyle.values();
            List<String> list = new ArrayList<>();
            for (ImageStyle imageStyle : imageStyles) {
                list.add(imageStyle.getLabel());
            }
            return list;
        }

        public String getLabel() {
            return label;
        }
    }
}
