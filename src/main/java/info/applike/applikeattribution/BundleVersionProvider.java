/*
 * Exposes a single integer version, which BundleVersionListener supplies from its cached
 * preferences.
 */
package info.applike.applikeattribution;

interface BundleVersionProvider {

    int getVersion();

}
