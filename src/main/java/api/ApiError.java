package api;

/**
 * What a failed request left behind: the exception it ended with.
 */
public class ApiError {

    private final Exception exception;

    private ApiError(Exception exception) {
        this.exception = exception;
    }

    public static ApiError from(Exception exception) {
        return new ApiError(exception);
    }
}
