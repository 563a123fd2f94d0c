/*
 * Shows one self-text post as a scrollable card page in the pager. onCreate uses the "index"
 * argument to look up the post in the hosting PostPagerAdapter and keeps it in the shared
 * submission field. onCreateView then inflates the card, renders the post's HTML body, fills five
 * info badges and sets the subreddit and flair headings. Each bind method writes a badge's label,
 * counter and image from submission (or from the adapter's answer count), then hands a
 * theme-blended color to applyBadgeColors. scrollUp and scrollDown page the card's ScrollView, so
 * they only work after onCreateView has run.
 */
package app.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;

import app.core.MediaUtils;
import app.util5.CompactNumber;
import app.util5.ResourceUtils;
import app.util5.FontCache;
import app.feed.PostPagerAdapter;

import app.items.PagerItem;
import app.model.SubmissionItem;

import theme.ThemeColorUtils;

import java.util.Date;
import java.util.Locale;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

public class SubmissionSelfTextFragment extends PagerFragment {
    int index;
    PostPagerAdapter adapter;
    Submission submission;
    ScrollView scrollView;

    /**
     * Tints the badge circle and the label's background with primaryColor using SRC_ATOP, which
     * keeps each drawable's shape and alpha but replaces its color. The badge image is tinted only
     * when tintImageButton is true. A text color of 0 means the TextView keeps the color the
     * layout gave it, so fully transparent black can't be chosen as a real text color.
     */
    private void applyBadgeColors(View badge, int primaryColor, boolean tintImageButton, int labelTextColor, int counterTextColor) {
        PorterDuffColorFilter itemColorFilter = new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        ImageView badge_circle = (ImageView) badge.findViewById(R.id.badge_circle);
        badge_circle.setColorFilter(itemColorFilter);

        TextView badge_label_textview = (TextView) badge.findViewById(R.id.badge_label_textview);
        // The label must have a background drawable in the layout, since getBackground() is tinted
        // directly here.
        badge_label_textview.getBackground().setColorFilter(itemColorFilter);

        if(tintImageButton) {
            ImageView image = (ImageView) badge.findViewById(R.id.badge_image);
            image.setColorFilter(itemColorFilter);
        }

        // Tune color only if it isn't 0
        if(labelTextColor != 0)
            badge_label_textview.setTextColor(labelTextColor);

        if(counterTextColor != 0) {
            TextView badge_counter_textview = (TextView) badge.findViewById(R.id.badge_counter_textView);
            badge_counter_textview.setTextColor(counterTextColor);
        }
    }

