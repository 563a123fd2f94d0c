package app.diy;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

/**
 * Lazily created singleton that holds the fixed DIY category list for the whole process.
 */
class DiyCategories {
    private static DiyCategories instance;
    private ArrayList<BrowseByCategoryData> categories;

    private DiyCategories() {
        populateCategories();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized DiyCategories getInstance() {
        if (instance == null) {
            instance = new DiyCategories();
        }
        return instance;
    }

    /**
     * Built once, from the constructor only. Each entry holds a display label, a lowercase value,
     * an icon and a background color resource.
     */
    private void populateCategories() {
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("3D Printing", "3d printing", R.drawable._3d_printer, R.color.diy_3d_printing_background));
        categories.add(new BrowseByCategoryData("AMA", "ama", R.drawable.mic_in_hand, R.color.diy_ama_background));
        categories.add(new BrowseByCategoryData("Automotive", "automotive", R.drawable.car, R.color.diy_automotive_background));
        categories.add(new BrowseByCategoryData("Carpentry", "carpentry", R.drawable.saw, R.color.white));
        categories.add(new BrowseByCategoryData("Electronic", "electronic", R.drawable.multimeter, R.color.md_teal_500));
        categories.add(new BrowseByCategoryData("Help", "help", R.drawable.confused, R.color.diy_help_background));
        categories.add(new BrowseByCategoryData("Woodworking", "woodworking", R.drawable.planer, R.color.diy_woodworking_background));
        categories.add(new BrowseByCategoryData("Metalworking", "metalworking", R.drawable.anvil, R.color.diy_metalworking_background));
        categories.add(new BrowseByCategoryData("Other", "other", R.drawable.snow_flake, R.color.diy_other_background));
        categories.add(new BrowseByCategoryData("Outdoor", "outdoor", R.drawable.mower, R.color.diy_outdoor_background));
        categories.add(new BrowseByCategoryData("Home improvement", "home improvement", R.drawable.home_garden, R.color.diy_home_improvement_background));
    }

    /**
     * Returns the live list rather than a copy, so a change made by any caller is seen by every
     * user of the singleton.
     */
    public List<BrowseByCategoryData> getCategories() {
        return categories;
    }
}
