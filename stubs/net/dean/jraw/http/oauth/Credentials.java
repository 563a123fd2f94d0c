// Stand-in for JRAW's Credentials: the app's client id with a redirect URL (installed app) or a device id (userless).
package net.dean.jraw.http.oauth;

import java.util.UUID;

public final class Credentials {
    private final String clientId;
    private final String redirectUrl;
    private final UUID deviceId;

    private Credentials(String clientId, String redirectUrl, UUID deviceId) {
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
        this.deviceId = deviceId;
    }

    public static Credentials installedApp(String clientId, String redirectUrl) {
        return new Credentials(clientId, redirectUrl, null);
    }

    public static Credentials userlessApp(String clientId, UUID deviceId) {
        return new Credentials(clientId, null, deviceId);
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public UUID getDeviceId() {
        return deviceId;
    }
}
