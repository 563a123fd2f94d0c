/*
 * Watches notifications posted by the official Reddit app package. When push notifications are
 * enabled and an account is signed in, it reschedules the mail and track workers so this app
 * checks mail itself. Scheduling is throttled through lastNotifyTime, and the official
 * notification is cancelled when removeOfficialNotification is set. All exceptions, including
 * those from the superclass calls, are swallowed.
 */
package o.o.joey.NotificationStuff;

import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.accounts.AccountManager2;

import org.apache.commons.lang3.StringUtils;

import app.settings.AppSettings;

public class MyNotificationListener  extends NotificationListenerService {

	private static final CharSequence targetPackage = "com.reddit.frontpage";

	private long lastNotifyTime = 0;

	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification) {
            try {
                if (AppSettings.pushNotifications) {
                    if (StringUtils.equals(statusBarNotification.getPackageName(), targetPackage)) {
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            // Example: posts at uptime 1000 and 1300 schedule once, since 300 is
                            // not over 500, and a post at 1600 schedules again.
                            if(SystemClock.uptimeMillis() - lastNotifyTime > 500) {
                                lastNotifyTime = SystemClock.uptimeMillis();
                                BootBroadCastReceiver.scheduleWorkers();
                            }

                            // Cancelling runs even when the throttle skipped scheduling.
                            if(AppSettings.removeOfficialNotification) {
                                cancelNotification(statusBarNotification.getKey());
                            }
                        }
                    }
                }
            } catch (Exception e) {}

            try {super.onNotificationPosted(statusBarNotification);} catch (Exception e){}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
		try {super.onNotificationRemoved(statusBarNotification);} catch (Exception e){}
	}
}
