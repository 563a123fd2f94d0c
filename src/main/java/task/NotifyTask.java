/*
 * Converts d to a string in doInBackground; onPostExecute casts it back and onResult passes it,
 * with e, to the k method of every registered listener whose d() value is in c, before calling the
 * superclass.
 */
package task;

import java.util.HashSet;

import n3.l_2;

import org.json.JSONObject;

/**
 * Sends a notification message asynchronously to the library client.
 */
public class NotifyTask extends BaseTask {
    public NotifyTask(Builder builder, HashSet<String> set, JSONObject json, long id) {
        super(builder, set, json, id);
    }

    protected String buildResult(Object... args) {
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
        // With no registry, no listener is called, yet super.onResult still runs.
        if (registry != null) {
            for (l_2 listener : registry.c()) {
                // Only send message to listener who registered for the channel
                if (c.contains(listener.d())) {
                    listener.t().k(result, this.e);
                }
            }
        }
    }

    @Override
    protected void onResult(String result) {
        notifyListeners(result);
        super.onResult(result);
    }
}
