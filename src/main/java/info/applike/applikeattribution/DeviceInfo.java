/*
 * Reads device and app facts from Android system services, resources and build constants, all
 * through the one shared instance returned by getInstance. No results are cached, so every method
 * queries the system again on each call. Most lookups fall back to a default instead of throwing:
 * 0 for an unknown app version, null for a missing country or language, UNKNOWN for the connection
 * type, and a zero point for the display size. getOSVersion differs and throws when the os.version
 * property is unset.
 */
package info.applike.applikeattribution;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
class DeviceInfo {

    /**
     * Created when the class loads. The class has no instance fields, so every caller shares this
     * same stateless object.
     */
    @NonNull
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    @NonNull
    public static DeviceInfo getInstance() {
        return DeviceInfo.INSTANCE;
    }

    long getAppVersion(@NonNull final Context context) {
        final String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package details. A NameNotFoundException leaves info null,
            // which leads to the 0 result below.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        if (info != null) {
            // getLongVersionCode exists from API 28 (P) and carries the major part in its upper 32
            // bits. Older releases offer only the int versionCode field, which is widened to long
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } else {
            return 0L;
        }
    }

    /**
     * The HardwareIds lint warning is suppressed because this reads the ANDROID_ID secure setting
     * directly.
     */
    @SuppressLint("HardwareIds")
    String getAndroidId(@NonNull final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Nullable
    String getCountryIso(@NonNull final Context context) {
        String countryIso = null;
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // getNetworkCountryIso reports the country of the registered mobile network, not the
            // SIM or the device locale, as a lowercase ISO code.
            countryIso = telephonyManager.getNetworkCountryIso();
        }
        // When TextUtils.isEmpty is false, the code is upper-cased with Locale.ROOT so the result
        // does not depend on the device language; for example, "de" becomes "DE". Otherwise the
        // method returns null.
        if (!TextUtils.isEmpty(countryIso)) {
            countryIso = countryIso.toUpperCase(Locale.ROOT);
        } else {
            countryIso = null;
        }
        return countryIso;
    }

    /**
     * Only the first, highest-priority locale counts, and only its language part. For example, a
     * list starting with en-US gives "en", and an empty locale list gives null.
     */
    @Nullable
    String getDeviceLocale(@NonNull final Context context) {
        @NonNull final List<Locale> locales = this.getLocales(context);
        if (locales.isEmpty()) {
            return null;
        }
        String language = locales.get(0).getLanguage();
        // Locale.getLanguage returns an empty string when no language is set, and that case
        // becomes null here.
        if (!TextUtils.isEmpty(language)) {
            language = language.toLowerCase();
        } else {
            language = null;
        }
        return language;
    }

    /**
     * Collects the configured locales in priority order. Before API 24 (N) only the single
     * configuration.locale exists; from API 24 on, every entry of the LocaleList is copied in
     * order.
     */
    @NonNull
    private List<Locale> getLocales(@NonNull final Context context) {
        final List<Locale> locales = new ArrayList<>();
        final Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locales.add(configuration.locale);
        } else {
            @SuppressLint("ObsoleteSdkInt") final LocaleList localeList = configuration.getLocales();
            for (int i = 0; i < localeList.size(); ++i) {
                locales.add(localeList.get(i));
            }
        }
        return locales;
    }

    /**
     * Classifies the active network by transport on API 23 (M) and later, or by the legacy
     * NetworkInfo type before that. Any RuntimeException, including a SecurityException when
     * ACCESS_NETWORK_STATE is not granted, is turned into UNKNOWN by the catch at the end.
     */
    @SuppressWarnings("deprecation")
    @NonNull
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    ConnectionType getConnectionType(@NonNull final Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return ConnectionType.UNKNOWN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return ConnectionType.UNKNOWN;
                }
                final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) {
                    return ConnectionType.UNKNOWN;
                }
                // Transports are checked in a fixed order: cellular, Wi-Fi, Bluetooth, Ethernet,
                // then VPN. A network reporting more than one transport is classed by the first
                // match in that order.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return this.getMobileConnection(context);
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return ConnectionType.WIFI;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return ConnectionType.BLUETOOTH;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return ConnectionType.ETHERNET;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return ConnectionType.VPN;
                }
                return ConnectionType.UNKNOWN;
            } else {
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return ConnectionType.UNKNOWN;
                }
                // Only this legacy branch can return OFFLINE. On newer releases, a missing active
                // network yields UNKNOWN instead.
                if (!networkInfo.isConnected()) {
                    return ConnectionType.OFFLINE;
                }
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI: {
                        return ConnectionType.WIFI;
                    }
                    case ConnectivityManager.TYPE_BLUETOOTH: {
                        return ConnectionType.BLUETOOTH;
                    }
                    // Every legacy mobile subtype, including MMS, SUPL, DUN and HIPRI, is refined
                    // into a radio generation by getMobileConnection.
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        return this.getMobileConnection(context);
                    case ConnectivityManager.TYPE_VPN: {
                        return ConnectionType.VPN;
                    }
                    case ConnectivityManager.TYPE_ETHERNET: {
                        return ConnectionType.ETHERNET;
                    }
                    default: {
                        return ConnectionType.UNKNOWN;
                    }
                }
            }
        } catch (RuntimeException e) {
            return ConnectionType.UNKNOWN;
        }
    }

    /**
     * Maps the telephony network type to a radio generation. Any type not listed, including the
     * unknown type, falls through to CELLULAR_UNKNOWN. A RuntimeException thrown here, such as a
     * SecurityException from getNetworkType, propagates to getConnectionType, which reports
     * UNKNOWN.
     */
    @SuppressWarnings("deprecation")
    @NonNull
    private ConnectionType getMobileConnection(@NonNull final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return ConnectionType.CELLULAR_UNKNOWN;
        }
        // Worked cases: NETWORK_TYPE_EDGE gives CELLULAR_2G, NETWORK_TYPE_HSPAP gives CELLULAR_3G,
        // NETWORK_TYPE_LTE gives CELLULAR_4G and NETWORK_TYPE_NR gives CELLULAR_5G.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM: {
                return ConnectionType.CELLULAR_2G;
            }
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_UMTS: {
                return ConnectionType.CELLULAR_3G;
            }
            case TelephonyManager.NETWORK_TYPE_LTE: {
                return ConnectionType.CELLULAR_4G;
            }
            case TelephonyManager.NETWORK_TYPE_NR: {
                return ConnectionType.CELLULAR_5G;
            }
        }
        return ConnectionType.CELLULAR_UNKNOWN;
    }

    /**
     * On Android the os.version system property holds the Linux kernel version, not the Android
     * release. The release level is reported separately by getOSLevel.
     */
    @NonNull
    String getOSVersion() {
        @Nullable final String value = System.getProperty("os.version");

        if (value == null) {
            // Unlike the other lookups here, a missing property is treated as an error and thrown
            // instead of replaced by a default.
            throw new RuntimeException("failed to determine os version");
        }

        return value;
    }

    /**
     * Decided by the isTablet boolean resource as resolved for the current configuration. A false
     * value yields PHONE.
     */
    @NonNull
    DeviceType getDeviceType(@NonNull final Context context) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            return DeviceType.TABLET;
        } else {
            return DeviceType.PHONE;
        }
    }

    @NonNull
    String getDeviceName() {
        return Build.DEVICE;
    }

    @NonNull
    String getDeviceModel() {
        return Build.MODEL;
    }

    @NonNull
    String getDeviceProduct() {
        return Build.PRODUCT;
    }

    /**
     * SDK_INT is the numeric API level of the running system; for example, Android 10 reports 29.
     */
    int getOSLevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The point starts at (0, 0), so a missing WindowManager yields a zero size rather than null.
     */
    @NonNull
    Point getDisplaySize(@NonNull final Context context) {
        @NonNull final Point point = new Point(0, 0);

        @Nullable final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            return point;
        }

        // From API 17 getRealSize reports the full physical display, including system decoration
        // areas. Earlier releases only offer getSize, which can report a smaller area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //noinspection ConstantConditions
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            //noinspection deprecation,ConstantConditions
            windowManager.getDefaultDisplay().getSize(point);
        }

        return point;
    }

}
