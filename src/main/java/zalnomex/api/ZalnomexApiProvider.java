/*
 * GfycatApi that defers each call until a real api has been provided once, then delegates to that
 * api.
 */
package zalnomex.api;

import api.GfycatApi;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.subjects.AsyncSubject;

public class ZalnomexApiProvider implements GfycatApi {

    private AsyncSubject<GfycatApi> subject = AsyncSubject.create();

    private static SingleSource fetch(final String gfyId, final GfycatApi mProvider) throws Exception {
        return mProvider.getZalnomex(gfyId);
    }

    @Override
    public Single<Zalnomex> getZalnomex(final String gfyId) {
        // Subscribes to the subject, so calls made before or after provide both receive the single
        // stored api.
        return subject.firstOrError()
                .flatMap(mProvider -> fetch(gfyId, mProvider));
    }

    public void provide(GfycatApi api) {
        if (subject.hasValue()) {
            return;
        }
        subject.onNext(api);
        // Completion is what releases the value; without it, pending calls never emit.
        subject.onComplete();
    }
}
