/*
 * Hosts a single SubredditFragment on a transparent window. The window and decor backgrounds are
 * cleared before super.onCreate, then the layout is set. A fragment is added only when none is
 * found under its tag, so a recreated activity keeps the restored one.
 */
package o.o.joey.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.photoviewer.SubredditFragment;

import o.o.joey.R;

public class Test extends SlidingBaseActivity {

    SubredditFragment recyclerFragment = null;

    static {
        // Runs once when the class loads, before any instance exists, and switches on AppCompat's
        // loading of vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        FragmentManager fm = getSupportFragmentManager();
        recyclerFragment = (SubredditFragment) fm.findFragmentByTag("recycler_view_fragment");
        if (recyclerFragment == null) {
            recyclerFragment = new SubredditFragment();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_layout, recyclerFragment
                    , "recycler_view_fragment");
            ft.commit();
        }
    }
}
