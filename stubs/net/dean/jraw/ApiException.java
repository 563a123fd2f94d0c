// Stand-in for JRAW's ApiException: an error that the Reddit API reported in its JSON (json.errors).
package net.dean.jraw;

public class ApiException extends RuntimeException {
    private final String reason;
    private final String explanation;

    public ApiException(String reason, String explanation) {
        super(reason + ": " + explanation);
        this.reason = reason;
        this.explanation = explanation;
    }

    public String getReason() {
        return reason;
    }

    public String getExplanation() {
        return explanation;
    }
}
