/*
 * Holds one lazily built list of browse categories for the india feed, each entry built from two
 * strings and two drawable resources. The category grid adapter and the category pager adapter
 * both read this same list through getInstance.
 */
package app.feed.india;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

class BrowseCategories {

    private static BrowseCategories instance;

    private ArrayList<BrowseByCategoryData> categories;

    private BrowseCategories() {
        populateCategories();
    }

    /**
     * Locking on the class makes the null check and the construction one step, so threads racing
     * on the first call share one instance. The lock is taken on every call, not only the first.
     */
    public static BrowseCategories getInstance() {
        synchronized (BrowseCategories.class) {
            if (instance == null) {
                instance = new BrowseCategories();
            }
            return instance;
        }
    }

    private void populateCategories() {
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("AMA", R.drawable.mic_in_hand, R.drawable.bbc_india_ama_background, "AMA"));
        categories.add(new BrowseByCategoryData("AskIndia", R.drawable.confused, R.drawable.bbc_india_askindia_background, "AskIndia"));
        categories.add(new BrowseByCategoryData("Business/Finance", R.drawable.rupee, R.drawable.bbc_india_business_background, "Business/Finance"));
        categories.add(new BrowseByCategoryData("Food", R.drawable.chapati, R.drawable.bbc_india_food_background, "Food"));
        categories.add(new BrowseByCategoryData("Non-Political", R.drawable.door_handle, R.drawable.bbc_india_non_political_background, "Non-Political"));
        // Policy/Economy and Politics use the same background drawable.
        categories.add(new BrowseByCategoryData("Policy/Economy", R.drawable.indian_parliament, R.drawable.bbc_india_politics_background, "Policy/Economy"));
        categories.add(new BrowseByCategoryData("Politics", R.drawable.vote_finger, R.drawable.bbc_india_politics_background, "Politics"));
        categories.add(new BrowseByCategoryData("[R]eddiquette", R.drawable.guys_wearing_lungi_talk, R.drawable.bbc_india_rediquette_background, "[R]eddiquette"));
        categories.add(new BrowseByCategoryData("Scheduled", R.drawable.calendar_large, R.drawable.bbc_india_scheduled_background, "Scheduled"));
        // This is the one entry whose last string differs from its first: "Science" against
        // "Science/Technology". In every other entry the two strings match.
        categories.add(new BrowseByCategoryData("Science/Technology", R.drawable.mangalyan, R.drawable.bbc_india_science_background, "Science"));
        categories.add(new BrowseByCategoryData("Sports", R.drawable.hockey_player, R.drawable.bbc_india_sports_background, "Sports"));
    }

    public List<BrowseByCategoryData> getCategories() {
        // Callers get the stored list itself, so a change made by one caller is seen by every
        // other user of the singleton.
        return categories;
    }
}
