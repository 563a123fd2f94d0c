/*
 * Gathers static helpers for the app's UI and platform plumbing: main-thread scheduling,
 * snackbars, toasts, dialogs, notifications, package metadata, system properties and small value
 * utilities. Most UI entry points go through runOnMainThread or postDelayed, which use the main
 * Handler from ThreadHelper. Snackbar builders take the activity MyApplication reports as current
 * and find their anchor view through findSnackbarParent. Shared mutable state is three static
 * fields: the Random behind nextRandomId, the cached MIUI answer and the timestamp that throttles
 * snackbars. None of the three is synchronized.
 */
package app.util5;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import theme.ThemeManager;
import org.apache.commons.lang3.StringEscapeUtils;
import app.link.LinkHandler;
import n5.ToastPresenter;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.ui3.ClickListener;
import org.apache.commons.lang3.StringUtils;
import app.settings.AppSettings;

public class UiHelper {
  /**
   * Seeded from the wall clock when the class loads; only nextRandomId draws from it.
   */
  private static Random random = new Random(System.currentTimeMillis());

  public static boolean alwaysTrue() {
    return true;
  }

  /**
   * Reference-equal values, including two nulls, are equal. A null first argument with a non-null
   * second is unequal. Otherwise the first object's equals decides, so with an asymmetric equals
   * the argument order matters.
   */
  public static boolean equalsSafe(Object obj1, Object obj2) {
    if (obj1 == obj2) {
      return true;
    }

    if (obj1 == null) {
      return false;
    }

    return obj1.equals(obj2);
  }

  /**
   * Picks the view a Snackbar anchors to. It takes the first CoordinatorLayout that
   * ViewUtils.findChildOfType finds under the first child of the activity's content frame, and
   * falls back to that first child itself. That child is cast to ViewGroup, so the content frame's
   * first child is expected to be one. A null activity gives null.
   */
  private static View findSnackbarParent(final Activity act) {
    if (act == null) {
      return null;
    }
    ViewGroup rootLayout = (ViewGroup) act.findViewById(android.R.id.content);
    ViewGroup child = (ViewGroup) rootLayout.getChildAt(0);

    final Class<?> targetClass = CoordinatorLayout.class;
    View coordinatorLayout = ViewUtils.findChildOfType(child, targetClass);
    if (coordinatorLayout != null) {
      return coordinatorLayout;
    } else {
      return child;
    }
  }

