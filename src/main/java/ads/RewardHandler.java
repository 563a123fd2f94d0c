package ads;

import app.ads3.AdSessionGate;

/**
 * Grants the reward of a rewarded video ad: ads stay off for the rest of the session. A reward is
 * granted only after the ad reported it as earned, and only once for each time it was earned.
 */
public class RewardHandler {
    private static final RewardHandler instance = new RewardHandler();
    private boolean earned;

    public static RewardHandler getInstance() {
        return instance;
    }

    public synchronized void markRewardEarned() {
        earned = true;
    }

    /**
     * There is one kind of reward, so every id grants the default one.
     */
    public void grantReward(Integer rewardId) {
        grantDefaultReward();
    }

    public void grantDefaultReward() {
        synchronized (this) {
            if (!earned) {
                return;
            }
            earned = false;
        }
        AdSessionGate.getInstance().disableForSession();
        AdSessionGate.getInstance().showDisabledSessionToast();
    }
}
