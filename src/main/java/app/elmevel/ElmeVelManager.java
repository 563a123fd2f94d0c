/*
 * Keeps a list of monitored submissions, stored as one JSON array string in a private
 * SharedPreferences file and parsed by Jackson into an in-memory list on first use. The same file
 * also holds the sound, vibrate and track-interval settings. Every list change goes through
 * saveComments, which rewrites the whole array and drops the cached list, so the next getComments
 * call parses the stored JSON again. Changes are announced on the default EventBus:
 * postCommentEvent posts a CommentSubmissionHolder when it removes an entry, and updateComment
 * posts a PostSubmissionHolder.
 */
package app.elmevel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.holder.CommentSubmissionHolder;
import app.holder.PostSubmissionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.dean.jraw.models.Submission;

import o.o.joey.MyApplication;
import o.o.joey.R;

import joey.jacksonModels.SubmissionMonitor;

import org.greenrobot.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

import app.util5.UiHelper;

public class ElmeVelManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ElmeVelManager instance = null;
    /**
     * Cached parse of the stored array, or null when it must be reloaded. getComments hands out
     * this same list, so a caller that changes it changes the cache until the next save.
     */
    List<SubmissionMonitor> comments = null;
    private SharedPreferences prefs;

    private ElmeVelManager() {
        // Opened once here, so MyApplication.getInstance() must already return the application
        // object when the manager is first requested.
        prefs = MyApplication.getInstance().getSharedPreferences("COMMENT_ALERT_PREF", Context.MODE_PRIVATE);
    }

    private List<SubmissionMonitor> loadComments() {
        List<SubmissionMonitor> tempList = null;

        try {
            String jsonString = prefs.getString("COMMENT_ALERT_KEY", "");
            ObjectMapper objectMapper = new ObjectMapper();
            // The result is wrapped in a new ArrayList because the list from Arrays.asList is
            // fixed-size, and addComment and removeComment change the list in place.
            tempList = new ArrayList<>(Arrays.asList(objectMapper.readValue(jsonString, SubmissionMonitor[].class)));
        } catch (Exception e) {
        }

        // Any exception while reading or parsing is swallowed above and leaves tempList null, so
        // unreadable data gives an empty list instead of an error.
        if (tempList == null) {
            tempList = new ArrayList<>();
        }

        return tempList;
    }

    public static ElmeVelManager getInstance() {
        if (instance == null) {
            instance = new ElmeVelManager();
        }
        return instance;
    }

    private void clearCache() {
        comments = null;
    }

    private void saveComments(List<SubmissionMonitor> commentList) {
        // The cache is dropped both before and after writing, so the next getComments reads what
        // is actually stored even when serialization throws. apply() updates the in-memory
        // preferences at once and writes to disk later.
        clearCache();

        if (commentList == null) {
            commentList = new ArrayList<>();
        }

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonString = objectMapper.writeValueAsString(commentList);
            prefs.edit().putString("COMMENT_ALERT_KEY", jsonString).apply();
        } catch (Exception e) {

        } finally {
            clearCache();
        }
    }

    public SubmissionMonitor findComment(String submissionId) {
        if (StringUtils.isBlank(submissionId)) {
            return null;
        }

        for (SubmissionMonitor submissionMonitor : getComments()) {
            if (StringUtils.equals(submissionMonitor.getSubmissionId(), submissionId)) {
                return submissionMonitor;
            }
        }

        return null;
    }

    public List<SubmissionMonitor> getComments() {
        if (comments == null) {
            //lazy load
            comments = loadComments();

            if (comments == null) {
                comments = new ArrayList<>();
            }
        }

        return comments;
    }

    /**
     * Ids come back in list order, which puts the most recently added submission first.
     */
    public List<String> getCommentIds() {
        List<String> submissionIds = new ArrayList<>();
        List<SubmissionMonitor> comments = getComments();

        for (SubmissionMonitor comment : comments) {
            submissionIds.add(comment.getSubmissionId());
        }

        return submissionIds;
    }

    /**
     * Returns 60 until setTrackInterval has stored a value.
     */
    public int getTrackInterval() {
        return prefs.getInt("PREF_KEY_TRACK_INTERVAL", 60);
    }

    public boolean isMonitored(String submissionId) {
        if (StringUtils.isBlank(submissionId)) {
            return false;
        }

        List<SubmissionMonitor> comments = getComments();

        for (SubmissionMonitor comment : comments) {
            if (StringUtils.equals(comment.getSubmissionId(), submissionId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Re-adding a monitored submission first removes its old entry through postCommentEvent, so it
     * moves to the front instead of appearing twice. The limit is checked after that removal: with
     * 100 entries and no match, the toast is shown and nothing is added.
     */
    public void addComment(Submission submission) {
        if (submission == null) {
            return;
        }

        SubmissionMonitor submissionMonitor = new SubmissionMonitor(submission);
        postCommentEvent(submission);

        List<SubmissionMonitor> comments = getComments();

        if (comments.size() >= 100) {
            UiHelper.showLongToastRes(R.string.comment_monitor_fail_max_size, 2);
            return;
        }
        comments.add(0, submissionMonitor);

        saveComments(comments);
    }

    /**
     * Removes and saves the entry whose id equals submission.getFullName(). The event is posted
     * only when an entry was actually removed. submission must not be null.
     */
    public void postCommentEvent(Submission submission) {
        if (removeComment(submission.getFullName())) {
            CommentSubmissionHolder submissionHolder = new CommentSubmissionHolder(submission);
            EventBus.getDefault().post(submissionHolder);
        }
    }

    /**
     * Only the first matching entry is removed. The list is saved and true is returned only when a
     * match existed, so a blank or unknown id changes nothing.
     */
    public boolean removeComment(String submissionId) {
        if (StringUtils.isBlank(submissionId)) {
            return false;
        }

        if (isMonitored(submissionId)) {
            List<SubmissionMonitor> comments = getComments();
            SubmissionMonitor removedMonitor = null;

            for (SubmissionMonitor comment : comments) {
                if (StringUtils.equals(comment.getSubmissionId(), submissionId)) {
                    removedMonitor = comment;
                    break;
                }
            }

            comments.remove(removedMonitor);

            saveComments(comments);
            return true;
        }

        return false;
    }

    public void setNotifySound(boolean notifySound) {
        prefs.edit().putBoolean("PREF_KEY_NOTIFY_SOUND", notifySound).apply();
    }

    public void setTrackInterval(int trackInterval) {
        prefs.edit().putInt("PREF_KEY_TRACK_INTERVAL", trackInterval).apply();
    }

    public void setNotifyVibrate(boolean notifyVibrate) {
        prefs.edit().putBoolean("PREF_KEY_NOTIFY_VIBRATE", notifyVibrate).apply();
    }

    public boolean isNotifySound() {
        return prefs.getBoolean("PREF_KEY_NOTIFY_SOUND", true);
    }

    public boolean isNotifyVibrate() {
        return prefs.getBoolean("PREF_KEY_NOTIFY_VIBRATE", false);
    }

    /**
     * Does nothing when the comment count getCommentCount() is null. Otherwise every matching entry gets the
     * current time and that count. The list is saved and the event is posted even when no entry
     * matched.
     */
    public void updateComment(Submission submission) {
        if (submission == null || submission.getCommentCount() == null) {
            return;
        }

        List<SubmissionMonitor> comments = getComments();

        for (SubmissionMonitor comment : comments) {
            if (StringUtils.equals(submission.getFullName(), comment.getSubmissionId())) {
                comment.setLastVisitDate(new Date());
                comment.setLastCommentCount(submission.getCommentCount());
            }
        }

        // Saving drops the cache, so the edited entries survive only through the JSON written
        // here.
        saveComments(comments);

        PostSubmissionHolder submissionHolder = new PostSubmissionHolder(submission);

        EventBus.getDefault().post(submissionHolder);
    }


}
