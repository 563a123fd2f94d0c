/*
 * SearchActivity hosts one SearchBaseFragment that runs a search described by the intent extras.
 * onCreate reads the extras, titles the toolbar with the query and adds the fragment with its
 * arguments only when no fragment tagged "search_fragment" exists. After recreation, the fragment
 * the FragmentManager restored is reused with its original arguments. Volume keys go to
 * VolumeKeyHandler before the default dispatch.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.galnonia.GalnoNiaCache;
import app.prefs.GeneralPrefs;

import app.volume.VolumeKeyHandler;

import net.dean.jraw.models.GalnoNia;

import o.o.joey.R;

import search.SearchBaseFragment;

public class SearchActivity extends SlidingBaseActivity  {

    private SearchBaseFragment searchFragment;

    private boolean limitToSub;
    private String searchQuery;

    private String subreddit;
    private GalnoNia galnoNia;

    private String extraSort;
    private String extraTimePeriod;


    @Override
    public boolean shouldHideAds() {
        return GeneralPrefs.getInstance().isInlineAdsEnabled();
    }
    /**
     * Default dispatch runs only when VolumeKeyHandler returns false for the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return VolumeKeyHandler.getInstance().handleKeyEvent(this, event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.search_activity);
        readIntentExtras();
        setupToolbar(searchQuery, R.id.toolbar, true, true);
        // handle arrow click here
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        FragmentManager fm = getSupportFragmentManager();
        searchFragment = (SearchBaseFragment) fm.findFragmentByTag("search_fragment");
        // On recreation the tagged fragment is found, and no new arguments are built from the
        // extras.
        if (searchFragment == null) {
            searchFragment = new SearchBaseFragment();
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.frame_layout, searchFragment, "search_fragment");

            Bundle bundle = new Bundle();
            bundle.putBoolean("limit_to_sub", limitToSub);
            // Only one of the galnonia and subreddit arguments is set.
            if (galnoNia != null) {
                bundle.putString("search_in_galnoNia", galnoNia.getDisplayName());
            } else {
                bundle.putString("search_in_subreddit", subreddit);
            }
            bundle.putString("search_query", searchQuery);
            bundle.putString("extra_sort", extraSort);
            bundle.putString("extra_time_period", extraTimePeriod);
            searchFragment.setArguments(bundle);
            t.commit();
        }
    }

    /**
     * Home opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
     * existing HomeActivity in the task. Other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i != android.R.id.home) {
            return false;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }

    /**
     * Expects intent extras to be present. Query, sort and period default to "". When the
     * galnonia extra is present, subreddit stays null and the galnonia comes from
     * GalnoNiaCache.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        searchQuery = getIntent().getExtras().getString("search_query", "");
        extraTimePeriod = getIntent().getExtras().getString("extra_time_period", "");
        extraSort = getIntent().getExtras().getString("extra_sort", "");
        if (getIntent().hasExtra("obfuscation")) {
            galnoNia = GalnoNiaCache.getCached(getIntent().getExtras().getString("obfuscation"));
        } else {
            subreddit = getIntent().getExtras().getString("erewrhg");
        }
        limitToSub = getIntent().getExtras().getBoolean("limit_to_sub", false);

    }

}
