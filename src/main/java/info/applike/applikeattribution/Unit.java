package info.applike.applikeattribution;

import androidx.annotation.NonNull;

/**
 * Units for Applike Marketing Event values.
 */
public enum Unit {

    /**
     * Event value represents a plain count. E.g. products purchased.
     */
    COUNT("count"),
    /**
     * Event value represents an averaged count.
     */
    COUNT_AVERAGE("countAverage"),
    /**
     * Event value represents a timespan in milliseconds.
     */
    MILLISECONDS("milliseconds"),
    /**
     * Event value represents a timespan in seconds.
     */
    SECONDS("seconds");

    /**
     * Text used in place of a unit when an event has none.
     */
    static final String DEFAULT_UNIT = "event";

    @NonNull
    private final String unit;

    Unit(@NonNull String unit) {
        this.unit = unit;
    }

    /**
     * Returns the wire name, not the constant name. Renaming a constant leaves the output
     * unchanged, but editing the string changes it.
     */
    @NonNull
    @Override
    public String toString() {
        return unit;
    }
}
