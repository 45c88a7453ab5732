package info.applike.applikeattribution;

/**
 * The kind of network the device is on, as DeviceInfo classifies it.
 */
enum ConnectionType {

    UNKNOWN,
    OFFLINE,
    WIFI,
    BLUETOOTH,
    ETHERNET,
    VPN,
    CELLULAR_2G,
    CELLULAR_3G,
    CELLULAR_4G,
    CELLULAR_5G,
    CELLULAR_UNKNOWN

}
