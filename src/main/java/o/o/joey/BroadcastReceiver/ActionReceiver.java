package o.o.joey.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.holder.IntHolder;

import org.greenrobot.eventbus.EventBus;

public class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents that carry this extra are forwarded; any other broadcast is ignored.
        final String extraKey = "CPNIE";

        if (intent.hasExtra(extraKey)) {
            // The default 0 is returned only if the extra is present but does not hold an int.
            int id = intent.getIntExtra(extraKey, 0);
            // The id is wrapped in an IntHolder before it is posted on the EventBus.
            IntHolder intHolder = new IntHolder(id);
            EventBus.getDefault().post(intHolder);
        }
    }
}
