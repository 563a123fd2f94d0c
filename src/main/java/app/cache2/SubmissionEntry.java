/*
 * Holds one submission's key and two count snapshots with their times: the current pair, updated
 * when a recorded view changes it, and the saved pair, set only by save-intent views in
 * SubmissionCache. Values are boxed so an entry never saved can keep null in the saved pair.
 */
package app.cache2;

import java.util.Date;

/**
 * A viewed submission's history entry, stored in the database
 */
public class SubmissionEntry {
    private String key;

    /**
     * Comment count at the most recent recorded view.
     */
    private Integer currentScore;

    private Date currentScoreTime;

    /**
     * Stays null until a save-intent view sets it together with savedScoreTime.
     */
    private Integer savedScore;

    private Date savedScoreTime;

    public SubmissionEntry(
        String key, Integer currentScore, Date currentScoreTime,
        Integer savedScore, Date savedScoreTime) {
        this.key = key;
        this.currentScore = currentScore;
        this.currentScoreTime = currentScoreTime;
        this.savedScore = savedScore;
        this.savedScoreTime = savedScoreTime;
    }

    public Integer getCurrentScore() {
        return currentScore;
    }

    public Integer getSavedScore() {
        return savedScore;
    }

    public Date getSavedScoreTime() {
        return savedScoreTime;
    }

    public String getKey() {
        return key;
    }

    public Date getCurrentScoreTime() {
        return currentScoreTime;
    }

    public void setCurrentScore(Integer currentScore) {
        this.currentScore = currentScore;
    }

    public void setSavedScore(Integer savedScore) {
        this.savedScore = savedScore;
    }

    public void setSavedScoreTime(Date savedScoreTime) {
        this.savedScoreTime = savedScoreTime;
    }

    public void setCurrentScoreTime(Date currentScoreTime) {
        this.currentScoreTime = currentScoreTime;
    }
}
