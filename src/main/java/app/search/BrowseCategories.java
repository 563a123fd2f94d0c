/*
 * Holds one lazily created, shared list of browse categories, each pairing a label with an icon, a
 * background drawable and a search string. The constructor registers the instance as a theme
 * listener and then fills the list, and every theme change fills it again from scratch. Pager
 * adapters read the list through getCategories, so the order of entries here is the order of their
 * pages.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;
import theme.ThemeManager;

public class BrowseCategories implements ThemeManager.ThemeListener {
    /**
     * Created on the first getInstance call and kept from then on; nothing shown here resets it.
     */
    private static BrowseCategories instance;

    /**
     * Replaced with a new list by every populate call, so a reference handed out earlier keeps the
     * entries it had and does not see a rebuild.
     */
    private ArrayList<BrowseByCategoryData> categories;

    /**
     * Registering before populate makes the instance a listener even while its first list is being
     * built; the constructor is private, so getInstance is the only way to get an instance.
     */
    private BrowseCategories() {
        ThemeManager.getInstance().addListener(this);
        populate();
    }

    public static BrowseCategories getInstance() {
        // Locking on the class makes concurrent first calls create a single instance instead of
        // two that would both register as theme listeners.
        synchronized (BrowseCategories.class) {
            if (instance == null) {
                instance = new BrowseCategories();
            }

            return instance;
        }
    }

    /**
     * Builds 29 entries in alphabetical label order; pages index into this list, so inserting or
     * moving an entry shifts every later page position. The search strings are not uniform: most
     * are one lowercase word, while some, such as CROSSPOST or Specialized Profession, keep
     * capitals and spaces, and nothing here normalises them.
     */
    private void populate() {
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData("ACADEMIC",
                R.drawable.graduation_cap,
                R.drawable.bbc_academic_background, "academic"));

        categories.add(new BrowseByCategoryData("ACTOR/ENTERTAINER",
                R.drawable.bbc_actor_entertainer,
                R.drawable.bbc_actor_entertainer_background, "actor"));

        AppSettings.isNsfwPostsAllowed();

        categories.add(new BrowseByCategoryData("ART, CULTURE & DESIGN",
                R.drawable.bbc_art_culture_design,
                R.drawable.bbc_art_culture_design_background, "art"));

        categories.add(new BrowseByCategoryData("ATHLETE",
                R.drawable.bbc_athlete,
                R.drawable.bbc_athlete_background, "athlete"));

        categories.add(new BrowseByCategoryData("AUTHOR",
                R.drawable.bbc_author,
                R.drawable.bbc_author_background, "author"));

        categories.add(new BrowseByCategoryData("BUSINESS",
                R.drawable.bbc_business,
                R.drawable.bbc_business_background, "business"));

        categories.add(new BrowseByCategoryData("CRIME/JUSTICE",
                R.drawable.bbc_crime_justice,
                R.drawable.bbc_crime_justice_background, "crime"));

        categories.add(new BrowseByCategoryData("CROSSPOST",
                R.drawable.bbc_crosspost,
                R.drawable.bbc_crosspost_background, "CROSSPOST"));

        categories.add(new BrowseByCategoryData("CUSTOMER SERVICE",
                R.drawable.bbc_customer_service,
                R.drawable.bbc_customer_service_background, "customerservice"));

        categories.add(new BrowseByCategoryData("DIRECTOR/CREW",
                R.drawable.bbc_director_crew,
                R.drawable.bbc_director_crew_background, "director"));

        categories.add(new BrowseByCategoryData("GAMING",
                R.drawable.bbc_gaming,
                R.drawable.bbc_gaming_background, "gaming"));

        categories.add(new BrowseByCategoryData("HEALTH",
                R.drawable.tai_chi,
                R.drawable.bbc_health_background, "health"));

        categories.add(new BrowseByCategoryData("JOURNALIST",
                R.drawable.bbc_journalist,
                R.drawable.bbc_journalist_background, "journalist"));

        categories.add(new BrowseByCategoryData("MEDICAL",
                R.drawable.medical_snake_eagle,
                R.drawable.bbc_medical_background, "medical"));

        categories.add(new BrowseByCategoryData("MILITARY",
                R.drawable.bbc_military,
                R.drawable.bbc_military_background, "military"));

        categories.add(new BrowseByCategoryData("MUNICIPAL",
                R.drawable.bbc_municipal,
                R.drawable.bbc_municipal_background, "municipal"));

        categories.add(new BrowseByCategoryData("MUSIC",
                R.drawable.bbc_music,
                R.drawable.bbc_music_background, "music"));

        categories.add(new BrowseByCategoryData("NEWSWORTHY EVENT",
                R.drawable.bbc_newsworthy_event,
                R.drawable.bbc_newsworthy_event_background, "newsworthy"));

        categories.add(new BrowseByCategoryData("NON PROFIT",
                R.drawable.bbc_non_profit,
                R.drawable.bbc_non_profit_background, "nonprofit"));

        AppSettings.isNsfwPostsAllowed();

        categories.add(new BrowseByCategoryData("OTHER",
                R.drawable.bbc_other,
                R.drawable.bbc_other_background, "other"));

        categories.add(new BrowseByCategoryData("PHILANTHROPY",
                R.drawable.bbc_philanthropy,
                R.drawable.bbc_philanthropy_background, "philanthropy"));

        categories.add(new BrowseByCategoryData("POLITICS",
                R.drawable.bbc_politics,
                R.drawable.bbc_politics_background, "politics"));

        categories.add(new BrowseByCategoryData("RESTAURANT/HOSPITALITY",
                R.drawable.food_drink,
                R.drawable.bbc_restaurant_hospitality_background, "restaurant"));

        categories.add(new BrowseByCategoryData("RETAIL",
                R.drawable.bbc_retail,
                R.drawable.bbc_retail_background, "retail"));

        categories.add(new BrowseByCategoryData("SCIENCE",
                R.drawable.bbc_science,
                R.drawable.bbc_science_background, "science"));

        categories.add(new BrowseByCategoryData("SPECIALIZED PROFESSION",
                R.drawable.bbc_specialized_profession,
                R.drawable.bbc_specialized_profession_background, "Specialized Profession"));

        categories.add(new BrowseByCategoryData("TECHNOLOGY",
                R.drawable.mangalyan,
                R.drawable.bbc_technology_background, "Technology"));

        categories.add(new BrowseByCategoryData("TOURISM",
                R.drawable.bbc_tourism,
                R.drawable.bbc_tourism_background, "Tourism"));

        categories.add(new BrowseByCategoryData("UNIQUE EXPERIENCE",
                R.drawable.snow_flake,
                R.drawable.bbc_unique_experience_background, "Unique Experience"));
    }

    @Override
    public void onThemeChanged(boolean isExitAnimation) {
        populate();
    }

    /**
     * Returns the live list itself, not a copy, so changes one caller makes show up for every
     * other caller until the next rebuild.
     */
    public List<BrowseByCategoryData> getCategories(){
        return categories;
    }
}
