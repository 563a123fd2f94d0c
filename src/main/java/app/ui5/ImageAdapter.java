/*
 * Grid adapter that shows one square thumbnail per URL, loaded asynchronously into recycled image
 * views by the shared ImageLoader.
 */
package app.ui5;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import o.o.joey.R;

import app.util5.ResourceUtils;

public class ImageAdapter extends BaseAdapter {
    List<String> urls;

    public ImageAdapter(List<String> externalPaths) {
        urls = externalPaths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView;
        // Reuses the recycled view when one is given. Size, background and scale type are set
        // again below, so settings left from an earlier position do not carry over.
        if (convertView == null) {
            imgView = new ImageView(parent.getContext());
        } else {
            imgView = (ImageView) convertView;
        }

        // Both sides use the same dimension, which makes every cell square.
        int dim = (int) ResourceUtils.getDimension(parent.getContext(), R.dimen.imgur_small_thumbnail_size);

        imgView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
        int color = ResourceUtils.resolveColor(parent.getContext(), R.color.md_blue_grey_700);
        imgView.setBackgroundColor(color);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String url = urls.get(position);
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(url, imgView);
        return imgView;
    }
}
