package com.jalvadex.launcher;

import com.jalvadex.standin.AccountRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.RouteLog;
import com.jalvadex.standin.SimulatedCamera;
import com.jalvadex.standin.StandIns;
import com.jalvadex.standin.WifiAir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: boots the Application from the manifest, shows the launcher activity and runs a
 * script of commands, e.g.
 * mvn -B test -Dtest=AppLauncher -Dlauncher.script="wait 2000;shot;dump"
 * Commands: shot [name], click id, text id words, item list-id row-text, tap id row-text (the view of
 * that id in the list row showing the text), dump, back, wait ms, quit,
 * pull id down|up (pull to refresh / next page), allow (grant what the app asked for), wifi ssid (join a
 * Wi-Fi network), paired sn (what the pairing screens broadcast when they have paired that camera).
 * The demo account has cameras: Front door (online, last alert), Garage (online, not paired yet) and
 * Shop (shared by a friend, offline); newer firmware is offered for their model.
 * The phone is on the Wi-Fi HomeWifi (2.4 GHz, password home2024pass); HomeWifi-5G (5 GHz) and Cafe (open)
 * are in range too. Two new cameras wait to be added: ECAM007A8B with its access point EyecloudCam_7A8B
 * open, and ECAM009C0D, which is set up by QR code (lens ECAM009C0D).
 * code id address types the last code the stand-ins sent to that address or number.
 * push sn key=value&key=value delivers the push the cloud sends for a new alert of that camera, with
 * the given data keys over its own (title, body, alarmType, detectionResult, showTime, ...);
 * notification text taps the shown notification that holds the text.
 * route path opens the screen of an ARouter path (the module homes, e.g. /playback/PlaybackMainActivity).
 * lens sn: the camera of that serial number reads the QR code on the screen with its lens.
 * picture [w h]: the phone's gallery, camera or crop app answers the app's last request with a picture.
 * -Dlauncher.appRelease=revision[,type] makes the cloud offer that app release (type 1 = forced).
 * qr text holds a QR code of the text up to the shown scanner; qr invite email holds up the invite QR
 * that account's own phone shows (a fresh invitation token, its fingerprint and alias).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StandIns.start();
        CloudState.Account demo = CloudState.addAccount(System.getProperty("launcher.email", "demo@camhub.example"), "Demo12345");
        CloudState.Account friend = CloudState.addAccount("friend@camhub.example", "Friend123");
        DeviceRoutes.addDevice(demo, "ECAM00A1B2", "Front door").alert("1").camera.battery = 85;
        DeviceRoutes.addDevice(demo, "ECAM00C3D4", "Garage").unpaired().camera.battery = 55;
        DeviceRoutes.addDevice(friend, "ECAM00E5F6", "Shop").shareWith(demo).offline();
        DeviceRoutes.offerFirmware("EYECLOUD-CAM", "1.4.3", 1, "Stability fixes");
        WifiAir.network("HomeWifi", 2412, "home2024pass");
        WifiAir.network("HomeWifi-5G", 5180, "home2024pass");
        WifiAir.network("Cafe", 2462, null);
        WifiAir.accessPoint(SimulatedCamera.add("ECAM007A8B"), "EyecloudCam_7A8B");
        SimulatedCamera.add("ECAM009C0D");
        String[] release = System.getProperty("launcher.appRelease", "").split(",");
        if (!release[0].isEmpty()) {
            AccountRoutes.appRelease.put("revision", release[0]);
            AccountRoutes.appRelease.put("type", release.length > 1 ? release[1] : "0");
            AccountRoutes.appRelease.put("notes", "What is new in " + release[0]);
        }
        System.out.println("[launcher] account demo@camhub.example, password Demo12345");
        AppDriver driver = new AppDriver().wifi("HomeWifi").start();
        String script = System.getProperty("launcher.script", "wait 2000;shot;dump");
        int shots = 0;
        for (String step : script.split(";")) {
            String line = step.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            String result;
            try {
                switch (words[0]) {
                    case "shot":
                        result = driver.shot(words.length > 1 ? words[1] : "screen" + (++shots)).getPath();
                        break;
                    case "click":
                        driver.click(words[1]);
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "item":
                        driver.item(words[1], words.length > 2 ? words[2] : "");
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "text":
                        driver.text(words[1], words.length > 2 ? words[2] : "");
                        result = "ok";
                        break;
                    case "code":
                        driver.text(words[1], CloudState.lastCode(words[2]));
                        result = "ok";
                        break;
                    case "dump":
                        result = "\n" + driver.dump();
                        break;
                    case "back":
                        driver.back();
                        result = "now " + (driver.top() == null ? "(none)" : driver.top().getClass().getSimpleName());
                        break;
                    case "wait":
                        driver.waitFor(Long.parseLong(words[1]));
                        result = "now " + (driver.top() == null ? "(none)" : driver.top().getClass().getSimpleName());
                        break;
                    case "tap":
                        driver.tap(words[1], words.length > 2 ? words[2] : "");
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "pull":
                        driver.pull(words[1], words.length < 3 || !words[2].equals("up"));
                        result = "ok";
                        break;
                    case "allow":
                        driver.allow();
                        result = "ok";
                        break;
                    case "wifi":
                        driver.wifi(words[1]);
                        result = "ok";
                        break;
                    case "lens":
                        driver.showQr(words[1]);
                        result = "ok";
                        break;
                    case "paired":
                        driver.paired(words[1]);
                        result = "ok";
                        break;
                    case "push":
                        driver.push(push(words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : ""));
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "notification":
                        driver.tapNotification(line.substring(line.indexOf(' ') + 1));
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "qr":
                        driver.scan(words[1].equals("invite") ? invite(CloudState.find(words[2])) : line.substring(3));
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "picture":
                        if (words.length > 2) {
                            driver.picture(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                        } else {
                            driver.picture();
                        }
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "route":
                        driver.route(words[1]);
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "quit":
                        System.out.println("[launcher] quit");
                        return;
                    default:
                        result = "unknown command";
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
                result = "failed: " + e;
            }
            System.out.println("[launcher] " + line + " -> " + result);
            RouteLog.install();
        }
    }

    /**
     * The push the cloud sends for a new alert of the camera with this serial number, the given
     * data keys ("key=value&key=value", alarmType among them) put over its own.
     */
    private static java.util.Map<String, String> push(String sn, String keys) {
        java.util.Map<String, String> given = new java.util.LinkedHashMap<>();
        for (String pair : keys.split("&")) {
            if (pair.contains("=")) {
                given.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        DeviceRoutes.Device device = DeviceRoutes.find(sn);
        java.util.Map<String, String> data = device == null ? new java.util.LinkedHashMap<>()
                : device.alertPush(given.containsKey("alarmType") ? given.get("alarmType") : "1");
        data.putAll(given);
        System.out.println("[launcher] push " + data);
        return data;
    }

    /** The invite QR text of an account's own phone, as its "my QR code" screen makes it. */
    private static String invite(CloudState.Account account) throws org.json.JSONException {
        if (account.fingerprint.isEmpty()) {
            account.fingerprint = String.format("%032x", new java.math.BigInteger(128, new java.util.Random()));
        }
        return new org.json.JSONObject().put("token", com.jalvadex.standin.FamilyRoutes.inviteToken(account))
                .put("fingerprint", account.fingerprint).put("aliasId", account.aliasId).toString();
    }
}
