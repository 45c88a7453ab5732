/*
 * Builds an OkHttp CertificatePinner for the host of one environment route. It pins the route's
 * own pin plus two fixed SHA-256 pins, so a connection to that host succeeds only if its
 * certificate chain matches at least one of them.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

import okhttp3.CertificatePinner;

class CertificateHelper {

    @NonNull
    private final Environment environment;

    @NonNull
    private final Environment.Route route;

    CertificateHelper(@NonNull Environment environment, @NonNull Environment.Route route) {
        this.environment = environment;
        this.route = route;
    }

    CertificatePinner getCertificatePinner() {
        final String[] pins = this.getPins();
        return this.getCertificatePinner(pins);
    }

    /**
     * Every given pin is registered for the same domain; this overload lets callers pin with a
     * list of their own instead of getPins.
     */
    CertificatePinner getCertificatePinner(final String... pins) {
        return new CertificatePinner.Builder()
                .add(this.environment.getDomain(this.route), pins)
                .build();
    }

    String[] getPins() {
        return new String[] {
                this.environment.getPin(this.route),
                "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
        };
    }

    boolean shouldPin() {
        return true;
    }

}
