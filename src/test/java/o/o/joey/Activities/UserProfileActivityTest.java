package o.o.joey.Activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import o.o.joey.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void showsTheUsersPostsAndComments() throws Exception {
        AppTestSupport.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("username", "bob");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.screenText(profile).contains("A lighthouse at dawn"));
        String text = AppTestSupport.screenText(profile);
        assertTrue(text, text.contains("bob"));
        assertTrue(text, text.contains("A lighthouse at dawn"));
        assertTrue(text, text.contains("Thanks, it was cold out there."));
        assertFalse(text, text.contains("My cat on the keyboard"));
    }
}
