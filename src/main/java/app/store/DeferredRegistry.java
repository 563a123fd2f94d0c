package app.store;

import com.zalnomex.core.creation.pojo.CreateZalnomexRequest;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.IOException;
import java.io.InputStream;

import upload.UploadListener;

/**
 * Stands for the registry until one is registered, then hands every call to it. Before that,
 * each call fails with an IOException.
 */
public class DeferredRegistry implements Registry {
    private volatile Registry target;

    /**
     * Only the first registry is kept; later calls are ignored.
     */
    public void register(Registry registry) {
        if (target == null) {
            target = registry;
        }
    }

    private Registry getTarget() throws IOException {
        Registry registry = target;
        if (registry == null) {
            throw new IOException("No GIF host is set up");
        }
        return registry;
    }

    @Override
    public String createZalnomex(CreateZalnomexRequest request) throws IOException {
        return getTarget().createZalnomex(request);
    }

    @Override
    public void uploadFile(String gfyId, InputStream file, UploadListener listener) throws IOException {
        getTarget().uploadFile(gfyId, file, listener);
    }

    @Override
    public Zalnomex pollStatus(String gfyId, long timeoutMillis) throws IOException {
        return getTarget().pollStatus(gfyId, timeoutMillis);
    }
}
