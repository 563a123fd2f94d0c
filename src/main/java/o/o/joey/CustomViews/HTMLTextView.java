/*
 * Renders HTML comment text and handles taps on its links. setTextHtml first passes the raw HTML
 * through censor when ThresholdGate reports the filter active. It then runs parseHtml (spoiler
 * preprocessing, then Html.fromHtml with a SpoilerTagHandler), trimNewlines and styleQuotes, and
 * setSpannable installs the result with a LinkTouchMethod. Link taps come back through the
 * UrlSpanListener callbacks, where spoiler links toggle a SpoilerSpan instead of opening; removed
 * spans are kept in spoilerStates so they can be put back. Plain taps and long presses on the view
 * go to the nearest HtmlDispaly ancestor, or else the direct parent.
 */
package o.o.joey.CustomViews;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.regex.Pattern;

import o.o.joey.R;
import o.o.joey.SettingActivities.LinkSettings;

import com.afollestad.materialdialogs.MaterialDialog;

import links.LinkTouchMethod;
import links.SpoilerTagHandler;
import links.UrlSpanListener;

import app.link.LinkHandler;
import app.censor.BadWordFilter;
import app.censor.ThresholdGate;
import app.theme.ThemeTinter;
import spans.QuoteBlockSpan;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.UiHelper;

import theme.Themeable;
import theme.ThemeManager;

import org.apache.commons.lang3.StringEscapeUtils;

import org.apache.commons.lang3.StringUtils;

public class HTMLTextView extends AppCompatTextView implements UrlSpanListener, Themeable {

    private static final Pattern spoilerPattern = Pattern.compile("<\\s*a\\s*href\\s*=\\s*\"((?:#|/)(?:spoiler|sp|s))\"\\s*>(.*(?=</a>))</a>");

    /**
     * One static lock for every instance and any outside caller. parseHtml, styleQuotes,
     * toggleSpoiler and setSpannable all synchronize on it, so their span edits never interleave.
     */
    public static Object spannableLock = new Object();

    /**
     * Maps a spoiler link span to the SpoilerSpan removed from under it, with that span's range,
     * so toggleSpoiler can reattach it at the same offsets. setSpannable replaces the map, because
     * keys from earlier text no longer match anything.
     */
    HashMap<URLSpanNoUnderline, SpoilerRange> spoilerStates = new HashMap<>();

    /**
     * Passed to BadWordFilter only when censoring body text; link URLs in the click handlers are
     * always censored with false.
     */
    private boolean censorWholeWordsOnly = true;

    public HTMLTextView(Context context) {
        super(context);
        setupClickListeners();
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListeners();
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListeners();
    }

    /**
     * Returns the input unchanged unless ThresholdGate.refreshGate() is true at call time.
     * setTextHtml passes the whole raw comment HTML here, so the filter sees markup as well as
     * words.
     */
    private String censor(final String nickname) {
        if (ThresholdGate.getInstance().refreshGate()) {
            return BadWordFilter.getInstance().censor(nickname, censorWholeWordsOnly);
        }
        return nickname;
    }

    /**
     * Preprocesses spoiler markup, trims, then parses with a SpoilerTagHandler, all under
     * spannableLock. If any step throws, the caller gets a SpannableString of the
     * error_parsing_text resource instead of a partly parsed result. Preprocessing runs before the
     * trim, so the trim applies to the preprocessed HTML.
     */
    public static Spanned parseHtml(String html) {
        Spanned spannable = null;
        synchronized (spannableLock) {
            try {
                html = SpoilerTagHandler.preprocess(html);
                html = html.trim();
                spannable = Html.fromHtml(html, null, new SpoilerTagHandler());
            } catch (Exception e) {
                return new SpannableString(AppUtils.getString2(R.string.error_parsing_text));
            }
        }
        return spannable;
    }

