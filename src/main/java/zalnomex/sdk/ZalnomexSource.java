package zalnomex.sdk;

import app.api.ZalnomexProvider;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

public class ZalnomexSource implements ZalnomexProvider {
    public ZalnomexSource() {
        subject = r6.c_2.x();
    }

    /**
     * Any throwable from getZalnomex, checked ones included, propagates unchanged and is not
     * wrapped.
     */
    public static w5.t_2 fetch(String request, ZalnomexProvider source) {
        try {
            return invoke(request, source);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only tells the compiler that this path ends.
            throw rethrow(thrown);
        }
    }

    private static w5.t_2 invoke(String request, ZalnomexProvider source) throws Exception {
        return source.getZalnomex(request);
    }

    @Override
    public w5.p_2<Zalnomex> getZalnomex(String str) {
        // Maps through DataSourceMapper, which fetches str from the provider it receives.
        return subject.o().d(new DataSourceMapper(str));
    }

    public void complete(ZalnomexProvider source) {
        // Does nothing when subject.y() is true; otherwise it passes source to subject and
        // completes it.
        if (!subject.y()) {
            subject.d(source);
            subject.onComplete();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final r6.c_2<ZalnomexProvider> subject;
}
