package o.o.joey.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started over the app when it comes back after a long idle, at most once every 10 s. It has no
 * screen of its own and closes at once, handing back to the activity below.
 */
public class SentinalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}
