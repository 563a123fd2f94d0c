/*
 * Watches the activity's drawer layout and calls onDrawerClosedAfterOpen each time the end drawer
 * closes after having been opened. A listener added in onActivityCreated sets the drawerWasOpened
 * flag when it finds the end drawer open, and clears that flag when the drawer closes. onDestroy
 * removes the listener, and onDetach then drops the layout reference.
 */
package app.browser;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;

import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

public class DrawerFragment extends androidx.fragment.app.VisibleFragment {
    private MyDrawerLayout drawerLayout;
    MyDrawerLayout.DrawerListener drawerListener;
    /**
     * Set by markDrawerOpened and cleared by consumeDrawerOpened, so one open pairs with at most
     * one close callback.
     */
    private boolean drawerWasOpened;

    /**
     * Test-and-clear: returns true only once after a mark, so a second close event without a new
     * open does not fire the hook again.
     */
    private boolean consumeDrawerOpened(){
        if (drawerWasOpened) {
            drawerWasOpened = false;
            return true;
        }
        return false;
    }

    protected boolean isEndDrawerOpen(){
        // Reports closed before onActivityCreated, after onDetach, or when the activity has no
        // drawer_layout.
        if (drawerLayout == null) return false;
        return drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    protected void onDrawerClosedAfterOpen(){}

    protected void markDrawerOpened() {
        drawerWasOpened = true;
    }

    /**
     * Does nothing without a drawer layout, and any exception from openDrawer is swallowed.
     */
    public void openDrawer(int gravity) {
        try {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(gravity);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        // Without a drawer layout no listener is registered, so onDrawerClosedAfterOpen never
        // runs.
        if (drawerLayout == null)return;
        drawerListener = new MyDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (isEndDrawerOpen()) {
                    markDrawerOpened();
                }
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                if (consumeDrawerOpened()) {
                    onDrawerClosedAfterOpen();
                }
            }


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
        drawerLayout.addDrawerListener(drawerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach clears drawerLayout, so the listener can still be removed
        // here.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerListener);
        }
        drawerListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerLayout = null;
    }
}
