/*
 * Defines an event that callers build step by step and turn into a PublishableUserEvent. Each
 * constructor sets a name, which is rejected if empty, and three string dimensions that default to
 * empty. A value defaults to 1 with no unit. The setters overwrite those fields in place and
 * return the same object, so calls can chain. build() checks the name against a three-part
 * lowercase pattern but only logs a warning on a mismatch, then hands the current field values to
 * PublishableUserEvent. A static map pairs constant-style keys with the predefined event names.
 */
package info.applike.applikeattribution;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UserEvent implements UserEventBuilder {

    /**
     * Every predefined name below has three lowercase parts joined by underscores, such as
     * "ad_video_started" or "registration_providerauthorization_started", so each passes the
     * VALID_NAME check in build().
     */
    @NonNull
    public static final String AD_VIDEO_STARTED = "ad_video_started";
    @NonNull
    public static final String AD_CARD_CLICKED = "ad_card_clicked";
    @NonNull
    public static final String AD_VIDEO_COMPLETED = "ad_video_completed";
    @NonNull
    public static final String AD_CARD_CLOSED = "ad_card_closed";
    @NonNull
    public static final String AD_APP_STORE_LAUNCHED = "ad_appstore_launched";
    @NonNull
    public static final String AD_APP_INSTALLED = "ad_app_installed";

    @NonNull
    public static final String APP_RESOURCE_SINK = "app_resource_sink";
    @NonNull
    public static final String APP_RESOURCE_SOURCE = "app_resource_source";

    @NonNull
    public static final String IN_APP_PURCHASE_PAGE_SHOWN = "inapppurchase_page_shown";
    @NonNull
    public static final String IN_APP_PURCHASE_OPTION_CLICKED = "inapppurchase_option_clicked";
    @NonNull
    public static final String IN_APP_PURCHASE_OPTION_REQUESTED = "inapppurchase_option_requested";

    @NonNull
    public static final String OFFERWALL_PAGE_SHOWN = "offerwall_page_shown";
    @NonNull
    public static final String OFFERWALL_APP_CLICKED = "offerwall_app_clicked";
    @NonNull
    public static final String OFFERWALL_DIALOG_SHOWN = "offerwall_dialog_shown";
    @NonNull
    public static final String OFFERWALL_DIALOG_POSITIVE = "offerwall_dialog_positive";
    @NonNull
    public static final String OFFERWALL_DIALOG_NEGATIVE = "offerwall_dialog_negative";
    @NonNull
    public static final String OFFERWALL_APP_STORE_LAUNCHED = "offerwall_appstore_launched";
    @NonNull
    public static final String OFFERWALL_APP_INSTALLED = "offerwall_app_installed";

    @NonNull
    public static final String PROGRESSION_LEVEL_STARTED = "progression_level_started";
    @NonNull
    public static final String PROGRESSION_LEVEL_FINISHED = "progression_level_finished";
    @NonNull
    public static final String PROGRESSION_LEVEL_FAILED = "progression_level_failed";

    @NonNull
    public static final String REGISTRATION_PROCESS_STARTED = "registration_process_started";
    @NonNull
    public static final String REGISTRATION_TOS_SHOWN = "registration_tos_shown";
    @NonNull
    public static final String REGISTRATION_TOS_ACCEPTED = "registration_tos_accepted";
    @NonNull
    public static final String REGISTRATION_TOS_DECLINED = "registration_tos_declined";
    @NonNull
    public static final String REGISTRATION_LOGIN_METHOD_SELECTED = "registration_loginmethod_selected";
    @NonNull
    public static final String REGISTRATION_PROVIDER_AUTHORIZATION_STARTED = "registration_providerauthorization_started";
    @NonNull
    public static final String REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED = "registration_providerauthorization_finished";
    @NonNull
    public static final String REGISTRATION_AGE_GENDER_REQUESTED = "registration_agegender_requested";
    @NonNull
    public static final String REGISTRATION_AGE_GENDER_GIVEN = "registration_agegender_given";
    @NonNull
    public static final String REGISTRATION_PROCESS_FINISHED = "registration_process_finished";

    @NonNull
    public static final String SESSION_TRACKING_START = "session_tracking_start";
    @NonNull
    public static final String SESSION_TRACKING_END = "session_tracking_end";
    @NonNull
    public static final String SESSION_TRACKING_DURATION = "session_tracking_duration";
    @NonNull
    public static final String SESSION_TRACKING_SWITCH = "session_tracking_switch";
    @NonNull
    public static final String SESSION_APP_OPEN = "session_app_open";
    @NonNull
    public static final String SESSION_LOADING_FINISHED = "session_loading_finished";
    @NonNull
    public static final String SESSION_SCREEN_SHOWN = "session_screen_shown";
    @NonNull
    public static final String SESSION_NOTIFICATION_SHOWN = "session_notification_shown";
    @NonNull
    public static final String SESSION_NOTIFICATION_CLICKED = "session_notification_clicked";
    @NonNull
    public static final String SESSION_DIALOG_SHOWN = "session_dialog_shown";
    @NonNull
    public static final String SESSION_DIALOG_POSITIVE = "session_dialog_positive";
    @NonNull
    public static final String SESSION_DIALOG_NEGATIVE = "session_dialog_negative";
    @NonNull
    public static final String SESSION_DIALOG_NEUTRAL = "session_dialog_neutral";
    @NonNull
    public static final String SESSION_BUTTON_CLICKED = "session_button_clicked";

    @NonNull
    public static final String USAGE_PERMISSION_REQUIRED = "usage_permission_required";
    @NonNull
    public static final String USAGE_REQUEST_SHOWN = "usage_request_shown";
    @NonNull
    public static final String USAGE_REQUEST_ACCEPTED = "usage_request_accepted";
    @NonNull
    public static final String USAGE_REQUEST_DECLINED = "usage_request_declined";
    @NonNull
    public static final String USAGE_PERMISSION_GIVEN = "usage_permission_given";

    /**
     * Keys are the constant names with an "EVENT_" prefix and values are the event name strings.
     * It is a plain HashMap, filled once by the static block below when the class loads.
     */
    @NonNull
    public static final Map<String, String> ALL_EVENTS = new HashMap<>();

    static {
        // Each entry pairs a key such as "EVENT_AD_VIDEO_STARTED" with the value of the matching
        // constant. A new constant shows up in this map only if it also gets its own put here.
        ALL_EVENTS.put("EVENT_AD_VIDEO_STARTED", AD_VIDEO_STARTED);
        ALL_EVENTS.put("EVENT_AD_CARD_CLICKED", AD_CARD_CLICKED);
        ALL_EVENTS.put("EVENT_AD_VIDEO_COMPLETED", AD_VIDEO_COMPLETED);
        ALL_EVENTS.put("EVENT_AD_CARD_CLOSED", AD_CARD_CLOSED);
        ALL_EVENTS.put("EVENT_AD_APP_STORE_LAUNCHED", AD_APP_STORE_LAUNCHED);
        ALL_EVENTS.put("EVENT_AD_APP_INSTALLED", AD_APP_INSTALLED);

        ALL_EVENTS.put("EVENT_APP_RESOURCE_SINK", APP_RESOURCE_SINK);
        ALL_EVENTS.put("EVENT_APP_RESOURCE_SOURCE", APP_RESOURCE_SOURCE);

        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_PAGE_SHOWN", IN_APP_PURCHASE_PAGE_SHOWN);
        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_OPTION_CLICKED", IN_APP_PURCHASE_OPTION_CLICKED);
        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_OPTION_REQUESTED", IN_APP_PURCHASE_OPTION_REQUESTED);

        ALL_EVENTS.put("EVENT_OFFERWALL_PAGE_SHOWN", OFFERWALL_PAGE_SHOWN);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_CLICKED", OFFERWALL_APP_CLICKED);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_SHOWN", OFFERWALL_DIALOG_SHOWN);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_POSITIVE", OFFERWALL_DIALOG_POSITIVE);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_NEGATIVE", OFFERWALL_DIALOG_NEGATIVE);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_STORE_LAUNCHED", OFFERWALL_APP_STORE_LAUNCHED);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_INSTALLED", OFFERWALL_APP_INSTALLED);

        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_STARTED", PROGRESSION_LEVEL_STARTED);
        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_FINISHED", PROGRESSION_LEVEL_FINISHED);
        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_FAILED", PROGRESSION_LEVEL_FAILED);

        ALL_EVENTS.put("EVENT_REGISTRATION_PROCESS_STARTED", REGISTRATION_PROCESS_STARTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_SHOWN", REGISTRATION_TOS_SHOWN);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_ACCEPTED", REGISTRATION_TOS_ACCEPTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_DECLINED", REGISTRATION_TOS_DECLINED);
        ALL_EVENTS.put("EVENT_REGISTRATION_LOGIN_METHOD_SELECTED", REGISTRATION_LOGIN_METHOD_SELECTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROVIDER_AUTHORIZATION_STARTED", REGISTRATION_PROVIDER_AUTHORIZATION_STARTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED", REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED);
        ALL_EVENTS.put("EVENT_REGISTRATION_AGE_GENDER_REQUESTED", REGISTRATION_AGE_GENDER_REQUESTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_AGE_GENDER_GIVEN", REGISTRATION_AGE_GENDER_GIVEN);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROCESS_FINISHED", REGISTRATION_PROCESS_FINISHED);

        ALL_EVENTS.put("EVENT_SESSION_TRACKING_START", SESSION_TRACKING_START);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_END", SESSION_TRACKING_END);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_DURATION", SESSION_TRACKING_DURATION);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_SWITCH", SESSION_TRACKING_SWITCH);
        ALL_EVENTS.put("EVENT_SESSION_APP_OPEN", SESSION_APP_OPEN);
        ALL_EVENTS.put("EVENT_SESSION_LOADING_FINISHED", SESSION_LOADING_FINISHED);
        ALL_EVENTS.put("EVENT_SESSION_SCREEN_SHOWN", SESSION_SCREEN_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_NOTIFICATION_SHOWN", SESSION_NOTIFICATION_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_NOTIFICATION_CLICKED", SESSION_NOTIFICATION_CLICKED);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_SHOWN", SESSION_DIALOG_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_POSITIVE", SESSION_DIALOG_POSITIVE);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_NEGATIVE", SESSION_DIALOG_NEGATIVE);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_NEUTRAL", SESSION_DIALOG_NEUTRAL);
        ALL_EVENTS.put("EVENT_SESSION_BUTTON_CLICKED", SESSION_BUTTON_CLICKED);

        ALL_EVENTS.put("EVENT_USAGE_PERMISSION_REQUIRED", USAGE_PERMISSION_REQUIRED);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_SHOWN", USAGE_REQUEST_SHOWN);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_ACCEPTED", USAGE_REQUEST_ACCEPTED);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_DECLINED", USAGE_REQUEST_DECLINED);
        ALL_EVENTS.put("EVENT_USAGE_PERMISSION_GIVEN", USAGE_PERMISSION_GIVEN);
    }

    /**
     * matches() requires the whole name to be exactly three runs of lowercase ASCII letters joined
     * by single underscores. For example, "level_up_done" passes, while "level_up" (two parts),
     * "a_b_c_d" (four parts), "Level_up_done" (uppercase) and "level_up_2" (digit) all fail.
     */
    private final static Pattern VALID_NAME = Pattern.compile("[a-z]+_[a-z]+_[a-z]+");
    @NonNull
    private final String name;
    @NonNull
    private String dimension1;
    @NonNull
    private String dimension2;
    @NonNull
    private String dimension3;
    /**
     * Constructors that take no value set this to 1 and leave unit null. Unit stays null until a
     * value-taking constructor or a setter supplies one.
     */
    private double value;
    @Nullable
    private Unit unit;

    /**
     * Delegates down the constructor chain, so the dimensions fall back to empty strings and the
     * value to 1. Every chain ends in one of the two full constructors, and both reject an empty
     * name.
     */
    public UserEvent(@NonNull String name) {
        this(name, "");
    }

    /**
     * Value-carrying shortcut that leaves all three dimensions empty.
     */
    public UserEvent(@NonNull String name, double value, @NonNull Unit unit) {
        this(name, "", "", "", value, unit);
    }

    public UserEvent(@NonNull String name, @NonNull String dimension1) {
        this(name, dimension1, "");
    }

    public UserEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2) {
        this(name, dimension1, dimension2, "");
    }

    public UserEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one throws
        // IllegalArgumentException before any field is assigned. The dimensions get no such check.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Event name must not be empty");
        }
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        // A bare event counts as value 1 with no unit until setValue or one of its shortcuts
        // replaces both fields.
        this.value = 1;
        this.unit = null;
    }

    public UserEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3, double value, @NonNull Unit unit) {
        // Same empty-name check as the four-argument constructor; here value and unit are stored
        // exactly as given.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Event name must not be empty");
        }
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    /**
     * The name is fixed at construction because the field is final. Only classes in this package
     * can read it.
     */
    @NonNull
    String getName() {
        return name;
    }

    @Override
    public UserEventBuilder setDimension1(@NonNull String dimension1) {
        this.dimension1 = dimension1;
        return this;
    }

    @Override
    public UserEventBuilder setDimension2(@NonNull String dimension2) {
        this.dimension2 = dimension2;
        return this;
    }

    @Override
    public UserEventBuilder setDimension3(@NonNull String dimension3) {
        this.dimension3 = dimension3;
        return this;
    }

    @Override
    public UserEventBuilder setValue(double value, @NonNull Unit unit) {
        // Value and unit are always replaced together. For example, calling setSeconds(2) and then
        // setCount(3) leaves value 3 with unit COUNT.
        this.value = value;
        this.unit = unit;
        return this;
    }

    @Override
    public UserEventBuilder setCount(double count) {
        // setCount(3) stores value 3 with Unit.COUNT. setAverageCount, setSeconds and
        // setMilliseconds do the same with their own units, and each returns this directly.
        setValue(count, Unit.COUNT);
        return this;
    }

    @Override
    public UserEventBuilder setAverageCount(double count) {
        setValue(count, Unit.COUNT_AVERAGE);
        return this;
    }

    @Override
    public UserEventBuilder setSeconds(double seconds) {
        setValue(seconds, Unit.SECONDS);
        return this;
    }

    @Override
    public UserEventBuilder setMilliseconds(double milliseconds) {
        setValue(milliseconds, Unit.MILLISECONDS);
        return this;
    }

    @Override
    public PublishableUserEvent build() {
        // A name that fails the pattern is still built and returned. The RuntimeException is never
        // thrown; it is created only so that Log.w prints a stack trace that points at the caller.
        if(!VALID_NAME.matcher(name).matches()){
            Log.w(LoggerImpl.TAG, new RuntimeException("Invalid event name, should be 'namespace_event_action': " + name));
        }
        // Passes the values the fields hold at this moment.
        return new PublishableUserEvent(name, dimension1, dimension2, dimension3, value, unit);
    }
}
