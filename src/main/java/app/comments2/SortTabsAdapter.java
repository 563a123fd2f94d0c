/*
 * Shows one tab per OriginalContentType value in declaration order, titled with its display name
 * and filled by FragmentFactory.createOptionsFragment.
 */
package app.comments2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util5.FragmentPagerAdapterBase;
import fragments.FragmentFactory;
import net.dean.jraw.paginators.OriginalContentType;

public class SortTabsAdapter extends FragmentPagerAdapterBase {

	List<OriginalContentType> sortTypes;

	public SortTabsAdapter(FragmentManager fm) {
		super(fm);
		sortTypes = new ArrayList<>(Arrays.asList(OriginalContentType.values()));
	}


	public int indexOfType(OriginalContentType type) {
		return sortTypes.indexOf(type);
	}



	@Override
	public int getCount() {
		return sortTypes.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return sortTypes.get(position).getDisplayName();
	}

	@Override
	public Fragment getItem(int i) {
		return FragmentFactory.createOptionsFragment(sortTypes.get(i));
	}
}
