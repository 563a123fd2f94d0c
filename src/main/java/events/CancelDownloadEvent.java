package events;

/**
 * Cancels the download shown under the given notification id.
 */
public class CancelDownloadEvent {
    private final int id;

    public CancelDownloadEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
