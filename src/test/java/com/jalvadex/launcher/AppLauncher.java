package com.jalvadex.launcher;

import android.content.Context;

import com.jalvadex.common.network.bean.DaoMaster;
import com.jalvadex.common.network.bean.DaoSession;
import com.jalvadex.common.network.bean.VideoDown;
import com.jalvadex.common.network.bean.VideoRecord;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.GetFileDir;
import com.jalvadex.standin.AccountRoutes;
import com.jalvadex.standin.AlertRoutes;
import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.DeviceRoutes;
import com.jalvadex.standin.RouteLog;
import com.jalvadex.standin.SimulatedCamera;
import com.jalvadex.standin.StandIns;
import com.jalvadex.standin.WifiAir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app's start: boots the Application from the manifest, shows the launcher activity and runs a
 * script of commands, e.g.
 * mvn -B test -Dtest=AppLauncher -Dlauncher.script="wait 2000;shot;dump"
 * Commands: shot [name], click id, text id words, item list-id row-text, tap id row-text (the view of
 * that id in the list row showing the text), dump, back, wait ms, quit, restart (the app is closed and
 * started again on the same phone, e.g. to see a saved login sign in by itself),
 * pull id down|up (pull to refresh / next page), allow (grant what the app asked for), wifi ssid (join a
 * Wi-Fi network), paired sn (what the pairing screens broadcast when they have paired that camera).
 * The demo account has cameras: Front door (online, last alert, three recordings on its card: two today,
 * one yesterday), Garage (online, not paired yet) and
 * Shop (shared by a friend, offline); newer firmware is offered for their model. Front door has twelve
 * alerts in the last hour and a half, one a day ago and one three days ago; Shop one half an hour ago.
 * The phone keeps three recorded videos (two of Front door, one of Shop) and one downloaded one.
 * Location services are on. The phone is on the Wi-Fi HomeWifi (2.4 GHz, password home2024pass);
 * HomeWifi-5G (5 GHz) and Cafe (open) are in range too. Two new cameras wait to be added: ECAM007A8B
 * with its access point EyecloudCam_7A8B open, and ECAM009C0D, set up by QR code (lens ECAM009C0D).
 * code id address types the last code the stand-ins sent to that address or number.
 * seek id value moves a seek bar to the value; drag id dx dy drags a view by that many pixels.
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

    /** A card recording's path, "/<UTC day>/<HH-mm-ss>.mp4", made minutesAgo. */
    private static String cardClip(long minutesAgo) {
        // The quoted slashes and ".mp4" are literal, so the name is a day folder and a time of
        // day, in the form "/yyyyMMdd/HH-mm-ss.mp4".
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("'/'yyyyMMdd'/'HH-mm-ss'.mp4'", java.util.Locale.US);
        // UTC keeps the folder and time independent of the machine's zone. A clip made shortly
        // after local midnight can therefore sit in the previous UTC day.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // minutesAgo is a long, so the product stays in long arithmetic. For example, 1445 minutes
        // gives 86,700,000 ms, a day and five minutes back.
        return format.format(new java.util.Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /** A recording of one picture in this colour (JPEG frames, as the camera stand-in streams). */
    private static byte[] clip(java.awt.Color color) throws java.io.IOException {
        // Every frame is one flat colour without alpha, so clips differ only by colour. The
        // ImageIO JPEG writer accepts this RGB type.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Videos on the phone: two recorded from Front door and one from Shop, one downloaded from Front door. */
    static void keepVideos(String aliasId, DeviceRoutes.Device front, DeviceRoutes.Device shop) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The videos go into the database named after the account's aliasId.
        DaoSession session = new DaoMaster(new DaoMaster.DevOpenHelper(app, aliasId, null).getWritableDatabase()).newSession();
        long now = System.currentTimeMillis();
        // The order pairs with the hour offsets: Front door 1 and 2 hours ago, Shop 3 hours ago.
        DeviceRoutes.Device[] cameras = {front, front, shop};
        for (int i = 0; i < cameras.length; i++) {
            // File names are epoch milliseconds from 1, 2 and 3 hours ago, so the three names are
            // distinct.
            File file = new File(GetFileDir.getSystemFilePath(app, "record"), (now - 3600000L * (i + 1)) + ".mp4");
            Files.write(file.toPath(), AlertRoutes.clip(file.getName()));
            session.getVideoRecordDao().insert(new VideoRecord(null, cameras[i].sn, cameras[i].nickname, file.getPath(), FileUtils.getFileName(file.getPath())));
        }
        // The downloaded video is two hours old and is written as .mkv into the "downLoad" folder.
        File file = new File(GetFileDir.getSystemFilePath(app, "downLoad"), (now - 7200000L) + ".mkv");
        Files.write(file.toPath(), AlertRoutes.clip(file.getName()));
        session.getVideoDownDao().insert(new VideoDown(null, front.sn, front.nickname, file.getPath(), 0, file.getPath()));
    }

    @Test
    public void run() throws Exception {
        StandIns.start();
        CloudState.Account demo = CloudState.addAccount(System.getProperty("launcher.email", "demo@camhub.example"), "Demo12345");
        CloudState.Account friend = CloudState.addAccount("friend@camhub.example", "Friend123");
        DeviceRoutes.Device front = DeviceRoutes.addDevice(demo, "ECAM00A1B2", "Front door").alert("1");
        front.camera.battery = 85;
        for (long minutesAgo : new long[] {3, 42, 24 * 60 + 5}) {
            // The colours differ per clip. For example, 3 minutes gives 0x3060a0 + 3 × 0x101 =
            // 0x3063a3.
            front.camera.record(cardClip(minutesAgo), clip(new java.awt.Color(0x3060a0 + (int) minutesAgo * 0x101)));
        }
        DeviceRoutes.addDevice(demo, "ECAM00C3D4", "Garage").unpaired().camera.battery = 55;
        // Shop belongs to the friend account and reaches demo only through sharing.
        DeviceRoutes.Device shop = DeviceRoutes.addDevice(friend, "ECAM00E5F6", "Shop").shareWith(demo).offline();
        long now = System.currentTimeMillis();
        // Twelve alerts come at 3, 10, 17, ... 80 minutes ago (3 + 7 × 11 = 80). Alarm types cycle
        // 0, 1, 2, and detections alternate person and vehicle.
        for (int i = 0; i < 12; i++) {
            AlertRoutes.add(front, now - (3 + 7 * i) * 60000L, i % 3, i % 2 == 0 ? "person" : "vehicle");
        }
        // 3 * 86400000L is computed in long.
        AlertRoutes.add(front, now - 86400000L, 0, "dog", "no mask");
        AlertRoutes.add(front, now - 3 * 86400000L, 1, "bike");
        AlertRoutes.add(shop, now - 30 * 60000L, 1, "person").detected();
        keepVideos(demo.aliasId, front, shop);
        DeviceRoutes.offerFirmware("EYECLOUD-CAM", "1.4.3", 1, "Stability fixes");
        WifiAir.network("HomeWifi", 2412, "home2024pass");
        WifiAir.network("HomeWifi-5G", 5180, "home2024pass");
        WifiAir.network("Cafe", 2462, null);
        WifiAir.accessPoint(SimulatedCamera.add("ECAM007A8B"), "EyecloudCam_7A8B");
        SimulatedCamera.add("ECAM009C0D");
        // An unset property splits to [""], so no release is offered. "3.5.0" alone gets type "0",
        // and "3.5.0,1" is forced.
        String[] release = System.getProperty("launcher.appRelease", "").split(",");
        if (!release[0].isEmpty()) {
            AccountRoutes.appRelease.put("revision", release[0]);
            AccountRoutes.appRelease.put("type", release.length > 1 ? release[1] : "0");
            AccountRoutes.appRelease.put("notes", "What is new in " + release[0]);
        }
        System.out.println("[launcher] account demo@camhub.example, password Demo12345");
        // This turns location services on, as the class description states.
        android.provider.Settings.Secure.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        AppDriver driver = new AppDriver().wifi("HomeWifi").start();
        String script = System.getProperty("launcher.script", "wait 2000;shot;dump");
        int shots = 0;
        // Steps are split on ';', so no step can contain one. Empty steps, such as after a
        // trailing ';', are skipped.
        for (String step : script.split(";")) {
            String line = step.trim();
            if (line.isEmpty()) {
                continue;
            }
            // With a limit of 3, the third word keeps the rest of the line with its spaces. So
            // "text id two words" types "two words", and "drag id dx dy" passes "dx dy" on to be
            // split again.
            String[] words = line.split("\\s+", 3);
            String result;
            // Any exception, including a missing argument's ArrayIndexOutOfBoundsException, is
            // printed and reported as failed, and the script goes on with the next step.
            try {
                switch (words[0]) {
                    case "shot":
                        // Unnamed shots are numbered screen1, screen2, ... and named shots do not
                        // advance the count.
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
                        // back and wait may leave no activity on top, so they print "(none)". The
                        // other commands fail through the catch instead.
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
                        // The pull goes down unless the third word is exactly "up", so "pull id"
                        // alone pulls down.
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
                    case "drag":
                        String[] by = words[2].split("\\s+");
                        driver.drag(words[1], Integer.parseInt(by[0]), Integer.parseInt(by[1]));
                        result = "ok";
                        break;
                    case "seek":
                        driver.seek(words[1], Integer.parseInt(words[2]));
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
                        // Everything after the first space is the text, spaces included.
                        driver.tapNotification(line.substring(line.indexOf(' ') + 1));
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "qr":
                        // Anything but "invite" holds up the whole rest after "qr ", spaces
                        // included. A bare "qr" fails at words[1].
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
                        // Quitting returns from the test at once. Later steps never run, and the
                        // test passes.
                        return;
                    case "restart":
                        driver.quit();
                        // Unlike the first start, the new driver is not told which Wi-Fi to join.
                        driver = new AppDriver().start();
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    default:
                        result = "unknown command";
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
                result = "failed: " + e;
            }
            System.out.println("[launcher] " + line + " -> " + result);
            // RouteLog is installed again after every step, failed ones included.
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
            // Pairs without '=' are skipped. Only the first '=' splits, so "a=b=c" maps a to
            // "b=c". An empty string yields no keys.
            if (pair.contains("=")) {
                given.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // An unknown serial number gives a push of only the given keys.
        DeviceRoutes.Device device = DeviceRoutes.find(sn);
        java.util.Map<String, String> data = device == null ? new java.util.LinkedHashMap<>()
                : device.alertPush(given.containsKey("alarmType") ? given.get("alarmType") : "1");
        // Given keys override the device's own.
        data.putAll(given);
        System.out.println("[launcher] push " + data);
        return data;
    }

    /** The invite QR text of an account's own phone, as its "my QR code" screen makes it. */
    private static String invite(CloudState.Account account) throws org.json.JSONException {
        // The fingerprint is made once per account and reused by later invites. %032x zero-pads
        // the 128 random bits to 32 hex digits.
        if (account.fingerprint.isEmpty()) {
            account.fingerprint = String.format("%032x", new java.math.BigInteger(128, new java.util.Random()));
        }
        // Each call asks FamilyRoutes for a token.
        return new org.json.JSONObject().put("token", com.jalvadex.standin.FamilyRoutes.inviteToken(account))
                .put("fingerprint", account.fingerprint).put("aliasId", account.aliasId).toString();
    }
}
