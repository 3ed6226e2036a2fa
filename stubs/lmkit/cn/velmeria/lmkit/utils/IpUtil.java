// Stand-in for the maker's utility kit (cn.velmeria.lmkit): IPv4 addresses as numbers in network order
// (a.b.c.d is a<<24 | b<<16 | c<<8 | d), as device.NetworkHelper.host2iplong gives them.
package cn.velmeria.lmkit.utils;

public final class IpUtil {
    private IpUtil() {
    }

    /** The number of a dotted IPv4 address, or 0 when the text is not one. */
    public static long ipToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int n = Integer.parseInt(part);
                if (n < 0 || n > 255) {
                    return 0;
                }
                value = (value << 8) | n;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public static String longToIp(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
