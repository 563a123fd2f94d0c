package app.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.drafts.DraftListAdapter;
import app.drafts.DraftStore;
import app.holder.EditorFormatEvent;
import app.html.HtmlUtils;
import app.prefs.StatePrefs;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.CheckedChangeListener;
import app.util5.ClipUtils;
import app.util5.DisplayUtils;
import app.util5.ResourceUtils;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;

import org.commonmark.Extension;

import it.sephiroth.android.library.tooltip.Tooltip;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import richeditor.RichEditor;
import richeditor.EditorSupport;

import org.commonmark.parser.Parser;

import theme.ThemeCache;

import org.commonmark.renderer.html.HtmlRenderer;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EditorToolbar {
    private static void bindDeviceInfo(final EditorActivity activity,
                                       final WebView webView,
                                       final EditText editText,
                                       final boolean markdownMode) {
        final View deviceInfo = activity.findViewById(R.id.device_info);
        setTooltip(deviceInfo, R.string.editor_tooltip_info);
        deviceInfo.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final String versionRowFormat = AppUtils.getString2(R.string.device_info_joey_version) + "|2.1.5 (483)" + "\n";
                final String androidRowFormat = AppUtils.getString2(R.string.device_info_android_version) + "|" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n";
                final String deviceRowFormat = AppUtils.getString2(R.string.device_info_phone_brand) + "|" + Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE + "/" + Build.PRODUCT + "\n";
                final String memoryRowFormat = AppUtils.getString2(R.string.device_info_RAM) + "|" + new DecimalFormat("##.##").format(UiHelper.getTotalMemoryGb()) + " GB" + "\n";
                String tableFormatDeviceInfo =
                        versionRowFormat
                                + "---|---" + "\n"
                                + androidRowFormat
                                + deviceRowFormat
                                + memoryRowFormat;

                tableFormatDeviceInfo = "\n\n" + tableFormatDeviceInfo + "\n";

                if (markdownMode) {
                    insertAtCursor(editText, tableFormatDeviceInfo);
                    editText.requestFocus();
                } else {
                    List<Extension> extensions = Arrays.asList(org.commonmark.ext.gfm.tables.TablesExtension.create(),
                            org.commonmark.ext.gfm.strikethrough.StrikethroughExtension.create(),
                            app.markup.SpoilerExtension.create()
                    );
                    Parser parser =
                            Parser.builder()
                                    .extensions(extensions)
                                    .build();

                    HtmlRenderer htmlRenderer = HtmlRenderer.builder()
                            .extensions(extensions)
                            .build();

                    String formattedHtml = htmlRenderer.render(parser.parse(toSuperscriptHtml(tableFormatDeviceInfo)));

                    formattedHtml = StringUtils.replaceAll(formattedHtml, "<table>", "<table class=\"table table-bordered\">");

                    formattedHtml = StringUtils.replaceAll(formattedHtml, "\n", "");

                    insertWebHtml(activity, webView, formattedHtml);
                }
            }
        });
    }

    private static void bindUndoRedo(final EditorActivity activity,
                                     final WebView webView,
                                     final EditText editText,
                                     final boolean markdownMode) {
        final ImageView undo = activity.findViewById(R.id.undo);
        final ImageView redo = activity.findViewById(R.id.redo);
        if (markdownMode) {
            undo.setVisibility(View.GONE);
            redo.setVisibility(View.GONE);
        } else {
            undo.setVisibility(View.VISIBLE);
            redo.setVisibility(View.VISIBLE);
            final RichEditor editor = activity.getEditor();
            undo.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (editor != null) {
                        editor.undo();
                    }
                }
            });
            redo.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (editor != null) {
                        editor.redo();
                    }
                }
            });
        }
    }

    public static int getSelectionMax(EditText editText) {
        final int selEnd = Math.max(editText.getSelectionEnd(), 0);
        final int selStart = Math.max(editText.getSelectionStart(), 0);
        return Math.max(selStart, selEnd);
    }

    public static int getSelectionMin(EditText editText) {
        final int selEnd = Math.max(editText.getSelectionEnd(), 0);
        final int selStart = Math.max(editText.getSelectionStart(), 0);
        return Math.min(selStart, selEnd);
    }

    public static int getCursorPosition(EditText editText) {
        return getSelectionMin(editText);
    }

    private static int findLineStart(EditText editText, int cursorPosition) {
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            return 0;
        }
        int currentPos = Math.min(cursorPosition, text.length() - 1);
        while (currentPos >= 0) {
            if (text.charAt(currentPos) == '\n') {
                break;
            }
            currentPos--;
        }
        int pos = currentPos;
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    // turns ^word into <sup>word</sup> and masks the spoiler markers
    private static String toSuperscriptHtml(String source) {
        while (true) {
            String oldSource = source;
            String newSource = oldSource.replaceAll("\\^([^\\u0009\\u000A\\u000B\\u000C\\u000D\\u0020\\u0085\\u00A0\\u1680\\u180E\\u2000\\u2001\\u2002\\u2003\\u2004\\u2005\\u2006\\u2007\\u2008\\u2009\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+)",
                    "<sup>$1</sup>");
            if (newSource.equals(oldSource)) {
                newSource = StringUtils.replace(source, ">!", "\u0f38\u0f38");
                return StringUtils.replace(newSource, "!<", "\u0fbe\u0fbe");
            } else {
                source = newSource;
            }
        }
    }

    private static void initEditor(final EditorActivity activity,
                                   final WebView webView,
                                   final EditText editText,
                                   final boolean markdownMode,
                                   String initialHtml,
                                   String draftText) {

        if (!markdownMode) {
            if (activity.getEditor() == null) {
                activity.setupWebView(webView);
            }
        }

        editText.setText(draftText);

        RichEditor fragment = activity.getEditor();
        if (fragment != null) {
            fragment.setHtml("");
            if (initialHtml != null) {
                fragment.insertText(initialHtml);
            }
        }
        
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    public static void insertAtLineStart(EditText editText, String s) {
        insertAtLine(editText, s, getCursorPosition(editText) - 1);
    }

    private static void insertAtLine(EditText editText, String s, int cursorPosition) {
        final int lineStartPosition = findLineStart(editText, cursorPosition);
        int adjustedPosition;
        adjustedPosition = lineStartPosition;
        if (editText.getText().toString().isEmpty()
                || (lineStartPosition == 0
                && editText.getText().toString().charAt(0) != '\n')) {
            adjustedPosition = adjustedPosition - 1;
        }
        adjustedPosition = adjustedPosition + 1;
        editText.getText().insert(adjustedPosition, s);
    }

    private static String prefixLines(String html, final String prefix) {
        if (html != null && prefix != null) {
            StringBuilder stringBuilder = new StringBuilder(html);
            for (int i = html.length() - 1; i >= 0; i--) {
                if (html.charAt(i) == '\n') {
                    stringBuilder.insert(i + 1, prefix);
                }
            }
            html = stringBuilder.toString();
        }
        return html;
    }

    private static void prefixSelectedLines(EditText editText, String s) {
        if (editText.hasSelection()) {
            final int min = getSelectionMin(editText);
            final int max = getSelectionMax(editText);

            String text = editText.getText().toString();
            for (int i = max - 1; i >= min; i--) {
                if (text.charAt(i) == '\n') {
                    editText.getText().insert(i + 1, s);
                }
            }
            insertAtLine(editText, s, min - 1);
        }
    }

    public static void insertAtCursor(EditText editText, String s) {
        final int cursorPos = getCursorPosition(editText);
        editText.getText().insert(cursorPos, s);
    }

    private static void insertBeforeWords(EditText editText, String s) {
        if (editText.hasSelection()) {
            final int min = getSelectionMin(editText);
            final int max = getSelectionMax(editText);

            String text = editText.getText().toString();
            boolean inserted = false;
            for (int i = max - 1; i >= min && i >= 1; i--) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    if (Character.isWhitespace(text.charAt(i - 1))) {
                        editText.getText().insert(i, s);
                        if (i == min) {
                            inserted = true;
                        }
                    }
                }
            }
            if (!inserted && !Character.isWhitespace(text.charAt(min))) {
                editText.getText().insert(min, s);
            }
        }
    }

    private static void insertWebHtml(final EditorActivity activity, final WebView webView, final String s) {
        final RichEditor fragment = activity.getEditor();
        String random = AppUtils.getString2(R.string.zero_width_space);
        if (fragment != null) {
            fragment.insertText(random);
            final String finalRandom = random;
            fragment.requestContent(activity.getJsBridge(), new EditorSupport.EditorCallback() {
                @Override
                public void onResult(String content) {
                    content = StringUtils.replaceAll(content, finalRandom + "+", finalRandom);
                    content = StringMatchUtils.replaceLast(content, finalRandom, s);
                    // clear out any remaining markers
                    content = StringUtils.replaceAll(content, finalRandom, "");

                    final String finalContent = content;

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.setHtml(finalContent);
                            webView.requestFocus();
                        }
                    });
                }
            });
        }
    }

    public static void showInsertLinkDialog(final EditorActivity activity,
                                            final String defaultLink,
                                            final String defaultDescription) {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.insert_link_dialog, null);
        final EditText link = layout.findViewById(R.id.link_url);
        link.setText(defaultLink);

        final EditText linkDescription = layout.findViewById(R.id.link_description);
        linkDescription.setHint(R.string.image_description_hint);

        final boolean markdownMode = activity.isUploadEnabled();
        final WebView webView = activity.findViewById(R.id.editor_webview);
        final EditText editText = activity.findViewById(R.id.ReplyEditor);

        final int start = getSelectionMin(editText);
        final int end = getSelectionMax(editText);
        final String selectedText = editText.getText().toString().substring(start, end);

        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(activity)
                .title(R.string.insert_image_title)
                .customView(layout, false)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.insert_link_positive_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText linkC = dialog.findViewById(R.id.link_url);
                        EditText descC = dialog.findViewById(R.id.link_description);
                        dialog.dismiss();
                        String desc = descC.getText().toString();
                        if (StringUtils.isBlank(desc)) {
                            desc = linkC.getText().toString();
                        }
                        if (markdownMode) {
                            String linkMd = "[" + desc + "](" + linkC.getText().toString() + ")";
                            editText.getText().delete(start, end);
                            editText.getText().insert(start, linkMd);
                            editText.requestFocus();
                        } else {
                            RichEditor editor = activity.getEditor();
                            if (webView != null && editor != null) {
                                editor.insertLink(desc, linkC.getText().toString());
                                webView.requestFocus();
                            }
                        }
                    }
                }).build();

        final EditText linkView = dialog.findViewById(R.id.link_url);

        final EditText descView = dialog.findViewById(R.id.link_description);
        if (!selectedText.isEmpty()) {
            descView.setText(selectedText);
            linkView.requestFocus();
        }
        final Drawable textDrawable = ResourceUtils.getTintedDrawable(activity, R.drawable.text, ThemeCache.getThemeForView(editText).getMainTextColor());
        linkView.setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtils.getTintedDrawable(activity, R.drawable.link, ThemeCache.getThemeForView(editText).getMainTextColor()),
                null, null, null);
        descView.setCompoundDrawablesWithIntrinsicBounds(textDrawable, null, null, null);
        final int padding = (int) ResourceUtils.getDimension(activity, R.dimen.editTextDrawablePadding);
        linkView.setCompoundDrawablePadding(padding);
        descView.setCompoundDrawablePadding(padding);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        UiHelper.showFullscreenDialog(dialog);
    }

    public static boolean isAtLineStart(EditText editText) {
        final int cursorPos = getCursorPosition(editText);
        if (cursorPos == 0) {
            return true;
        }
        if (editText.getText().toString().charAt(cursorPos - 1) == '\n') {
            return true;
        }
        return false;
    }

    public static void wrapSelection(EditText editText, String s) {
        wrapSelectionWith(editText, s, s);
    }

    public static void wrapSelectionWith(EditText editText, String left, String right) {
        final int min = getSelectionMin(editText);
        final int max = getSelectionMax(editText);
        editText.getText().insert(max, right);
        editText.getText().insert(min, left);
    }

    public static void bindActions(final EditorActivity activity, String initialHtml, String draftText) {
        final WebView webView = activity.findViewById(R.id.editor_webview);
        final EditText editText = activity.findViewById(R.id.ReplyEditor);

        final boolean markdownMode = activity.isUploadEnabled();

        initEditor(activity, webView, editText, markdownMode, initialHtml, draftText);
        updateViewVisibility(activity, webView, editText, markdownMode);
        bindSwitcher(activity, webView, editText, markdownMode);
        bindUndoRedo(activity, webView, editText, markdownMode);
        bindPreview(activity, webView, editText, markdownMode);
        bindDrafts(activity, webView, editText, markdownMode);
        bindSmiley(activity, webView, editText, markdownMode);
        bindLink(activity, webView, editText, markdownMode);
        bindPromotion(activity, webView, editText, markdownMode);
        bindDeviceInfo(activity, webView, editText, markdownMode);
        bindTable(activity, webView, editText, markdownMode);
        bindBold(activity, webView, editText, markdownMode);
        bindItalic(activity, webView, editText, markdownMode);
        bindStrikethrough(activity, webView, editText, markdownMode);
        bindSpoiler(activity, webView, editText, markdownMode);
        bindSuperscript(activity, webView, editText, markdownMode);
        bindCode(activity, webView, editText, markdownMode);
        bindQuote(activity, webView, editText, markdownMode);
        bindBulletList(activity, webView, editText, markdownMode);
        bindNumberedList(activity, webView, editText, markdownMode);
        bindHeading(activity, webView, editText, markdownMode);
        bindClearFormat(activity, webView, editText, markdownMode);

        final View imageAction = activity.findViewById(R.id.editor_actions_image);
        setTooltip(imageAction, R.string.editor_tooltip_image);
        imageAction.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                EditorActivity.ensureExternalMediaAgreed(imageAction.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        activity.chooseImage();
                    }
                });
            }
        });

        final View gifAction = activity.findViewById(R.id.editor_actions_gif);
        setTooltip(gifAction, R.string.editor_tooltip_gif);
        gifAction.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                EditorActivity.ensureExternalMediaAgreed(gifAction.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        activity.chooseAnyMedia();
                    }
                });
            }
        });
    }

    public static void setTooltip(final View button, final int messageResId) {
        if (button == null) {
            return;
        }

        if (messageResId == 0) {
            return;
        }

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    Context context = v.getContext();
                    Toast toast = Toast.makeText(context, AppUtils.getString2(messageResId), Toast.LENGTH_SHORT);
                    Rect location = new Rect();
                    v.getGlobalVisibleRect(location);
                    toast.setGravity(Gravity.TOP, 0, location.top - DisplayUtils.dpToPx(100));
                    toast.show();
                } catch (Exception ignored) {

                }
                return true;
            }
        });
    }

    private static void bindBold(final EditorActivity activity,
                                 final WebView webView,
                                 final EditText editText,
                                 final boolean markdownMode) {

        final View button = activity.findViewById(R.id.bold);
        setTooltip(button, R.string.editor_tooltip_bold);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        wrapSelection(editText, "**");
                    } else {
                        int pos = editText.getSelectionStart();
                        editText.getText().insert(pos, "****");
                        editText.setSelection(pos + 2);
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        EventBus.getDefault().post(new EditorFormatEvent());
                        editor.setBold();
                    }
                }
            }
        });
    }

    private static void bindBulletList(final EditorActivity activity,
                                       final WebView webView,
                                       final EditText editText,
                                       final boolean markdownMode) {

        final View button = activity.findViewById(R.id.bulletlist);
        setTooltip(button, R.string.editor_tooltip_bullet);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    insertAtLineStart(editText, "* ");
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        editor.setBullets();
                    }
                }
            }
        });
    }

    private static void bindCode(final EditorActivity activity,
                                 final WebView webView,
                                 final EditText editText,
                                 final boolean markdownMode) {
        final View button = activity.findViewById(R.id.code);
        setTooltip(button, R.string.editor_tooltip_code);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        prefixSelectedLines(editText, "    ");
                    } else {
                        insertAtLineStart(editText, "    ");
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        editor.setCode();
                    }
                }
            }
        });
    }


    private static void bindDrafts(final EditorActivity activity, final WebView webView, final EditText editText, final boolean markdownMode) {
        final View view = activity.findViewById(R.id.drafts);
        setTooltip(view, R.string.editor_tooltip_drafts);
        view.setOnClickListener(new ClickListener() {

            @Override
            public void onClicked(View v) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.draft_picker_layout, null);
                RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(activity));
                MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(activity);
                dialogBuilder
                        .customView(layout, false)
                        .title(R.string.draft_picker_dialog_title)
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        });

                MaterialDialog dialog = dialogBuilder.build();
                DraftListAdapter adapter = new DraftListAdapter(activity, webView, editText, markdownMode, dialog);
                recyclerView.setAdapter(adapter);
                UiHelper.showFullscreenDialog(dialog);
            }
        });
    }

    private static void updateViewVisibility(final EditorActivity activity, final WebView webView, final EditText editText, boolean markdownMode) {
        if (markdownMode) {
            webView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
            webView.setBackgroundColor(ThemeCache.getThemeForView(webView).getCanvasColor());
            webView.setVisibility(View.VISIBLE);
        }
    }

    private static void bindClearFormat(final EditorActivity activity, final WebView webView, final EditText editText, final boolean markdownMode) {
        ImageView button = activity.findViewById(R.id.clear_format);
        if (markdownMode) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            setTooltip(button, R.string.editor_tooltip_format_clear);
            final RichEditor editor = activity.getEditor();
            button.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (editor != null) {
                        editor.removeFormat();
                    }
                }
            });
        }
    }

    private static void bindHeading(final EditorActivity activity,
                                    final WebView webView,
                                    final EditText editText,
                                    final boolean markdownMode) {
        final View button = activity.findViewById(R.id.heading);
        setTooltip(button, R.string.editor_tooltip_heading);
        button.setOnClickListener(new HeadingButtonListener(activity, markdownMode, editText));
    }

    private static void bindLink(final EditorActivity activity,
                                 final WebView webView,
                                 final EditText editText,
                                 final boolean markdownMode) {
        final View button = activity.findViewById(R.id.link);
        setTooltip(button, R.string.editor_tooltip_link);
        button.setOnClickListener(new LinkButtonListener(activity, editText, markdownMode, webView));
    }

    private static void bindTable(final EditorActivity activity,
                                  final WebView webView,
                                  final EditText editText,
                                  final boolean markdownMode) {
        final View button = activity.findViewById(R.id.table);
        setTooltip(button, R.string.editor_tooltip_table);
        button.setOnClickListener(new TableButtonListener(activity, markdownMode, editText, webView));
    }

    private static void bindItalic(final EditorActivity activity,
                                   final WebView webView,
                                   final EditText editText,
                                   final boolean markdownMode) {
        final View button = activity.findViewById(R.id.italic);
        setTooltip(button, R.string.editor_tooltip_italics);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        wrapSelection(editText, "*");
                    } else {
                        int pos = editText.getSelectionStart();
                        editText.getText().insert(pos, "**");
                        editText.setSelection(pos + 1);
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        EventBus.getDefault().post(new EditorFormatEvent());
                        editor.setItalic();
                    }
                }
            }
        });
    }

    private static void bindPromotion(final EditorActivity activity, final WebView webView, final EditText editText, final boolean markdownMode) {
        final View button = activity.findViewById(R.id.joey_promotion);
        setTooltip(button, R.string.editor_tooltip_promote);
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                String joeyLink = AppUtils.getString2(R.string.joey_promotion_playstore_link);
                if (markdownMode) {
                    insertAtCursor(editText, joeyLink);
                    editText.requestFocus();
                } else {
                    String s = AppUtils.getString2(R.string.joey_promo_html);
                    insertWebHtml(activity, webView, s);
                }
            }
        });
    }

    private static void bindNumberedList(final EditorActivity activity,
                                         final WebView webView,
                                         final EditText editText,
                                         final boolean markdownMode) {

        final View button = activity.findViewById(R.id.numbersList);
        setTooltip(button, R.string.editor_tooltip_number);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    insertAtLineStart(editText, "1. ");
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        editor.setNumbers();
                    }
                }
            }
        });
    }

    private static void bindPreview(final EditorActivity activity,
                                    final WebView webView,
                                    final EditText editText,
                                    final boolean markdownMode) {

        final View button = activity.findViewById(R.id.preview);

        if (!markdownMode) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            setTooltip(button, R.string.editor_tooltip_preview);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    List<Extension> extensions = Arrays.asList(org.commonmark.ext.gfm.tables.TablesExtension.create(),
                            org.commonmark.ext.gfm.strikethrough.StrikethroughExtension.create(),
                            app.markup.SpoilerExtension.create()
                    );

                    Parser parser =
                            Parser.builder()
                                    .extensions(extensions)
                                    .build();

                    HtmlRenderer htmlRenderer = HtmlRenderer.builder()
                            .extensions(extensions)
                            .build();

                    String commentText = editText.getText().toString();
                    commentText = toSuperscriptHtml(commentText);

                    String formattedHtml = htmlRenderer.render(parser.parse(commentText));

                    // restore the spoiler markers masked by toSuperscriptHtml
                    formattedHtml = StringUtils.replace(formattedHtml, "\u0f38\u0f38", ">!");
                    formattedHtml = StringUtils.replace(formattedHtml, "\u0fbe\u0fbe", "!<");

                    View view = activity.getLayoutInflater().inflate(R.layout.editor_preview_dialog, null);
                    MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity);
                    HtmlDispaly htmlDisplay = view.findViewById(R.id.htmlDisplay_editor_preview);
                    htmlDisplay.setTextHtml(formattedHtml, HtmlDispaly.CommentType.Comment_Type_Normal);
                    builder.customView(view, true);
                    MaterialDialog dialog = builder.build();
                    UiHelper.showFullscreenDialog(dialog);
                }
            });
        }

    }

    private static void bindQuote(final EditorActivity activity,
                                  final WebView webView,
                                  final EditText editText,
                                  final boolean markdownMode) {
        final View button = activity.findViewById(R.id.quote);
        setTooltip(button, R.string.editor_tooltip_quote);
        final TextView parentComment = activity.findViewById(R.id.parentComment);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cursorPosition = getCursorPosition(editText);

                if (parentComment != null
                        && parentComment.getVisibility() == View.VISIBLE
                        && parentComment.hasSelection()) {

                    int min = Math.min(parentComment.getSelectionStart(), parentComment.getSelectionEnd());
                    int max = Math.max(parentComment.getSelectionStart(), parentComment.getSelectionEnd());

                    String text = prefixLines(parentComment.getText().toString().substring(min, max), "> ");

                    if (markdownMode) {
                        if (isAtLineStart(editText)) {
                            editText.getText().insert(cursorPosition, "> " + text + "\n\n");
                        } else {
                            editText.getText().insert(cursorPosition, "\n> " + text + "\n\n");
                        }
                        editText.requestFocus();
                    }
                } else if (markdownMode) {
                    insertAtLineStart(editText, "> ");
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        editor.setBlockquote();
                    }
                }
            }
        });
    }

    private static void bindSmiley(final EditorActivity activity,
                                   final WebView webView,
                                   final EditText editText,
                                   final boolean markdownMode) {
        final View button = activity.findViewById(R.id.smiley);
        setTooltip(button, R.string.editor_tooltip_smiley);
        button.setOnClickListener(new SmileyButtonListener(activity, markdownMode, editText, webView));
    }

    private static void bindSpoiler(final EditorActivity activity,
                                    final WebView webView,
                                    final EditText editText,
                                    final boolean markdownMode) {
        final View button = activity.findViewById(R.id.spoiler);
        setTooltip(button, R.string.editor_tooltip_spoiler);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        wrapSelectionWith(editText, ">!", "!<");
                    } else {
                        int pos = editText.getSelectionStart();
                        editText.getText().insert(pos, ">!!<");
                        editText.setSelection(pos + 2);
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        EventBus.getDefault().post(new EditorFormatEvent());
                        editor.setSpoiler();
                    }
                }
            }
        });
    }

    private static void bindStrikethrough(final EditorActivity activity,
                                          final WebView webView,
                                          final EditText editText,
                                          final boolean markdownMode) {
        final View button = activity.findViewById(R.id.strikethrough);
        setTooltip(button, R.string.editor_tooltip_strike);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        wrapSelection(editText, "~~");
                    } else {
                        int pos = editText.getSelectionStart();
                        editText.getText().insert(pos, "~~~~");
                        editText.setSelection(pos + 2);
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        EventBus.getDefault().post(new EditorFormatEvent());
                        editor.setStrikeThrough();
                    }
                }
            }
        });
    }

    private static void bindSuperscript(final EditorActivity activity,
                                        final WebView webView,
                                        final EditText editText,
                                        final boolean markdownMode) {
        final View button = activity.findViewById(R.id.superscript);
        setTooltip(button, R.string.editor_tooltip_superscript);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markdownMode) {
                    if (editText.hasSelection()) {
                        insertBeforeWords(editText, "^");
                    } else {
                        insertAtCursor(editText, "^");
                    }
                    editText.requestFocus();
                } else {
                    final RichEditor editor = activity.getEditor();
                    if (editor != null) {
                        EventBus.getDefault().post(new EditorFormatEvent());
                        editor.setSuperscript();
                    }
                }
            }
        });
    }

    private static void bindSwitcher(final EditorActivity activity,
                                     final WebView webView,
                                     final EditText editText,
                                     final boolean markdownMode) {

        final ImageView switchImageView = activity.findViewById(R.id.switcher);
        if (markdownMode) {
            setTooltip(switchImageView, R.string.editor_tooltip_switchto_fancy_pants);
            switchImageView.setImageResource(R.drawable.markdown);
        } else {
            switchImageView.setImageResource(R.drawable.fpe);
            setTooltip(switchImageView, R.string.editor_tooltip_switchto_markdown);
            TutorialMaster.runWhenPreDrawn(TutorialMaster.oneDayMillis, "EDITOR_SWITCHER", switchImageView, 800L, new Runnable() {

                @Override
                public void run() {
                    TutorialMaster.showTooltip(TutorialMaster.oneDayMillis, switchImageView, 0.5f, "EDITOR_SWITCHER", AppUtils.getString2(R.string.editor_switcher_tooltip), Tooltip.Gravity.TOP, 0, null, false, null);
                }
            });
        }

        switchImageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (activity.isMultiSelectEnabled()) {
                    activity.updateToolbar();
                } else {
                    if (StatePrefs.getInstance().isMarkdownEditor()) {
                        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity)
                                .title(R.string.markdown_switch_warning_title)
                                .content(R.string.markdown_switch_warning_content)
                                .cancelable(false)
                                .positiveText(R.string.copy_and_continue_button)
                                .neutralText(R.string.no_thank_you_button);

                        CheckedChangeListener listener = new CheckedChangeListener(builder, new Runnable() {
                            @Override
                            public void run() {
                                StatePrefs.getInstance().setMarkdownEditor(!StatePrefs.getInstance().isMarkdownEditor());
                                String rawText = HtmlUtils.stripNewlines(editText.getText().toString());
                                bindActions(activity, rawText, null);
                                ClipData clip = ClipUtils.createClip("", rawText);
                                if (clip != null) {
                                    ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
                                    UiHelper.showToast(AppUtils.getString2(R.string.content_copied));
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, null, null);

                        if (StringUtils.isBlank(editText.getText().toString())) {
                            StatePrefs.getInstance().setMarkdownEditor(!StatePrefs.getInstance().isMarkdownEditor());
                            String rawText = HtmlUtils.stripNewlines(editText.getText().toString());
                            bindActions(activity, rawText, null);
                        } else {
                            listener.onCheckedChanged(null, true);
                        }
                    } else {
                        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(activity)
                                .title(R.string.fancy_pants_switch_warning_title)
                                .content(R.string.fancy_pants_switch_warning_content)
                                .cancelable(false)
                                .positiveText(R.string.continue_button)
                                .neutralText(R.string.no_thank_you_button);

                        CheckedChangeListener listener = new CheckedChangeListener(builder, new Runnable() {

                            @Override
                            public void run() {
                                StatePrefs.getInstance().setMarkdownEditor(!StatePrefs.getInstance().isMarkdownEditor());
                                bindActions(activity, null, DraftStore.getEditorPlainText(activity));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, null, null);

                        String content = DraftStore.getEditorPlainText(activity);
                        content = StringUtils.strip(content, " \t\u00a0\u1680\u180e\u2000\u200a\u202f\u205f\u3000\ufeff");
                        if (StringUtils.isBlank(content)) {
                            StatePrefs.getInstance().setMarkdownEditor(!StatePrefs.getInstance().isMarkdownEditor());
                            bindActions(activity, null, DraftStore.getEditorPlainText(activity));
                        } else {
                            listener.onCheckedChanged(null, true);
                        }
                    }
                }
            }
        });
    }
}