  /**
   * A negative delay means run now on the main thread: the runnable runs inline when the caller is
   * already on the main looper's thread, and is posted to the main Handler otherwise. A zero or
   * positive delay is always posted, so even zero defers the work until the current main-thread
   * message finishes. A null runnable is ignored.
   */
  public static void postDelayed(final Runnable runnable, long delayMs) {
    if (runnable == null) {
      return;
    }
    final Handler h = ThreadHelper.getInstance().getMainHandler();
    if (delayMs < 0) {
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        runnable.run();
      } else {
        h.post(runnable);
      }
    } else {
      h.postDelayed(runnable, delayMs);
    }
  }

  /**
   * Uses delay -1, so the runnable runs synchronously when the caller is already on the main
   * thread.
   */
  public static void runOnMainThread(final Runnable runnable) {
    postDelayed(runnable, -1);
  }

  /**
   * Builds an ACTION_SEND text/plain intent and wraps it in a chooser whose title comes from
   * resources. The body and the optional subject are both HTML-unescaped first, so &amp; in the
   * input reaches the target app as &. The subject extra is left out when subject is null.
   */
  public static void shareText(String subject, String textToShare, Context ctx) {
    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    String shareBody = textToShare;
    shareBody = StringEscapeUtils.unescapeHtml4(shareBody);
    if (subject != null) {
      sharingIntent.putExtra(Intent.EXTRA_SUBJECT, StringEscapeUtils.unescapeHtml4(subject));
    }
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
    ctx.startActivity(
        Intent.createChooser(sharingIntent, ctx.getString(R.string.share_chooser_title)));
  }

  public static String objectToString(Object obj) {
    if (obj == null) {
      return null;
    }
    return obj.toString();
  }

  /**
   * Opens the store listing for this app's own package; a null context is ignored.
   */
  public static void openPlayStoreForApp(Context context) {
    if (context == null) {
      return;
    }
    final String appPackageName = context.getPackageName(); // getPackageName() from Context or
    // Activity object
    openPlayStore(context, appPackageName);
  }

  /**
   * Tries the Play Store app first by pinning the intent to its package with a market details URI.
   * The flags keep it out of the history stack and open it as a separate document. If no activity
   * can handle the intent, the same package id is opened as a web details page through
   * LinkHandler.
   */
  public static void openPlayStore(final Context context, final String packageName) {
    Uri uri = Uri.parse("market://details?id=" + packageName);
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    goToMarket.setPackage("com.android.vending");
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

    try {
      context.startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      LinkHandler.openUriExternally(
          Uri.parse("http://play.google.com/store/apps/details?id=" + packageName), context);
    }
  }

  /**
   * Captures the calling thread now and interrupts it later from the main handler. A negative
   * delay interrupts at once when called on the main thread, because postDelayed runs negative
   * delays inline there. The posted interrupt cannot be withdrawn through this method, and any
   * throwable from interrupt is swallowed.
   */
  public static void interruptAfterDelay(long delay) {
    final Thread thread = Thread.currentThread();
    final Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            try {
              thread.interrupt();
            } catch (Throwable tr) {
            }
          }
        };
    UiHelper.postDelayed(runnable, delay);
  }

  /**
   * Decodes an embedded Base64 constant as UTF-8 and compares it with the literal prod, so the
   * answer depends only on that constant and is the same on every call. A decode error is
   * swallowed and the initial value is compared instead.
   */
  public static boolean isProd() {
    String v = "";
    try {
      v = new String(Base64.decode("ZGV2", Base64.DEFAULT), "UTF-8");
    } catch (Throwable ignore) {
    }
    return StringUtils.equals("prod", v);
  }

  /**
   * Initializes the Audience Network SDK with the application instance from MyApplication.
   */
  public static void initAds() {
    AudienceNetworkAds.initialize(MyApplication.getInstance());
  }

  /**
   * Reads this package's ApplicationInfo flags and tests the FLAG_EXTERNAL_STORAGE bit; if the
   * package lookup fails, the result stays false.
   */
  public static boolean isInstalledOnExternalStorage() {
    Context context = MyApplication.getInstance();
    PackageManager pm = context.getPackageManager();
    PackageInfo pi;
    boolean ret = false;
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);
      if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)
          == ApplicationInfo.FLAG_EXTERNAL_STORAGE) ret = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return ret;
  }

  public static boolean isLandscape() {
    boolean ret =
        MyApplication.getInstance().getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
    return ret;
  }

  /**
   * Tri-state cache: null until isMiui first runs, then its answer for the life of the process.
   */
  private static Boolean miuiCache = null;

  /**
   * Treats the device as MIUI when the property read through getSystemProperty is non-empty. A
   * null from a failed read also counts as not MIUI. The first answer, false included, is cached,
   * so later calls return it without spawning getprop again.
   */
  public static boolean isMiui() {
    if (miuiCache != null) {
      return miuiCache.booleanValue();
    }
    String o = UiHelper.getSystemProperty("ro.miui.ui.version.name");
    miuiCache = !TextUtils.isEmpty(o);
    return miuiCache.booleanValue();
  }

  /**
   * A task counts as running while its status is PENDING or RUNNING and it is not cancelled. A
   * task created but never executed therefore reports true. Null, finished and cancelled tasks
   * report false.
   */
  public static boolean isTaskRunning(AsyncTask<?, ?, ?> asyncTask) {
    if (asyncTask == null) {
      return false;
    }

    if (asyncTask.getStatus() == AsyncTask.Status.FINISHED || asyncTask.isCancelled()) {
      return false;
    }

    return true;
  }

  /**
   * Uptime, in milliseconds, of the most recent throttled snackbar; every showSnackbarThrottled
   * call shares it. It starts at 0, meaning none has been shown yet.
   */
  private static long lastToastTime = 0;

  /**
   * Keeps throttled snackbars at least 1500 ms apart. The first delay is what remains of the
   * window: if the last one showed at 10000 and now is 10600, it waits 900 ms. When the runnable
   * fires on the main thread, it checks the shared timestamp again, since another throttled call
   * may have taken the slot in the meantime. If so, it reschedules itself for the new remainder.
   * On the 21st run the message is dropped silently.
   */
  public static void showSnackbarThrottled(final CharSequence text, final int duration) {
    long now = SystemClock.uptimeMillis();
    long delay = 0;
    if (now - lastToastTime < 1500) {
      delay = 1500 - (now - lastToastTime);
    }

    postDelayed(
        new Runnable() {
          int count = 0;

          @Override
          public void run() {
            count++;
            if (count > 20) {
              return;
            }

            long now = SystemClock.uptimeMillis();
            if (now - lastToastTime < 1500) {
              postDelayed(this, 1500 - (now - lastToastTime));
            } else {
              lastToastTime = now;
              showSnackbar(text, duration);
            }
          }
        },
        delay);
  }

  /**
   * Shows a snackbar on the current activity. It does nothing when there is no current activity or
   * the build fails.
   */
  public static void showSnackbar(final CharSequence text, final int duration) {
    Snackbar sn = makeSnackbarForCurrent(text, duration);
    if (sn != null) {
      sn.show();
    }
  }

  /**
   * Builds the snackbar from a string resource but does not show it; the caller calls show on the
   * result, which may be null.
   */
  public static Snackbar showSnackbarRes(final int resId, final int duration) {
    final String text = MyApplication.getInstance().getString(resId);
    return makeSnackbarForCurrent(text, duration);
  }

  /**
   * Returns null for a null activity, a missing anchor view or any exception while building.
   * Styling forces white message text, tints the action with ThemeManager's color for this
   * activity and allows up to 10 message lines.
   */
  public static Snackbar makeSnackbar(Activity act, final CharSequence text, final int duration) {
    try {
      if (act == null) {
        return null;
      }
      View parent = findSnackbarParent(act);
      if (parent == null) {
        return null;
      }
      final Snackbar sb = Snackbar.make(parent, text, duration);
      final View snackbarView = sb.getView();
      TextView tv = ViewUtils.getSnackbarMessageView(sb);
      if (tv != null) {
        tv.setTextColor(Color.WHITE);
      }
      sb.setActionTextColor(ThemeManager.getInstance().getTintColor(act));
      setSnackbarMaxLines(sb, 10);
      return sb;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Targets whatever activity MyApplication reports as current, so the result depends on which
   * screen is in front at call time.
   */
  public static Snackbar makeSnackbarForCurrent(final CharSequence text, final int duration) {
    Activity act = MyApplication.getCurrentActivity();
    if (act == null) {
      return null;
    }
    return makeSnackbar(act, text, duration);
  }

  /**
   * Ignores a null snackbar, a limit below 1 and a snackbar whose message view ViewUtils cannot
   * find.
   */
  public static void setSnackbarMaxLines(Snackbar sb, int maxLines) {
    if (sb == null) {
      return;
    }
    if (maxLines < 1) {
      return;
    }

    TextView tv = ViewUtils.getSnackbarMessageView(sb);
    if (tv == null) {
      return;
    }
    tv.setMaxLines(maxLines);
  }

  /**
   * Builds an indefinite snackbar whose content is an inflated layout with a message and up to
   * three buttons. Each button is shown only when its text is non-null. A click first dismisses
   * the snackbar and then runs the listener if there is one, so a button with text and no listener
   * just closes it. A null current activity or a missing anchor returns null, as does any
   * throwable while building. The snackbar is returned unshown.
   */
  public static Snackbar makeTwoActionSnackbar(
      CharSequence message,
      final String positiveButtonText,
      final Runnable positiveButtonListener,
      final String negativeButtonText,
      final Runnable negativeButtonListener,
      final String defaultButtonText,
      final Runnable defaultButtonListener) {
    try {
      final Activity activity = MyApplication.getCurrentActivity();

      View parent = findSnackbarParent(activity);
      if (parent == null) {
        return null;
      }

      // The built-in text stays empty and is hidden below, because the message is shown in the
      // custom view's own text view.
      final Snackbar snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE);
      Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
      TextView tv = snackBarLayout.findViewById(R.id.snackbar_text);
      tv.setVisibility(View.INVISIBLE);

      // inflate the custom view
      final LayoutInflater inflater = activity.getLayoutInflater();
      final View customSnackView = inflater.inflate(R.layout.two_action_snackbar, null);

      final TextView textView = customSnackView.findViewById(R.id.custom_snackbar_textview);
      final Button positiveButton =
          customSnackView.findViewById(R.id.custom_snackbar_action_positive);
      final Button negativeButton =
          customSnackView.findViewById(R.id.custom_snackbar_action_negative);
      final Button defaultButton =
          customSnackView.findViewById(R.id.custom_snackbar_action_default);

      if (message != null) {
        textView.setText(message);
      }
      if (positiveButtonText != null) {
        positiveButton.setText(positiveButtonText);
        positiveButton.setOnClickListener(
            new ClickListener() {
              @Override
              public void onClicked(View view) {
                dismissSnackbar(snackbar);
                if (positiveButtonListener != null) {
                  positiveButtonListener.run();
                }
              }
            });
      } else {
        positiveButton.setVisibility(View.GONE);
      }
      if (negativeButtonText != null) {
        negativeButton.setText(negativeButtonText);
        negativeButton.setOnClickListener(
            new ClickListener() {
              @Override
              public void onClicked(View view) {
                dismissSnackbar(snackbar);
                if (negativeButtonListener != null) {
                  negativeButtonListener.run();
                }
              }
            });
      } else {
        negativeButton.setVisibility(View.GONE);
      }
      if (defaultButtonText != null) {
        defaultButton.setText(defaultButtonText);
        defaultButton.setOnClickListener(
            new ClickListener() {
              @Override
              public void onClicked(View view) {
                dismissSnackbar(snackbar);
                if (defaultButtonListener != null) {
                  defaultButtonListener.run();
                }
              }
            });
      } else {
        defaultButton.setVisibility(View.GONE);
      }

      // add the custom view to the snack bar
      snackBarLayout.setPadding(0, 0, 0, 0);
      // Inserting at index 0 puts the custom view first among the snackbar layout's children, with
      // the layout's padding zeroed just above.
      snackBarLayout.addView(customSnackView, 0);
      return snackbar;
    } catch (Throwable th) {
      return null;
    }
  }

  /**
   * Same as makeTwoActionSnackbar with a null default text, so the third button is hidden; the
   * result is still unshown.
   */
  public static Snackbar showSnackbarWithActions(
      CharSequence message,
      final String positiveButtonText,
      final Runnable positiveButtonListener,
      final String negativeButtonText,
      final Runnable negativeButtonListener) {
    return makeTwoActionSnackbar(
        message,
        positiveButtonText,
        positiveButtonListener,
        negativeButtonText,
        negativeButtonListener,
        null,
        null);
  }

  /**
   * Acts only while isShown reports true; a null snackbar and any throwable are ignored.
   */
  public static void dismissSnackbar(Snackbar sn) {
    if (sn == null) {
      return;
    }
    try {
      if (sn.isShown()) {
        sn.dismiss();
      }
    } catch (Throwable ignore) {
    }
  }

  /**
   * Short toast aligned to the bottom and raised 100 dp, with dpToPx converting for the device
   * density.
   */
  public static void showToast(String s) {
    showToastWithGravity(s, Gravity.BOTTOM, 0, DisplayUtils.dpToPx(100));
  }

  /**
   * A null gravity becomes BOTTOM and null offsets become 0 before they are copied into final
   * locals for the runnable. The toast is built and shown on the main thread, and only while
   * MyApplication reports the app in the foreground. Otherwise, or on any exception, nothing is
   * shown.
   */
  public static void showToastWithGravity(
      final String text, Integer gravity, Integer xOff, Integer yOff) {
    if (gravity == null) {
      gravity = Gravity.BOTTOM;
    }
    if (xOff == null) {
      xOff = 0;
    }
    if (yOff == null) {
      yOff = 0;
    }
    final Integer gravityViaClosure = gravity;
    final Integer xViaClosure = xOff;
    final Integer yViaClosure = yOff;

    runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              if (MyApplication.getInstance()
                  .isInForeground()) { // Toasts only show up when the app is in the foreground.
                final Toast toast =
                    Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);

                if (gravityViaClosure != null) {
                  toast.setGravity(gravityViaClosure, xViaClosure, yViaClosure);
                }
                toast.show();
              }
            } catch (Exception e) {
              // Ignore
            }
          }
        });
  }

  public static void showLongToastRes(int res) {
    String s = AppUtils.getString2(res);
    showLongToastMessage(s);
  }

  /**
   * Long-duration toast with no gravity or offsets, so the platform's default placement applies.
   * It uses the same foreground check and swallows exceptions.
   */
  public static void showLongToastMessage(final String s) {
    runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              if (MyApplication.getInstance()
                  .isInForeground()) { // Toasts only show up when the app is in the foreground.
                Toast toast = Toast.makeText(MyApplication.getInstance(), s, Toast.LENGTH_LONG);
                toast.show();
              }
            } catch (Exception e) {
              // Ignore
            }
          }
        });
  }

  public static void showToastRes(int res) {
    String s = AppUtils.getString2(res);
    showToast(s);
  }

  /**
   * Hands drawing to ToastPresenter with the caller's type, short duration, bottom gravity and a
   * 100 dp offset. It shows only in the foreground and swallows exceptions.
   */
  public static void showShortToast(final String s, final int type) {
    runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              if (MyApplication.isInForeground()) { // Toasts only show up when the app is in the
                // foreground.
                ToastPresenter.show(
                    MyApplication.getInstance(),
                    s,
                    Toast.LENGTH_SHORT,
                    type,
                    Gravity.BOTTOM,
                    0,
                    DisplayUtils.dpToPx(100));
              }
            } catch (Exception e) {
              // Ignore
            }
          }
        });
  }

  /**
   * Resolves the string on the calling thread before the toast is posted to the main thread.
   */
  public static void showShortToastRes(int res, int type) {
    final String s = MyApplication.getInstance().getString(res);
    showShortToast(s, type);
  }

  /**
   * Long-duration counterpart of showShortToast, with the same placement and foreground check.
   */
  public static void showLongToast(final String s, final int type) {
    runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              if (MyApplication.isInForeground()) { // Toasts only show up when the app is in the
                // foreground.
                ToastPresenter.show(
                    MyApplication.getInstance(),
                    s,
                    Toast.LENGTH_LONG,
                    type,
                    Gravity.BOTTOM,
                    0,
                    DisplayUtils.dpToPx(100));
              }
            } catch (Exception e) {
              // Ignore
            }
          }
        });
  }

  public static void showLongToastRes(int res, int type) {
    final String s = MyApplication.getInstance().getString(res);
    showLongToast(s, type);
  }

  /**
   * Runs the getprop command for the named property and returns the first line of its output. It
   * returns null when the process cannot be started or read, and readLine also gives null when the
   * command prints nothing. The finally block closes the reader again and destroys the process on
   * every path.
   */
  public static String getSystemProperty(String propName) {
    String line;
    BufferedReader input = null;
    Process p = null;
    try {
      p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
      input.close();
    } catch (IOException ex) {
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (p != null) {
        p.destroy();
      }
    }
    return line;
  }

  /**
   * Returns the first non-null fragment, in the support fragment manager's list order, whose view
   * ViewUtils.isViewOnScreen reports as on screen. Returns null when none qualifies or the
   * activity is null.
   */
  public static Fragment findVisibleFragment(FragmentActivity act) {
    if (act == null) {
      return null;
    }
    List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
    for (Fragment f : fragments) {
      if (f == null) {
        continue;
      }
      if (ViewUtils.isViewOnScreen(f.getView())) {
        return f;
      }
    }
    return null;
  }

  public static String getFileExtension(String filePath) {
    return StringEscapeUtils.unescapeHtml4(filePath);
  }

  /**
   * Does nothing for a null activity or on API level 26 (O) exactly, and swallows any throwable
   * from the platform call.
   */
  public static void setRequestedOrientation(Activity activity, int orientation) {
    if (activity == null) {
      return;
    }
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      return;
    }
    try {
      activity.setRequestedOrientation(orientation);
    } catch (Throwable tr) {
    }
  }

  /**
   * Cancels with mayInterruptIfRunning set to true, so a running background thread is interrupted;
   * null is ignored.
   */
  public static void cancelTask(AsyncTask<?, ?, ?> task) {
    if (task == null) {
      return;
    }
    task.cancel(true);
  }

  /**
   * Unwinds the current task. While the current activity is not the task root, it finishes that
   * activity unless it is already finishing, then retries 500 ms later with whatever activity is
   * current then. Once the current activity is the task root, succeed runs once. If there is no
   * current activity at any step, the chain stops and succeed never runs.
   */
  public static void finishTaskAndRun(final Runnable succeed) {
    final Activity activity = MyApplication.getCurrentActivity();
    if (activity == null) {
      return;
    }
    if (!activity.isTaskRoot()) {
      if (!activity.isFinishing()) {
        activity.finish();
      }

      postDelayed(
          new Runnable() {
            @Override
            public void run() {
              finishTaskAndRun(succeed);
            }
          },
          500);
    } else {
      if (succeed != null) {
        succeed.run();
      }
    }
  }

  /**
   * Asks the ContentResolver first, which answers for content URIs. If that gives null, it falls
   * back to the extension lookup on the URI string. A null URI yields an empty string.
   */
  public static String getMimeTypeOfUri(Uri uri) {
    if (uri == null) {
      return "";
    }
    ContentResolver cR = MyApplication.getInstance().getContentResolver();
    String type = cR.getType(uri);
    if (type == null) {
      return getMimeType(uri.toString());
    }
    return type;
  }

  /**
   * Shows the dialog through showFullscreenDialog, then sets the window's dim to full strength.
   * Any failure is swallowed, including the one a null dialog causes here.
   */
  public static void showDimmedDialog(Dialog dialog) {
    showFullscreenDialog(dialog);
    try {
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      params.dimAmount = 1.0f;
      dialog.getWindow().setAttributes(params);
    } catch (Throwable ignore) {
    }
  }

  /**
   * Sets FLAG_NOT_FOCUSABLE before show and clears it only after the current activity's system UI
   * visibility flags have been copied onto the dialog's decor view. This way the dialog takes
   * focus only once it carries the activity's system UI state. In immersive mode the window also
   * gets FLAG_LAYOUT_NO_LIMITS. A null or already showing dialog is left alone, and exceptions are
   * swallowed.
   */
  public static void showFullscreenDialog(Dialog dialog) {
    try {
      if (dialog == null) {
        return;
      }
      if (dialog.isShowing()) {
        return;
      }
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      if (AppSettings.immersiveMode) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }
      dialog.show();
      dialog.getWindow().getDecorView().setSystemUiVisibility(
          MyApplication.getCurrentActivity().getWindow().getDecorView().getSystemUiVisibility());
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    } catch (Exception ignore) {
    }
  }

  /**
   * Null dialogs and any exception from dismiss are ignored.
   */
  public static void dismissDialog(Dialog dialog) {
    if (dialog == null) {
      return;
    }

    try {
      dialog.dismiss();
    } catch (Exception e) {
    }
  }

  /**
   * cancel runs any cancel listener before dismissing. There is no explicit null check; the
   * exception a null dialog raises is swallowed.
   */
  public static void cancelDialog(Dialog dialog) {
    try {
      dialog.cancel();
    } catch (Exception e) {
    }
  }

  /**
   * True when any value fully matches the pattern (matches, not find). It tests the first value
   * and recurses on a copy of the rest, stopping at the first match. For example, with pattern a.
   * and values xy, ab: xy fails, the recursion gets just ab, and that matches. A null pattern,
   * null array or empty array gives false.
   */
  public static boolean matchesAny(Pattern pattern, String... values) {
    boolean matched = false;
    if (pattern != null && values != null && values.length != 0) {
      if (values.length == 1) {
        return pattern.matcher(values[0]).matches();
      }
      // check the first value, then the rest recursively
      if (pattern.matcher(values[0]).matches()
          || matchesAny(pattern, Arrays.copyOfRange(values, 1, values.length))) {
        matched = true;
      }
    }
    return matched;
  }

  /**
   * Any throwable from the NotificationManager is swallowed.
   */
  public static void cancelNotification(int id) {
    try {
      getNotificationManager().cancel(id);
    } catch (Throwable tr) {
    }
  }

  /**
   * Takes the extension with MimeTypeMap.getFileExtensionFromUrl and maps it through the shared
   * MimeTypeMap. An unknown or missing extension gives whatever getMimeTypeFromExtension returns,
   * which can be null. A null URL gives an empty string.
   */
  public static String getMimeType(String url) {
    if (url == null) {
      return "";
    }
    String type = "";
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }
    return type;
  }

  /**
   * Uses the shared THREAD_POOL_EXECUTOR, so tasks run in parallel instead of on the serial
   * default executor. Exceptions from starting the task, such as executing it twice, are passed
   * through ErrorMessageSanitizer and recorded in Crashlytics instead of being thrown.
   */
  public static <PROGRESS, RESULT> void executeOnThreadPool(AsyncTask<Void, PROGRESS, RESULT> task) {
    try {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    } catch (Exception ex) {
      FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(ex));
    }
  }

  /**
   * Collects entries whose referent has been cleared, then removes them with one removeAll, so the
   * list is not modified while it is being iterated. Entries themselves must be non-null.
   */
  public static <T> void removeClearedReferences(List<WeakReference<T>> coll) {
    if (coll == null) {
      return;
    }

    ArrayList<WeakReference<T>> itemsToRemove = new ArrayList<WeakReference<T>>();

    for (WeakReference<T> tru : coll) {
      if (tru.get() == null) {
        itemsToRemove.add(tru);
      }
    }

    coll.removeAll(itemsToRemove);
  }

  /**
   * Purges cleared references only once the list is longer than maxSize. Live references are never
   * removed, so the list can stay above maxSize.
   */
  public static <T> void trimReferences(List<WeakReference<T>> coll, int maxSize) {
    if (coll == null) {
      return;
    }
    if (coll.size() > maxSize) {
      removeClearedReferences(coll);
    }
  }

  /**
   * Any exception is ignored, such as the null activity of a detached fragment.
   */
  public static void finishFragmentActivity(Fragment frag) {
    try {
      frag.getActivity().finish();
    } catch (Exception ex) {
      // Ignore
    }
  }

  /**
   * Skips a null view and a null or empty script. The result callback is null, so the script's
   * return value is discarded.
   */
  public static void evaluateJavascript(WebView wv, String javascript) {
    if (wv == null || StringUtils.isEmpty(javascript)) {
      return;
    }
    wv.evaluateJavascript(javascript, null);
  }

  /**
   * Passes the APK's last-modified time to TimeUtils.daysSince. A null context or any exception
   * gives -1.
   */
  public static long getApkLastModifiedDays(Context context) {
    if (context == null) {
      return -1;
    }
    long lastModified;
    try {
      lastModified = getApkLastModified(context);
      lastModified = TimeUtils.daysSince(lastModified);
    } catch (Exception ex) {
      lastModified = -1;
    }
    return lastModified;
  }

  /**
   * Returns the package's firstInstallTime in epoch milliseconds, or -1 for a null context or any
   * lookup failure.
   */
  public static long getFirstInstallTime(Context context) {
    if (context == null) {
      return -1;
    }
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      long firstInstallTime = -1;
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      firstInstallTime = packageInfo.firstInstallTime;
      return firstInstallTime;
    } catch (Throwable ignore) {
      return -1;
    }
  }

  /**
   * PackageInfoCompat reads the long version code the same way on every API level. A null context
   * or a failed lookup gives 0.
   */
  public static long getPackageVersionCode(Context context) {
    if (context == null) {
      return 0;
    }
    long versionCode = 0;
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
      versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
    } catch (Throwable ignore) {
    }
    return versionCode;
  }

  /**
   * Reads the modification time of the installed APK file at sourceDir; a null context or any
   * exception gives -1. File.lastModified itself returns 0 when the file cannot be read.
   */
  public static long getApkLastModified(Context context) {
    long lastModified = -1;
    if (context == null) {
      return lastModified;
    }
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
      File file = new File(applicationInfo.sourceDir);
      lastModified = file.lastModified();
    } catch (Exception ignore) {
    }
    return lastModified;
  }

  /**
   * Replaces bits 16 to 23 of an ARGB int with the low byte of red and keeps alpha, green and
   * blue. For example, color 0xFF112233 with red 0x1AB: the mask leaves 0xFF002233, the shift
   * gives 0x01AB0000, masking keeps 0x00AB0000, and the result is 0xFFAB2233. Values above 255 are
   * truncated, not clamped.
   */
  public static int setRedChannel(int color, int red) {
    color &= 0xff00ffff;
    red <<= 16;
    red &= 0x00ff0000;
    color |= red;
    return color;
  }

  /**
   * Days since first install, or -1 when the install time is unavailable.
   */
  public static long getInstallDays(Context context) {
    long firstInstallTime = getFirstInstallTime(context);
    if (firstInstallTime < 0) {
      return -1;
    }
    return TimeUtils.daysSince(firstInstallTime);
  }

  public static String toStringOrNull(Editable e) {
    if (e == null) {
      return null;
    }
    return e.toString();
  }

  /**
   * Clearing the sign bit maps any draw into 0 to Integer.MAX_VALUE; for example, -5 becomes
   * 2147483643. Ids are independent draws, so two calls can return the same id.
   */
  public static int nextRandomId() {
    int rnd = random.nextInt();
    rnd &= 0x7fffffff; // ensure non negative
    return rnd;
  }

  /**
   * A null notification is skipped and any throwable from posting is swallowed. Posting with an id
   * already in use replaces that earlier notification.
   */
  public static void notifyNotification(int id, Notification notification) {
    if (notification == null) {
      return;
    }

    try {
      getNotificationManager().notify(id, notification);
    } catch (Throwable tr) {
    }
  }

  public static NotificationManager getNotificationManager() {
    return (NotificationManager)
        MyApplication.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Keeps only the SCREENLAYOUT_SIZE bits: SMALL, NORMAL, LARGE, XLARGE, or UNDEFINED, which is 0.
   * A null context or a failure also gives 0.
   */
  public static int getScreenLayoutSize(Context context) {
    if (context == null) {
      return 0;
    }
    int screenLayout = 0;
    try {
      screenLayout = context.getResources().getConfiguration().screenLayout;
    } catch (Throwable ignore) {
      return 0;
    }
    return screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
  }

  /**
   * Divides totalMem bytes by 2 to the 30th as a double; for example, 4294967296 bytes gives 4.0.
   */
  public static double getTotalMemoryGb() {
    ActivityManager actManager =
        (ActivityManager)
            MyApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    actManager.getMemoryInfo(memInfo);
    return memInfo.totalMem / 1073741824d;
  }

  /**
   * A random UUID string has 36 characters including hyphens; StringUtils.substring cuts it to
   * maxLen, and any larger maxLen returns all 36.
   */
  public static String randomUuid(int maxLen) {
    String rand = java.util.UUID.randomUUID().toString();
    return StringUtils.substring(rand, 0, maxLen);
  }

  /**
   * Integer division floors the heap limit; for example, 268435456 bytes gives 256.
   */
  public static long getMaxHeapMb() {
    return Runtime.getRuntime().maxMemory() / (1024 * 1024);
  }
}
