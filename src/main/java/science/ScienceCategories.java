/*
 * Builds the fixed list of science browse categories once, on the first getInstance call, and
 * hands the same list to every caller. Each entry pairs a display title with an icon drawable, a
 * background drawable and a lowercase form of the title. The 21 entries are added in alphabetical
 * order of title, and the ArrayList keeps that order.
 */
package science;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

class ScienceCategories {

    private static ScienceCategories instance;

    public static ScienceCategories getInstance() {
        // Creation and return happen under the class lock, so callers on different threads cannot
        // create two instances.
        synchronized (ScienceCategories.class) {
            if (instance == null) {
                instance = new ScienceCategories();
            }
            return instance;
        }
    }

    private ArrayList<BrowseByCategoryData> categories;

    private ScienceCategories(){
        populateCategories();
    }

    private void populateCategories() {
        // Each call starts a new list, so the entries are never duplicated; the constructor is the
        // only caller.
        this.categories = new ArrayList<>();

        this.categories.add(new BrowseByCategoryData("Animal Science", R.drawable.happy_dog_head, R.drawable.bbc_science_animal_background, "animal science"));
        this.categories.add(new BrowseByCategoryData("Anthropology", R.drawable.evolution, R.drawable.bbc_science_anthro_background, "anthropology"));
        this.categories.add(new BrowseByCategoryData("Astronomy", R.drawable.telescope, R.drawable.bbc_science_astro_background, "astronomy"));
        this.categories.add(new BrowseByCategoryData("Biology", R.drawable.paramecium, R.drawable.bbc_science_bio_background, "biology"));
        this.categories.add(new BrowseByCategoryData("Cancer", R.drawable.crab, R.drawable.bbc_science_cancer_background, "cancer"));
        this.categories.add(new BrowseByCategoryData("Chemistry", R.drawable.bbc_science, R.drawable.bbc_science_chem_background, "chemistry"));
        this.categories.add(new BrowseByCategoryData("Computer Science", R.drawable.pnp, R.drawable.bbc_science_computer_background, "computer science"));
        this.categories.add(new BrowseByCategoryData("Earth Science", R.drawable.earth, R.drawable.bbc_science_earth_background, "earth science"));
        this.categories.add(new BrowseByCategoryData("Engineering", R.drawable.nikola_tesla, R.drawable.bbc_science_engineering_background, "engineering"));
        this.categories.add(new BrowseByCategoryData("Environment", R.drawable.enviornment_earth_people, R.drawable.bbc_science_envior_background, "environment"));
        this.categories.add(new BrowseByCategoryData("Epidemiology", R.drawable.germ, R.drawable.bbc_science_epidemiology_background, "epidemiology"));
        this.categories.add(new BrowseByCategoryData("Geology", R.drawable.volcano, R.drawable.bbc_science_geology_background, "geology"));
        this.categories.add(new BrowseByCategoryData("Health", R.drawable.tai_chi, R.drawable.bbc_science_health_background, "health"));
        this.categories.add(new BrowseByCategoryData("Mathematics", R.drawable.eipi, R.drawable.bbc_science_maths_background, "mathematics"));
        this.categories.add(new BrowseByCategoryData("Medicine", R.drawable.medical_snake_eagle, R.drawable.bbc_science_medicine_background, "medicine"));
        // This entry uses R.drawable.transparent_png as its icon, unlike the others, which each
        // use a distinct picture.
        this.categories.add(new BrowseByCategoryData("Nanoscience", R.drawable.transparent_png, R.drawable.bbc_science_nano_background, "nanoscience"));
        this.categories.add(new BrowseByCategoryData("Neuroscience", R.drawable.brain, R.drawable.bbc_science_neuro_background, "neuroscience"));
        this.categories.add(new BrowseByCategoryData("Paleontology", R.drawable.dinosaur_fossil, R.drawable.bbc_science_paleo_background, "paleontology"));
        this.categories.add(new BrowseByCategoryData("Physics", R.drawable.feynman_equation, R.drawable.bbc_science_physics_background, "physics"));
        this.categories.add(new BrowseByCategoryData("Psychology", R.drawable.psi, R.drawable.bbc_science_psycho_background, "psychology"));
        this.categories.add(new BrowseByCategoryData("Social Science", R.drawable.people_network, R.drawable.bbc_science_social_background, "social science"));
    }

    public List<BrowseByCategoryData> getCategories() {
        // The live list is returned, not a copy, so any change a caller makes is seen by every
        // other user of the instance, including ScienceFeedPagerAdapter.
        return categories;
    }
}
