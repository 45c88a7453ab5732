/*
 * Holds a named event with three text dimensions, a numeric value and an optional unit, and turns
 * it into the payload sent for user events. equals, hashCode and toString all treat these six
 * fields as its identity, with a null unit shown as the default unit text. build combines the
 * fields with the app and SDK versions, the bundle version, and user and device details read at
 * call time, producing a DTOUserEvent.
 */
package info.applike.applikeattribution;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public class PublishableUserEvent {

    @NonNull
    private final String name;

    @NonNull
    private final String dimension1;

    @NonNull
    private final String dimension2;

    @NonNull
    private final String dimension3;

    private final double value;

    @Nullable
    private final Unit unit;

    /**
     * Package-private, so events are only created inside this package; name and dimensions must
     * not be null, because equals and hashCode call methods on them directly.
     */
    PublishableUserEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3,
                         double value, @Nullable Unit unit) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;

        this.unit = unit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof also rejects null, so equals(null) returns false.
        if(!(other instanceof PublishableUserEvent)) {
            return false;
        }

        PublishableUserEvent otherEvent = (PublishableUserEvent) other;

        // value is compared with ==, and unit by reference, which for enum constants is identity;
        // two null units count as equal.
        return name.equals(otherEvent.name)
                && dimension1.equals(otherEvent.dimension1)
                && dimension2.equals(otherEvent.dimension2)
                && dimension3.equals(otherEvent.dimension3)
                && value == otherEvent.value
                && unit == otherEvent.unit;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + dimension1.hashCode();
        result = 31 * result + dimension2.hashCode();
        result = 31 * result + dimension3.hashCode();

        // Double.hashCode exists only from API 24 (N). Older devices truncate the value instead,
        // so 2.3 and 2.9 both add 2, which still gives equal events equal hashes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = 31 * result + Double.hashCode(value);
        } else {
            result = 31 * result + (int) value;
        }

        // A null unit hashes like Unit.DEFAULT_UNIT, the same text toString uses for it.
        result = 31 * result + (unit == null ? Unit.DEFAULT_UNIT.hashCode() : unit.hashCode());

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("[PublishableUserEvent ");
        result.append(name);

        // Empty dimensions are left out, so an event named purchase with only dimension1 = shoe,
        // value 3 and unit COUNT prints as [PublishableUserEvent purchase, dimension1 = shoe,
        // value = 3.0 count].
        if(!TextUtils.isEmpty(dimension1)) {
            result.append(", dimension1 = ");
            result.append(dimension1);
        }

        if(!TextUtils.isEmpty(dimension2)) {
            result.append(", dimension2 = ");
            result.append(dimension2);
        }

        if(!TextUtils.isEmpty(dimension3)) {
            result.append(", dimension3 = ");
            result.append(dimension3);
        }

        result.append(", value = ");
        result.append(value);
        result.append(" ");

        if(unit == null) {
            result.append(Unit.DEFAULT_UNIT);
        } else {
            result.append(unit.toString());
        }

        result.append("]");


        return result.toString();
    }

    JSONEncodable build(@NonNull Context context, @NonNull DeviceInfo deviceInfo, @NonNull String advertiserId, @NonNull UUID userId, @NonNull BundleVersionProvider bundleVersionProvider) {
        // App and SDK versions are reduced to major and minor, and device and user details are
        // read afresh on each build call.
        Version version = new VersionImpl(deviceInfo.getAppVersion(context));
        Version sdkVersion = MarketingSdkBase.currentSdkVersion();

        return new DTOUserEvent(
                new DTOUserEventVersion(version.getMajor(), version.getMinor()),
                new DTOUserEventVersion(sdkVersion.getMajor(), sdkVersion.getMinor()),

                bundleVersionProvider.getVersion(),

                new DTOUserEventUser(
                        deviceInfo.getAndroidId(context),
                        advertiserId,
                        deviceInfo.getCountryIso(context),
                        deviceInfo.getDeviceLocale(context),
                        userId
                ),
                new DTOUserEventDevice(
                        deviceInfo.getConnectionType(context),
                        new DTOUserEventDeviceOS(
                                deviceInfo.getOSVersion(),
                                deviceInfo.getOSLevel()
                        )
                ),
                new DTOUserEventEvent(
                        name,
                        dimension1,
                        dimension2,
                        dimension3,
                        value,
                        unit
                )
        );
    }
}
