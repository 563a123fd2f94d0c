/*
 * Persists drafts as a list of strings in a private SharedPreferences file, and offers static
 * helpers that read the rich editor's content. Fancy drafts differ from markdown drafts only by a
 * fixed prefix, which addDraft adds and extractDraftText removes. getEditorText blocks the calling
 * thread while a DraftTextFetcher runs on the main thread; a DraftTextCallback then fills a shared
 * one-element array and releases a latch. getDrafts reads through PrefsUtils on each call, and the
 * object caches no list.
 */
package app.drafts;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.errors.CodedException;
import app.errors.NotFoundException;
import app.prefs.StatePrefs;
import app.util5.PrefsUtils;
import app.util5.UiHelper;

import org.jsoup.Jsoup;

import o.o.joey.Activities.EditorActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import richeditor.RichEditor;

import org.apache.commons.lang3.StringUtils;

public class DraftStore
{
    /**
     * Created lazily by getInstance on the first call.
     */
    private static DraftStore instance;

    private SharedPreferences prefs;

    private DraftStore()
    {
        prefs = MyApplication.getInstance().getSharedPreferences("draft_prefs", Context.MODE_PRIVATE);
    }

    public static String extractDraftText(String rawInput)
    {
        // Non-fancy input gives an empty string, not the input: "plain" gives "", while the marker
        // followed by "<p>x</p>" gives "<p>x</p>".
        if (isFancyDraft(rawInput))
        {
            return StringUtils.removeStart(rawInput, "|~@#||~");
        }
        else
        {
            // ignore rawInput, it is not a fancy mode draft
            return "";
        }
    }
    
    public static String getEditorText(EditorActivity activity)
    {
        if (activity == null)
        {
            return "";
        }

        RichEditor editor = activity.getEditor();
        if (editor == null)
        {
            return "";
        }
        
        // The latch and the one-slot array are the only link to the main-thread callback; the
        // callback writes the slot before counting down, so the value is visible once await
        // returns.
        final CountDownLatch latch = new CountDownLatch(1);
        
        String[] editorResult = new String[1];
        
        UiHelper.runOnMainThread(new DraftTextFetcher(editor, activity, editorResult, latch));
        
        try
        {
            // Waits at most four seconds; on timeout the slot still holds its initial null unless
            // the callback has written it by then.
            if(!latch.await(4, TimeUnit.SECONDS))
            {
                // the editor did not answer in time,
                // so switch the preference to markdown mode for future invocations
                StatePrefs.getInstance().setMarkdownEditor(true);
            }
        }
        catch(InterruptedException err)
        {
            // An interrupted wait gives up on the editor and reports no content.
            return "";
        }

        return editorResult[0];
    }
    
    public static String getEditorPlainText(EditorActivity activity)
    {
        String draftText = DraftStore.getEditorText(activity);
        String draftPlain = "";
        try {
            // Any throw while parsing, for example on text that never arrived, leaves the plain
            // text as an empty string.
            draftPlain = Jsoup.parse(draftText).text();
        } catch (Throwable err) {
            // soft crash
        }
        return draftPlain;
    }
    
    public static DraftStore getInstance()
    {
        if (instance == null)
        {
            instance = new DraftStore();
        }
        return instance;
    }

    public static boolean isFancyDraft(String rawInput)
    {
        return StringUtils.startsWith(rawInput, "|~@#||~");
    }

    public static boolean hasContent(EditorActivity activity, WebView webView, EditText editText, boolean markdownMode)
    {
        if(markdownMode)
        {
            if (editText == null)
            {
                return false;
            }
            // isBlank treats whitespace-only text as empty, so "   " counts as no content.
            return !StringUtils.isBlank(editText.getText());
        }
        else
        {
            // The rich editor is queried through getEditorText, which can block for up to four
            // seconds.
            String currentTxt = DraftStore.getEditorPlainText(activity);
            return !StringUtils.isBlank(currentTxt);
        }
    }
    
    private void saveDrafts(List<String> drafts)
    {
        if (drafts == null)
        {
            return;
        }
        // Each save rewrites the whole list under a single key.
        PrefsUtils.writeList(prefs, "DRAFT_KEY", drafts);
    }
    
    public void removeDraft(int pos)
    {
        List<String> newDrafts = getDrafts();
        // An out-of-range position leaves the list unchanged, but the list is still written back.
        if (pos >= 0 && pos < newDrafts.size())
        {
            newDrafts.remove(pos);
        }
        // save changes
        saveDrafts(newDrafts);
    }

    public List<String> getDrafts()
    {
        return PrefsUtils.readList(prefs, "DRAFT_KEY", "");
    }


    public void addDraft(String draft_text, boolean isFancyDraft) throws CodedException
    {
        // Blank drafts are rejected before the prefix is added, so addDraft can't store a marker
        // with no text.
        if (StringUtils.isBlank(draft_text))
        {
            throw new NotFoundException(R.string.draft_exception_empty_draft);
        }
        
        if(isFancyDraft)
        {
            draft_text = "|~@#||~" + draft_text;
        }
        
        // The LinkedHashSet keeps the existing order and drops duplicates: adding "a" to ["a","b"]
        // leaves ["a","b"], and a repeated draft is not moved to the end.
        List<String> drafts = getDrafts();
        
        // make a set of the current drafts
        Set<String> newDrafts = new LinkedHashSet<>(drafts);
        
        // add the new one
        newDrafts.add(draft_text);
        
        // convert the set back to a list and write that back to SharedPrefs
        saveDrafts(new ArrayList<String>(newDrafts));
    }

}
