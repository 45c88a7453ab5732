/*
 * Defines the production and sandbox server settings. Each constant holds an affiliate base URL
 * plus alternating host and pin arguments, which the constructor splits into parallel domains and
 * pins arrays. Each Route holds a path and an index into those arrays, so getDomain, getUrl and
 * getPin for one route all refer to the same host. HEALTH, ATTRIBUTION and NOTIFY use index 0;
 * TRACK_EVENT uses index 1.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

enum Environment {

    PRODUCTION(
        "https://affiliate.prod-service.example",
        "attribution.prod-service.example",
        "sha256/AOXo2Cx0q8QYCT7hVUCPzygpLP/HN0GvmQJ+E7dNMOw=",
        "user-events.prod-service.example",
        "sha256/AOXo2Cx0q8QYCT7hVUCPzygpLP/HN0GvmQJ+E7dNMOw="
    ),
    SANDBOX(
        "https://affiliate.staging-service.example",
        "attribution.staging-service.example",
        "sha256/iMQOU7U/NW8SHCGV5tJfIX6QisbXZh15CycmXR+Ds78=",
        "user-events.staging-service.example",
        "sha256/iMQOU7U/NW8SHCGV5tJfIX6QisbXZh15CycmXR+Ds78="
    );

    @NonNull
    private final String[] domains;
    @NonNull
    private final String[] pins;
    @NonNull
    private final String affiliateDomain;

    /**
     * The varargs must alternate host and pin; an odd count throws while the enum is initialized.
     * With four values, pair (0,1) becomes domains[0] and pins[0], and pair (2,3) becomes
     * domains[1] and pins[1].
     */
    Environment(@NonNull final String affiliateDomain, @NonNull final String... domainsAndPins) {
        this.affiliateDomain = affiliateDomain;

        if (domainsAndPins.length % 2 == 1) {
            throw new RuntimeException("Expected even number of arguments!");
        }

        this.domains = new String[domainsAndPins.length / 2];
        this.pins = new String[domainsAndPins.length / 2];

        for (int i = 0; i < domainsAndPins.length; i += 2) {
            this.domains[i / 2] = domainsAndPins[i];
            this.pins[i / 2] = domainsAndPins[i + 1];
        }
    }

    String getDomain(@NonNull final Route route) {
        return this.domains[route.domainIndex];
    }

    /**
     * Adds the https scheme here, or takes scheme, host and port from the system property
     * "applike.server" when it is set. The affiliate domain already includes its scheme and is
     * not looked up by route.
     */
    String getUrl(@NonNull final Route route) {
        return System.getProperty("applike.server", "https://" + this.domains[route.domainIndex]) + route.path;
    }

    String getPin(@NonNull final Route route) {
        return this.pins[route.domainIndex];
    }

    @NonNull
    String getAffiliateDomain() {
        return this.affiliateDomain;
    }

    /**
     * Adding a route means choosing a domainIndex that matches an existing host and pin pair in
     * every environment.
     */
    enum Route {

        HEALTH("/health", 0),
        ATTRIBUTION("/v0/attribute", 0),
        NOTIFY("/v0/notify", 0),
        TRACK_EVENT("/v0/track", 1);

        @NonNull
        private final String path;
        /**
         * domainIndex must be below the number of host and pin pairs in each environment, or the
         * getters throw ArrayIndexOutOfBoundsException.
         */
        private final int domainIndex;

        Route(@NonNull final String path, final int domainIndex) {
            this.path = path;
            this.domainIndex = domainIndex;
        }

    }

}
