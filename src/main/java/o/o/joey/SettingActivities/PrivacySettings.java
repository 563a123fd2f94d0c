/*
 * Privacy settings screen. Two switches store Crashlytics and Firebase Analytics consent in
 * StatePrefs, and clickable rows open the privacy policy, ask AdManager for its consent dialog,
 * and reset the Firebase installation ID. onCreate binds views, styles both switches, then runs
 * setupAll, which wires the rows and runs again after a reset attempt. FirebaseResetTask blocks
 * its worker thread on a CountDownLatch until Firebase reports the outcome: success exits the
 * process, failure appears in a snackbar. The current installation ID is fetched asynchronously
 * into a subtext line.
 */
package o.o.joey.SettingActivities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.CountDownLatch;

import app.prefs.StatePrefs;

import o.o.joey.Activities.ExitActivity;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import styling.ViewStyler;

import org.apache.commons.lang3.StringUtils;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;

import app.link.LinkHandler;

import app.ads3.AdManager;

public class PrivacySettings extends SlidingBaseActivity {
    View privacyPolicyView;
    View gdprRevokeMopubView;
    View gdprRevokeConsentView;


    View firebaseResetView;
    TextView firebaseInstanceIdText;


    MaterialSwitch crashlyticsSwitch;
    MaterialSwitch analyticsSwitch;

