/*
 * Holds two fixed, ordered, read-only sets of submission filters. The first is the five type
 * filters shown to the user. The second adds UserProfileFilter and is the set that isAllowed
 * applies. A submission passes only if every filter accepts it, and checking stops at the first
 * refusal. The instance is created on the first getInstance call.
 */
package app.filter2;

import app.filter3.AlbumFilter;
import app.filter3.ImageFilter;
import app.filter3.OtherFilter;
import app.filter3.SelfPostFilter;
import app.filter3.SubmissionFilter;
import app.filter3.TypeFilter;
import app.filter3.UserProfileFilter;
import app.filter3.VideoFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.dean.jraw.models.Submission;

public class SubmissionFilterSet {
	private static SubmissionFilterSet instance;
	private Set<TypeFilter> filters;
	private Set<SubmissionFilter> extendedFilters;

	private SubmissionFilterSet() {
		Set<TypeFilter> list = new LinkedHashSet<>();

		list.add(ImageFilter.getInstance());
		list.add(AlbumFilter.getInstance());
		list.add(VideoFilter.getInstance());
		list.add(SelfPostFilter.getInstance());
		list.add(OtherFilter.getInstance());

		this.filters = Collections.unmodifiableSet(list);

		// Seeded from the type filters, so the order is the five type filters, then
		// UserProfileFilter.
		Set<SubmissionFilter> extended = new LinkedHashSet<SubmissionFilter>(filters);
		extended.add(UserProfileFilter.getInstance());
		extendedFilters = Collections.unmodifiableSet(extended);
	}

	public static SubmissionFilterSet getInstance() {
		if (instance == null) {
			instance = new SubmissionFilterSet();
		}

		return instance;
	}

	public Set<TypeFilter> getFilters() {
		return filters;
	}

	public boolean isAllowed(Submission submission) {
		if (submission == null) {
			return false;
		}

		return passesFilters(extendedFilters, submission);
	}



	/**
	 * A null submission is rejected, while a null or empty filter collection lets any non-null
	 * submission through.
	 */
	public boolean passesFilters(Collection<? extends SubmissionFilter> filters, Submission submission) {
		if (submission == null ) {
			return false;
		}

		if (filters == null) {
			return true;
		}
		for (SubmissionFilter filter : filters) {
			if (!filter.accepts(submission)) {
				return false;
			}
		}

		return true;
	}


}
