package app.util5;

public class EventBusHelper {

    /**
     * Null is ignored. Mirrors unregisterSafely, which uses the opposite test.
     */
    public static void registerSafely(final Object obj) {
        if (obj != null) {
            final vf.c_2 bus = vf.c_2.c();
            if (!bus.j(obj)) {
                bus.q(obj);
            }
        }
    }

    public static void unregisterSafely(final Object obj) {
        if (obj != null) {
            final vf.c_2 bus = vf.c_2.c();
            if (bus.j(obj)) {
                bus.t(obj);
            }
        }
    }

}
