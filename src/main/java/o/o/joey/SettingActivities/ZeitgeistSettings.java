/*
 * Editor for menu replacement entries written as key:value, kept in the menuReplacements list and
 * persisted through MenuReplacer. onCreate binds the row's tap and long-press handlers, then loads
 * the raw list; onPause writes the list back. A tap opens a string list editor whose validator
 * accepts only well-formed entries with an unused key, then notifies PeekManager listeners. A
 * long-press offers clipboard export and import of the list as a bracketed, comma-separated
 * string. Import is parsed by cleanInput, isValidEntry, extractKey and extractValue.
 */
package o.o.joey.SettingActivities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.MenuReplacer;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import app.peek.PeekManager;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.StringListDialogs;
import app.util5.StringListUtils;
import app.util5.UiHelper;

public class ZeitgeistSettings extends SlidingBaseActivity {
    /**
     * The greedy leading .* makes the capture the text inside the last [ ... ] pair. "x [a:b, c:d]
     * y" yields "a:b, c:d", and "[a] [b]" yields "b".
     */
    private static Pattern BRACKET_PATTERN = Pattern.compile(".*\\[(.*?)\\].*");
    /**
     * Matches a whole entry with exactly one colon and at least one non-colon, non-newline
     * character on each side. "a:b" passes, while "a:b:c", ":b" and "a:" fail.
     */
    private static Pattern ENTRY_PATTERN = Pattern.compile("[^:\n]+:[^:\n]+");

    View filterView;
    List<String> menuReplacements = new ArrayList<>();

    private void saveReplacement(String key, String value) {
        MenuReplacer.getInstance().addReplacement(key, value);
    }

    /**
     * The current list is saved first, so addReplacement works against what is being edited.
     * Afterwards menuReplacements is reloaded from MenuReplacer, so the editor and onPause see the
     * merged list.
     */
    private void importReplacements(String input) {
        MenuReplacer.getInstance().saveReplacements(menuReplacements);
        String cleaned = cleanInput(input);

        // A blank result only shows a toast. The split below then yields a single empty string,
        // which isValidEntry rejects, so nothing is stored.
        if (StringUtils.isBlank(cleaned)) {
            UiHelper.showShortToastRes(R.string.no_valid_menu_replacement_import, 2);
        }

        // Entries are split on commas with any surrounding whitespace, matching the ", " separator
        // that Arrays.toString puts between exported entries.
        List<String> entries = Arrays.asList(cleaned.split("\\s*,\\s*"));

        for (String entry : entries) {
            if (isValidEntry(entry)) {
                String key = extractKey(entry);
                String value = extractValue(entry);
                saveReplacement(key, value);
            }
        }

        menuReplacements = MenuReplacer.getInstance().getRawList();
    }

