// Stand-in for Firebase Installations.
package com.google.firebase.installations;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The installation id is made on this device and kept in the app's preferences; no server is
 * asked.
 */
public class FirebaseInstallations {
    private static final String PREFS = "firebase_installations";
    private static final String KEY_ID = "fid";
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    public synchronized Task<String> getId() {
        try {
            SharedPreferences prefs = prefs();
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return Task.forResult(id);
        } catch (IllegalStateException e) {
            // Without an initialised FirebaseApp the task fails here; the library throws earlier,
            // from getInstance.
            return Task.forException(e);
        }
    }

    public synchronized Task<Void> delete() {
        try {
            prefs().edit().remove(KEY_ID).commit();
            return Task.forResult(null);
        } catch (IllegalStateException e) {
            return Task.forException(e);
        }
    }
}
