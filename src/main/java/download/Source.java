package download;

/**
 * Where uploads and downloaded files come from; a SourceRelay forwards to the one installed.
 */
public interface Source {
}
