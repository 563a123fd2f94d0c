/*
 * Builds pager pages from a CommentListPresenter: the page count, each page's fragment through
 * PageFragmentFactory, and stable ids from the hash code of each item. getItemPosition looks up
 * each existing page's item again, so a page moves with its item or is dropped when the item is
 * gone. After release() the presenter reference is null.
 */
package app.comments2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.BasePageFragment;
import app.fragments.PageFragmentFactory;
import app.util5.FragmentPagerAdapterBase;

public class ItemPagerAdapter extends FragmentPagerAdapterBase {

	CommentListPresenter source;
	FragmentManager fragmentManager3;
	public ItemPagerAdapter(FragmentManager fm, CommentListPresenter source) {
		super(fm);
		this.source = source;
		this.fragmentManager3 = fm;
	}


	public void release() {

		source = null;
		fragmentManager3 = null;
	}
	@Override
	public int getCount() {
		return source.getCount();
	}

	@Override
	public int getItemPosition(Object object) {

		if (object instanceof BasePageFragment) {
			// A page whose item is no longer found, or that is not a BasePageFragment, gets
			// POSITION_NONE and is destroyed on the next refresh.
			int pos = source.indexOfItem(((BasePageFragment) object).getPageItem());
			if (pos != -1) return pos;
		}

		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int i) {
		return PageFragmentFactory.createFragment(source, i);
	}


	@Override
	public long getItemId(int position) {
		return  source.getItem(position).hashCode();
	}


}
