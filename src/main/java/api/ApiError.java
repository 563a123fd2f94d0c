package api;

/**
 * What a failed request left behind: the exception it ended with.
 */
public class ApiError {

    private final Exception exception;

    protected ApiError(Exception exception) {
        this.exception = exception;
    }

    public static ApiError from(Exception exception) {
        return new ApiError(exception);
    }

    /**
     * The exception's message; null when there is none.
     */
    public String getMessage() {
        return exception == null ? null : exception.getMessage();
    }

    @Override
    public String toString() {
        return String.valueOf(exception);
    }
}
