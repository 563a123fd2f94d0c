/*
 * Shows a report flow for one contribution as a dialog, drawn step by step from a ReportViewModel.
 * onCreate reads a cache key from the arguments, looks the contribution up in ContributionCache
 * and hands it to the view model, whose state LiveData drives render. render shows a spinner,
 * dismisses the dialog, or fills the titles, body, buttons and a radio list of options from the
 * current step. The three buttons send next, back and skip actions to the view model, and a
 * checked option is reported back through selectOption, so the view model holds the flow state
 * while the dialog only redraws it.
 */
package app.browser;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;

import o.o.joey.R;

import app.ui3.ClickListener;
import app.theme.FontPrefs;
import app.theme.ThemeTinter;
import app.util5.ContributionCache;
import report.EmptyReportState;
import report.InitialReportState;
import report.ReportStep;
import report.ReportViewModel;
import theme.ThemeCache;
import org.apache.commons.lang3.StringUtils;
import app.lists.ListUtils;

public class ReportDialog extends DialogFragment {

    ReportViewModel viewModel;
    Button primaryButton;
    Button secondaryButton;
    Button tertiaryButton;
    TextView primaryTitle;
    TextView secondaryTitle;
    TextView contentText;
    View loadingContainer;
    ProgressBar progressBar;
    RadioGroup radioGroup;
    /**
     * Resolved from ContributionCache in loadContribution; it stays null when the key is missing
     * or the cached entry is not a PublicContribution.
     */
    PublicContribution contribution;

    private void styleProgressBar() {
        ThemeTinter.tintProgressBar(progressBar);
    }

