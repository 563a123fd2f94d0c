/*
 * Shows an album by resolving albumUrl asynchronously through MediaUrlResolver. On success, the
 * status RecyclerView is swapped for the ViewPager backed by ImagePagerAdapter. On failure, a
 * StatusAdapter with a retry action that calls setupAdapter again takes its place. The grid dialog
 * and the download both read the resolved response and refuse with a toast until it has arrived.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import app.ui5.ImageAdapter;
import app.ui5.ImagePagerAdapter;
import app.ui5.MediaUrlResolver;
import app.comments2.StatusAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.FragmentPagerAdapterBase;
import app.util5.UiHelper;

import o.o.joey.Download.DownloadService;
import o.o.joey.R;
import joey.jacksonModels.ApiResponse;
import joey.jacksonModels.ImgurImage;

public class IAActivity extends BaseAlbumActivity
        implements MediaUrlResolver.ResolveCallback {

    ApiResponse albumResponse;
    List<ImgurImage> albumItems;
    ImagePagerAdapter gridAdapter;

    @Override
    protected FragmentPagerAdapterBase getPagerAdapter() {
        return gridAdapter;
    }

    @Override
    protected void showGrid() {

        // albumItems is set only inside the posted success runnable, so this guard also covers the
        // gap before that runnable has run.
        if (albumItems == null) {
            UiHelper.showShortToastRes(R.string.wait_album_, 4);
            return;
        }

        getLayoutInflater();
        MaterialDialog.Builder al = AppUtils.createStyledDialogBuilder(this);

        al.customView(R.layout.grid_album, false);

        final MaterialDialog dialog = al.build();
        GridView gridView = (GridView) dialog.findViewById(R.id.album_gridView);
        // Grid cells are built from the same albumItems list as the pager, and a tapped cell's
        // position is used directly as the pager index.
        gridView.setAdapter(new ImageAdapter(MediaUrlResolver.extractUrls(albumItems)));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                viewPager.setCurrentItem(position);
                UiHelper.dismissDialog(dialog);
            }
        });

        UiHelper.showFullscreenDialog(dialog);
    }

    @Override
    public void onError(final ErrorClassifier.ErrorType error) {

        // Posted to recyclerView so the UI work runs on the main thread whatever thread calls back.
        // Retry re-runs setupAdapter, which starts a new resolve.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                showRecycler();
                Runnable retry = new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                };

                StatusAdapter adapter = new StatusAdapter(error, retry);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onSuccess(final ApiResponse albumResponse) {

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Fields are set inside the posted runnable, so showGrid and startDownload
                // see null until the UI swap has run.
                IAActivity.this.albumResponse = albumResponse;
                // The pager pages are the images list from the response data; the same list feeds
                // the grid.
                albumItems = albumResponse.getData().getImages();
                // Clearing the adapter drops the loading or error views before the list is hidden
                // and the pager shown.
                recyclerView.setAdapter(null);
                recyclerView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                gridAdapter = new ImagePagerAdapter(getSupportFragmentManager(), albumItems);
                viewPager.setAdapter(gridAdapter);
                showTutorial();
            }
        });
    }

    /**
     * The parent's setup runs first, then a fresh resolve starts; the retry in onError reaches
     * this again.
     */
    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        MediaUrlResolver.resolveAsync(albumUrl, this);
    }

    @Override
    protected void startDownload() {

        // The download needs the whole resolved response, so it is refused until onSuccess has
        // stored it.
        if (albumResponse == null) {
            UiHelper.showShortToastRes(R.string.wait_album_, 4);
            return;
        }

        final String albumName = MediaUrlResolver.extractId(albumUrl);

        try {
            UiHelper.showShortToastRes(R.string.download_media_started, 5);

            // The whole response is serialised to JSON and sent as ALBUMDATA, with the album id as
            // ALBUMNAME. A serialisation failure is swallowed after the start toast has already
            // been shown.
            String response = new ObjectMapper().writeValueAsString(this.albumResponse);
            // starting service

            Intent intent = new Intent(IAActivity.this, DownloadService.class);

            intent.putExtra("ALBUMNAME", albumName);
            intent.putExtra("ALBUMDATA", response);

            startService(intent);
        } catch (JsonProcessingException e) {
        }
    }
}
