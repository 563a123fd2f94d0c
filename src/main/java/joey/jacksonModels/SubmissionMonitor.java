/*
 * Records one monitored reddit submission as JSON: its full name, when monitoring began, when it
 * was last visited and its comment count at that visit. Jackson uses the empty constructor and the
 * setters bound to snake_case names, while the Submission constructor starts a fresh monitor with
 * both dates set to now.
 */
package joey.jacksonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import net.dean.jraw.models.Submission;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmissionMonitor {
    private int lastCommentCount;
    private Date lastVisitDate;
    private Date monitorStartDate;
    private String submissionId;

    /**
     * Needed by Jackson, which creates the object empty and then fills it through the annotated
     * setters.
     */
    public SubmissionMonitor(){}

    public SubmissionMonitor(Submission submission) {
        // The submission's full name is what gets stored as the identifier.
        submissionId = submission.getFullName();
        // The two dates come from separate Date calls, so both are the current time but may differ
        // by a millisecond.
        monitorStartDate = new Date();
        lastVisitDate = new Date();
        // A null from getCommentCount() is stored as 0, because calling intValue() on null would throw.
        lastCommentCount = submission.getCommentCount() == null ? 0 : submission.getCommentCount().intValue();
    }

    @JsonProperty("last_comment_count")
    public int getLastCommentCount() {
        return lastCommentCount;
    }

    @JsonProperty("last_visit_date")
    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    @JsonProperty("monitor_start_date")
    public Date getMonitorStartDate() {
        return monitorStartDate;
    }

    @JsonProperty("submission_id")
    public String getSubmissionId() {
        return submissionId;
    }

    @JsonProperty("last_comment_count")
    public void setLastCommentCount(int lastCommentCount) {
        this.lastCommentCount = lastCommentCount;
    }

    @JsonProperty("last_visit_date")
    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    @JsonProperty("monitor_start_date")
    public void setMonitorStartDate(Date monitorStartDate) {
        this.monitorStartDate = monitorStartDate;
    }

    @JsonProperty("submission_id")
    public void setSubmissionId(String submissionId) {
        this.submissionId = submissionId;
    }
}
