/*
 * Shows one gallery image in a page. newInstance stores the image URL and a position indicator in
 * the arguments, and readArguments copies the URL back into imageUrl, defaulting to empty. getUrl
 * then supplies it to the base photo fragment, which gets an empty description and an empty
 * alternate URL.
 */
package app.gallery;

import android.os.Bundle;

import app.album.AlbumPhotoFragment;

public class GalleryPageFragment extends AlbumPhotoFragment {
    String imageUrl;

    public static GalleryPageFragment newInstance(String imageUrl, String indicator) {
        GalleryPageFragment fragment = new GalleryPageFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_IMAGE_URL", imageUrl);
        args.putString("ecs", indicator);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            imageUrl = args.getString("EXTRA_IMAGE_URL", "");
        }
    }

    @Override
    protected String getDescription() {
        return "";
    }

    @Override
    protected String getAltUrl() {
        return "";
    }

    @Override
    protected String getUrl() {
        return imageUrl;
    }
}
