package app.feed2;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.BasePageFragment;
import app.util5.FragmentPagerAdapterBase;

/**
 * Pager adapter whose pages come from FeedPresenter. Page positions follow the presenter's item
 * indexes, and page ids come from each item's hashCode.
 */
public class PostPagerAdapter extends FragmentPagerAdapterBase {

    Handler handler = new Handler(Looper.getMainLooper());
    FeedPresenter postList;
    FragmentManager fragmentManager2;

    public PostPagerAdapter(FragmentManager fm, FeedPresenter presenter) {
        super(fm);
        postList = presenter;
        fragmentManager2 = fm;
    }


    @Override
    public int getCount() {
        return postList.getItemCount();
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning the item's current index lets the pager keep a page whose item moved.
        // POSITION_NONE makes the pager drop the page.
        if (object instanceof BasePageFragment) {
            int position = postList.indexOfItem(((BasePageFragment) object).getPageItem());
            if (position != -1) {
                return position;
            }
        }
        // item no longer in the list
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // When the last page is destroyed, the cards are reloaded. Any pending callbacks are
        // removed first, so only the newest delayed hideLoading runs, 200 ms later, on the main
        // looper.
        if (position == postList.getItemCount() - 1) {
            postList.reloadCards();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postList.showLoading(false);
                }
            }, 200);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return PostPageFactory.create(postList, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is taken from the item's hashCode, so two items with equal hash codes share an
        // id.
        return postList.getItem(position).hashCode();
    }
}
