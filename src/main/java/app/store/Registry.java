package app.store;

import upload.CreationManager;

/**
 * The GIF host's item creation, as the SDK registers it.
 */
public interface Registry extends CreationManager {
}
