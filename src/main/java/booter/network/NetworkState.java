package booter.network;

/**
 * How the app's connection stands, as the rooms tab shows it.
 */
public enum NetworkState {
    /** Connected and the server answers. */
    NORMAL,
    /** A request failed, but the server reports no outage. */
    FAILED,
    /** The server status could not be fetched. */
    UNREACHABLE,
    /** The device has no network. */
    OFFLINE,
    /** The server reports an outage; its notice says more. */
    SERVER_NOTICE
}
