/*
 * Regex for streamja.com links that captures the first path segment as group 4.
 */
package ixvirio;

import java.util.regex.Pattern;

public class StreamjaUrlPattern {

    public static final Pattern PATTERN = Pattern.compile("^(https?)?(://)?(streamja\\.com)/(\\w+)");

}
