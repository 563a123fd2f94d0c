/*
 * Holds the fixed list of science browse categories as a lazily built, process-wide singleton. The
 * private constructor fills the list once, and every caller of getCategories gets that same list
 * object.
 */
package science;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

class ScienceCategoryRepository {

    /**
     * Each entry carries a display label, an icon drawable, a background drawable and a key that
     * is the label in lower case.
     */
    private ArrayList<BrowseByCategoryData> categories;
    private static ScienceCategoryRepository instance;

    private ScienceCategoryRepository() {
        populateCategories();
    }

    /**
     * synchronized ensures that concurrent first calls still create only one instance, so the list
     * is populated only once.
     */
    public static synchronized ScienceCategoryRepository getInstance() {
        if (instance == null) {
            instance = new ScienceCategoryRepository();
        }

        return instance;
    }

    /**
     * The 21 entries are added in alphabetical order of their labels, and that is the order
     * callers see.
     */
    private void populateCategories() {
        categories = new ArrayList<>();
        // The last argument is the label in lower case, e.g. "Computer Science" pairs with
        // "computer science".
        categories.add(new BrowseByCategoryData("Animal Science", R.drawable.happy_dog_head, R.drawable.bbc_science_animal_background, "animal science"));
        categories.add(new BrowseByCategoryData("Anthropology", R.drawable.evolution, R.drawable.bbc_science_anthro_background, "anthropology"));
        categories.add(new BrowseByCategoryData("Astronomy", R.drawable.telescope, R.drawable.bbc_science_astro_background, "astronomy"));
        categories.add(new BrowseByCategoryData("Biology", R.drawable.paramecium, R.drawable.bbc_science_bio_background, "biology"));
        categories.add(new BrowseByCategoryData("Cancer", R.drawable.crab, R.drawable.bbc_science_cancer_background, "cancer"));
        categories.add(new BrowseByCategoryData("Chemistry", R.drawable.bbc_science, R.drawable.bbc_science_chem_background, "chemistry"));
        categories.add(new BrowseByCategoryData("Computer Science", R.drawable.pnp, R.drawable.bbc_science_computer_background, "computer science"));
        categories.add(new BrowseByCategoryData("Earth Science", R.drawable.earth, R.drawable.bbc_science_earth_background, "earth science"));
        categories.add(new BrowseByCategoryData("Engineering", R.drawable.nikola_tesla, R.drawable.bbc_science_engineering_background, "engineering"));
        categories.add(new BrowseByCategoryData("Environment", R.drawable.enviornment_earth_people, R.drawable.bbc_science_envior_background, "environment"));
        categories.add(new BrowseByCategoryData("Epidemiology", R.drawable.germ, R.drawable.bbc_science_epidemiology_background, "epidemiology"));
        categories.add(new BrowseByCategoryData("Geology", R.drawable.volcano, R.drawable.bbc_science_geology_background, "geology"));
        categories.add(new BrowseByCategoryData("Health", R.drawable.tai_chi, R.drawable.bbc_science_health_background, "health"));
        categories.add(new BrowseByCategoryData("Mathematics", R.drawable.eipi, R.drawable.bbc_science_maths_background, "mathematics"));
        categories.add(new BrowseByCategoryData("Medicine", R.drawable.medical_snake_eagle, R.drawable.bbc_science_medicine_background, "medicine"));
        categories.add(new BrowseByCategoryData("Nanoscience", R.drawable.transparent_png, R.drawable.bbc_science_nano_background, "nanoscience"));
        categories.add(new BrowseByCategoryData("Neuroscience", R.drawable.brain, R.drawable.bbc_science_neuro_background, "neuroscience"));
        categories.add(new BrowseByCategoryData("Paleontology", R.drawable.dinosaur_fossil, R.drawable.bbc_science_paleo_background, "paleontology"));
        categories.add(new BrowseByCategoryData("Physics", R.drawable.feynman_equation, R.drawable.bbc_science_physics_background, "physics"));
        categories.add(new BrowseByCategoryData("Psychology", R.drawable.psi, R.drawable.bbc_science_psycho_background, "psychology"));
        categories.add(new BrowseByCategoryData("Social Science", R.drawable.people_network, R.drawable.bbc_science_social_background, "social science"));
    }

    /**
     * Returns the internal list itself rather than a copy, so a change made through one caller is
     * seen by all others.
     */
    public List<BrowseByCategoryData> getCategories() {
        return categories;
    }

}
