// Stand-in for JRAW's LoggingMode: when the client logs its requests.
package net.dean.jraw.http;

public enum LoggingMode {
    ALWAYS,
    ON_FAIL,
    NEVER
}
