/*
 * Loads one subreddit's rules through SubredditRulesViewModel and shows those that apply to all
 * content or to links. onCreate reads the subreddit name from the arguments, observes the view
 * model's rules and asks it to load them. onCreateView binds the views the results are drawn into.
 * When rules arrive, showRules either dismisses with a toast or hides the spinner and adds one
 * card per rule, with a tap-to-expand description where the rule has one. The dialog is refitted
 * to the screen on resume and on every configuration change.
 */
package app.photoviewer;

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

import app.util5.ViewAnimations;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import styling.ViewStyler;
import app.theme.FontPrefs;
import app.browser.ReportDialog;
import theme.ResolvedTheme;
import theme.ThemeCache;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import app.ui3.ClickListener;
import app.rules.SubredditRulesViewModel;
import app.core.CollectionUtils;

/**
 * Dialog that lists a subreddit's rules as expandable cards, followed by a close button.
 */
public class SubredditRulesDialog extends DialogFragment {

    LinearLayout rulesContainer;
    Button closeButton;
    View loadingContainer;
    ProgressBar progressBar;
    private SubredditRulesViewModel viewModel;
    /**
     * Set only from the "subkey" argument that newInstance stores.
     */
    private String subredditName;

    private void styleProgressBar() {
        ViewStyler.styleProgressBar(progressBar);
    }

