/*
 * Shows a loading screen while the album at the "url" extra is opened. onCreate themes the
 * toolbar, suppresses ads, reads the extra and passes the URL and this activity to
 * AlbumOpener.launch. The activity implements the opener's listener: onFinished closes the screen
 * with a fade. isActive reports false once the activity is finishing or onDestroy has run.
 */
package o.o.joey.Activities;

import android.os.Bundle;

import theme.ResolvedTheme;
import theme.ThemeCache;
import theme.ThemeDefaults;

import app.ui5.AlbumOpener;

import o.o.joey.R;

/**
 * Loads the album named by the "url" extra and receives the outcome as an
 * AlbumOpener.AlbumOpenListener.
 */
public class AlbumLoadingActivity extends SlidingBaseActivity implements AlbumOpener.AlbumOpenListener {

    private String url;
    private boolean destroyed;

    private void loadAlbum() {
        AlbumOpener.launch(url, this, this);
    }

    private void readUrlFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "url" key yields an empty string; with no extras at all the activity
            // finishes instead.
            url = extras.getString("url", "");
        } else finish();
    }


    @Override
    protected ResolvedTheme getToolbarTheme() {
        return new ResolvedTheme(ThemeDefaults.get());
    }

    @Override
    public void onFinished() {
        try {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeCache.putTheme(this, getToolbarTheme());
        setAdsSuppressed(true);
        setContentLayout(R.layout.album_loading_activity);
        readUrlFromIntent();
        loadAlbum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


    @Override
    public boolean isActive() {
        return !destroyed && !isFinishing();
    }
}