    /**
     * Sizes the dialog window to the shorter side of the screen, wrapping its height,
     * and centres it.
     *
     * @param alertDialog the dialog
     */
    public static void fitDialogToScreen(DialogFragment alertDialog) {
        // A null fragment is ignored. Any other failure, such as getDialog returning null before
        // the dialog exists, is swallowed by the catch below and leaves the window size unchanged.
        if (alertDialog == null) {
            return;
        }
        try {
            Window dialogWindow = alertDialog.getDialog().getWindow();
            Point size = new Point();
            Display display = dialogWindow.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Using the shorter side keeps the same width in both orientations: a 1080 x 2340
            // screen gives a width of 1080 in portrait, and as 2340 x 1080 in landscape it still
            // gives 1080.
            dialogWindow.setLayout(Math.min(width, height), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Collapses every part of the layout so each render or loading state starts from nothing and
     * shows only what it makes visible again; the progress bar sits inside loadingContainer and is
     * not touched directly.
     */
    private void hideAllViews() {
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
        primaryTitle.setVisibility(View.GONE);
        secondaryTitle.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
    }

    /**
     * Reads the tokenkey argument written by newInstance and resolves it through
     * ContributionCache. A missing bundle, a missing key or a cached value that is not a
     * PublicContribution each requests dismissal instead.
     */
    private void loadContribution() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }

        String tokenKey = bundle.getString("tokenkey", null);
        if (tokenKey != null) {
            Contribution cached = ContributionCache.getInstance().getContribution(tokenKey);
            if (cached instanceof PublicContribution) {
                contribution = (PublicContribution) cached;
            } else {
                dismiss();
                return;
            }
        } else {
            dismiss();
        }
    }

    /**
     * Each button only forwards to the view model; the resulting step arrives through the state
     * observer, and render redraws the dialog.
     */
    private void setupButtons() {
        primaryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                viewModel.runNextAction();
            }
        });

        secondaryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                viewModel.runBackAction();
            }
        });

        tertiaryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                viewModel.runSkipAction();
            }
        });
    }

    private void bindViews(View v) {
        primaryButton = v.findViewById(R.id.primary_action_button);
        secondaryButton = v.findViewById(R.id.secondary_action_button);
        tertiaryButton = v.findViewById(R.id.tertiarybutton);
        primaryTitle = v.findViewById(R.id.primarytitle);
        secondaryTitle = v.findViewById(R.id.secondarytitle);
        contentText = v.findViewById(R.id.content);
        loadingContainer = v.findViewById(R.id.loadingContainer);
        progressBar = v.findViewById(R.id.progressBar);
        radioGroup = v.findViewById(R.id.radioGroup);
    }

    /**
     * The argument key must match the one read in loadContribution; STYLE_NO_TITLE drops the
     * dialog's title bar.
     */
    public static ReportDialog newInstance(String tokenKey) {
        ReportDialog fragment = new ReportDialog();
        Bundle args = new Bundle();
        args.putString("tokenkey", tokenKey);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    /**
     * Buttons come through here too, since Button is a TextView. Null, empty or whitespace-only
     * text hides the view, so a step without a skip label shows no tertiary button.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (!StringUtils.isBlank(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        hideAllViews();
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Draws one ReportStep. Null and InitialReportState show the spinner, EmptyReportState closes
     * the dialog, and any other step is drawn from scratch after hideAllViews.
     */
    private void render(ReportStep reportStep) {
        if (reportStep == null) {
            showLoading();
            return;
        }

        if (reportStep instanceof InitialReportState) {
            showLoading();
            return;
        }

        if (reportStep instanceof EmptyReportState) {
            dismiss();
            return;
        }

        hideAllViews();
        setTextOrHide(primaryTitle, reportStep.title);
        setTextOrHide(secondaryTitle, reportStep.description);
        setTextOrHide(contentText, reportStep.body);
        setTextOrHide(primaryButton, reportStep.positiveLabel);
        setTextOrHide(secondaryButton, reportStep.negativeLabel);
        setTextOrHide(tertiaryButton, reportStep.skipLabel);

        // The options are rebuilt on every render, so removeAllViews drops the previous step's
        // buttons before the new ones are added.
        if (ListUtils.isNotEmpty(reportStep.options)) {
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.removeAllViews();
            for (String s : reportStep.options) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
                radioButton.setText(s);
                radioButton.setTextColor(ThemeCache.getThemeForContext(getContext()).getTitleColor());
                radioButton.setTextSize(FontPrefs.getInstance().getCommentFontSize());
                // The check is set before the listener is attached, so restoring the selected
                // option does not call selectOption again.
                if (StringUtils.equals(s, reportStep.selectedOption)) {
                    radioButton.setChecked(true);
                }
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The view model update is posted so it runs after the RadioGroup has
                            // finished handling the current check change, not during it.
                            buttonView.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewModel.selectOption(buttonView.getText().toString());
                                }
                            });
                        }
                    }
                });

                ThemeTinter.tintRadioButton(radioButton);
                radioGroup.addView(radioButton);
            }
        } else {
            radioGroup.setVisibility(View.GONE);
        }

        // the primary button is enabled only once an option is selected
        if (reportStep.selectedOption != null) {
            primaryButton.setEnabled(true);
        } else {
            primaryButton.setEnabled(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen's sides swap on rotation, so the window is sized again here and on every
        // resume, once getDialog has a dialog to size.
        fitDialogToScreen(ReportDialog.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The contribution is loaded before the view model receives it at the end of onCreate. The
        // observer is registered first, and LiveData delivers to this fragment only once it is
        // started, so render runs after onCreateView has bound the views.
        loadContribution();
        viewModel = ViewModelProviders.of(this).get(ReportViewModel.class);
        viewModel.getState().observe(this, new Observer<ReportStep>() {
            @Override
            public void onChanged(ReportStep reportStep) {
                render(reportStep);
            }
        });

        viewModel.setContribution(contribution);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are bound and the listeners set before the view is returned, because render
        // and hideAllViews use every bound field.
        View v = inflater.inflate(R.layout.fragment_report, container);
        bindViews(v);
        styleProgressBar();
        setupButtons();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        fitDialogToScreen(ReportDialog.this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