    /**
     * A missing argument bundle or a missing "subkey" value dismisses the dialog. onCreate still
     * goes on to register the observer and request a load afterwards.
     */
    private void readSubredditArgument() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        String sub = bundle.getString("subkey", null);
        if (sub == null) {
            dismiss();
        } else {
            subredditName = sub;
        }

    }

    private void setCloseListener() {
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

    public static SubredditRulesDialog newInstance(String subredditName) {
        SubredditRulesDialog frag1 = new SubredditRulesDialog();
        Bundle args = new Bundle();
        args.putString("subkey", subredditName);
        frag1.setArguments(args);
        // STYLE_NO_TITLE drops the dialog's title area; theme 0 keeps the default theme for that
        // style.
        frag1.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return frag1;
    }

    /**
     * A null result means the fetch failed. An empty list, or one with no rule applying to all or
     * to links, counts as having no rules. Each of these cases shows a toast and dismisses, and
     * the spinner stays visible until then.
     */
    private void showRules(ContentRules rules) {
        if (rules == null) {
            DialogUtils.showToast(DialogUtils2.formatString(R.string.problem_fetching_rules, subredditName), 3);
            dismiss();
            return;
        }
        if (CollectionUtils.isEmpty(rules.getSubredditRules())) {
            DialogUtils.showToast(DialogUtils2.formatString(R.string.no_sub_rules, subredditName), 6);
            dismiss();
            return;
        }


        // The spinner is hidden only once the rule list is known to be non-empty.
        loadingContainer.setVisibility(View.GONE);

        List<SubredditRule> ruleList = new ArrayList<>();
        for(SubredditRule rule : rules.getSubredditRules()) {
            // A rule is kept when it applies to all kinds or to links; rules limited to any other
            // kind are dropped.
            if(rule.appliesTo(SubredditRule.Kind.all) || rule.appliesTo(SubredditRule.Kind.link)) {
                ruleList.add(rule);
            }
        }

        if (CollectionUtils.isEmpty(ruleList)) {
            DialogUtils.showToast(DialogUtils2.formatString(R.string.no_sub_rules, subredditName), 6);
            dismiss();
            return;
        }


        for (SubredditRule rule : ruleList) {
            final CardView cardView = new CardView(getContext());
            // Theme colors are resolved for each card from the dialog's context.
            final ResolvedTheme theme = ThemeCache.getThemeForContext(getContext());
            cardView.setCardBackgroundColor(theme.getSubjectBackground());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // dpToPx turns the 4 dp margin, the 8 dp padding and the 8 dp corner radius into
            // pixels for the current screen density.
            int margin = DisplayUtils.dpToPx(4);
            int padding = DisplayUtils.dpToPx(8);

            params.setMargins(margin, margin, margin, margin);
            cardView.setRadius(DisplayUtils.dpToPx(8));
            cardView.setPreventCornerOverlap(false);
            cardView.setLayoutParams(params);

            final LinearLayout cardContent = new LinearLayout(getContext());
            cardContent.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout header = new LinearLayout(getContext());
            header.setOrientation(LinearLayout.HORIZONTAL);

            TextView titleTextView = new TextView(getContext());
            titleTextView.setTextColor(theme.getMainTextColor());
            titleTextView.setTextSize(FontPrefs.getInstance().getTitleFontSize());
            titleTextView.setTypeface(FontPrefs.getInstance().getTitleTypeface().getTypeface());

            titleTextView.setText(rule.getShortName());
            // Width 0 with weight 1 lets the title take all header width left over after the 32 dp
            // arrow, so a long title wraps and does not push the arrow out.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleTextView.setLayoutParams(titleParams);
            titleTextView.setPadding(padding, padding, padding, padding);
            header.addView(titleTextView);
            cardContent.addView(header);

            // The arrow and description are created only for a rule with a non-empty description;
            // a card without one has no click handling.
            if (!StringUtils.isEmpty(rule.getDescription())) {
                final ImageView arrowImageView = new ImageView(getContext());
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));
                imageParams.rightMargin = padding;
                imageParams.topMargin = padding;
                imageParams.bottomMargin = padding;

                arrowImageView.setLayoutParams(imageParams);
                arrowImageView.setImageResource(R.drawable.down);
                header.addView(arrowImageView);
                arrowImageView.setColorFilter(theme.getMainTextColor(), PorterDuff.Mode.SRC_ATOP);

                final HTMLTextView description = new HTMLTextView(getContext());
                description.setTextColor(theme.getMainTextColor());
                description.setTextSize(FontPrefs.getInstance().getCommentFontSize());

                // The description is HTML-unescaped first, so entity-encoded markup is rendered as
                // HTML and not shown as raw text.
                description.setTextHtml(StringEscapeUtils.unescapeHtml4(rule.getDescription()));
                description.setPadding(padding, padding, padding, padding);
                // Descriptions start collapsed.
                description.setVisibility(View.GONE);
                cardContent.addView(description);

                // Tapping the header toggles the description and rotates the arrow
                header.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        if (description.getVisibility() == View.GONE) {
                            description.setVisibility(View.VISIBLE);
                            // createScaleAnimator gets false when expanding and true when
                            // collapsing; both calls animate the arrow.
                            ViewAnimations.createScaleAnimator(false, arrowImageView).start();
                        } else {
                            description.setVisibility(View.GONE);
                            ViewAnimations.createScaleAnimator(true, arrowImageView).start();
                        }
                    }
                });
            }

            cardView.addView(cardContent);
            rulesContainer.addView(cardView);
        }
        // Keep the close button as the last child
        rulesContainer.removeView(closeButton);
        rulesContainer.addView(closeButton);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is fitted to the screen on every configuration change and again in onResume.
        ReportDialog.fitDialogToScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readSubredditArgument();
        viewModel = ViewModelProviders.of(this).get(SubredditRulesViewModel.class);
        // LiveData delivers to this observer only while the dialog is at least started, which
        // comes after onCreateView, so the bound views exist when showRules runs.
        viewModel.getRules().observe(this, new Observer<ContentRules>() {
            @Override
            public void onChanged(ContentRules rules) {
                applyRules(SubredditRulesDialog.this, rules);
            }
        });
        // The view model is scoped to this fragment, and the load is requested once per onCreate.
        viewModel.loadRules(subredditName);
    }

    static void applyRules(SubredditRulesDialog dialog, ContentRules rules) {
        dialog.showRules(rules);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_rules, container);
        bindViews(v);
        styleProgressBar();
        setCloseListener();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportDialog.fitDialogToScreen(this);
    }
}
