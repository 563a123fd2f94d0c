package app.ads3;

import android.os.SystemClock;
import android.widget.Toast;

import app.lock.ScreenLockManager;
import app.util5.AppUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import o.o.joey.MyApplication;
import o.o.joey.R;

/**
 * Singleton that decides whether ads are currently blocked, either by a time window or by a
 * per-session flag. The window's start and length are read from ScreenLockManager once at
 * construction. Callers mark activity with markActive, and expireIfIdle later clears the session
 * flag after a minute of inactivity. Setting the flag true also makes TutorialRegistry remove ads
 * from registered feeds.
 */
public class AdSessionGate {
  private static AdSessionGate instance = new AdSessionGate();
  private long pauseMs;
  long windowStartMs;
  long windowLengthMs;
  boolean sessionDisabled;
  long lastActiveUptime;

  private AdSessionGate() {
    pauseMs = ScreenLockManager.getInstance().getRotorTime();
    windowStartMs = ScreenLockManager.getInstance().getLockTime();
    windowLengthMs = ScreenLockManager.getInstance().getDelayedRandomMillis();
    setSessionDisabled(false);
    // Starting at 0 means the first expireIfIdle after 60 seconds of uptime clears the flag.
    lastActiveUptime = 0;
  }

  public static AdSessionGate getInstance() {
    return instance;
  }

  public void markActive() {
    lastActiveUptime = SystemClock.uptimeMillis();
  }

  public void expireIfIdle() {
    long now = SystemClock.uptimeMillis();
    // Clear the session flag after a minute away, or if uptime went backwards
    if (now <= lastActiveUptime || (now - lastActiveUptime) >= 60000L) {
      setSessionDisabled(false);
    }
  }

  public boolean isAdsBlocked() {
    return isInDisabledWindow() || isSessionDisabled();
  }

  /**
   * No lower bound is checked, so any time before start plus length counts as inside; e.g. start
   * 1,000,000 with length 600,000 blocks until 1,600,000.
   */
  public boolean isInDisabledWindow() {
    long hideDurationStart = windowStartMs;
    long hideDurationEnd = hideDurationStart + windowLengthMs;
    long now = System.currentTimeMillis();
    return now < hideDurationEnd;
  }

  public boolean isSessionDisabled() {
    return sessionDisabled;
  }

  public void disableForSession() {
    setSessionDisabled(true);
  }

  public void setSessionDisabled(boolean sessionDisabled) {
    this.sessionDisabled = sessionDisabled;
    if (sessionDisabled == true) {
      TutorialRegistry.getInstance().hideInlineTutorials();
    }
  }

  public boolean isAnyAdsDisabled() {
    return isSessionDisabled() || isInDisabledWindow();
  }

  public void showDisabledMinutesToast(int totalDisabledMinutes) {
    // Negative values show nothing; zero still produces a toast.
    if (totalDisabledMinutes < 0) {
      return;
    }

    String timeString = TimeUtils.formatMinutes(MyApplication.getInstance(), totalDisabledMinutes);
    String message = AppUtils.getFormattedString(R.string.ads_disabled_for_minutes, timeString);
    UiHelper.showLongToast(message, Toast.LENGTH_LONG);
  }

  public void showDisabledSessionToast() {
    UiHelper.showLongToastRes(R.string.ads_disabled_for_this_session, Toast.LENGTH_LONG);
  }
}