    /**
     * The last reset task started, kept so that a repeated confirmation can check whether it is
     * still running.
     */
    FirebaseResetTask resetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.privacy_settings_activity);
        setupToolbar(R.string.setting_privacy_title, R.id.toolbar, true, true);

        findViews();
        clearSwitchListeners();
        setupAll();
    }

    /**
     * Runs ViewStyler.styleSwitch with a null argument on both switches, once, before setupAll
     * sets their listeners.
     */
    private void clearSwitchListeners() {
        ViewStyler.styleSwitch(crashlyticsSwitch, null);
        ViewStyler.styleSwitch(analyticsSwitch, null);
    }

    private void setupAnalyticsSwitch() {
        // The state is set before the listener is attached, so on the first call the initial value
        // isn't written back.
        analyticsSwitch.setChecked(StatePrefs.getInstance().isFirebaseAnalyticsEnabled());

        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatePrefs.getInstance().setFirebaseAnalyticsEnabled(isChecked);
                // Passes the value read back from StatePrefs rather than isChecked, so Firebase
                // collection follows what was actually stored.
                FirebaseAnalytics.getInstance(PrivacySettings.this).setAnalyticsCollectionEnabled(StatePrefs.getInstance().isFirebaseAnalyticsEnabled());
            }
        });
    }

    private void setupCrashlyticsSwitch() {
        crashlyticsSwitch.setChecked(StatePrefs.getInstance().isCrashlyticsEnabled());
        crashlyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored flag changes here; the toast tells the user it takes effect
                // after a restart.
                StatePrefs.getInstance().setCrashlyticsEnabled(isChecked);
                DialogUtils.showToast(R.string.changes_apply_after_app_restart);
            }
        });
    }


    private void setupFirebaseReset() {
        // The reset needs confirmation in a non-cancelable dialog, and only the positive button
        // starts the task.
        firebaseResetView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // content, not cancelable, positive text, negative text, positive callback, build
                MaterialDialog dialog = DialogUtils2.builder(PrivacySettings.this)
                        .content(R.string.firebase_iid_delete_confirmation, true)
                        .cancelable(false)
                        .positiveText(R.string.continue_literal)
                        .neutralText(R.string.go_back_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // A new task is created only when DialogUtils.isRunning says the
                                // previous one isn't running, because an AsyncTask instance can be
                                // executed only once.
                                if (!DialogUtils.isRunning(resetTask)) {
                                    resetTask = new FirebaseResetTask();
                                    DialogUtils.execute(resetTask);
                                }
                            }
                        })
                        .build();
                DialogUtils.showDialog(dialog);
            }
        });


        // Fetched on each setupAll call. Only a success listener is attached, so if the fetch
        // fails the subtext keeps its previous text.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String instanceId) {
                firebaseInstanceIdText.setText(DialogUtils2.formatString(R.string.firebase_current_iid, instanceId));
            }
        });
    }


    /**
     * Deletes the Firebase installation off the main thread, with a progress dialog shown from
     * onPreExecute until onPostExecute or onCancelled. The error field carries any failure from
     * the worker thread to onPostExecute.
     */
    private class FirebaseResetTask extends AsyncTask<Void, Void, Void> {
        MaterialDialog progressDialog;
        Throwable error = null;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The latch turns the asynchronous delete into a blocking call: doInBackground
                // waits at await until one listener counts down. On failure, error is set before
                // the count-down, so onPostExecute sees it.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                FirebaseInstallations.getInstance().delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Counts down first, then starts ExitActivity and ends the process with
                        // System.exit(0).
                        countDownLatch.countDown();

                        ExitActivity.start(PrivacySettings.this, true);
                        System.exit(0);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        error = e;
                        countDownLatch.countDown();
                    }
                });
                // Blocks this background thread until a listener fires. An interruption or any
                // other throwable is stored in error.
                countDownLatch.await();
            } catch (Throwable e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            DialogUtils.dismissDialog(progressDialog);

            String text;
            // Chooses the message: a non-empty exception message is shown as is, and an empty or
            // null one falls back to ErrorClassifier.classify(error).toString(). When there is no
            // error, the success string is shown.
            if (error != null) {
                if (!StringUtils.isEmpty(error.getMessage())) {
                    text = error.getMessage();
                } else {
                    text = ErrorClassifier.classify(error).toString();
                }
            } else {
                text = DialogUtils2.getString(R.string.firebase_iid_reset_success);
            }

            try {
                Snackbar snackbar = DialogUtils.makeSnackbar(text, Snackbar.LENGTH_LONG);
                // A null snackbar is skipped.
                if (snackbar != null) {
                    snackbar.show();
                }
                // setupAll reloads both switches and fetches the ID again. Any throwable from the
                // snackbar or from setupAll is caught and ignored here.
                setupAll();
            } catch (Throwable e) {
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses the progress dialog so that a cancelled task doesn't leave it on screen.
            super.onCancelled();
            DialogUtils.dismissDialog(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate and not cancelable, so the screen stays covered
            // until onPostExecute or onCancelled dismisses it.
            super.onPreExecute();
            // indeterminate progress, content, not cancelable, build
            MaterialDialog dialog = DialogUtils2.builder(PrivacySettings.this)
                    .progress(true, 0)
                    .content(R.string.please_wait_dialog)
                    .cancelable(false)
                    .build();
            progressDialog = dialog;
            DialogUtils.showDialog(progressDialog);
        }
    }


    private void setupPrivacyPolicy() {
        privacyPolicyView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkHandler.openLink(PrivacySettings.this, DialogUtils2.getString(R.string.privay_policy_link), null, null, true, null);
            }
        });
    }

    private void setupGdprRevoke() {
        gdprRevokeConsentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdManager.getInstance().requestConsentDialog(true, false);
            }
        });
    }

    /**
     * The mopub revoke row is hidden on every setupAll call.
     */
    private void hideMopubRevokeView() {
        gdprRevokeMopubView.setVisibility(View.GONE);
    }

    /**
     * Sets up the switches first, then the click rows and the ID lookup. It can run repeatedly,
     * because each listener replaces the previous one and the ID is fetched anew.
     */
    private void setupAll() {
        setupCrashlyticsSwitch();
        setupAnalyticsSwitch();

        setupFirebaseReset();
        setupPrivacyPolicy();
        setupGdprRevoke();
        hideMopubRevokeView();
    }

    private void findViews() {
        analyticsSwitch = findViewById(R.id.analytics_switch);
        crashlyticsSwitch = findViewById(R.id.crashlytics_switch);
        gdprRevokeMopubView = findViewById(R.id.gdpr_revoke_mopubconsent_clickable);
        gdprRevokeConsentView = findViewById(R.id.gdpr_revoke_consent_clickable);
        privacyPolicyView = findViewById(R.id.privacy_policy_clickable);
        firebaseResetView = findViewById(R.id.firebase_iid_clickable);
        firebaseInstanceIdText = findViewById(R.id.firebase_instace_id_subtext);
    }

    @Override
    public boolean useSwipeBack() {
        return true;
    }
}
