/*
 * Hosts the reading-list fragment in a frame layout under a titled toolbar. After the container is
 * laid out, it asks TutorialMaster to show a tooltip keyed "READING_LIST" at the container's
 * centre.
 */
package o.o.joey.Activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.sephiroth.android.library.tooltip.Tooltip;

import app.core.DialogUtils2;
import app.browser.ReadingListFragment;

import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

public class BookmarkActivity extends SlidingBaseActivity {

    FrameLayout container;
    Fragment bookmarkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.bookmark_activity);
        showMessageLong(DialogUtils2.getString(R.string.bookmarks_activity_title),
                R.id.toolbar, true, true);
        container = findViewById(R.id.frame_layout);
        // Posting to the container delays the tooltip until the view is attached and laid out, so
        // the anchor has a size.
        container.post(new Runnable() {
            @Override
            public void run() {
                TutorialMaster.showTooltip(0L, container,
                        0.5f, "READING_LIST",
                        DialogUtils2.getString(R.string.reading_list_tutorial),
                        Tooltip.Gravity.CENTER, 300, null,
                        false, null);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // On recreation the FragmentManager has already restored the tagged fragment; a new one is
        // created and committed only when none is found, so duplicates never pile up under the
        // same tag.
        bookmarkFragment = manager.findFragmentByTag("ba_bookmark_fragment");
        if (bookmarkFragment == null) {
            bookmarkFragment = ReadingListFragment.newInstance();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frame_layout, bookmarkFragment,
                    "ba_bookmark_fragment");
            transaction.commit();
        }

    }
}
