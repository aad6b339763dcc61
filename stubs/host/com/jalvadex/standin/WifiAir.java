// Stand-in for the radio world around the phone and the cameras: the Wi-Fi networks in range (name, band,
// security, password) and the access points of cameras waiting to be set up. The phone's scan shows them
// through Robolectric's Wi-Fi shadow; a camera joins one of them when it is set up.
package com.jalvadex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiAir {

    /** One network in range. */
    public static class Network {
        public final String ssid;
        public final int frequency;
        /** null for an open network. */
        public final String password;
        /** The camera whose own access point this is, or null for a router's network. */
        public final SimulatedCamera camera;

        Network(String ssid, int frequency, String password, SimulatedCamera camera) {
            this.ssid = ssid;
            this.frequency = frequency;
            this.password = password;
            this.camera = camera;
        }

        String capabilities() {
            return password == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
        }

        /** The value the camera's scanlist gives for the security: 0 open, 2 WPA/WPA2. */
        int encType() {
            return password == null ? 0 : 2;
        }
    }

    static final List<Network> networks = new CopyOnWriteArrayList<>();

    /** A router's network in range; password null for an open one. */
    public static void network(String ssid, int frequency, String password) {
        networks.add(new Network(ssid, frequency, password, null));
        publish();
    }

    /** The camera opens its own access point (open, 2.4 GHz) to be set up, as after a long press of its button. */
    public static void accessPoint(SimulatedCamera camera, String ssid) {
        camera.accessPoint = ssid;
        networks.add(new Network(ssid, 2437, null, camera));
        publish();
    }

    static Network find(String ssid) {
        for (Network network : networks) {
            if (network.ssid.equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    static void remove(String ssid) {
        networks.remove(find(ssid));
        publish();
    }

    /** The network the phone is on now, or null. */
    static Network phoneOn() {
        String ssid = wifiManager().getConnectionInfo().getSSID();
        return ssid == null ? null : find(ssid.replace("\"", ""));
    }

    /** What the phone's next Wi-Fi scan finds. */
    static void publish() {
        List<ScanResult> results = new ArrayList<>();
        for (Network network : networks) {
            results.add(ShadowScanResult.newInstance(network.ssid, "02:00:00:00:00:" + String.format("%02x", results.size()),
                    network.capabilities(), -50 - 5 * results.size(), network.frequency));
        }
        shadowOf(wifiManager()).setScanResults(results);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static void reset() {
        networks.clear();
    }
}
