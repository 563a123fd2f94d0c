/*
 * Abstract drawer fragment that makes subclasses supply a content title; onCreate only defers to
 * its parent.
 */
package app.photoviewer;

import android.os.Bundle;

public abstract class AbstractDrawerContentFragment extends DrawerContentFragment {

    public abstract String getContentTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
