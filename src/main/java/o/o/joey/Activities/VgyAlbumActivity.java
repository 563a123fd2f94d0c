/*
 * Shows a remote album as a swipeable pager once AlbumLoader returns its upload list, or an error
 * list with a retry action in the recycler view if loading fails. setupAdapter starts the load,
 * and the loader answers through onAlbumLoaded or onError, both of which post their view changes
 * to the recycler view's queue. Grid mode is switched off: showGrid does nothing and the grid menu
 * item is hidden. startDownload hands the loaded URL list to DownloadService, so it depends on
 * onAlbumLoaded having run first.
 */
package o.o.joey.Activities;

import app.gallery.GalleryPagerAdapter;
import app.gallery.AlbumLoader;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import app.feed.ErrorAdapter;
import o.o.joey.Download.DownloadService;
import o.o.joey.R;
import joey.jacksonModels.UploadSummary;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.FragmentPagerAdapterBase;

public class VgyAlbumActivity extends BaseAlbumActivity implements AlbumLoader.AlbumListener {

    UploadSummary album;
    List<String> imageUrls;
    GalleryPagerAdapter albumAdapter;

    @Override
    protected void showGrid() {
        // NO OP
    }

    @Override
    public void onError(final ErrorClassifier.ErrorType errorType) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                showRecycler();
                // Retrying calls setupAdapter again, which requests the album from AlbumLoader
                // once more.
                ErrorAdapter errorAdapter = new ErrorAdapter(errorType, new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                });
                recyclerView.setAdapter(errorAdapter);
            }
        });
    }

    @Override
    public void onAlbumLoaded(final UploadSummary imgurAlbum) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                album = imgurAlbum;
                imageUrls = album.getUploadList();

                // Detaches any error adapter left by an earlier failed attempt before switching to
                // the pager.
                recyclerView.setAdapter(null);
                recyclerView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                albumAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), imageUrls);
                viewPager.setAdapter(albumAdapter);
                showTutorial();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gridView = menu.findItem(R.id.gridView);
        if(gridView != null) {
            gridView.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected FragmentPagerAdapterBase getPagerAdapter() {
        return albumAdapter;
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The parent's setup runs first; the result arrives later through onAlbumLoaded or
        // onError.
        AlbumLoader.loadAlbum(albumUrl, this);
    }

    @Override
    protected void startDownload() {
        // album stays null until onAlbumLoaded has run, so the user is asked to wait instead of
        // starting an empty download.
        if(album == null) {
            DialogUtils.showToast(R.string.wait_album_, 4);
        } else {
            // The album id taken from the URL is the name passed to the download service.
            String albumName = AlbumLoader.extractAlbumId(albumUrl);
            try {
                DialogUtils.showToast(R.string.download_media_started, 5);
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("ALBUMNAME", albumName);
                // The URL list is sent as a String array extra alongside the album name.
                intent.putExtra("IMAGELIST", imageUrls.toArray(new String[]{}));
                startService(intent);
            } catch (Exception e) {

            }
        }
    }
}
