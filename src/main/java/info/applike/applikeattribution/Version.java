/*
 * Exposes a version as a major integer and a minor integer.
 */
package info.applike.applikeattribution;

public interface Version {
    int getMajor();

    int getMinor();
}
