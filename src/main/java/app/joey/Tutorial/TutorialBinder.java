/*
 * Renders a tutorial card inside the list's submission frame. createViewHolder builds the normal
 * submission item view, swaps its submission template for the inflated tutorial layout and wraps
 * the result in a TutorialViewHolder; bindTutorial then fills that holder from a
 * TutorialContributionWrapper. Binding builds a styled text with a leading icon, loads or hides
 * the optional image, and shows each of the three buttons only when the wrapper supplies its
 * label. A click on any shown button records the tutorial time, marks the tutorial id shown in
 * TutorialPrefs and runs the wrapper's action. After the wrapper's hide delay it also posts a
 * NameHolder event carrying the id on the default EventBus.
 */
package app.joey.Tutorial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.holder.NameHolder;
import app.imageloading.ImageLoadHelper;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.ui3.ClickListener;
import app.util5.DisplayUtils;
import app.util5.ResourceUtils;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;

import o.o.joey.R;
import o.o.joey.Tutorial.TutorialContributionWrapper;

import theme.ThemeCache;
import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

public class TutorialBinder {

    /**
     * Rebinds the holder so a recycled holder keeps nothing from an earlier tutorial: the text is
     * rebuilt from an empty builder, the image is cleared first, and each button's visibility is
     * set in both branches.
     */
    public static void bindTutorial(Context context, TutorialViewHolder viewHolder, final TutorialContributionWrapper wrapper) {
        SpannableStringBuilder text = new SpannableStringBuilder("");
        Drawable iconRaw = null;
        // Only the tutorial and warning types add an icon; any other type starts from an empty
        // text.
        switch (wrapper.getType()) {
            case tutorial: {
                iconRaw = ResourceUtils.getDrawable(context, R.drawable.bulb);
                // mutate() gives this drawable its own state, so the tint applied next does not
                // reach other drawables loaded from the same resource.
                iconRaw.mutate();
                iconRaw = ResourceUtils.tintDrawable(iconRaw, ThemeCache.getThemeForContext(context).getTintColor());
                break;
            }
            case warning: {
                // The warning icon is a text glyph from a string resource, colored with the
                // current theme's tint, drawn at twice the text size and followed by a line break.
                SpannableStringBuilder warningIcon = StringMatchUtils.getColoredTitle(R.string.warning_icon);
                warningIcon.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getTintColor()), 0, warningIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                warningIcon.setSpan(new RelativeSizeSpan(2f), 0, warningIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(warningIcon);
                text.append("\n");
            }
        }
        // A drawable icon needs a character to sit on: a "." placeholder is appended and the
        // ImageSpan covers exactly that last character, drawing the icon in its place.
        if (iconRaw != null) {
            text.append(".");
            int iconSize = DisplayUtils.dpToPx(48);
            // Bounds are capped at 48dp per side but never enlarge a smaller icon; e.g. if 48dp
            // converts to 144px, a 96px-wide icon keeps 96 while a 200px-wide one is cut to 144.
            iconRaw.setBounds(0, 0, Math.min(iconRaw.getIntrinsicWidth(), iconSize), Math.min(iconRaw.getIntrinsicHeight(), iconSize));
            ImageSpan imageSpan = new ImageSpan(iconRaw, ImageSpan.ALIGN_BOTTOM);
            text.setSpan(imageSpan, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n");
        }
        if (wrapper.getText() != null) {
            text.append(wrapper.getText());
        }
        viewHolder.textView.setText(text);
        // Cleared before the URL check, so a recycled holder shows no earlier image while the new
        // one loads or after the view is hidden.
        viewHolder.imageView.setImageDrawable(null);
        if (!StringUtils.isBlank(wrapper.getImageUrl())) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            ImageLoadHelper.getInstance().load(true, viewHolder.imageView, wrapper.getImageUrl(), null, false);

        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }


        if (wrapper.getPositiveText() != null) {
            viewHolder.positiveButton.setVisibility(View.VISIBLE);
            viewHolder.positiveButton.setText(wrapper.getPositiveText());
            // The three button listeners follow one sequence: the time and shown flag are written
            // first, the NameHolder event waits for getHideDelay(), and the wrapper's action runs
            // at once inside the click.
            viewHolder.positiveButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    TutorialMaster.recordTutorialTime();
                    TutorialMaster.getPrefs().markShown(wrapper.getTutorialId());
                    UiHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new NameHolder(wrapper.getTutorialId()));
                        }
                    }, wrapper.getHideDelay());
                    if (wrapper.getPositiveAction() != null) {
                        wrapper.getPositiveAction().run();
                    }
                }
            });
        } else {
            viewHolder.positiveButton.setVisibility(View.GONE);
        }

        // Same flow as the positive button, using the negative label and action.
        if (wrapper.getNegativeText() != null) {
            viewHolder.negativeButton.setVisibility(View.VISIBLE);
            viewHolder.negativeButton.setText(wrapper.getNegativeText());
            viewHolder.negativeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    TutorialMaster.recordTutorialTime();
                    TutorialMaster.getPrefs().markShown(wrapper.getTutorialId());
                    UiHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new NameHolder(wrapper.getTutorialId()));
                        }
                    }, wrapper.getHideDelay());
                    if (wrapper.getNegativeAction() != null) {
                        wrapper.getNegativeAction().run();
                    }
                }
            });
        } else {
            viewHolder.negativeButton.setVisibility(View.GONE);
        }

        // Same flow again for the default button and its action.
        if (wrapper.getDefaultText() != null) {
            viewHolder.defaultButton.setVisibility(View.VISIBLE);
            viewHolder.defaultButton.setText(wrapper.getDefaultText());
            viewHolder.defaultButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    TutorialMaster.recordTutorialTime();
                    TutorialMaster.getPrefs().markShown(wrapper.getTutorialId());
                    UiHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new NameHolder(wrapper.getTutorialId()));
                        }
                    }, wrapper.getHideDelay());
                    if (wrapper.getDefaultAction() != null) {
                        wrapper.getDefaultAction().run();
                    }
                }
            });
        } else {
            viewHolder.defaultButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the default submission layout when layoutStyle is null, else the given style. The item
     * view must contain a view with id constraintLayout_submission_template that has a parent,
     * since that view is replaced by the tutorial layout.
     */
    public static TutorialViewHolder createViewHolder(ViewGroup parent, SubmissionContext ctx, Context context, SubmissionLayouts.LayoutStyle layoutStyle) {
        ViewGroup itemView = null;
        if (layoutStyle == null) {
            itemView = (ViewGroup) SubmissionLayouts.createSubmissionViewDefault(parent, ctx);
        } else {
            itemView = (ViewGroup) SubmissionLayouts.createSubmissionView(parent, layoutStyle, ctx);
        }
        // itemView is passed only to supply layout parameters; attachToRoot is false because the
        // view is added by hand to the template's parent below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.tutorial_layout, itemView, false);
        View submissionTemplate = itemView.findViewById(R.id.constraintLayout_submission_template);
        ViewGroup templateParent = (ViewGroup) submissionTemplate.getParent();
        // The tutorial content takes the template's place in the same parent, but addView appends
        // it at the end rather than at the template's former index.
        templateParent.removeView(submissionTemplate);
        templateParent.addView(contentView);
        // TutorialViewHolder finds its views by id across the whole item view, which now includes
        // the tutorial content.
        return new TutorialViewHolder(itemView);
    }
}
