package sources;

import w5.o_2;

/**
 * Single instance, created lazily on the first getInstance call. The null check is not
 * synchronized.
 */
public class DefaultSourceProvider implements SourceProvider {
    private static DefaultSourceProvider instance;

    private DefaultSourceProvider() {
    }

    public static DefaultSourceProvider getInstance() {
        if (instance == null) {
            instance = new DefaultSourceProvider();
        }
        return instance;
    }

    @Override
    public o_2 getPrimary() {
        return q6.a_2.b();
    }

    @Override
    public o_2 getSecondary() {
        return y5.a_2.a();
    }
}
