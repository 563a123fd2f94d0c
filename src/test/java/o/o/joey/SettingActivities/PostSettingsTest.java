package o.o.joey.SettingActivities;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.CommentPrefs;
import o.o.joey.AppTestSupport;
import o.o.joey.R;
import app.prefs.ViewPrefs;

@RunWith(RobolectricTestRunner.class)
public class PostSettingsTest {
    @Test
    public void swipePostsSwitchIsStoredForThePostPager() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        PostSettings screen = Robolectric.buildActivity(PostSettings.class).setup().get();
        CompoundButton toggle = screen.findViewById(R.id.setting_swipe_posts_switch);
        boolean before = ViewPrefs.getInstance().isSwipePosts();
        assertEquals(before, toggle.isChecked());

        toggle.performClick();
        assertEquals(!before, ViewPrefs.getInstance().isSwipePosts());
    }

    @Test
    public void hideBlockedCommentsSwitchIsStored() throws Exception {
        AppTestSupport.server();
        AppTestSupport.startProviders();
        CommentSettings comments = Robolectric.buildActivity(CommentSettings.class).setup().get();
        CompoundButton hideBlocked = comments.findViewById(R.id.hide_blocked_comment_switch);
        boolean hidden = CommentPrefs.getInstance().isHideBlockedUserComments();
        assertEquals(hidden, hideBlocked.isChecked());
        hideBlocked.performClick();
        assertEquals(!hidden, CommentPrefs.getInstance().isHideBlockedUserComments());
    }
}
