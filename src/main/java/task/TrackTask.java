/*
 * Produces d's string in doInBackground unless q3.b_2.m(d, b.b()) holds, in which case the result
 * is null; on the other path b.a(d) runs first. onResult sends a non-empty result with e to the d
 * method of each listener's t() whose d() value is in c, then calls the superclass.
 */
package task;

import android.text.TextUtils;

import java.util.HashSet;

import n3.l_2;

import org.json.JSONObject;

/**
 * Notifies library clients asynchronously about a state change, skipping unchanged state.
 */
public class TrackTask extends BaseTask {
    public TrackTask(Builder builder, HashSet<String> set, JSONObject json, long id) {
        super(builder, set, json, id);
    }

    protected String buildResult(Object... args) {
        if (q3.b_2.m(d, b.b())) {
            return null;
        }
        b.a(d);
        return d.toString();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return buildResult(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((String) result);
    }

    private void notifyListeners(String result) {
        o3.a_2 registry = o3.a_2.a();
        if (registry != null) {
            for (l_2 listener : registry.c()) {
                // Only send message to listener who registered for the channel
                if (c.contains(listener.d())) {
                    listener.t().d(result, this.e);
                }
            }
        }
    }

    @Override
    protected void onResult(String result) {
        // A null or empty result skips every listener, but super.onResult still receives it.
        if (!TextUtils.isEmpty(result)) {
            notifyListeners(result);
        }
        super.onResult(result);
    }
}
