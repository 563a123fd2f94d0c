package reporting;

/**
 * Where errors are reported; a ReporterRelay forwards to the one installed.
 */
public interface Reporter {
}
