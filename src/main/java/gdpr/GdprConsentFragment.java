/*
 * A non-cancelable dialog fragment that asks for ad-personalization consent. Yes sends
 * PERSONALIZED to both the consent SDK and AdManager, then records the choice. No sends
 * NON_PERSONALIZED, then opens an opt-out confirmation dialog whose Agree button records the
 * choice and whose Go back button asks AdManager to show consent again. Every link in the consent
 * text is turned into a span that opens a partner list built from AdNetworkRegistry and AdMob's
 * providers. Closing that list also asks AdManager for the consent dialog again.
 */
package gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ads3.AdManager;
import app.ads3.AdNetworkRegistry;
import app.browser.ReportDialog;
import app.consent.ConsentPrefs;
import app.link.LinkHandler;
import app.prefs.StatePrefs;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import o.o.joey.CustomViews.HTMLTextView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;

import org.apache.commons.lang3.StringUtils;

public class GdprConsentFragment extends DialogFragment {
    /**
     * Points to the opt-out dialog while it is open, so isDialogShowing can answer from static
     * code. Each of its buttons clears it.
     */
    private static WeakReference<Dialog> activeDialog = null;
    /**
     * Read from the "ESHOULDL" argument in onCreate. When true, recording a choice also stores the
     * current day count.
     */
    private boolean consentRequired;

    Button noButton;

    Button yesButton;

    TextView contentView;

    private void setupPlaceholder() {
    }

    /**
     * Rebuilds the text with clickable spans. This replaces the plain HTML text that setupContent
     * set just before.
     */
    private void applyLinkStyle() {
        contentView.setLinkTextColor(ThemeCache.getThemeForView(contentView).getLinkColor());
        setHtmlWithClickableLinks(contentView, AppUtils.getString2(R.string.gdpr_ad_content));
    }

    private void setupContent() {
        contentView.setText(Html.fromHtml(AppUtils.getString2(R.string.gdpr_ad_content)));
        // bindViews must run first; otherwise the button fields are still null here.
        setupClickListeners();
        applyLinkStyle();
    }

