package upload;

import com.zalnomex.core.creation.pojo.CreateZalnomexRequest;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates items on the GIF host: asks for a new item, uploads its file, then waits for the host
 * to finish processing it.
 */
public interface CreationManager {

    /**
     * Returns the id of the new, still empty item.
     */
    String createZalnomex(CreateZalnomexRequest request) throws IOException;

    void uploadFile(String gfyId, InputStream file, UploadListener listener) throws IOException;

    /**
     * Waits up to the given number of milliseconds for the item to be ready and returns it.
     */
    Zalnomex pollStatus(String gfyId, long timeoutMillis) throws IOException;
}
