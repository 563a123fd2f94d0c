/*
 * Edits a list of strings in a fullscreen dialog and stores such lists as a JSON array in
 * SharedPreferences. createListDialog shows one row per entry through addListRow and wires the
 * Done key and the add button to submitEntry, which checks the size limit and validator before
 * adding. The dialog changes the caller's List in place: adds go to index 0 and removes delete by
 * value. Callers load with loadStringList and must call saveStringList themselves to persist
 * changes.
 */
package app.util5;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.R;

import org.json.JSONArray;
import org.json.JSONException;

import app.settings.AppSettings;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import org.apache.commons.lang3.StringUtils;

public class StringListDialogs {
    /**
     * The row's remove button deletes the entry from both the backing list and the container; the
     * optional click listener receives the entry text.
     */
    private static void addListRow(final Context context, final List<String> list, final String domain, final LinearLayout container, boolean addToTop, ItemClickListener itemClickListener) {
        View item = LayoutInflater.from(context).inflate(R.layout.list_item, container, false);
        TextView textView = (TextView) item.findViewById(R.id.domain_name);
        textView.setText(domain);

        item.findViewById(R.id.remove).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // List.remove(Object) removes the first equal element, so with duplicate entries
                // it may not remove the one whose row was tapped.
                list.remove(domain);
                container.removeView(item);
            }
        });
        if (addToTop) {
            container.addView(item, 0);
        } else {
            container.addView(item);
        }
        if (itemClickListener != null) {
            item.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onItemClick(domain);
                }
            });
        }
    }


    /**
     * The size check runs before the text is read, so at the limit the typed text stays in the
     * field and a toast shows the limit.
     */
    private static void submitEntry(EditText editText, Context context, List<String> list, LinearLayout container, boolean addToTop, ItemClickListener itemClickListener, Integer maxSize, EntryValidator entryValidator) {
        if (maxSize != null && list != null && list.size() >= maxSize) {
            UiHelper.showShortToast(AppUtils.getFormattedString(R.string.list_max_size_reached, maxSize), 2);
            return;
        }
        String domain = editText.getText().toString();
        // A rejected entry returns before the field is cleared, leaving the text for the user to
        // correct; the validator sees the raw, untrimmed text.
        if (entryValidator != null && !entryValidator.validate(domain, list, true)) return;
        editText.setText("");
        if (StringUtils.isBlank(domain)) {
            return;
        }
        // New entries go to index 0 of the list, and with addToTop the row also goes to the top,
        // keeping list order and row order the same.
        list.add(0, domain);
        addListRow(context, list, domain, container, addToTop, itemClickListener);
    }


    public static List<String> loadStringList(SharedPreferences prefs, String key, List<String> defaultList) {
        List<String> list = new ArrayList<>();

        // "dhenchu" marks a key that has never been saved
        String listJson = prefs.getString(key, "dhenchu");
        // A stored "[]" is not the sentinel, so a saved empty list stays empty instead of falling
        // back to defaultList.
        boolean useDefault = StringUtils.equals(listJson, "dhenchu");

        if (useDefault) {
            if (defaultList != null) {
                list.addAll(defaultList);
            }
        } else {
            try {
                JSONArray listArray = new JSONArray(listJson);
                if (listArray.length() > 0) {
                    for (int i = 0; i < listArray.length(); i++) {
                        list.add(listArray.getString(i));
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    public interface EntryValidator {
        boolean validate(String newEntry, List<String> currentList, boolean reportErrors);
    }

    public static com.afollestad.materialdialogs.MaterialDialog createListDialog(final Context context, final List<String> list, String title, String hint, final ItemClickListener itemClickListener, final Integer maxSize, final EntryValidator entryValidator) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_layout, null);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.list_container);

        // Rows for existing entries are appended in list order, matching index 0 at the top.
        for (String item : list) {
            addListRow(context, list, item, container, false, itemClickListener);
        }

        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        editText.setSingleLine();
        editText.setHint(hint);

        ThemeTinter.tintEditText(editText);

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME Done action or on a hardware Enter key event.
                if (EditorInfo.IME_ACTION_DONE == actionId || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitEntry(editText, context, list, container, true, itemClickListener, maxSize, entryValidator);
                }
                // Returning false lets the editor's default handling of the action still run.
                return false;
            }
        });


        view.findViewById(R.id.add).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                submitEntry(editText, context, list, container, true, itemClickListener, maxSize, entryValidator);
            }
        });

        final com.afollestad.materialdialogs.MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .customView(view, false)
                .title(title)
                .build();
        // Looks the edit text up again through the built dialog and sets the Done action on that
        // view as well.
        EditText dialogEdit = (EditText) dialog.findViewById(R.id.edit_text);
        dialogEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);


        UiHelper.showFullscreenDialog(dialog);

        return dialog;
    }

    /**
     * A null list saves nothing; a null prefs falls back to AppSettings.prefs, and the write is
     * applied in the background.
     */
    public static void saveStringList(List<String> list, String key, SharedPreferences prefs) {
        JSONArray listJson = new JSONArray();

        List<String> currentList = list;
        if (currentList == null) {
            return;
        }
        for (String item : currentList) {
            listJson.put(item);
        }
        if (prefs == null) {
            prefs = AppSettings.prefs;
        }
        prefs.edit().putString(key, listJson.toString()).apply();
    }
}
