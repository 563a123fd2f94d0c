/*
 * Ends the app's visible task and can also stop the process. start launches it in a new, cleared
 * task that stays out of recents, and onCreate finishes it at once, then calls System.exit when
 * the extra asks for it.
 */
package o.o.joey.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {
    private static String EXTRA_KEY_SYS_EXIT = "EXTRA_SYS_EXIT";
    private boolean exitRequested;



    private void readExitExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        exitRequested = bundle.getBoolean(EXTRA_KEY_SYS_EXIT, true);
    }

    /**
     * exitProcess is stored as the extra that onCreate reads to decide whether to exit.
     */
    public static void start(Context context, boolean exitProcess) {
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_KEY_SYS_EXIT, exitProcess);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
        // When the intent has no extras, exitRequested stays false and the process is not stopped.
        readExitExtra();
        // kills the whole process unless the caller asked otherwise
        if (exitRequested) {
            System.exit(0);
        }
    }
}
