/*
 * Groups the endpoints and client credentials for one deployment: the auth realm URL, the auth
 * client id and secret, the game services base URL and a crash-report endpoint. Three preset
 * instances cover production, preview and a local setup. CondorServicesHandler builds its Keycloak
 * client from the auth fields and uses spookyUniverseServices as the API base URL. Each field is
 * final, so an instance cannot change after construction.
 */
package net.prideno.condor.services;

public final class NetworkPlaces {

    public static final NetworkPlaces Production = new NetworkPlaces(
            "https://auth.studio.example/realms/spooky",
            "<auth-client-id>", "<auth-client-secret>",
            "https://services.studio.example",
            "https://<crash-report-key>@errors.studio.example/1"
    );
    public static final NetworkPlaces Preview = new NetworkPlaces(
            "https://auth.preview.studio.example/realms/spooky",
            "<auth-client-id>", "<auth-client-secret>",
            "https://services.preview.studio.example",
            "https://<crash-report-key>@errors.preview.studio.example/1"
    );
    /**
     * Points auth and services at this machine, each on its own port, so both servers must run
     * locally.
     */
    public static final NetworkPlaces Local = new NetworkPlaces(
            "http://localhost:8079/realms/spooky",
            "<auth-client-id>", "**********",
            "http://localhost:8080",
            "https://<crash-report-key>@tunnel.studio.example/1"
    );

    public final String authUrl;
    public final String authClientId;
    public final String authClientSecret;
    public final String spookyUniverseServices;
    public final String crashReports;

    public NetworkPlaces(String authUrl, String authClientId, String authClientSecret, String spookyUniverseServices, String crashReports) {
        this.authUrl = authUrl;
        this.authClientId = authClientId;
        this.authClientSecret = authClientSecret;
        this.spookyUniverseServices = spookyUniverseServices;
        this.crashReports = crashReports;
    }
}
