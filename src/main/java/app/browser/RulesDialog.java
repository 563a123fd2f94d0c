/*
 * Shows a subreddit's rules as a dialog of expandable cards. onCreate takes the subreddit name
 * from the arguments and asks a SubredditRulesViewModel to load its rules; the rules LiveData then
 * calls showRules. showRules keeps the rules that apply to all content or to links. It builds one
 * card per rule with its short name and, when present, a collapsible HTML description, then moves
 * the close button below the cards. A failed load or an empty rule list shows a toast and closes
 * the dialog instead.
 */
package app.browser;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import net.dean.jraw.models.Rules.ContentRules;
import net.dean.jraw.models.Rules.SubredditRule;

import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.R;

import app.rules.SubredditRulesViewModel;
import app.ui3.ClickListener;
import app.theme.FontPrefs;
import app.theme.ThemeTinter;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.UiHelper;
import app.util5.ViewAnimations;
import theme.ResolvedTheme;
import theme.ThemeCache;
import org.apache.commons.lang3.StringEscapeUtils;
import app.lists.ListUtils;
import org.apache.commons.lang3.StringUtils;

public class RulesDialog extends DialogFragment {
    /**
     * Set from the subkey argument in loadSubreddit; it is used both for loading and in the toast
     * messages.
     */
    private String subreddit;

    Button closeButton;
    LinearLayout rulesContainer;
    View loadingContainer;
    ProgressBar progressBar;

    private SubredditRulesViewModel viewModel;

    private void styleProgressBar() {
        ThemeTinter.tintProgressBar(progressBar);
    }