    private void bindListeners() {
        filterView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(ZeitgeistSettings.this);
                builder.items(AppUtils.getString2(R.string.menu_replacement_export_clipboard),
                        AppUtils.getString2(R.string.menu_replacement_import_clipboard));
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which,
                                  CharSequence text) {
                        if (StringUtils.equals(AppUtils.getString2(R.string.menu_replacement_export_clipboard), text)) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // Arrays.toString renders the entries as "[a:b, c:d]", which is the
                            // shape cleanInput expects when the text is imported again.
                            String csv = Arrays.toString(MenuReplacer.getInstance().getRawList().toArray());
                            ClipData clip = ClipUtils.createClip("Menu replacements", csv);
                            // createClip can return null; in that case nothing is copied and no
                            // toast appears.
                            if (clip != null) {
                                clipboard.setPrimaryClip(clip);
                                UiHelper.showToast(csv + " Copied!");
                            }
                        } else if (StringUtils.equals(AppUtils.getString2(R.string.menu_replacement_import_clipboard), text)) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = clipboard.getPrimaryClip();
                            // nothing to import from an empty or non-text clipboard
                            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                                return;
                            }
                            ClipData.Item item = clip.getItemAt(0);
                            String text2 = item.getText().toString();
                            importReplacements(text2);
                        }
                    }
                });

                UiHelper.showFullscreenDialog(builder.build());
                return true;
            }
        });

        filterView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                StringListDialogs.EntryValidator validator = new StringListDialogs.EntryValidator() {
                    @Override
                    public boolean validate(String value, List<String> existingMenuItems,
                                            boolean showErrors) {
                        // Checks run in order and the first failure wins: a null list, a blank
                        // value, an entry isValidEntry rejects, then a key already among the
                        // existing entries' keys. Errors are toasted only when showErrors is set.
                        if (existingMenuItems == null) {
                            return false;
                        }
                        if (StringUtils.isBlank(value)) {
                            if (showErrors) {
                                UiHelper.showShortToastRes(R.string.list_item_add_empty_error,
                                        2);
                            }
                            return false;
                        } else if (!isValidEntry(value)) {
                            if (showErrors) {
                                UiHelper.showShortToastRes(R.string.invalid_menu_replacement,
                                        2);
                            }
                            return false;
                        } else if (StringListUtils.containsAny(extractKeys(existingMenuItems),
                                extractKey(value))) {
                            if (showErrors) {
                                UiHelper.showShortToastRes(R.string.list_item_add_duplicate_error,
                                        2);
                            }
                            return false;
                        }
                        return true;
                    }
                };
                StringListDialogs.createListDialog(ZeitgeistSettings.this, menuReplacements,
                        AppUtils.getString2(R.string.settings_menu_replacements),
                        AppUtils.getString2(R.string.menu_replacements_editor_hint),
                        null, 100, validator);
                // Runs as soon as createListDialog returns. It notifies peek listeners and rebinds
                // the row's listeners but does not reload menuReplacements.
                refreshAfterEdit();
            }
        });
    }

    private void findViews() {
        filterView = findViewById(R.id.menu_filter_clickable);
    }

    /**
     *
     * @param rawEntry a:b
     * @return a
     */
    public static String extractKey(String rawEntry) {
        if (rawEntry == null) {
            return null;
        }

        // Splitting on ":" must give exactly two parts, else the result is null. "a:b:c" gives
        // three parts, and "a:" gives one because split drops trailing empty strings.
        String[] keyVal = rawEntry.split(":");
        if (keyVal == null || keyVal.length != 2) {
            return null;
        }
        return StringUtils.trim(keyVal[0]);
    }

    /**
     *
     * @param rawEntry entries of the form a:b
     * @return the non-blank keys a
     */
    public static List<String> extractKeys(List<String> rawEntry) {
       if (rawEntry == null) {
           return null;
       }

       List<String> res = new ArrayList<>();
       for (String r : rawEntry) {
            String k = extractKey(r);
           // Entries whose key is null or blank are left out, so the result can be shorter than
           // the input.
           if (!StringUtils.isBlank(k)) {
               res.add(k);
           }
       }
       return res;
    }

    private String cleanInput(String input) {
        if (StringUtils.isBlank(input)) {
            return "";
        }
        // Removes the resource nbsp string, which replaceAll treats as a regex, and drops
        // newlines. It then unescapes backslash-escaped }, #, _, [ and ], so escaped pasted text
        // still reaches the bracket match.
        input = input.replaceAll(AppUtils.getString2(R.string.nbsp), "");
        input = StringUtils.replace(input, "\n", "");
        input = StringUtils.replace(input, "\\}", "}");
        input = StringUtils.replace(input, "\\#", "#");
        input = StringUtils.replace(input, "\\_", "_");
        input = StringUtils.replace(input, "\\[", "[");
        input = StringUtils.replace(input, "\\]", "]");

        // Only the bracketed part survives; input without a [ ... ] pair cleans to an empty
        // string.
        Matcher m = BRACKET_PATTERN.matcher(input);
        if (m.matches()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    /**
     *
     * @param rawEntry a:b
     * @return b
     */
    public static String extractValue(String rawEntry) {
        if (rawEntry == null) {
            return null;
        }

        String[] keyVal = rawEntry.split(":");
        if (keyVal == null || keyVal.length != 2) {
            return null;
        }
        return StringUtils.trim(keyVal[1]);
    }

    public static boolean isValidEntry(String rawEntry) {
        if (StringUtils.isBlank(rawEntry)) {
            return false;
        }
        Matcher matcher = ENTRY_PATTERN.matcher(rawEntry);
        if (!matcher.matches()) {
            return false;
        }

        String key = extractKey(rawEntry);
        String value = extractValue(rawEntry);
        // Beyond the pattern, the trimmed key and value must each be non-blank and at most 28
        // characters long. " :x" fails on its blank key, and a 29-character key fails the length
        // test.
        if (StringUtils.isBlank(key)
                || StringUtils.isBlank(value)
                || key.length() >= 29
                || value.length() >= 29) {
            return false;
        }

        return true;
    }

    /**
     * Rebinding attaches fresh tap and long-press handlers to filterView; menuReplacements is left
     * as it is.
     */
    private void refreshAfterEdit() {
        suppressAdRefresh();
        PeekManager.getInstance().notifyListeners();
        clearAdSuppressed();
        bindListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.zeitgeist_settings_activity);
        setupToolbar(R.string.setting_non_normie_setttings, R.id.toolbar, true, true);
        findViews();
        bindListeners();
        // Loading after bindListeners is enough, because the handlers read menuReplacements when
        // they run, not when they are bound.
        menuReplacements = MenuReplacer.getInstance().getRawList();
    }

    @Override
    protected void onPause() {
        // Whatever menuReplacements holds when the screen pauses is written back through
        // saveReplacements.
        super.onPause();
        MenuReplacer.getInstance().saveReplacements(menuReplacements);
    }
}
