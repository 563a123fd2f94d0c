/*
 * Pager adapter that turns each image model into an ImageDetailFragment, passing the model as JSON
 * along with a one-based position label.
 */
package app.ui5;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import joey.jacksonModels.ImgurImage;

import app.util5.FragmentPagerAdapterBase;

public class ImagePagerAdapter extends FragmentPagerAdapterBase {
    List<ImgurImage> items;

    public ImagePagerAdapter(FragmentManager fm, List<ImgurImage> models) {
        super(fm);
        items = models;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        String json;

        ImgurImage model = items.get(position);
        json = "";
        try {
            // If serialization fails, the JSON stays empty and the fragment keeps a blank model.
            json = new ObjectMapper().writeValueAsString(model);
        } catch (JsonProcessingException e) {
        }
        // The label is position plus one over the count, so position 2 of 10 gives 3/10.
        return ImageDetailFragment.newInstance(json, Integer.toString(position + 1) + "/" + Integer.toString(getCount()));
    }

}