    /**
     * The index goes into the arguments Bundle, so it is kept when the fragment is recreated;
     * onCreate reads it back under the same "index" key.
     */
    public static PagerFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);

        SubmissionSelfTextFragment fragment = new SubmissionSelfTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindAnswerBadge(View badge) {
        // Label
        TextView label = (TextView) badge.findViewById(R.id.badge_label_textview);

        // Counter
        TextView counter = (TextView) badge.findViewById(R.id.badge_counter_textView);

        // The count comes from the adapter, not from the submission. The label is singular only
        // for exactly 1, so a count of 0 reads "0 ANSWERS".
        int counterVal = adapter.getAnswerCount();
        label.setText("ANSWER" + (counterVal == 1 ? "" : "S"));
        counter.setText(String.format(Locale.getDefault(), "%d", counterVal));

        int badgeColor = ThemeColorUtils.blendWithSubjectBackground(badge, ResourceUtils.getColor(R.color.answer_badge_color));

        // The label is forced to white, the counter keeps its layout color and the image is left
        // untinted.
        applyBadgeColors(badge, badgeColor, false, //ImageButton
                Color.WHITE, // label
                0); // counter
    }

    private void bindAuthorBadge(View badge){
        // Text Label
        TextView label = (TextView) badge.findViewById(R.id.badge_label_textview);
        label.setText(submission.getAuthor());

        // Counter
        TextView counter = (TextView) badge.findViewById(R.id.badge_counter_textView);
        // The counter is hidden, so the author badge shows only the name and the quill icon.
        counter.setVisibility(View.GONE);

        // Image
        ImageView first_iv = (ImageView) badge.findViewById(R.id.badge_image);

        // 28dp converted to pixels
        int newWidth = (int) (getResources().getDisplayMetrics().density * 28.0F + 0.5F);
        // With density 2.0 this is (int) 56.5 = 56 px: the +0.5 rounds to the nearest pixel before
        // the cast truncates. Width and height get the same value, so the icon is square.
        ViewGroup.LayoutParams optionsMenuIV = first_iv.getLayoutParams();
        optionsMenuIV.width = newWidth;
        optionsMenuIV.height = newWidth;
        first_iv.setLayoutParams(optionsMenuIV);
        first_iv.setImageResource(R.drawable.quill);
        first_iv.setVisibility(View.VISIBLE);

        int badgeColor = ThemeColorUtils.blendWithSubjectBackground(badge, ResourceUtils.getColor(R.color.author_badge_color));

        applyBadgeColors(badge, badgeColor, true, //ImageButton
                Color.WHITE, // label
                0); // counter
    }

    private void bindGoldBadge(View badge){
        // Text Label
        TextView label = (TextView) badge.findViewById(R.id.badge_label_textview);

        // Text Counter
        TextView counter = (TextView) badge.findViewById(R.id.badge_counter_textView);

        label.setText("GOLD");
        // The counter is filled before the zero check below, so a hidden badge still carries "0".
        counter.setText(String.format(Locale.getDefault(), "%d", submission.getTimesGilded()));

        // Image
        ImageView first_iv = (ImageView) badge.findViewById(R.id.badge_image);
        first_iv.setImageResource(R.drawable.gold);
        first_iv.setVisibility(View.VISIBLE);

        // The badge is still filled in when getTimesGilded() is 0, but it is hidden.
        if(submission.getTimesGilded() == 0){
            badge.setVisibility(View.GONE);
        }

        int badgeColor = ThemeColorUtils.blendWithSubjectBackground(badge, ResourceUtils.getColor(R.color.gold_badge_color));

        // Gold is the only badge that sets black label and counter text.
        applyBadgeColors(badge, badgeColor, false, //ImageButton
                Color.BLACK, // label
                Color.BLACK); // counter
    }

    private void bindPointBadge(View badge) {
        // Text Label
        TextView label = (TextView) badge.findViewById(R.id.badge_label_textview);

        // Text Counter
        TextView counter = (TextView) badge.findViewById(R.id.badge_counter_textView);

        int counterVal = submission.getScore();
        // The label is singular for scores of 1 and -1, so 0 and -5 both read as "POINTS".
        label.setText("POINT" + (counterVal == 1 || counterVal == -1 ? "" : "S"));
        counter.setText(CompactNumber.format(counterVal));

        int badgeColor = ThemeColorUtils.blendWithSubjectBackground(badge, ResourceUtils.getColor(R.color.point_badge_color));

        // Both text colors are 0, so this badge keeps its layout text colors and its image stays
        // untinted.
        applyBadgeColors(badge, badgeColor, false, //ImageButton
                0, // label
                0); // counter
    }


    private void bindTimeBadge(View badge) {
        // Text Label
        TextView label = (TextView) badge.findViewById(R.id.badge_label_textview);

        Date date = submission.getCreated()  ;
        // DateFormat.getTimeFormat follows the user's 12/24-hour setting and leaves out seconds.
        // The medium date format follows the locale.
        String timeWithoutSeconds = DateFormat.getTimeFormat(getContext().getApplicationContext()).format(date);
        String formattedDate = DateFormat.getMediumDateFormat(getContext().getApplicationContext()).format(date);

        // The time goes on the first line and the date on the second. The whole label is
        // uppercased, like the fixed labels ANSWER, GOLD and POINT.
        String labelContent = timeWithoutSeconds + "\n" + formattedDate;
        label.setText(labelContent.toUpperCase());

        // Counter
        TextView counter = (TextView) badge.findViewById(R.id.badge_counter_textView);
        counter.setVisibility(View.GONE);

        // Image
        ImageView first_iv = (ImageView) badge.findViewById(R.id.badge_image);
        // No drawable is set here, so the badge shows whatever image the layout gives it.
        first_iv.setVisibility(View.VISIBLE);

        int badgeColor = ThemeColorUtils.blendWithSubjectBackground(badge, ResourceUtils.getColor(R.color.time_badge_color));

        applyBadgeColors(badge, badgeColor, true, //ImageButton
                Color.WHITE, // label
                0); // counter
    }

    /**
     * This page exposes no pager item, unlike the tutorial and end-card fragments.
     */
    @Override
    public PagerItem getDataItem() {
        return null;
    }

    /**
     * Returns pageScroll's result. scrollView is only assigned in onCreateView, so calling this
     * before then throws NullPointerException.
     */
    public boolean scrollDown(){
        return scrollView.pageScroll(View.FOCUS_DOWN);
    }

    public boolean scrollUp(){
        return scrollView.pageScroll(View.FOCUS_UP);
    }

    /**
     * The page host must be a PostPagerAdapter, or the cast throws ClassCastException. If the item
     * at index is not a SubmissionItem, the method throws IllegalArgumentException with the index
     * as its message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        index = getArguments().getInt("index");
        adapter = (PostPagerAdapter) getPageHost();
        PagerItem dataItem = adapter.getItem(index);
        if (!(dataItem instanceof SubmissionItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }
        submission = ((SubmissionItem) adapter.getItem(index)).getSubmission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        container.getContext();
        View rootView = inflater.inflate(R.layout.fragment_submission_selftext_card, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The HTML body is only rendered when getSelftext() is non-empty; otherwise the display keeps its
        // layout state.
        if (!submission.getSelftext().isEmpty()) {
            HtmlDispaly htmlDispaly = (HtmlDispaly) rootView.findViewById(R.id.htmlDisplay_commentNode);

            // The rendered body comes from the raw data node's "selftext_html" field;
            // getSelftext() is only used above to decide whether to render.
            String selfText = submission.getDataNode().get("selftext_html").asText();
            htmlDispaly.setTextHtml(selfText, HtmlDispaly.CommentType.Comment_Type_Normal);
        }

        // Bind the extra info badges
        bindGoldBadge(rootView.findViewById(R.id.gold_badge));
        bindAnswerBadge(rootView.findViewById(R.id.answer_badge));
        bindPointBadge(rootView.findViewById(R.id.score_badge));
        bindTimeBadge(rootView.findViewById(R.id.time_badge));
        bindAuthorBadge(rootView.findViewById(R.id.author_badge));

        AutoResizeTextView tv = (AutoResizeTextView) rootView.findViewById(R.id.subreddit_name);
        // If no cached typeface comes back, the layout font is kept, and the subreddit name is
        // then not forced bold either.
        Typeface typeface = FontCache.getTypeface(3);
        if (typeface != null) {
            tv.setTypeface(typeface, Typeface.BOLD);
        }
        tv.setText(submission.getSubredditName());

        tv = (AutoResizeTextView) rootView.findViewById(R.id.flair);
        typeface = FontCache.getTypeface(2);
        if (typeface != null) {
            tv.setTypeface(typeface);
        }
        String flairText = MediaUtils.unescapeHtml(submission.getSubmissionFlair().getText());
        // StringUtils.isEmpty turns a null flair result into "" before Html.fromHtml converts any
        // markup to plain text.
        String title = Html.fromHtml(StringUtils.isEmpty(flairText) ? "" : flairText).toString();
        tv.setText(title);
        // Emptiness is checked on the TextView's final text, so flair that renders to nothing is
        // hidden too.
        if (tv.getText().toString().isEmpty()) {
            tv.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
