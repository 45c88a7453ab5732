/*
 * Collects everything a notify request needs and turns it into a DTONotifyInput tree. The
 * constructor reads app, user and device details from DeviceInfo once and keeps them in final
 * fields, alongside the advertiser id, user id, campaign id, attribution time and event passed in.
 * build then nests those fields into an app version, a user with its campaign, a device with OS
 * and display, plus the event name. Because values are captured at construction, later changes on
 * the device are not seen by a builder already made. The package-private getters return the same
 * captured values one at a time.
 */
package info.applike.applikeattribution;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class NotifyInputBuilder {


    @NonNull
    private final Version appVersion;

    @NonNull
    private final String androidId;

    @NonNull
    private final String advertiserId;

    @Nullable
    private final String countryIso;

    @NonNull
    private final UUID userId;

    private final int campaignId;

    @NonNull
    private final Date attributedAt;


    @NonNull
    private final String deviceName;

    @NonNull
    private final String deviceModel;

    @NonNull
    private final String deviceProduct;

    @NonNull
    private final DeviceType deviceType;

    @NonNull
    private final String osVersion;

    private final int osLevel;

    @NonNull
    private final Point displaySize;

    @NonNull
    private final String event;

    /**
     * All DeviceInfo calls happen here, and the Context is used only during construction; it is
     * not stored in any field.
     */
    NotifyInputBuilder(@NonNull Context context, @NonNull DeviceInfo deviceInfo, @NonNull String advertiserId, @NonNull UUID userId, int campaignId, @NonNull Date attributedAt, @NonNull String event) {
        // The raw app version from DeviceInfo is wrapped in VersionImpl so build can send only its
        // major and minor parts.
        this.appVersion = new VersionImpl(deviceInfo.getAppVersion(context));
        this.androidId = deviceInfo.getAndroidId(context);
        this.advertiserId = advertiserId;
        // May be null, unlike the other object fields; build passes it through unchanged.
        this.countryIso = deviceInfo.getCountryIso(context);
        this.userId = userId;
        this.campaignId = campaignId;
        this.attributedAt = attributedAt;

        this.deviceName = deviceInfo.getDeviceName();
        this.deviceModel = deviceInfo.getDeviceModel();
        this.deviceProduct = deviceInfo.getDeviceProduct();
        this.deviceType = deviceInfo.getDeviceType(context);

        this.osVersion = deviceInfo.getOSVersion();
        this.osLevel = deviceInfo.getOSLevel();

        // The Point is kept whole; build and the display getters read its x as width and its y as
        // height.
        this.displaySize = deviceInfo.getDisplaySize(context);

        this.event = event;
    }

    @NonNull
    public DTONotifyInput build() {
        // Each call makes a new DTO tree from the captured fields; nothing is read from DeviceInfo
        // again.
        return new DTONotifyInput(
                new DTONotifyInputAppVersion(
                        appVersion.getMajor(),
                        appVersion.getMinor()
                ),
                new DTONotifyInputUser(
                        androidId,
                        advertiserId,
                        countryIso,
                        userId,
                        new DTONotifyInputUserCampaign(
                                campaignId,
                                attributedAt
                        )
                ),
                new DTONotifyInputDevice(
                        deviceName,
                        deviceModel,
                        deviceProduct,
                        deviceType,
                        new DTONotifyInputDeviceOS(
                                osVersion,
                                osLevel
                        ),
                        new DTONotifyInputDeviceDisplay(
                                displaySize.x,
                                displaySize.y
                        )
                ),
                event
        );
    }


    @NonNull
    Version getAppVersion() {
        return appVersion;
    }

    @NonNull
    String getAndroidId() {
        return androidId;
    }

    @NonNull
    String getAdvertiserId() {
        return advertiserId;
    }

    @Nullable
    String getCountryIso() {
        return countryIso;
    }

    @NonNull
    UUID getUserId() {
        return userId;
    }

    int getCampaignId() {
        return campaignId;
    }

    @NonNull
    Date getAttributedAt() {
        return attributedAt;
    }


    @NonNull
    String getDeviceName() {
        return deviceName;
    }

    @NonNull
    String getDeviceModel() {
        return deviceModel;
    }

    @NonNull
    String getDeviceProduct() {
        return deviceProduct;
    }

    @NonNull
    DeviceType getDeviceType() {
        return deviceType;
    }

    @NonNull
    String getOsVersion() {
        return osVersion;
    }

    int getOsLevel() {
        return osLevel;
    }

    /**
     * Width and height come from the same stored display Point, as x and y.
     */
    int getDisplayWidth() {
        return displaySize.x;
    }

    int getDisplayHeight() {
        return displaySize.y;
    }


    @NonNull
    String getEvent() {
        return event;
    }


}