    /**
     * Long-press menu for a link. A null view returns at once, with no haptic feedback and no
     * dialog. When showAdditional is true, the dialog gets a neutral button that opens
     * LinkSettings.
     */
    public static void showLinkOptions(final String uri, final View view, boolean showAdditional) {

        if (view == null) {
            return;
        }

        // The uri may hold HTML entities; decoding makes "&amp;" become "&" before it is shown,
        // copied, shared or opened.
        final String plainUri = Html.fromHtml(uri).toString();

        // Feedback fires before the dialog is built, so it comes even if building or showing the
        // dialog fails.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        final Context con = view.getContext();

        final MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(con)
                .title(plainUri)
                .items(R.array.linkLongclick)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int resourceId, CharSequence text) {
                        // The third parameter is the item's position in R.array.linkLongclick: 0
                        // opens, 1 copies, 2 shares, and any other index does nothing. Reordering
                        // that array changes which action each row runs.
                        switch (resourceId) {
                            case 0:
                                LinkHandler.openHtmlLink(plainUri, con);
                                break;

                            case 1:
                                // Copies the decoded plainUri, not the raw uri, under the clip
                                // label "Link".
                                ClipboardManager clipboard = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipUtils.createClip("Link", plainUri);
                                clipboard.setPrimaryClip(clip);
                                UiHelper.showToastRes(R.string.link_copied);
                                break;
                            case 2:
                                UiHelper.shareText("", plainUri, con);
                                break;
                        }
                    }
                });

        if (showAdditional) {
            builder.neutralText(R.string.setting_link_display_options)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                            final Intent intent = new Intent(
                                    view.getContext(),
                                    LinkSettings.class
                            );

                            view.getContext().startActivity(intent);
                        }
                    });
        }

        UiHelper.showFullscreenDialog(
                builder.build()
        );
    }

    /**
     * A separate subclass, so that spoiler colouring can be found with getSpans(SpoilerSpan.class)
     * without matching other foreground colour spans. toggleSpoiler removes it or restores it over
     * a spoiler link's range.
     */
    public static class SpoilerSpan extends ForegroundColorSpan {
        public SpoilerSpan(int theColor) {
            super(theColor);
        }
    }

    /**
     * Replaces every platform QuoteSpan with a QuoteBlockSpan in the current theme's tint colour.
     * Each replacement keeps the original start, end and flags, with extra flag bits added. The
     * tint is read once per call, so a later theme change needs the text to be set again.
     */
    private static void styleQuotes(Spannable spannable) {
        synchronized (HTMLTextView.spannableLock) {
            QuoteSpan[] quoteSpans = spannable.getSpans(0, spannable.length(), QuoteSpan.class);

            int quoteColor = ThemeManager.getInstance().getCurrentTheme().getTintColor();

            for (QuoteSpan quoteSpan : quoteSpans) {
                int start = spannable.getSpanStart(quoteSpan);
                int end = spannable.getSpanEnd(quoteSpan);
                int flags = spannable.getSpanFlags(quoteSpan);
                spannable.removeSpan(quoteSpan);
                spannable.setSpan(new QuoteBlockSpan(Color.TRANSPARENT, quoteColor, 8, 8), start, end, flags | 0x00ff0000);
            }
        }
    }

    private void resetSpoilerStates() {
        spoilerStates = new HashMap<>();
    }

    /**
     * Copies the view's text into a new SpannableString, swaps every URLSpan for a
     * URLSpanNoUnderline over the same range with flags 0, and sets the copy back. After this,
     * onUrlClicked sends taps on these links to toggleSpoiler, and onUrlLongClicked passes their
     * long presses to the parent.
     */
    public static void useNoUnderlineLinks(TextView mTextView) {
        SpannableString s = new SpannableString(mTextView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        mTextView.setText(s);
    }

    /**
     * Flips one spoiler. If a SpoilerSpan overlaps the link, it is recorded in spoilerStates and
     * removed. If none overlaps, the recorded one is reattached. A link span no longer in the text
     * (start or end -1) is ignored, as is a link with no overlap and no record. The cast to
     * Spannable relies on setSpannable having set the text as BufferType.SPANNABLE.
     */
    private void toggleSpoiler(URLSpanNoUnderline span) {
        synchronized (spannableLock) {
            if (span == null) {
                return;
            }

            Spannable s = (Spannable) getText();
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            if (start != -1 && end != -1) {

                SpoilerSpan[] spoilerSpans = s.getSpans(start, end, SpoilerSpan.class);
                // getSpans returns every span overlapping the range; only the first one found is
                // removed in the other branch.
                if (spoilerSpans == null || spoilerSpans.length < 1) {
                    SpoilerRange spoilerRange = spoilerStates.get(span);
                    if (spoilerRange == null) {
                        return;
                    }
                    //restore the hidden spoiler span
                    s.setSpan(spoilerRange.span, spoilerRange.start, spoilerRange.end, 33);
                    // setText(CharSequence) reuses the last buffer type, which setSpannable set to
                    // SPANNABLE, so later casts of getText() stay valid and the view redraws with
                    // the span back.
                    setText(s);

                } else {
                    SpoilerSpan spoilerSpan = spoilerSpans[0];
                    int foregroundStart = s.getSpanStart(spoilerSpan);
                    int foregroundEnd = s.getSpanEnd(spoilerSpan);
                    // The range must be read and stored before removeSpan, because once the span
                    // is removed its start and end become -1.
                    spoilerStates.put(span, new SpoilerRange(spoilerSpan, foregroundStart, foregroundEnd));
                    s.removeSpan(spoilerSpan);
                    setText(s);
                }
            }
        }
    }

    /**
     * Counts leading and trailing '\n' on a String copy, then deletes the same counts from the
     * builder, so the builder's spans shift with the text. For example, "\n\nHi\n" gives left 2
     * and right 1: delete(0,2) leaves "Hi\n", then delete(2,3) leaves "Hi". For all-newline input
     * "\n\n", the left loop takes both, right stays 0, and the result is empty. The same builder
     * instance is returned, or null for null.
     */
    private static SpannableStringBuilder trimNewlines(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder == null) {
            return null;
        }

        String html = spannableStringBuilder.toString();

        int trimmedLeft = 0;
        while (html.length() > 0 && html.startsWith("\n")) {
            html = html.substring(1);
            trimmedLeft++;
        }

        int trimmedRight = 0;
        while (html.length() > 0 && html.endsWith("\n")) {
            html = html.substring(0, html.length() - 1);
            trimmedRight++;
        }

        // The second delete reads length() after the first delete has run, because the chained
        // call's target is evaluated before its arguments.
        return spannableStringBuilder.delete(0, trimmedLeft).delete(spannableStringBuilder.length() - trimmedRight, spannableStringBuilder.length());
    }

    @Override
    public void applyStyle() {
        ThemeTinter.tintTextLinks(this);
    }

    /**
     * Snapshot of a removed SpoilerSpan and the offsets it covered, kept so the identical span
     * object can be reattached.
     */
    private class SpoilerRange {

        public SpoilerSpan span;
        public int start;
        public int end;

        public SpoilerRange(SpoilerSpan span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * A link drawn without an underline. It also acts as the spoiler-link marker in onUrlClicked
     * and as the key type of spoilerStates.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super runs first because it turns underlining on; the next line then turns it off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);

        }
    }

    /**
     * Every constructor calls this. The view's own click sound stays off; onUrlClicked turns it on
     * just long enough to play one click. Both listeners walk up the tree while each parent is a
     * View, stop at the first HtmlDispaly, and fall back to the direct parent if none is found.
     */
    void setupClickListeners() {
        ThemeTinter.tintTextLinks(this);

        setSoundEffectsEnabled(false);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                View parent = (View) v.getParent();
                while (parent != null && !(parent instanceof HtmlDispaly)) {
                    ViewParent superParent = parent.getParent();
                    if (superParent instanceof View) {
                        parent = (View) parent.getParent();
                    } else {
                        parent = null;
                    }
                }
                if (parent == null) {
                    parent = (View) v.getParent();
                }
                parent.callOnClick();
            }
        });
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                View parent = (View) v.getParent();
                while (parent != null && !(parent instanceof HtmlDispaly)) {
                    ViewParent superParent = parent.getParent();
                    if (superParent instanceof View) {
                        parent = (View) parent.getParent();
                    } else {
                        parent = null;
                    }
                }
                if (parent == null) {
                    parent = (View) v.getParent();
                }
                return parent.performLongClick();
            }
        });
    }

    /**
     * Affects only later setTextHtml calls; text already shown is not censored again.
     */
    public void setCensorWholeWordsOnly(boolean censorWholeWordsOnly) {
        this.censorWholeWordsOnly = censorWholeWordsOnly;
    }

    /**
     * Installs finished spans, holding spannableLock for the whole swap. It replaces
     * spoilerStates, removes each SpoilerSpan and sets it again with its own range and flags, and
     * binds a new LinkTouchMethod to this builder. The text is set as BufferType.SPANNABLE, which
     * is what the Spannable casts in toggleSpoiler and onUrlClicked depend on.
     */
    public void setSpannable(SpannableStringBuilder spannableStringBuilder) {
        synchronized (spannableLock) {
            resetSpoilerStates();

            // re-apply spoiler spans to the builder
            SpoilerSpan[] spoilerSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), SpoilerSpan.class);
            if (spoilerSpans != null && spoilerSpans.length != 0) {
                for (SpoilerSpan span : spoilerSpans) {
                    int start = spannableStringBuilder.getSpanStart(span);
                    int end = spannableStringBuilder.getSpanEnd(span);
                    int flags = spannableStringBuilder.getSpanFlags(span);
                    spannableStringBuilder.removeSpan(span);
                    spannableStringBuilder.setSpan(span, start, end, flags);
                }
            }

            setMovementMethod(new LinkTouchMethod(this, spannableStringBuilder));
            setFocusable(false);
            setClickable(false);

            super.setText(spannableStringBuilder, BufferType.SPANNABLE);
        }
    }

    /**
     * The order matters: censoring runs on raw HTML before parsing. The parsed result is copied
     * into a mutable builder, because trimNewlines and styleQuotes change text and spans in place
     * before setSpannable installs it.
     */
    public void setTextHtml(String comment) {
        comment = censor(comment);
        final Spanned parsed = HTMLTextView.parseHtml(comment);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(parsed);
        spannableStringBuilder = HTMLTextView.trimNewlines(spannableStringBuilder);
        styleQuotes(spannableStringBuilder);
        this.setSpannable(spannableStringBuilder);
    }

    /**
     * Plays a click sound, then routes the tap. An empty uri is treated as a tap on the parent. A
     * URLSpanNoUnderline toggles its spoiler and then still reaches openLink below. Any other span
     * whose range overlaps both a SpoilerSpan and a URLSpanNoUnderline toggles that spoiler and
     * returns without opening. Every other tap opens the link.
     */
    @Override
    public void onUrlClicked(final String uri, final URLSpan span) {

        // Sound effects are off the rest of the time (see setupClickListeners), so they are turned
        // on only for this one playSoundEffect call.
        setSoundEffectsEnabled(true);
        playSoundEffect(SoundEffectConstants.CLICK);
        setSoundEffectsEnabled(false);

        if (StringUtils.isEmpty(uri)) {
            ViewParent parent = this.getParent();
            if (parent instanceof View) {
                ((View) parent).callOnClick();
            }
        } else {

            StringEscapeUtils.unescapeHtml4(uri);

            //check for spoiler
            if (span instanceof URLSpanNoUnderline) {
                toggleSpoiler((URLSpanNoUnderline) span);
            } else if (span != null) {
                //try to find out if its in a span
                Spannable spanned = (Spannable) this.getText();
                if (spanned != null) {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);

                    SpoilerSpan[] spoilerSpans = spanned.getSpans(start, end, SpoilerSpan.class);
                    if (spoilerSpans != null && spoilerSpans.length > 0) {
                        //nah, not opening the link, but toggling the view
                        URLSpanNoUnderline[] urlSpansNoUnderline = spanned.getSpans(start, end, URLSpanNoUnderline.class);
                        if (urlSpansNoUnderline != null && urlSpansNoUnderline.length > 0) {
                            toggleSpoiler(urlSpansNoUnderline[0]);
                            return;
                        }
                    }
                }
            }

            // When the gate is active, the URL is censored with whole-word matching off, so
            // matches inside words are filtered too; the other arguments are fixed for every call.
            LinkHandler.openLink(getContext(), ThresholdGate.getInstance().refreshGate() ? BadWordFilter.getInstance().censor(uri, false) : uri, null, null, true, null);
        }
    }

    @Override
    public void onUrlLongClicked(String uri, URLSpan urlSpan) {
        if (StringUtils.isEmpty(uri) || urlSpan instanceof URLSpanNoUnderline) {
            ViewParent parent = this.getParent();
            if (parent instanceof View) {
                ((View) parent).performLongClick();
            }
        } else {
            showLinkOptions(
                    ThresholdGate.getInstance().refreshGate() ? BadWordFilter.getInstance().censor(uri, false) : uri,
                    this,
                    true
            );
        }
    }
}
