/*
 * Reports to subclasses, through onEndDrawerClosed, the close that follows an opening of the
 * activity's end-side drawer. onActivityCreated finds the drawer layout in the host activity and
 * attaches a listener. When a drawer opens while the end drawer is open, a pending flag is set,
 * and the next drawer close clears that flag and fires the hook. The listener is removed in
 * onDestroy and the layout reference is dropped in onDetach. Without a drawer layout no listener
 * is attached, isEndDrawerOpen returns false and openDrawerGravity does nothing.
 */
package app.photoviewer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import o.o.joey.CustomViews.MyDrawerLayout;
import o.o.joey.R;

public class BaseDrawerFragment extends androidx.fragment.app.VisibleFragment {
    private MyDrawerLayout drawerLayout;
    private boolean openPending;
    MyDrawerLayout.DrawerListener drawerListener;

    /**
     * Reads and clears the flag in one step, so one opening leads to at most one onEndDrawerClosed
     * call.
     */
    private boolean consumeOpenPending() {
        if (openPending) {
            openPending = false;
            return true;
        }
        return false;
    }

    protected boolean isEndDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        return drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    protected void onEndDrawerClosed() {

    }

    protected void setOpenPending() {
        openPending = true;
    }

    public void openDrawerGravity(int gravity) {
        // Any exception thrown while opening is caught and ignored, so the call then has no
        // effect.
        try {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(gravity);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }

        drawerListener = new MyDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (consumeOpenPending()) {
                    onEndDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (isEndDrawerOpen()) {
                    setOpenPending();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so drawerLayout is still set here when the listener is
        // removed.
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
