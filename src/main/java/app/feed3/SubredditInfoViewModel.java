/*
 * Publishes a subreddit's stats line as LiveData. loadInfo works from a cached Subreddit looked up
 * by name and shows members only. showInfo takes a Subreddit directly and also includes the online
 * count. A null or uncached subreddit posts null instead, and both paths post through populate, so
 * they can be called from any thread.
 */
package app.feed3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.dean.jraw.models.Subreddit;

public class SubredditInfoViewModel extends AndroidViewModel {
    private MutableLiveData<SubredditInfo> infoData = new MutableLiveData<>();

    public SubredditInfoViewModel(Application application) {
        super(application);
    }

    public LiveData<SubredditInfo> getInfo() {
        return infoData;
    }

    public void clearInfo() {
        infoData.postValue(null);
    }

    /**
     * Looks only in SubredditPrefsCache through resolveSubreddit; nothing is fetched.
     */
    public void loadInfo(String subredditName) {
        Subreddit subreddit = SubredditLoaderViewModel.resolveSubreddit(subredditName);
        if (subreddit != null) {
            populate(subreddit, true);
        } else {
            clearInfo();
        }

    }

    public void showInfo(Subreddit subreddit) {
        if (subreddit == null) {
            clearInfo();
            return;
        }
        populate(subreddit, false);
    }

    private void populate(Subreddit subreddit, boolean onlyShowMembers) {
        SubredditInfo info = new SubredditInfo(HeaderViewModel.buildMemberSummary(subreddit, onlyShowMembers));
        infoData.postValue(info);
    }
}
