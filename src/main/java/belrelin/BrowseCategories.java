/*
 * Builds, once per process, the sixteen browse categories as BrowseByCategoryData entries, each
 * with a display title, two drawable resources and a short key string, and hands the same list to
 * every caller. The first getInstance call constructs the singleton under the class lock, the
 * constructor fills the list, and getCategories returns it. CategoryAdapter and
 * CategoryPagerAdapter both read it from here, so they see identical entries in identical order.
 */
package belrelin;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

/**
 * Lazily built singleton holding the fixed BelreLin category list shown on the browse page.
 */
class BrowseCategories {
    /**
     * Null until the first getInstance call, and only ever written inside the synchronized block
     * below.
     */
    private static BrowseCategories instance = null;
    /**
     * Filled once by the constructor and never replaced. getCategories returns this field itself,
     * so a change made by any caller is visible to every other holder.
     */
    private ArrayList<BrowseByCategoryData> categories;

    private BrowseCategories() {
        populateCategories();
    }

    public static BrowseCategories getInstance() {
        // Locking on every call, not only the first, means two threads racing at startup cannot
        // build two instances.
        synchronized (BrowseCategories.class) {
            if (instance == null) {
                instance = new BrowseCategories();
            }
            return instance;
        }
    }

    private void populateCategories() {
        // Entries are added in alphabetical order of title. "Mod Post" is the one key that keeps
        // capitals and a space instead of being a single lowercase word.
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("Animals & Pets",
                R.drawable.happy_dog_head, R.drawable.bbc_lpt_animals_background, "animals"));
        categories.add(new BrowseByCategoryData("Careers & Work",
                R.drawable.bbc_business, R.drawable.bbc_lpt_careers_background, "career"));
        categories.add(new BrowseByCategoryData("Clothing",
                R.drawable.clothing, R.drawable.bbc_lpt_clothing_background, "clothing"));
        categories.add(new BrowseByCategoryData("Computers",
                R.drawable.laptop, R.drawable.bbc_lpt_computers_background, "computers"));
        categories.add(new BrowseByCategoryData("Electronics",
                R.drawable.cpu, R.drawable.bbc_lpt_electronics_background, "electronics"));
        categories.add(new BrowseByCategoryData("Food & Drink",
                R.drawable.food_drink, R.drawable.bbc_lpt_food_background, "food"));
        categories.add(new BrowseByCategoryData("Health & Fitness",
                R.drawable.tai_chi, R.drawable.bbc_lpt_health_background, "health"));
        categories.add(new BrowseByCategoryData("Home & Garden",
                R.drawable.home_garden, R.drawable.bbc_lpt_home_background, "home"));
        categories.add(new BrowseByCategoryData("Miscellaneous",
                R.drawable.cartoon_with_misc, R.drawable.bbc_lpt_misc_background, "misc"));
        categories.add(new BrowseByCategoryData("Mod Post",
                R.drawable.shield_orange, R.drawable.bbc_lpt_mod_background, "Mod Post"));
        categories.add(new BrowseByCategoryData("Money & Finance",
                R.drawable.money, R.drawable.bbc_lpt_money_background, "money"));
        categories.add(new BrowseByCategoryData("Productivity",
                R.drawable.graph, R.drawable.bbc_lpt_productivity_background, "productivity"));
        categories.add(new BrowseByCategoryData("Requests",
                R.drawable.confused, R.drawable.bbc_lpt_requests_background, "requests"));
        categories.add(new BrowseByCategoryData("School & College",
                R.drawable.graduation_cap, R.drawable.bbc_lpt_school_background, "school"));
        categories.add(new BrowseByCategoryData("Social",
                R.drawable.two_happy_girls_friends, R.drawable.bbc_lpt_social_background, "social"));
        categories.add(new BrowseByCategoryData("Traveling",
                R.drawable.bbc_tourism, R.drawable.bbc_lpt_travel_background, "travel"));
    }

    public List<BrowseByCategoryData> getCategories() {
        return categories;
    }
}
