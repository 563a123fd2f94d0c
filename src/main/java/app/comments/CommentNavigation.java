/*
 * Static helpers for the comment screen: sort option lists and their labels, the navigation, level
 * and search dialogs, and comment-tree facts such as level colors, state diffs and same-author
 * ancestor depth. In showNavigationDialog the chosen row is mapped back to a NavigationType
 * through typesList, so the type list and the label list must line up by index, as
 * getNavigationTypes and typeLabels produce them. Types that need more input open a second dialog
 * (level list, search text or time slider). That dialog first delivers its value through
 * NavigationCallbacks and only then calls onNavigationType. All state is static, and the public
 * lists are filled once in static initializers.
 */
package app.comments;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import app.account.NetworkChecks;
import app.accounts.AccountManager2;
import app.commentstate.ActiveStateFactory;
import app.commentstate.CommentState;
import app.commentstate.DefaultStateFactory;
import app.commentstate.NoneStateFactory;
import app.actions.SeekBarDialog;
import app.prefs.CommentPrefs;
import app.reddit.model.SortType;
import app.settings.AppSettings;
import theme.ThemeCache;
import app.util5.AppUtils;
import app.util5.PostUtils;
import app.util5.ResourceUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class CommentNavigation {

    /**
     * Colors for depths 2 and deeper, used in order and wrapping: level 2 takes the first entry,
     * and level 11 takes it again, since (11 - 2) % 9 = 0.
     */
    private static int[] levelColors = {
            R.color.md_blue_600,
            R.color.md_amber_600,
            R.color.md_green_400,
            R.color.md_purple_500,
            R.color.md_cyan_500,
            R.color.md_red_500,
            R.color.md_teal_700,
            R.color.md_brown_400,
            R.color.md_pink_500};

    /**
     * The sort options and their order
     */
    public static List<SortType> sortOptions = new ArrayList<>();
    /**
     * Holds SUGGESTED followed by every sortOptions entry, so each index here is one more than in
     * sortOptions; TOP is 1 there and 2 here.
     */
    public static List<SortType> suggestedSortOptions = new ArrayList<>();
    static {
        sortOptions.add(SortType.CONFIDENCE);
        sortOptions.add(SortType.TOP);
        sortOptions.add(SortType.NEW);
        sortOptions.add(SortType.CONTROVERSIAL);
        sortOptions.add(SortType.OLD);
        sortOptions.add(SortType.RANDOM);
        sortOptions.add(SortType.QA);

        // This must run after sortOptions is filled, because addAll copies its entries at this
        // moment.
        suggestedSortOptions.add(SortType.SUGGESTED);
        suggestedSortOptions.addAll(sortOptions);
    }

    /**
     * The items and their order in the navigation menu.
     */
    public enum NavigationType {
        /**
         * Declaration order is the menu order, because getNavigationTypes copies values() as they
         * stand.
         */
        ALL_COMMENTS(R.string.navigation_type_all_comments),
        TOP_LEVEL_COMMENTS(R.string.navigation_type_top_level_comments),
        NTH_LEVEL_COMMENTS(R.string.navigation_type_nth_level_comments),
        ONE_TO_N_LEVEL_COMMENTS(R.string.navigation_type_1_to_n_level_comments),
        OP(R.string.navigation_type_op),
        YOU(R.string.navigation_type_you),
        GILDED(R.string.navigation_type_gilded_comments),
        NEW(R.string.navigation_type_new_comments),
        TIME(R.string.navigation_type_time),
        LINK(R.string.navigation_type_link),
        SEARCH_AUTHOR(R.string.navigation_type_search_author),
        SEARCH_TEXT(R.string.navigation_type_search_text);

        private final int labelRes;

        NavigationType(int labelRes) {
            this.labelRes = labelRes;
        }

        public String label() {
            // The label is resolved each time it is asked for, not once when the enum is loaded.
            return AppUtils.getString2(labelRes);
        }
    }

    /**
     * Difference of two states of comments.
     */
    public enum DiffKind {
        NONE, REMOVAL, CHANGE, INSERTION, DELETION
    }

    /**
     * For types that need a parameter (level, search text, author, time), the value callback
     * always fires before onNavigationType, so the receiver already holds the value when the type
     * is applied.
     */
    public interface NavigationCallbacks {
        void onNavigationType(NavigationType type);

        void onLevel(int level);

        void onTextSearch(String query);

        void onTimeSelected(long tset);

        void onAuthorSearch(String query);
    }

    /**
     * Configures the slider shown for TIME: it has a positive button only, and the chosen slider
     * position is turned into minutes before it is reported.
     */
    private static class TimeSelectorCallback implements SeekBarDialog.SeekBarDialogCallbacks {
        NavigationCallbacks callbacks;
        Context context;

        public TimeSelectorCallback(NavigationCallbacks callbacks, Context context) {
            this.callbacks = callbacks;
            this.context = context;
        }

        @Override
        public String getPositiveText() {
            return AppUtils.getString2(R.string.ok);
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public String getNegativeText() {
            return null;
        }

        @Override
        public String getTitle() {
            return AppUtils.getString2(R.string.navigtion_time_selection_title);
        }

        @Override
        public int getMin() {
            return 0;
        }

        @Override
        public int getSelected() {
            // The slider starts at position 10, which toMinutes reads as 10 minutes.
            return 10;
        }

        @Override
        public int getMax() {
            // The top position, 65, maps through toMinutes to (65 - 60 + 1) * 60 = 360 minutes.
            return 61 + 4;
        }

        @Override
        public int getInfoColor() {
            return 1;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasNegative() {
            return false;
        }

        @Override
        public String formatValue(int value) {
            int minutes = toMinutes(value);
            return TimeUtils.formatMinutes(MyApplication.getInstance(), minutes);
        }

        /**
         * Values below 60 are minutes, every further step is a whole hour.
         */
        private int toMinutes(int value) {
            // Examples: 59 gives 59 minutes, 60 gives (0 + 1) * 60 = 60, and 61 gives 120, so the
            // steps become hourly past the first hour.
            if (value < 60) {
                return value;
            } else {
                return (value - 60 + 1) * 60;
            }
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean handleShow(PopupWindow popupWindow) {
            return false;
        }

        @Override
        public void onNegative() {

        }

        @Override
        public void onPositive(int value) {
            // The minutes are sent before the type, matching the order the other follow-up dialogs
            // use.
            int minutes = toMinutes(value);
            callbacks.onTimeSelected(minutes);
            callbacks.onNavigationType(NavigationType.TIME);
        }
    }

    /**
     * Returns without showing anything if the list, context or callbacks are null.
     */
    public static void showNavigationDialog(final List<NavigationType> typesList, List<String> typeLabels, NavigationType currentType, final Context context, final NavigationCallbacks callbacks) {
        if (typesList == null || context == null || callbacks == null) {
            return;
        }

        // A value of -1 leaves no row preselected; this also happens when currentType is not in
        // typesList.
        final int currentPos = currentType != null ? typesList.indexOf(currentType) : -1;

        com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        com.afollestad.materialdialogs.MaterialDialog dialog = builder.title(R.string.navigation_style)
                .items(typeLabels)
                .itemsCallbackSingleChoice(currentPos, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The index refers to typeLabels, so it is only right when typesList has
                        // the same order.
                        NavigationType type = typesList.get(which);
                        NavigationType finalType = type;
                        switch (type) {
                            case ALL_COMMENTS:
                                break;
                            case TOP_LEVEL_COMMENTS:
                                break;
                            case NTH_LEVEL_COMMENTS:
                                break;
                            case ONE_TO_N_LEVEL_COMMENTS: {
                                // The level is asked for before the type is applied
                                final NavigationType thisType = type;
                                showLevelDialog(context, new LevelListener() {
                                    @Override
                                    public void onLevelSelected(int level) {
                                        callbacks.onLevel(level);
                                        callbacks.onNavigationType(thisType);
                                    }
                                });
                                // Clearing finalType stops the immediate onNavigationType call
                                // below; the level dialog reports instead. If that dialog is
                                // dismissed without a choice, the type is never applied.
                                finalType = null;
                            }
                            break;
                            case OP:
                                break;
                            case YOU:
                                break;
                            case GILDED:
                                break;
                            case NEW:
                                break;
                            case TIME: {
                                SeekBarDialog mathUtils = new SeekBarDialog();
                                SeekBarDialog.SeekBarDialogCallbacks callback = new TimeSelectorCallback(callbacks, context);
                                mathUtils.show(callback);
                                finalType = null;
                            }
                            break;
                            // LINK opens no extra dialog and keeps finalType, so it is applied at
                            // once like the plain types.
                            case LINK: {
                            }
                            break;
                            case SEARCH_AUTHOR: {
                                final NavigationType thisType = type;
                                showSearchDialog(context, AppUtils.getString2(R.string.navigation_type_search_author), new SearchTextCallback() {
                                    @Override
                                    public void onTextEntered(String data) {
                                        callbacks.onAuthorSearch(data);
                                        callbacks.onNavigationType(thisType);
                                    }
                                });
                                finalType = null;
                            }
                            break;
                            case SEARCH_TEXT: {
                                final NavigationType thisType = type;
                                showSearchDialog(context, AppUtils.getString2(R.string.navigation_type_search_text), new SearchTextCallback() {
                                    @Override
                                    public void onTextEntered(String data) {
                                        callbacks.onTextSearch(data);
                                        callbacks.onNavigationType(thisType);
                                    }
                                });
                                finalType = null;
                            }
                            break;
                        }
                        if (finalType != null) {
                            callbacks.onNavigationType(finalType);
                        }
                        // Returning true accepts the chosen row.
                        return true;
                    }
                }).build();
        UiHelper.showFullscreenDialog(dialog);
    }

    public interface SearchTextCallback {
        void onTextEntered(String data);
    }

    /**
     * Returns silently on a null context or callback. The text is read once, on the positive
     * button, and is passed on as typed, with no trimming; an empty field gives an empty string.
     */
    public static void showSearchDialog(final Context context, String title, final SearchTextCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        final com.afollestad.materialdialogs.MaterialDialog dialog = AppUtils.createStyledDialogBuilder(context)
                .title(title)
                .input(null, null, new com.afollestad.materialdialogs.MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(com.afollestad.materialdialogs.MaterialDialog dialog, CharSequence input) {
                        // The input is read when the positive button is pressed
                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        String data = dialog.getInputEditText().getText().toString();
                        callback.onTextEntered(data);
                    }
                }).build();
        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * Holds levels 1 to 10, so a row index in the level dialog maps to the level index + 1.
     */
    public static List<Integer> levelChoices = new ArrayList<>();
    static {
        levelChoices.add(1);
        levelChoices.add(2);
        levelChoices.add(3);
        levelChoices.add(4);
        levelChoices.add(5);
        levelChoices.add(6);
        levelChoices.add(7);
        levelChoices.add(8);
        levelChoices.add(9);
        levelChoices.add(10);
    }

    public interface LevelListener {
        void onLevelSelected(int level);
    }

    public static void showLevelDialog(Context context, final LevelListener callback) {
        if (context == null || callback == null) {
            return;
        }

        com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice listener = new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(com.afollestad.materialdialogs.MaterialDialog dialog, View view, int which, CharSequence text) {
                callback.onLevelSelected(levelChoices.get(which));
                return true;
            }
        };
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        builder.title(R.string.select_level);
        builder.items(levelChoices);
        // Passing -1 means no level is preselected.
        builder.itemsCallbackSingleChoice(-1, listener);
        UiHelper.showFullscreenDialog(builder.build());
    }

    /**
     * Does the comment's body contain the query string
     */
    public static boolean commentBodyContains(Comment comment, String query) {
        // Returns false on null arguments or when the data node has no body_html field.
        if (comment == null || query == null) {
            return false;
        }
        if (comment.getDataNode().get("body_html") == null) {
            return false;
        }
        // The JSON field holds escaped HTML, so entities are unescaped before parsing. The first
        // fromHtml turns the markup into text; the second parses that text again, so escapes that
        // survive the first pass become characters before the case-insensitive match.
        String bodyHtml = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(comment.getDataNode().get("body_html").asText());

        CharSequence cs = Html.fromHtml(bodyHtml);
        cs = Html.fromHtml(cs.toString());
        return org.apache.commons.lang3.StringUtils.containsIgnoreCase(cs.toString(), query);
    }

    public static CommentState currentSortMode() {
        // Both possible results are states that CommentTreeNode.isTerminal treats as terminal.
        if (AppSettings.collapseCompletely) {
            return ActiveStateFactory.instance();
        }
        return DefaultStateFactory.instance();
    }

    public static int getLevelColor(Context context, int level) {
        // Levels 0 and 1 use the theme's accent color. Deeper levels cycle through levelColors;
        // level 12 gives index (12 - 2) % 9 = 1.
        if (level < 2) {
            return ThemeCache.getThemeForContext(context).getAccentColor();
        } else {
            int idx = (level - 2) % levelColors.length;
            return ResourceUtils.resolveColor(context, levelColors[idx]);
        }
    }

    /**
     * A null state counts as not visible. Example: old null and new visible gives INSERTION; old
     * visible and new null gives REMOVAL. Equal states give NONE even when visible. Unequal states
     * give CHANGE if both are visible, and NONE if neither is.
     */
    public static DiffKind compareStates(CommentState oldState, CommentState newState) {
        if (oldState == null && newState != null) {
            if (newState.isVisible()) {
                //Need to insert current node
                return DiffKind.INSERTION;
            } else {
                //No change
                return DiffKind.NONE;
            }
        } else if (oldState == null && newState == null) {
            //No change
            return DiffKind.NONE;
        } else if (newState == null) {
            return oldState.isVisible() ? DiffKind.REMOVAL : DiffKind.NONE;
        } else {
            if (oldState.equals(newState)) {
                //No change;
                return DiffKind.NONE;
            } else {
                Boolean oldVis = oldState.isVisible();
                Boolean newVis = newState.isVisible();
                if (oldVis == true && newVis == true) {
                    return DiffKind.CHANGE;
                } else if (oldVis == true && newVis == false) {
                    return DiffKind.REMOVAL;
                } else if (oldVis == false && newVis == true) {
                    return DiffKind.INSERTION;
                } else {
                    return DiffKind.NONE;
                }
            }
        }
    }

    public static int indexOfSortType(SortType sortType) {
        if (sortType == null) {
            return -1;
        }
        // Gives -1 for types not in sortOptions, such as SUGGESTED.
        return sortOptions.indexOf(sortType);
    }

    public static int indexOfSuggestedSortType(SortType sortType) {
        if (sortType == null) {
            return -1;
        }
        return suggestedSortOptions.indexOf(sortType);
    }

    public static SortType resolveSortType(Submission submission) {
        SortType sort = CommentPrefs.getInstance().getDefaultCommentSort();
        // A SUGGESTED default is replaced by the submission's own suggested sort, or by CONFIDENCE
        // when that is null. Any other default is returned unchanged.
        if (sort == SortType.SUGGESTED) {
            SortType suggestedSort = PostUtils.getSuggestedSort(submission);
            if (suggestedSort != null) {
                sort = suggestedSort;
            } else {
                sort = SortType.CONFIDENCE;
            }
        }
        return sort;
    }

    public static CommentState defaultMode() {
        return NoneStateFactory.instance();
    }

    /**
     * Depth of the top-most ancestor written by the same author as the node,
     * or -1 if there is none.
     */
    public static int getDepthOf(CommentNode node) {
        // Returns -1 for a null node, a depth-1 node, or a comment whose author is null or
        // contains the deleted or removed marker after lowercasing. Example: a depth-4 node by "a"
        // with ancestors at depth 3 "a", 2 "b" and 1 "a" returns 1, not 3.
        int depth = -1;
        if (node == null || node.getDepth() == 1) {
            return depth;
        }
        Comment comment = node.getComment();
        if (comment.getAuthor() == null || org.apache.commons.lang3.StringUtils.containsAny(
                comment.getAuthor().toLowerCase(), "[deleted]", "[removed]")) {
            return depth;
        }
        String author = comment.getAuthor();

        CommentNode directParent = node.getParent();

        // Ancestors are pushed nearest first, so popping visits the farthest one first, and the
        // first match is the top-most. Collection stops at the first ancestor of depth below
        // 1.
        Stack<CommentNode> stack = new Stack<CommentNode>();
        CommentNode currNode = directParent;
        // This stops at a null parent or at the first ancestor below depth 1, so only comment
        // ancestors are collected.
        while (currNode != null && currNode.getDepth() >= 1) {
            stack.push(currNode);
            currNode = currNode.getParent();
        }

        while (!stack.isEmpty()) {
            CommentNode c = stack.pop();
            Comment cnm = c.getComment();
            // The match is exact and case-sensitive; StringUtils.equals also handles a null author
            // on the ancestor.
            if (org.apache.commons.lang3.StringUtils.equals(author, cnm.getAuthor())) {
                return c.getDepth();
            }
        }

        return depth;
    }

    public static List<NavigationType> getNavigationTypes() {
        // A new mutable list is built on each call, so callers such as getFilteredNavTypes may
        // remove entries from it freely.
        List<NavigationType> typesList = new ArrayList<>();
        NavigationType[] types = NavigationType.values();
        Collections.addAll(typesList, types);

        // NTH_LEVEL_COMMENTS is never offered in this list, and YOU is offered only while logged
        // in.
        typesList.remove(NavigationType.NTH_LEVEL_COMMENTS);

        if (!AccountManager2.getInstance().isLoggedIn()) {
            typesList.remove(NavigationType.YOU);
        }
        return typesList;
    }

    public static List<String> typeLabels(List<NavigationType> items) {
        List<String> labels = new ArrayList<>();
        // A null input gives an empty list. Otherwise label i belongs to items[i], which keeps the
        // two lists aligned for showNavigationDialog.
        if (items == null) {
            return labels;
        }
        for (NavigationType type : items) {
            labels.add(type.label());
        }
        return labels;
    }

    /**
     * Caps the limit at 100 while {@link NetworkChecks#isConnectedAndTyped()} holds.
     */
    public static int clampLimit(int limit) {
        // Example: 250 becomes 100 while the check holds and stays 250 otherwise; 40 is unchanged
        // either way.
        if (NetworkChecks.isConnectedAndTyped()) {
            return Math.min(100, limit);
        } else {
            return limit;
        }
    }

    public static List<NavigationType> getFilteredNavTypes() {
        List<NavigationType> filteredNavTypes = CommentNavigation.getNavigationTypes();

        // These types all need a follow-up dialog or a login. Removing YOU when it is already
        // absent just returns false.
        filteredNavTypes.remove(NavigationType.TIME);
        filteredNavTypes.remove(NavigationType.SEARCH_AUTHOR);
        filteredNavTypes.remove(NavigationType.SEARCH_TEXT);
        filteredNavTypes.remove(NavigationType.YOU);
        return filteredNavTypes;
    }

    public static String sortLabel(SortType sortType) {
        // sortType must not be null, since switching on a null enum throws NullPointerException.
        // Types without a case get the error label.
        switch (sortType) {
            case SUGGESTED:
                return AppUtils.getString2(R.string.comment_sort_by_suggested);
            case CONFIDENCE:
                return AppUtils.getString2(R.string.comment_sort_by_confidence);
            case TOP:
                return AppUtils.getString2(R.string.comment_sort_by_top);
            case NEW:
                return AppUtils.getString2(R.string.comment_sort_by_new);
            case CONTROVERSIAL:
                return AppUtils.getString2(R.string.comment_sort_by_controversial);
            case OLD:
                return AppUtils.getString2(R.string.comment_sort_by_old);
            case RANDOM:
                return AppUtils.getString2(R.string.comment_sort_by_random);
            case QA:
                return AppUtils.getString2(R.string.comment_sort_by_qa);
            default:
                return AppUtils.getString2(R.string.error);
        }
    }

    public static String[] sortLabels() {
        List<String> labels = new ArrayList<>();
        // The labels follow sortOptions order, so label i matches indexOfSortType;
        // suggestedSortLabels does the same for indexOfSuggestedSortType.
        for (SortType sortType : sortOptions) {
            labels.add(sortLabel(sortType));
        }
        return labels.toArray(new String[0]);
    }

    public static String[] suggestedSortLabels() {
        List<String> labels = new ArrayList<>();
        for (SortType sortType : suggestedSortOptions) {
            labels.add(sortLabel(sortType));
        }
        return labels.toArray(new String[0]);
    }

}
