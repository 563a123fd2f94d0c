/*
 * Holds the profile screen's sort choices and small string checks on the profile tab name and the
 * signed-in user. SORT_TYPES fixes the order in which the sort dialog lists sorts, so list
 * positions, display names and the saved sort index all come from it. The helpers here are static,
 * and one static list is shared.
 */
package app.profile;

import java.util.ArrayList;
import java.util.List;

import app.accounts.AccountManager2;


import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.Sorting;

public class SortUtils {

    /**
     * Positions 0 to 3 are Hot, New, Top, Controversial. The sort dialog treats positions 2 and up
     * as needing a time range.
     */
    public static List<Sorting> SORT_TYPES = new ArrayList<>();

    static {
        SORT_TYPES.add(Sorting.HOT);
        SORT_TYPES.add(Sorting.NEW);
        SORT_TYPES.add(Sorting.TOP);
        SORT_TYPES.add(Sorting.CONTROVERSIAL);
    }

    public static boolean isSavedPage(String where) {
        return StringUtils.equalsIgnoreCase(where, "saved");
    }

    public static boolean isProfileTab(String where) {
        // Throws NullPointerException when where is null, unlike isSavedPage, which returns false.
        String tabs[] = {"overview", "comments", "submitted"};
        for (String tab : tabs) {
            if (where.equalsIgnoreCase(tab)) {
                return true;
            }
        }
        return false;
    }

    /**
     * RISING gets a name even though it is not in SORT_TYPES, so it never appears in the dialog.
     */
    public static String sortName(Sorting sort) {
        switch (sort) {
            case HOT:
                return "Hot";
            case NEW:
                return "New";
            case TOP:
                return "Top";
            case CONTROVERSIAL:
                return "Controversial";
            case RISING:
                return "Rising";
            default:
                return "ERROR";
        }
    }

    /**
     * Follows SORT_TYPES order, giving {"Hot", "New", "Top", "Controversial"}.
     */
    public static String[] sortNames() {
        List<String> sortNames = new ArrayList<String>();
        for (Sorting s : SORT_TYPES) {
            sortNames.add(sortName(s));
        }
        return sortNames.toArray(new String[0]);
    }

    public static int indexOfSort(Sorting sort) {
        // Returns -1 for a sort not in SORT_TYPES, such as RISING.
        return SORT_TYPES.indexOf(sort);
    }

    public static boolean isNotCurrentUser(String username) {
        // A null current username never matches, so the result is then true; a null argument
        // throws.
        return !username.equalsIgnoreCase(AccountManager2.getInstance().getUsername());
    }


}
