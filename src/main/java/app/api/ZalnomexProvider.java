package app.api;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import io.reactivex.Single;

/**
 * Looks up one item of the GIF host by its id.
 */
public interface ZalnomexProvider {

    Single<Zalnomex> getZalnomex(String gfyId);
}
