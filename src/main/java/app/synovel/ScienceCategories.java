/*
 * Holds the fixed list of twelve science categories used by the askscience screens. One instance
 * is created lazily under a class lock and fills the list in its constructor. Each caller of
 * getCategories receives that same list object, so AskScienceFeed and ScienceCategoryAdapter share
 * it, and a change made through one is seen by the other.
 */
package app.synovel;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;
import o.o.joey.R;

public class ScienceCategories {
    /**
     * Each entry holds a label, two drawable resources and a fourth string. The fourth string
     * matches the label except for Planetary Sciences ("earth sciences") and Social Sciences
     * ("Social sciences").
     */
    private ArrayList<BrowseByCategoryData> categories;
    private static ScienceCategories instance;



    private ScienceCategories() {
        this.populateCategories();
    }

    public static ScienceCategories getInstance() {
        // Locking on the class means concurrent first calls build only one instance.
        synchronized (ScienceCategories.class) {
            if (instance == null) {
                instance = new ScienceCategories();
            }
            return instance;
        }
    }

    private void populateCategories() {
        categories = new ArrayList<>();
        categories.add(new BrowseByCategoryData( "Astronomy",
                R.drawable.telescope,
                R.drawable.bbc_science_astro_background,
                "Astronomy"));
        categories.add(new BrowseByCategoryData("Biology",
                R.drawable.paramecium,
                R.drawable.bbc_science_bio_background, "Biology"));
        categories.add(new BrowseByCategoryData(
                "Chemistry", R.drawable.bbc_science,
                R.drawable.bbc_science_chem_background, "Chemistry"));
        categories.add(new BrowseByCategoryData(
                "Computing",
                R.drawable.pnp, R.drawable.bbc_science_computer_background, "Computing"));
        categories.add(new BrowseByCategoryData( "Engineering",
                R.drawable.nikola_tesla, R.drawable.bbc_science_engineering_background, "Engineering"));
        categories.add(new BrowseByCategoryData( "Mathematics",
                R.drawable.eipi, R.drawable.bbc_science_maths_background, "Mathematics"));
        categories.add(new BrowseByCategoryData( "Medicine",
                R.drawable.medical_snake_eagle, R.drawable.bbc_science_medicine_background, "Medicine"));
        categories.add(new BrowseByCategoryData( "Neuroscience" ,
                R.drawable.brain, R.drawable.bbc_science_neuro_background, "Neuroscience"));
        categories.add(new BrowseByCategoryData( "Physics", R.drawable.feynman_equation, R.drawable.bbc_science_physics_background, "Physics"));
        categories.add(new BrowseByCategoryData( "Planetary Sciences",
                R.drawable.volcano, R.drawable.bbc_science_geology_background, "earth sciences"));
        categories.add(new BrowseByCategoryData( "Psychology",
                R.drawable.psi, R.drawable.bbc_science_psycho_background, "Psychology"));
        categories.add(new BrowseByCategoryData( "Social Sciences",
                R.drawable.people_network, R.drawable.bbc_science_social_background, "Social sciences"));
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<BrowseByCategoryData> getCategories() {
        return this.categories;
    }
}
