/*
 * Page for one image in an album pager. The image model travels as JSON in the fragment arguments
 * and is parsed back in readArguments. The parsed model then supplies the description, title and
 * URL getters used by the base photo fragment.
 */
package app.ui5;

import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import joey.jacksonModels.ImgurImage;

import app.album.AlbumPhotoFragment;

import org.apache.commons.lang3.StringUtils;

public class ImageDetailFragment extends AlbumPhotoFragment {
    ImgurImage model = new ImgurImage();

    public static ImageDetailFragment newInstance(String json, String counterStr) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // imj is read back in readArguments, and ecs carries the counter text, such as 3/10, built
        // by ImagePagerAdapter.
        args.putString("imj", json);
        args.putString("ecs", counterStr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        if (args != null) {
            String json1 = args.getString("imj", "");
            try {
                // Empty or malformed JSON keeps the default empty model. A literal JSON null
                // parses to null, which the check below replaces with a fresh model.
                if (!StringUtils.isEmpty(json1)) {
                    model = new ObjectMapper().readValue(json1, ImgurImage.class);
                }
            } catch (IOException e) {
            }
        }
        if (model == null) {
            model = new ImgurImage();
        }
    }

    @Override
    protected String getDescription() {
        if (model == null) {
            return "";
        }
        return model.getDescription();
    }

    @Override
    protected String getAltUrl() {
        if (model == null) {
            return "";
        }
        // The title is returned as the alternative URL.
        return model.getTitle();
    }

    @Override
    protected String getUrl() {
        if (model == null) {
            return "";
        }
        return model.getImageUrl();
    }
}
