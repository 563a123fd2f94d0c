/*
 * Declares the Android activity lifecycle hooks, plus saving state and receiving results, as one
 * interface for implementers to receive.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallbacks {
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onSaveInstanceState(Bundle bundle);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
