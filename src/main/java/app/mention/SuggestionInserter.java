/*
 * Connects mention typing in an EditText to a SuggestionListener, reporting every outcome through
 * the listener rather than returning it. applyAutocomplete decides whether the text before the
 * cursor holds a user or subreddit mention. The check methods compare an adapter's first entry
 * with the typed mention. insertMention rewrites that mention with the chosen name. All parsing is
 * delegated to MentionHelper.
 */
package app.mention;

import android.widget.EditText;

import app.sidebar.SubredditSuggestAdapter;

import org.apache.commons.lang3.StringUtils;

import app.util5.EditTextUtils;

public class SuggestionInserter {

    /**
     * Callbacks for the result of each check; insertMention also calls onNoSuggestion before it
     * edits the text.
     */
    public interface SuggestionListener {
        void onSubredditSuggested(String match);

        void onUserSuggested(String match);

        void onNoSuggestion();

        void onTopMatch();

    }


    /**
     * currentText must be the edit text's content up to at least the cursor, since it is cut at
     * the cursor position read from editText.
     */
    public static void applyAutocomplete(final EditText editText, String currentText, final SuggestionListener suggestionListener) {

        if (suggestionListener == null) {
            return;
        }

        boolean gotSuggestion = false;

        if (MentionHelper.isUserOrSubredditPrefix(currentText)) {

            int cursorPos = EditTextUtils.getCursorPosition(editText);
            if (cursorPos >= 0) {

                // look at no more than 25 characters before the cursor
                int startPos = Math.max(0, cursorPos - 25);

                // Only the 25 characters or fewer before the cursor are tested. Cursor 40 gives
                // the span 15 to 40, cursor 10 gives 0 to 10, and cursor 0 gives an empty span
                // that is skipped.
                if (startPos < cursorPos) {

                    String subString = currentText.substring(startPos, cursorPos);
                    // A user mention is tried first, and the subreddit pattern is checked only
                    // when no user name is found.
                    String userName = MentionHelper.extractUserName(subString);
                    if (!StringUtils.isBlank(userName)) {
                        suggestionListener.onUserSuggested(userName);
                        gotSuggestion = true;
                    } else {
                        String subredditName = MentionHelper.extractSubredditName(subString);
                        if (!StringUtils.isBlank(subredditName)) {
                            suggestionListener.onSubredditSuggested(subredditName);
                            gotSuggestion = true;
                        }
                    }
                }

            }

        }

        // Exactly one callback fires per call: a user suggestion, a subreddit suggestion, or
        // onNoSuggestion.
        if (!gotSuggestion) {
            suggestionListener.onNoSuggestion();
        }


    }


    public static void checkTopSubredditSuggestion(SubredditSuggestAdapter adapter, EditText editText, SuggestionListener suggestionListener) {

        if (adapter == null) {
            return;

        }

        // An empty adapter reports no suggestion, while a nonempty one whose first item does not
        // match reports nothing at all.
        if (adapter.getCount() <= 0) {
            suggestionListener.onNoSuggestion();
            return;
        }

        int cursorPos = EditTextUtils.getCursorPosition(editText);
        // Everything from the start of the text to the cursor is passed, so the pattern must match
        // that whole prefix.
        final String subString = EditTextUtils.getTextRange(editText, 0, cursorPos);

        final String subredditName = MentionHelper.extractSubredditName(subString);

        if (!StringUtils.isBlank(subredditName)) {

            // Only the first item is compared. It may carry the INVISIBLE_SPACE prefix that
            // SubredditListLoader puts on names, so both forms are accepted. For example, a typed
            // "andr" matches a first item "Android".
            if (StringUtils.startsWithIgnoreCase((CharSequence) adapter.getItem(0), subredditName) || (StringUtils.startsWithIgnoreCase((CharSequence) adapter.getItem(0), SubredditSuggestAdapter.INVISIBLE_SPACE + subredditName))) {
                suggestionListener.onTopMatch();
            }

        }



    }


