/*
 * RedditGalleryActivity shows the images of one gallery submission, found in ContributionCache by
 * the id in the intent extras. setupAdapter runs the base class setup and then builds the gallery
 * items. On success, a runnable posted to recyclerView hides the recycler, shows the view pager
 * with a GalleryPagerAdapter and shows the tutorial; on failure, a status page with retry is shown
 * in the recycler. The grid dialog jumps the pager to a tapped preview, and startDownload sends
 * the item URLs to DownloadService under the submission id.
 */
package o.o.joey.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.dean.jraw.models.Submission;

import o.o.joey.Download.DownloadService;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.comments2.StatusAdapter;

import app.util5.ContributionCache;
import app.util5.ErrorClassifier;
import app.util5.FragmentPagerAdapterBase;
import app.util5.UiHelper;
import app.util5.AppUtils;

import app.gallery2.GalleryItem;
import app.gallery2.GalleryPagerAdapter;
import app.gallery2.GalleryUtils;
import app.ui5.ImageAdapter;

import org.apache.commons.lang3.BooleanUtils;

public class RedditGalleryActivity extends BaseAlbumActivity {


    /**
     * Null when the cache has no entry for the id, which startDownload checks before starting.
     */
    Submission submission;

    GalleryPagerAdapter galleryAdapter;

    /**
     * Null until setupGallery has built it, or when no items were found. showGrid and
     * startDownload show a wait toast in that case.
     */
    List<GalleryItem> galleryImages;

    /**
     * A null item list shows a 404 page. The pager swap is posted to recyclerView, so
     * getPagerAdapter returns null until that runnable has run.
     */
    private void setupGallery() {
        galleryImages = GalleryUtils.getGalleryItems(submission);

        if (galleryImages == null) {
            showErrorPage(ErrorClassifier.ErrorType.NOT_FOUND_404);
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(null);
                recyclerView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                galleryAdapter = new GalleryPagerAdapter(RedditGalleryActivity.this.getSupportFragmentManager(),
                        galleryImages);

                viewPager.setAdapter(galleryAdapter);

                showTutorial();
            }
        });
    }

    @Override
    protected FragmentPagerAdapterBase getPagerAdapter() {
        return galleryAdapter;
    }

    /**
     * Without extras the activity finishes. A missing cache entry leaves submission null.
     * setEinsfwFlag is only ever turned on here.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id falls back to the empty string before the cache lookup.
            String submissionId = extras.getString("EST", "");
            submission = (Submission) ContributionCache.getInstance().getContribution(submissionId);
            if (submission == null) {

            } else {
                if (BooleanUtils.isTrue(submission.isNsfw())) {
                    setEinsfwFlag(true);
                }
            }
        } else {
            finish();
        }
    }


    /**
     * Each grid cell tap moves the pager to the same index and dismisses the dialog.
     */
    @Override
    protected void showGrid() {
        if (galleryImages == null) {
            UiHelper.showShortToastRes(R.string.wait_album_, 4);
            return;
        }


        getLayoutInflater();
        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        builder.customView(R.layout.grid_album, false);
        MaterialDialog dialog = builder.build();
        // The custom view is inflated when the dialog is built, so the grid can be looked up right
        // after build().
        GridView gridView = (GridView) dialog.findViewById(R.id.album_gridView);
        gridView.setAdapter(new ImageAdapter(GalleryUtils.getPreviewUrls(galleryImages)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                viewPager.setCurrentItem(position);
                UiHelper.dismissDialog(dialog);
            }
        });

        UiHelper.showFullscreenDialog(dialog);
    }

    /**
     * Retry calls setupAdapter, which runs setupGallery again.
     */
    public void showErrorPage(final ErrorClassifier.ErrorType errorType) {
        // Posted to recyclerView so it runs after any runnable already queued there; showRecycler
        // switches the screen back to the list before the status adapter is set.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                showRecycler();
                Runnable retryAlbum = new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                };

                StatusAdapter statusAdapter = new StatusAdapter(errorType, retryAlbum);

                recyclerView.setAdapter(statusAdapter);
            }
        });
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        setupGallery();
    }

    /**
     * The submission id becomes the album name. Exceptions thrown while starting the service are
     * swallowed after the start toast has already been shown.
     */
    @Override
    protected void startDownload() {
        if (submission == null || galleryImages == null) {
            UiHelper.showShortToastRes(R.string.wait_album_, 4);
            return;
        }
        String BUCKET_NAME = submission.getId();

        try {
            UiHelper.showShortToastRes(R.string.download_media_started, 5);
            Intent i = new Intent(this, DownloadService.class);
            i.putExtra("ALBUMNAME", BUCKET_NAME);
            i.putExtra("IMAGELIST", GalleryUtils.getVideoUrls(galleryImages));
            startService(i);
        } catch (Exception e) {

        }
    }

}
