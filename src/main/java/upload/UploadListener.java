package upload;

/**
 * Hears how an upload to the GIF host goes: the state it is in and how far it has got, in
 * percent.
 */
public interface UploadListener {

    enum UploadState {
        UPLOADING,
        SERVER_PROCESSING
    }

    void onStateChanged(UploadState state, int percent);
}
