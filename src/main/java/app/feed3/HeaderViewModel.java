/*
 * Builds the header shown above a feed and publishes it through LiveData. Each show method creates
 * a fresh SubredditHeader with a title, a banner, an icon URL or placeholder drawable, a
 * description and action entries, then posts it to headerData. getHeader exposes a
 * distinctUntilChanged view, so a header equal to the last one, as SubredditHeader.equals decides,
 * is not delivered again. Banner images and descriptions come from remote-config maps keyed by
 * lowercased name, and banners fall back to the "placeholder" key. SubredditInfoViewModel also
 * uses the static buildMemberSummary helper.
 */
package app.feed3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.dean.jraw.models.Subreddit;

import o.o.joey.R;

import app.drawer.SubredditSubItem;
import app.util5.AppUtils;
import app.util5.ContributionSpans;
import app.util5.NumberDefaults;
import app.util5.PostUtils;
import app.util5.RemoteConfig;
import org.apache.commons.lang3.StringUtils;
import submissions.ThumbnailLayout;
import net.dean.jraw.paginators.OriginalContentType;

public class HeaderViewModel extends AndroidViewModel {
    /**
     * Written only through postValue, so the show methods can run on any thread. The value reaches
     * observers later on the main thread, and several posts made before then collapse to the last
     * one.
     */
    private MutableLiveData<SubredditHeader> headerData = new MutableLiveData<>();
    private LiveData<SubredditHeader> header;
    private static String separator = ContributionSpans.submissionInfoSeparator();

    public HeaderViewModel(Application application) {
        super(application);
        // Wrapping once in the constructor gives every observer the same filtered LiveData
        // instance.
        this.header = Transformations.distinctUntilChanged(headerData);
    }

    /**
     * A null id maps to the "placeholder" key, and ids are lowercased first, so "Pics" looks up
     * "pics". An id missing from the map returns the placeholder URL, which is itself null if the
     * map has no "placeholder" entry.
     */
    public static String resolveImage(String subredditId) {
        if (subredditId == null) {
            subredditId = "placeholder";
        }
        subredditId = StringUtils.lowerCase(subredditId);
        Map<String, String> shpMap = RemoteConfig.getInstance().getShpMap();
        String imageUrl = shpMap.get(subredditId);
        if (imageUrl == null) {
            imageUrl = shpMap.get("placeholder");
        }
        return imageUrl;
    }

    /**
     * Joins up to three parts, each added only when its value is positive: the subscriber count,
     * the active-account count (skipped when onlyShowMembers is true) and the creation date.
     * separatorIfNotEmpty adds the separator only once text is non-empty, so there is never a
     * leading separator. A null subreddit gives "", and missing numbers count as zero and drop
     * out.
     */
    public static String buildMemberSummary(Subreddit subreddit, boolean onlyShowMembers) {
        String text = "";
        if (subreddit == null) {
            return text;
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        long subscribers = NumberDefaults.orZeroLong(subreddit.getSubscriberCount());
        // The active count passes through intValue before it widens to long.
        long online = NumberDefaults.orZero(subreddit.getAccountsActive()).intValue();
        long creationDate = NumberDefaults.orZeroLong(subreddit.data("created", Long.class));
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

        if (subscribers > 0) {
            text += ContributionSpans.separatorIfNotEmpty(text, separator) + AppUtils.getFormattedString(R.string.members, numberFormat
                    .format(subscribers));
        }
        if (online > 0 && !onlyShowMembers) {
            text += ContributionSpans.separatorIfNotEmpty(text, separator) + AppUtils.getFormattedString(R.string.online_members, numberFormat
                    .format(online));
        }
        // "created" is treated as seconds since the epoch, hence the multiply by 1000 for Date:
        // 1,500,000,000 seconds becomes 1,500,000,000,000 milliseconds.
        if (creationDate > 0) {
            text += ContributionSpans.separatorIfNotEmpty(text, separator) + AppUtils.getFormattedString(R.string.community_since, format.format(new Date
                    (creationDate * 1000L)));
        }
        return text;
    }

    /**
     * Returns null for a null name or for a name absent from the description map. The key is
     * lowercased, as in resolveImage.
     */
    public static String lookupDescription(String name) {
        if (name == null) {
            return null;
        }
        name = StringUtils.lowerCase(name);
        return RemoteConfig.getInstance().getSdpMap().get(name);
    }

    private void clearHeader() {
        headerData.postValue(null);
    }

    public LiveData<SubredditHeader> getHeader() {
        return header;
    }

    /**
     * Galnonia and profile headers always use the configured placeholder banner and never an
     * icon URL.
     */
    public void showGalnoniaHeader(String title, List<ActionEntry> actions) {
        SubredditHeader header = new SubredditHeader(title, actions);
        header.setPlaceholderRes(SubredditSubItem.resolveIcon("/m/"));
        header.setBannerUrl(resolveImage("placeholder"));
        headerData.postValue(header);
    }

    /**
     * The title is the sort type's display name and the icon is a fixed gradient drawable.
     * sortType must not be null.
     */
    public void showProfileHeader(OriginalContentType sortType, List<ActionEntry> actions) {
        SubredditHeader header = new SubredditHeader(sortType.getDisplayName(), actions);
        header.setPlaceholderRes(R.drawable.gradient_icon_radial_white);
        header.setBannerUrl(resolveImage("placeholder"));
        headerData.postValue(header);
    }

    /**
     * A null subreddit clears the header. The banner and icon each fall back when their URL is
     * blank or ThumbnailLayout.shouldShowSubreddit returns false: the banner falls back to the
     * placeholder image and the icon to the subreddit_r drawable. Only one of iconUrl and
     * placeholderRes is set; the other keeps its default of null or 0.
     */
    public void showSubredditHeader(Subreddit subreddit, List<ActionEntry> actions) {
        if (subreddit == null) {
            clearHeader();
            return;
        }
        SubredditHeader header = new SubredditHeader();
        header.setTitle(subreddit.getDisplayName());

        // fall back to the configured image when there is no banner or it may not be shown
        String bannerUrl = PostUtils.getBannerOrHeaderUrl(subreddit);
        header.setBannerUrl(StringUtils.isBlank(bannerUrl) || !ThumbnailLayout.shouldShowSubreddit(subreddit) ? resolveImage(null) : bannerUrl);
        String iconUrl = PostUtils.getCommunityIconUrl(subreddit);
        if (StringUtils.isBlank(iconUrl)
                || !ThumbnailLayout.shouldShowSubreddit(subreddit)) {
            header.setPlaceholderRes(R.drawable.subreddit_r);
        } else {
            header.setIconUrl(iconUrl);
        }


        header.setDescription(PostUtils.getPublicDescriptionHtml(subreddit));
        header.setItems(actions);
        headerData.postValue(header);
    }

    /**
     * Uses a cached Subreddit when resolveSubreddit finds one. Otherwise it builds the header from
     * the name alone: the icon from SubredditSubItem.resolveIcon, and the banner and description
     * from the remote-config maps. Nothing is fetched over the network here.
     */
    public void showHeaderForName(String name, List<ActionEntry> actions) {
        Subreddit subreddit = SubredditLoaderViewModel.resolveSubreddit(name);
        if (subreddit != null) {
            showSubredditHeader(subreddit, actions);
        } else {
            SubredditHeader header = new SubredditHeader(name, actions);
            header.setPlaceholderRes(SubredditSubItem.resolveIcon(name));
            header.setBannerUrl(resolveImage(name));
            header.setDescription(lookupDescription(name));
            headerData.postValue(header);
        }
    }
}
