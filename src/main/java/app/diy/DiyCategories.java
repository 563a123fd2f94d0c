/*
 * Builds one shared list of eleven DIY browse categories, each with a display label, an icon
 * drawable, a background color resource and a lowercase search string. DiyCategoryAdapter and
 * DiyCategoryLoader both read this list through getInstance, so they see the same list object in
 * the same order.
 */
package app.diy;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

class DiyCategories {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DiyCategories instance;
    private ArrayList<BrowseByCategoryData> categories;

    private DiyCategories() {
        populateCategories();
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot both see null and
     * build two lists.
     */
    public static synchronized DiyCategories getInstance() {
        if (instance == null) {
            instance = new DiyCategories();
        }
        return instance;
    }

    private void populateCategories() {
        // Insertion order is display order: "3D Printing" comes first and "Home improvement" last,
        // not sorted alphabetically.
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("3D Printing", R.drawable._3d_printer, R.color.diy_3d_printing_background, "3d printing"));
        categories.add(new BrowseByCategoryData("AMA", R.drawable.mic_in_hand, R.color.diy_ama_background, "ama"));
        categories.add(new BrowseByCategoryData("Automotive", R.drawable.car, R.color.diy_automotive_background, "automotive"));
        categories.add(new BrowseByCategoryData("Carpentry", R.drawable.saw, R.color.white, "carpentry"));
        categories.add(new BrowseByCategoryData("Electronic", R.drawable.multimeter, R.color.md_teal_500, "electronic"));
        categories.add(new BrowseByCategoryData("Help", R.drawable.confused, R.color.diy_help_background, "help"));
        categories.add(new BrowseByCategoryData("Woodworking", R.drawable.planer, R.color.diy_woodworking_background, "woodworking"));
        categories.add(new BrowseByCategoryData("Metalworking", R.drawable.anvil, R.color.diy_metalworking_background, "metalworking"));
        categories.add(new BrowseByCategoryData("Other", R.drawable.snow_flake, R.color.diy_other_background, "other"));
        categories.add(new BrowseByCategoryData("Outdoor", R.drawable.mower, R.color.diy_outdoor_background, "outdoor"));
        categories.add(new BrowseByCategoryData("Home improvement", R.drawable.home_garden, R.color.diy_home_improvement_background, "home improvement"));
    }

    public List<BrowseByCategoryData> getCategories() {
        // Returns the field itself, not a copy, so a change made by any caller is seen by every
        // other user of the singleton.
        return categories;
    }
}
