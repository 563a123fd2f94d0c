/*
 * Shows a multi-choice dialog of the post-type filters from SubmissionFilterSet, with the enabled
 * ones pre-checked, and writes the user's picks back to the filters. Dialog positions are the only
 * link to the filters, so the names, the initial choices and the callback all index one copied
 * list in the set's iteration order. After the picks are applied, PeekManager listeners are
 * notified. An optional neutral button opens FilterSettings.
 */
package app.filter2;

import android.content.Context;
import android.content.Intent;

import app.filter3.ToggleFilter;
import app.filter3.TypeFilter;
import app.peek.PeekManager;
import app.util5.AppUtils;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.R;
import o.o.joey.SettingActivities.FilterSettings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.ArrayUtils;

public class FilterDialogHelper {
	/**
	 * A null list gives an empty list. Order is kept, so position i names filter i.
	 */
	public static List<String> namesOf(List<? extends ToggleFilter> filters) {
		List<String> names = new ArrayList<>();

		if (filters == null) {
			return names;
		}

		for (ToggleFilter f : filters) {
			names.add(f.getDisplayName());
		}

		return names;
	}


	public static void showFilterDialog(final Context context, boolean more) {
		if (context == null) {
			return;
		}

		final List<TypeFilter> filters;

		// Copied into a list because a set has no index; the set's insertion order fixes the
		// positions.
		filters = new ArrayList<>(SubmissionFilterSet.getInstance().getFilters());

		MaterialDialog.ListCallbackMultiChoice multiChoiceCallback = new MaterialDialog.ListCallbackMultiChoice() {
			@Override
			public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
				// Every filter is set, not just the changed ones. For example, picks {0, 2} out of
				// five filters enable the first and third filters and disable the other three.
				for (int i = 0; i < filters.size(); i++) {
					if (ArrayUtils.contains(integers, i)) {
						filters.get(i).setEnabled(true);
					} else {
						filters.get(i).setEnabled(false);
					}
				}
				PeekManager.getInstance().notifyListeners();
				return true;
			}
		};



		List<Integer> packedChoices = new ArrayList<>();

		for (int i = 0; i < filters.size(); i++) {
			if (filters.get(i).isEnabled()) {
				packedChoices.add(i);
			}
		}

		MaterialDialog.Builder r = AppUtils.createStyledDialogBuilder(context);
		r.title(R.string.post_filter_pop_up_title)
				.items(namesOf(filters))
				.itemsCallbackMultiChoice(packedChoices.toArray(new Integer[0]), multiChoiceCallback)
				.positiveText(R.string.apply)
				.negativeText(R.string.cancel);


		// Only shown when asked for, so the FilterSettings screen can open this dialog without
		// linking back to itself.
		if (more) {
			r.neutralText(R.string.more_filter).onNeutral(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
					Intent intent = new Intent(context, FilterSettings.class);
					context.startActivity(intent);
				}
			});
		}

		UiHelper.showFullscreenDialog(r.build());
	}
}
