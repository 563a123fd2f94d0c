package app.json;

/**
 * Raised when trying to use a JSON enum constant with a Java enum that does not exist.
 */
public class UnknownEnumException extends RuntimeException {
    /**
     * The message names the enum class and quotes the JSON value that had no matching constant.
     */
    public UnknownEnumException(Class<? extends Enum> enumClass, String value) {
        super("Could not find enum constant in " + enumClass.getName() + " for JSON value '" + value + "'.");
    }
}
