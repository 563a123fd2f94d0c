/*
 * Turns a list of categories into pager pages, each a SearchFragment limited to one subreddit and
 * searching for one category's flair. Subclasses fill categories and subreddit in initCategories,
 * which the constructor calls.
 */
package app.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Data.BrowseByCategoryData;

public abstract class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    protected List<BrowseByCategoryData> categories;
    protected String subreddit;
    List<String> titles = new ArrayList<>();

    public CategoryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
        // Runs before the subclass constructor body and its field initializers, so a subclass
        // field declared with an initial value would overwrite what initCategories set.
        initCategories();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        Fragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("limit_to_sub", true);
        args.putString("search_in_subreddit", this.subreddit);
        // For the flair academic the query becomes flair:'academic'.
        String searchQuery = "flair:'" + categories.get(position).flair + "'";
        args.putString("search_query", searchQuery);

        searchFragment.setArguments(args);
        return searchFragment;
    }

    protected abstract void initCategories();

    public List<String> getCategoryTitles(){
        // Filled once; with no categories the list stays empty and the loop reruns on each call.
        if(titles != null && !titles.isEmpty()){
            return titles;
        }
        for(BrowseByCategoryData dataItem: categories){
            titles.add(dataItem.name);
        }
        return titles;
    }
}
