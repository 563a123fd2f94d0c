// Stand-in for JRAW's UserAgent: the User-Agent header the client sends.
package net.dean.jraw.http;

public final class UserAgent {
    private final String value;

    private UserAgent(String value) {
        this.value = value;
    }

    public static UserAgent of(String value) {
        return new UserAgent(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
