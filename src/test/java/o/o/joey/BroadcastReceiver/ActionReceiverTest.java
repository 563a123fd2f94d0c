/*
 * Checks that ActionReceiver turns a broadcast carrying the CPNIE int extra into one IntHolder
 * event on the default EventBus and ignores an intent without that extra. The test instance
 * subscribes itself, so each posted holder lands in received.
 */
package o.o.joey.BroadcastReceiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.holder.IntHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {
    private final List<IntHolder> received = new ArrayList<>();

    @Subscribe
    public void onEvent(IntHolder holder) {
        received.add(holder);
    }

    @Test
    public void downloadCancelBroadcastReachesTheBusOnlyWithItsExtra() {
        EventBus.getDefault().register(this);
        try {
            Application app = RuntimeEnvironment.getApplication();
            new ActionReceiver().onReceive(app, new Intent().putExtra("CPNIE", 42));
            // An intent without CPNIE must post nothing, so exactly one event, with count 42, is
            // expected.
            new ActionReceiver().onReceive(app, new Intent().putExtra("OTHER", 7));
            assertEquals(1, received.size());
            assertEquals(42, received.get(0).getCount());
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus even when an
            // assert fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
