/*
 * Finds a textual address of this device for the requested family by walking every network
 * interface and each of its addresses, skipping loopback ones; the first match wins and any IPv6
 * scope suffix is cut off.
 */
package veg.mediacapture.sdk.api;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {
    /** The first non-loopback address of this device (IPv4 or IPv6), or "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    boolean isIPv4 = addr instanceof Inet4Address;
                    if (useIPv4 == isIPv4) {
                        String s = addr.getHostAddress();
                        // An IPv6 link-local address may read "fe80::1%wlan0"; everything from '%'
                        // on is dropped, giving "fe80::1".
                        int zone = s.indexOf('%');
                        return zone < 0 ? s : s.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
