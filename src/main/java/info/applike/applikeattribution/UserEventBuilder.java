/*
 * Fluent contract for composing an event: each setter returns a builder so calls chain, and
 * build() yields the PublishableUserEvent. setValue takes a number with its unit, while setCount,
 * setAverageCount, setSeconds and setMilliseconds take only the number.
 */
package info.applike.applikeattribution;

import androidx.annotation.NonNull;

public interface UserEventBuilder {
    UserEventBuilder setDimension1(@NonNull final String dimension);

    UserEventBuilder setDimension2(@NonNull final String dimension);

    UserEventBuilder setDimension3(@NonNull final String dimension);

    UserEventBuilder setValue(final double value, @NonNull final Unit unit);

    UserEventBuilder setCount(double count);

    UserEventBuilder setAverageCount(double count);

    UserEventBuilder setSeconds(double seconds);

    UserEventBuilder setMilliseconds(double milliseconds);

    PublishableUserEvent build();
}