    private void setupClickListeners() {
        yesButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The status goes to both the SDK and AdManager so that the two agree.
                ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                AdManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED);
                applyConsentChoice();
                dismiss();
            }
        });
        noButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Unlike Yes, this does not record the choice yet; that waits for Agree in the
                // opt-out dialog. The dialog is built from this fragment's context, so it has to
                // be shown before dismiss.
                setNonPersonalized();
                showFanOptOutDialog();
                dismiss();
            }
        });
    }

    private void bindViews(View view) {
        noButton = (Button) view.findViewById(R.id.gdpr_no_button);
        yesButton = (Button) view.findViewById(R.id.gdpr_yes_button);
        contentView = (TextView) view.findViewById(R.id.gdpr_content);
    }

    /**
     * Returns an empty string when no visible network needs consent. For example, networks "X"
     * (needs consent) and "admob" (needs consent, one provider "P") give an item for X, an item
     * for admob, and then an indented item for P.
     */
    private String buildPartnerListHtml() {
        String partnerHtml = "";
        for (AdNetworkRegistry.AdNetworkEntry network : AdNetworkRegistry.getInstance().getVisibleNetworks()) {
            if (network.isConsentRequired()) {
                partnerHtml = partnerHtml + buildListItem(network.getName(), network.getPrivacyPolicyUrl(), false);
                // AdMob is followed by its own indented list of ad providers
                if (StringUtils.equalsIgnoreCase(network.getName(), "admob")) {
                    ConsentInformation consentInfo = ConsentInformation.getInstance(getContext());
                    List<AdProvider> googlePartners = null;
                    String googlePartnersHtml = "";
                    // If either the SDK instance or its provider list is null, AdMob gets no
                    // nested items.
                    if (consentInfo != null) {
                        googlePartners = consentInfo.getAdProviders();
                    }
                    if (googlePartners != null) {
                        for (AdProvider provider : googlePartners) {
                            googlePartnersHtml = googlePartnersHtml + buildListItem(provider.getName(), provider.getPrivacyPolicyUrlString(), true);
                        }
                    }
                    partnerHtml = partnerHtml + googlePartnersHtml;
                }
            }
        }
        return partnerHtml;
    }

    private static String buildLink(String text, String url) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    private static String buildListItem(String name, String url, boolean indented) {
        // For example, buildListItem("X", "u", true) gives <p>&nbsp;&nbsp;• <a href="u">X</a></p>.
        String line = (indented ? "&nbsp;&nbsp;\u2022 " : "\u2022 ") + buildLink(name, url);
        return "<p>" + line + "</p>";
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key or missing arguments leaves the flag false.
            this.consentRequired = arguments.getBoolean("ESHOULDL", false);
        }
    }

    public static boolean isDialogShowing() {
        WeakReference<Dialog> weakReference = activeDialog;
        // Returns false when the dialog was never shown, was cleared by a button, or has been
        // garbage-collected.
        if (weakReference == null || weakReference.get() == null) {
            return false;
        }
        return activeDialog.get().isShowing();
    }

    public static GdprConsentFragment newInstance(boolean consentRequired) {
        GdprConsentFragment frag = new GdprConsentFragment();
        // Not cancelable, so the user has to press Yes or No; the flag is kept in the arguments
        // Bundle so that it survives recreation.
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putBoolean("ESHOULDL", consentRequired);
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return frag;
    }

    private void applyConsentChoice() {
        ConsentPrefs cp = ConsentPrefs.getInstance();
        // Both consent flags are set true through the keys that ConsentPrefs supplies.
        cp.writeFlag(cp.getListKey(), true);
        cp.writeFlag(cp.getLangKey(), true);
        if (this.consentRequired) {
            StatePrefs.getInstance().setLdcfs(TimeUtils.daysSinceEpoch());
        }
    }

    private void setNonPersonalized() {
        // Uses the application instance rather than this fragment's context, because the opt-out
        // dialog's Agree callback calls this after the fragment has been dismissed.
        ConsentInformation.getInstance(MyApplication.getInstance()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdManager.getInstance().setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    private void showPartnerList() {
        // Builds on whichever activity is current, because the caller is a span click inside this
        // fragment's text.
        final Context context = MyApplication.getCurrentActivity();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ad_partner_list_layout, null);
        dialogView.findViewById(R.id.joeypp).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                LinkHandler.openLink(context, AppUtils.getString2(R.string.privay_policy_link), null, null, true, null);
            }
        });
        View backButton = dialogView.findViewById(R.id.backbutton);
        HTMLTextView linkTextView = (HTMLTextView) dialogView.findViewById(R.id.ad_list_textview);
        linkTextView.setTextHtml(buildPartnerListHtml());
        HTMLTextView.useNoUnderlineLinks(linkTextView);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.customView(dialogView, false);
        Dialog dialog = dialogBuilder.build();
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                UiHelper.dismissDialog(dialog);
            }
        });
        // Any dismissal, whether by the back button or otherwise, asks AdManager to bring back the
        // consent dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdManager.getInstance().requestConsentDialog(false, false);
            }
        });
        UiHelper.showFullscreenDialog(dialog);
    }

    private void showFanOptOutDialog() {
        MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(getContext());
        // Neither button sets a consent status to PERSONALIZED. Agree repeats setNonPersonalized
        // after recording the choice.
        dialogBuilder.content(R.string.fan_opt_out_content).positiveText(R.string.agree).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                GdprConsentFragment.activeDialog = null;
                applyConsentChoice();
                setNonPersonalized();
            }
        }).cancelable(false).neutralText(R.string.go_back_button).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                GdprConsentFragment.activeDialog = null;
                AdManager.getInstance().requestConsentDialog(false, false);
            }
        });
        MaterialDialog dialog = dialogBuilder.build();
        // The reference is stored before showing, so isDialogShowing sees the dialog as soon as it
        // appears.
        activeDialog = new WeakReference<>(dialog);
        UiHelper.showFullscreenDialog(dialog);
    }

    protected void makeSpanClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The range and flags are read before removal, because a removed span no longer reports
        // its position.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clicky = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Every link opens the partner list, whatever its href.
                GdprConsentFragment.this.showPartnerList();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The ClickableSpan takes the URLSpan's exact range and flags, and then the URLSpan is
        // removed so that only one handler reacts to a tap.
        strBuilder.setSpan(clicky, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setHtmlWithClickableLinks(TextView tv, String html) {
        CharSequence text = Html.fromHtml(html);
        SpannableStringBuilder buffer = new SpannableStringBuilder(text);
        // Converts every URLSpan across the whole text.
        for (URLSpan span : buffer.getSpans(0, text.length(), URLSpan.class)) {
            makeSpanClickable(buffer, span);
        }
        tv.setText(buffer);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the dialog after rotation; onResume does the same when the fragment returns.
        ReportDialog.fitDialogToScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View fragmentView = layoutInflater.inflate(R.layout.fragment_gdpr, viewGroup);
        bindViews(fragmentView);
        setupPlaceholder();
        // setupContent wires up the buttons and text, so it must run after bindViews.
        setupContent();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportDialog.fitDialogToScreen(this);
    }
}