    /**
     * A missing bundle or a missing subkey value requests dismissal and leaves subreddit null.
     */
    private void loadSubreddit() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }

        String subName = bundle.getString("subkey", null);
        if (subName != null) {
            subreddit = subName;
        } else {
            dismiss();
        }
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                dismiss();
            }
        });
    }

    private void bindViews(View v) {
        closeButton = v.findViewById(R.id.close_button);
        rulesContainer = v.findViewById(R.id.linearLayout);
        loadingContainer = v.findViewById(R.id.loadingContainer);
        progressBar = v.findViewById(R.id.progressBar);
    }

    /**
     * The argument key must match the one read in loadSubreddit.
     */
    public static RulesDialog newInstance(String subName) {
        RulesDialog fragment = new RulesDialog();
        Bundle args = new Bundle();
        args.putString("subkey", subName);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    /**
     * The observer passes null when the rules could not be fetched. That case and a list with no
     * rules both end the dialog with a toast naming the subreddit.
     */
    private void showRules(ContentRules contentRules) {
        if (contentRules == null) {
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.problem_fetching_rules, subreddit), 3);
            dismiss();
            return;
        }

        if (ListUtils.isEmpty(contentRules.getSubredditRules())) {
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.no_sub_rules, subreddit), 6);
            dismiss();
            return;
        }

        // The spinner is hidden only once there are rules to draw; the error paths above dismiss
        // without hiding it.
        loadingContainer.setVisibility(View.GONE);
        List<SubredditRule> applicableRules = new ArrayList<>();
        for (SubredditRule rule : contentRules.getSubredditRules()) {
            // Only rules for which appliesTo is true with Kind.all or Kind.link are shown.
            if (rule.appliesTo(SubredditRule.Kind.all) || rule.appliesTo(SubredditRule.Kind.link)) {
                applicableRules.add(rule);
            }
        }

        // Rules that exist but where none apply to all content or to links are reported the same
        // way as having no rules.
        if (ListUtils.isEmpty(applicableRules)) {
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.no_sub_rules, subreddit), 6);
            dismiss();
            return;
        }

        for (SubredditRule rule : applicableRules) {
            // Each card gets 4 dp margins on all sides and 8 dp corners. It holds a vertical
            // column with a horizontal header row and, optionally, the description under that row.
            final CardView card = new CardView(getContext());
            final ResolvedTheme themeColor = ThemeCache.getThemeForContext(getContext());
            card.setCardBackgroundColor(themeColor.getLinkColor());
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int p1 = DisplayUtils.dpToPx(4);
            int p2 = DisplayUtils.dpToPx(8);
            cardParams.setMargins(p1, p1, p1, p1);
            card.setRadius(DisplayUtils.dpToPx(8));
            card.setPreventCornerOverlap(false);
            card.setLayoutParams(cardParams);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout linearLayout2 = new LinearLayout(getContext());
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

            final TextView title = new TextView(getContext());
            title.setTextColor(themeColor.getTitleColor());
            title.setTextSize(FontPrefs.getInstance().getTitleFontSize());
            title.setTypeface(FontPrefs.getInstance().getTitleTypeface().getTypeface());
            title.setText(rule.getShortName());
            // A width of 0 with weight 1 lets the title fill whatever row width the 32 dp arrow
            // leaves, so long names wrap instead of pushing the arrow out.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            title.setLayoutParams(titleParams);
            title.setPadding(p2, p2, p2, p2);
            linearLayout2.addView(title);
            linearLayout.addView(linearLayout2);

            // rules with a description get an expand arrow that toggles it
            if (!StringUtils.isBlank(rule.getDescription())) {
                final ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));
                imageParams.rightMargin = p2;
                imageParams.topMargin = p2;
                imageParams.bottomMargin = p2;
                imageView.setLayoutParams(imageParams);
                imageView.setImageResource(R.drawable.down);
                linearLayout2.addView(imageView);

                // Tints the arrow drawable with the theme's title colour so it matches the title
                // text.
                imageView.setColorFilter(themeColor.getTitleColor(), PorterDuff.Mode.SRC_ATOP);

                final HTMLTextView htmlTextView = new HTMLTextView(getContext());
                htmlTextView.setTextColor(themeColor.getTitleColor());

                htmlTextView.setTextSize(FontPrefs.getInstance().getCommentFontSize());
                // getDescription() is HTML-unescaped before it is rendered as HTML.
                htmlTextView.setTextHtml(StringEscapeUtils.unescapeHtml4(rule.getDescription()));
                htmlTextView.setPadding(p2, p2, p2, p2);
                // Descriptions start collapsed; the header row's click listener below toggles
                // them.
                htmlTextView.setVisibility(View.GONE);
                linearLayout.addView(htmlTextView);

                // A click anywhere on the header row, not only on the arrow, toggles the
                // description and plays the matching scale animation on the arrow.
                linearLayout2.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (htmlTextView.getVisibility() == View.GONE) {
                            htmlTextView.setVisibility(View.VISIBLE);
                            ViewAnimations.createScaleAnimator(false, imageView).start();

                        } else {
                            htmlTextView.setVisibility(View.GONE);
                            ViewAnimations.createScaleAnimator(true, imageView).start();
                        }
                    }
                });

            }


            card.addView(linearLayout);
            rulesContainer.addView(card);
        }

        // The close button comes from the inflated layout inside rulesContainer. Removing and
        // re-adding it moves it after the cards just added, so it stays at the bottom and keeps
        // the listener set in setupCloseButton.
        rulesContainer.removeView(closeButton);
        rulesContainer.addView(closeButton);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reuses the shorter-side window sizing from ReportDialog on configuration changes and on
        // resume.
        ReportDialog.fitDialogToScreen(RulesDialog.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadSubreddit runs first so that loadRules receives the name. The observer is registered
        // before the load, and LiveData delivers the result only once the fragment is started, so
        // showRules finds its views bound.
        loadSubreddit();
        viewModel = ViewModelProviders.of(this).get(SubredditRulesViewModel.class);
        viewModel.getRules().observe(this, new Observer<ContentRules>() {
            @Override
            public void onChanged(ContentRules contentRules) {
                showRules(contentRules);
            }
        });

        viewModel.loadRules(subreddit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules, container);
        bindViews(v);
        styleProgressBar();
        setupCloseButton();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportDialog.fitDialogToScreen(RulesDialog.this);
    }


}
