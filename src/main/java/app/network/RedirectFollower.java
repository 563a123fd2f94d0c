/*
 * Follows HTTP 301–303 redirects by hand and returns the connection for the final response, or
 * null for null input.
 */
package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RedirectFollower {
    public static HttpURLConnection follow(HttpURLConnection connection) throws IOException {
        if (connection == null) {
            return null;
        }

        connection.setInstanceFollowRedirects(true);

        int redirects = 0;
        // getResponseCode sends the request. Each hop disconnects the old connection and opens a
        // new one at the Location header. Ten hops are allowed and the eleventh throws. A missing
        // or relative Location makes new URL throw MalformedURLException. Only the
        // follow-redirects flag is set on each new connection.
        while (isRedirect(connection.getResponseCode())) {
            if (redirects >= maxRedirects()) {
                throw new IOException("Too many redirects");
            }

            String location = connection.getHeaderField("Location");
            connection.disconnect();
            connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setInstanceFollowRedirects(true);
            redirects++;
        }
        return connection;
    }

    private static int maxRedirects() {
        return 10;
    }

    private static boolean isRedirect(int responseCode) {
        if(responseCode >= 301 && responseCode <= 303) {
            return true;
        }

        return false;
    }
}
