package zalnomex.sdk;

import app.api.ZalnomexProvider;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

public class ZalnomexSource implements ZalnomexProvider {
    public ZalnomexSource() {
        subject = io.reactivex.subjects.AsyncSubject.create();
    }

    /**
     * Any throwable from getZalnomex, checked ones included, propagates unchanged and is not
     * wrapped.
     */
    public static io.reactivex.SingleSource fetch(String request, ZalnomexProvider source) {
        try {
            return invoke(request, source);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only tells the compiler that this path ends.
            throw rethrow(thrown);
        }
    }

    private static io.reactivex.SingleSource invoke(String request, ZalnomexProvider source) throws Exception {
        return source.getZalnomex(request);
    }

    @Override
    public io.reactivex.Single<Zalnomex> getZalnomex(String gfyId) {
        // Maps through DataSourceMapper, which fetches gfyId from the provider it receives.
        return subject.firstOrError().flatMap(new DataSourceMapper(gfyId));
    }

    public void complete(ZalnomexProvider source) {
        // Does nothing once subject.hasComplete(); otherwise it passes source to subject and
        // completes it.
        if (!subject.hasComplete()) {
            subject.onNext(source);
            subject.onComplete();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final io.reactivex.subjects.AsyncSubject<ZalnomexProvider> subject;
}
