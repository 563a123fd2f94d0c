/*
 * Passes the URI's string form to LinkHandler.openLink with fixed null and true arguments; a
 * missing intent or missing data shows the open-in-app error toast instead.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.link.LinkHandler;

import o.o.joey.R;

import app.core.DialogUtils;

/**
 * Hands the incoming data URI to LinkHandler and always finishes, whether or not anything
 * opened.
 */
public class OpenInApp extends AppCompatActivity {

    private void handleIntent() {
        Intent intent = getIntent();
        if(intent == null) {
            showOpenError();
            finish();
        } else {
            Uri data = intent.getData();
            if (data == null) {
                showOpenError();
                finish();
            } else {
                // The link is opened with this activity as context before it finishes.
                LinkHandler.openLink(OpenInApp.this, data.toString(), null, null, true, null);
                finish();
            }
        }
    }

    private void showOpenError() {
        DialogUtils.showToast(R.string.error_open_in_app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All work happens here, so the activity never shows a layout of its own.
        handleIntent();
    }
}
