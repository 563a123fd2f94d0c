// Stand-in for JRAW's Endpoint: the HTTP verb and URI pattern of one API route.
package net.dean.jraw;

public final class Endpoint {
    private final String verb;
    private final String uri;

    public Endpoint(String verb, String uri) {
        this.verb = verb;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