    public static void checkTopUserSuggestion(UserSuggestAdapter adapter, EditText editText, SuggestionListener suggestionListener) {

        if (adapter == null) {
            return;

        }

        if (adapter.getCount() <= 0) {
            suggestionListener.onNoSuggestion();
            return;
        }

        int cursorPos = EditTextUtils.getCursorPosition(editText);
        final String subString = EditTextUtils.getTextRange(editText, 0, cursorPos);

        final String username = MentionHelper.extractUserName(subString);

        if (!StringUtils.isBlank(username)) {

            // Same check as for subreddits, but without the INVISIBLE_SPACE variant.
            if (StringUtils.startsWithIgnoreCase(adapter.getItem(0), username)) {
                suggestionListener.onTopMatch();
            }

        }



    }


    /**
     * Replaces the mention being typed before the cursor with the selected one.
     *
     * @param searchTerm  The selected user or subreddit name.
     * @param isSubreddit true if it's a subreddit mention, false for a user mention.
     * @param editText    The edit text.
     */
    public static void insertMention(String searchTerm, boolean isSubreddit, EditText editText, SuggestionListener suggestionListener) {

        if (suggestionListener == null) {
            return;
        }

        try {

            // Called before any edit, even when the text ends up unchanged.
            suggestionListener.onNoSuggestion();

            final int cursorPos = EditTextUtils.getCursorPosition(editText);

            int cursorUpdateFlag = 0;
            String resultText = "";

            if (cursorPos >= 0) {

                final String currentEditText = editText.getText().toString();

                if (cursorPos > 0) {

                    final String subString = currentEditText.substring(0, cursorPos);

                    // When the pattern does not match, match is empty. startsWithIgnoreCase with
                    // an empty prefix is true, so replacement then depends only on finding "r/" or
                    // "u/".
                    String match = isSubreddit ? MentionHelper.extractSubredditName(subString) : MentionHelper.extractUserName(subString);

                    // Text is replaced only when the chosen term passes StringUtils.startsWithIgnoreCase against the mention
                    // typed before the cursor.
                    if (StringUtils.startsWithIgnoreCase(searchTerm, match)) {

                        // Example: text "hi /r/andr more" with the cursor at 10 finds "r/" at 4.
                        // The slash at 3 moves startIndex to 3, and the span 3 to 10 becomes
                        // "/r/android ". That gives "hi /r/android  more", with the cursor at 3 +
                        // 11 = 14.
                        int startIndex = StringUtils.lastIndexOf(currentEditText.substring(0, cursorPos), isSubreddit ? "r/" : "u/");

                        if (startIndex >= 0) {

                            // Pulls in a leading slash so that "/r/x" and "r/x" are both replaced
                            // whole and buildMention's own slash is not doubled.
                            if (startIndex > 0 && currentEditText.charAt(startIndex - 1) == '/') {
                                startIndex--;
                            }

                            StringBuffer buffer = new StringBuffer(currentEditText);
                            buffer.replace(startIndex, cursorPos, buildMention(searchTerm, isSubreddit));

                            resultText = buffer.toString();
                            cursorUpdateFlag = startIndex + buildMention(searchTerm, isSubreddit).length();

                        }


                    }
                }
            }


            // A blank result means nothing was replaced and leaves the field untouched.
            if (!StringUtils.isBlank(resultText)) {
                editText.setText(resultText);
                // The selection is set only for a position inside the new text; otherwise the
                // cursor stays where setText leaves it.
                if (cursorUpdateFlag > 0 && cursorUpdateFlag <= resultText.length()) {
                    editText.setSelection(cursorUpdateFlag);
                }
            }

        } catch (Exception e) {
        }


    }


    /**
     * Always yields a slash, the prefix, the name and one trailing space, e.g. "/u/name ".
     */
    private static String buildMention(String username, boolean sub) {
        return (sub ? "/r/" : "/u/") + username + " ";
    }

}
