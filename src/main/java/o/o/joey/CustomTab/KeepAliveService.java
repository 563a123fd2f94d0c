/*
 * Bound service that does no work of its own; every onBind call returns the same static Binder,
 * which exposes no methods to the client.
 */
package o.o.joey.CustomTab;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private static final Binder BINDER = new Binder();

    public KeepAliveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
