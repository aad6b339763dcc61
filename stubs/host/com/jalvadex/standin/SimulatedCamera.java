// Stand-in for a camera (the device that libdeviceControlJni talks to): what one camera holds, kept per
// serial number for ShadowECDeviceApi. The cloud stand-in's devices (DeviceRoutes) each have one.
package com.jalvadex.standin;

import com.jalvadex.ec.device.DeviceUserInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimulatedCamera {

    /** The cameras there are, by serial number. */
    static final Map<String, SimulatedCamera> cameras = new ConcurrentHashMap<>();
    /** Permissions of the user a pairing makes (the owner); a shared user gets what addUser asks. */
    public static final int OWNER_PERMISSIONS = 15;

    public final String sn;
    public String model = "EYECLOUD-CAM";
    public String mac;
    public String softVersion = "1.4.2";
    public boolean online = true;
    public int battery = 80;
    /** The Wi-Fi network the camera is on. */
    public String apName = "HomeWifi";
    public int sdUsedKb = 3 * 1024 * 1024;
    public int sdTotalKb = 30 * 1024 * 1024;
    public byte armed = 1;
    public byte smartDetect = 1;
    public byte faceRecognition;
    /** The users the camera lets in (name = the user's aliasId). */
    public final List<DeviceUserInfo> users = new CopyOnWriteArrayList<>();
    /** The service the camera runs (0 live RTSP, 1 recordings, -1 none) and for whom. */
    public int service = -1;
    public String serviceUser;
    /** Tunnels open to the camera: name -> local port on the phone. */
    public final Map<String, Integer> tunnels = new ConcurrentHashMap<>();
    /** Firmware update: the version being installed (null when none), its progress and speed. */
    public String updatingTo;
    public int updateProgress;
    public int updateStep = 25;
    /** How long the camera takes, from 95 %, to write the firmware and restart into it. */
    public long installMillis = 8000;
    long installStartedAt;
    /** How long the camera takes to answer a request to start its stream service (a slow link). */
    public long serviceReplyMillis;
    /** The SD card: a folder of recordings and snapshots, each at "/<UTC day yyyyMMdd>/<HH-mm-ss>.<ext>". */
    private File card;

    /** The camera's own access point while it waits to be set up (null once it is on a network), and the region it was given. */
    public String accessPoint;
    public int countryCode;
    /** What the last setup (QR code or the access point's setupconfig) told the camera. */
    public final Map<String, String> setup = new ConcurrentHashMap<>();

    SimulatedCamera(String sn) {
        this.sn = sn;
        this.mac = String.format("02:1c:%02x:%02x:%02x:%02x", sn.hashCode() >> 24 & 255, sn.hashCode() >> 16 & 255,
                sn.hashCode() >> 8 & 255, sn.hashCode() & 255);
    }

    /** The camera with this serial number, made when there is none yet. */
    public static SimulatedCamera add(String sn) {
        return cameras.computeIfAbsent(sn, SimulatedCamera::new);
    }

    public static SimulatedCamera get(String sn) {
        return sn == null ? null : cameras.get(sn);
    }

    static void reset() {
        cameras.clear();
    }

    /** The card's folder, made on first use. */
    public synchronized File card() {
        if (card == null) {
            try {
                card = Files.createTempDirectory("card-").toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return card;
    }

    /** Writes a file onto the card at path (e.g. "/20261213/10-15-30.jpg"). */
    public File record(String path, byte[] content) throws IOException {
        File file = new File(card(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** The card's file at path, or null when there is none. */
    public File onCard(String path) {
        File file = new File(card(), path);
        return path != null && !path.contains("..") && file.isFile() ? file : null;
    }

    /** The card's files as "/<day>/<name>", in time order. */
    public List<String> cardFiles() {
        List<String> names = new ArrayList<>();
        File[] days = card().listFiles(File::isDirectory);
        for (File day : days == null ? new File[0] : days) {
            File[] files = day.listFiles(File::isFile);
            for (File file : files == null ? new File[0] : files) {
                names.add("/" + day.getName() + "/" + file.getName());
            }
        }
        names.sort(null);
        return names;
    }

    public DeviceUserInfo user(String name) {
        for (DeviceUserInfo user : users) {
            if (user.name != null && user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user the camera lets in; an existing user of that name keeps its entry. */
    public DeviceUserInfo allow(String name, String fingerprint, int permissions) {
        DeviceUserInfo user = user(name);
        if (user == null) {
            user = new DeviceUserInfo();
            user.name = name;
            user.fingerprintHex = fingerprint;
            user.permissions = permissions;
            users.add(user);
        }
        return user;
    }

    int major() {
        return part(0);
    }

    int minor() {
        return part(1);
    }

    private int part(int index) {
        String[] parts = softVersion.split("\\.");
        try {
            return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Starts installing a firmware version. */
    synchronized void startUpdate(String version) {
        updatingTo = version;
        updateProgress = 0;
        installStartedAt = 0;
        System.out.println("[camera] " + sn + " fetches firmware " + version);
    }

    /**
     * Where the update is: the download moves on by updateStep each time the phone asks, up to
     * 95 %; then the camera writes the firmware and restarts into it installMillis later (and, as a
     * freshly started firmware, comes up disarmed).
     */
    synchronized int progress(boolean asked) {
        if (updatingTo == null) {
            return updateProgress;
        }
        if (updateProgress < 95 && asked) {
            updateProgress = Math.min(95, updateProgress + updateStep);
            if (updateProgress == 95) {
                installStartedAt = System.currentTimeMillis();
            }
        }
        if (updateProgress == 95 && System.currentTimeMillis() - installStartedAt >= installMillis) {
            softVersion = updatingTo;
            updatingTo = null;
            System.out.println("[camera] " + sn + " restarted with firmware " + softVersion);
            updateProgress = 100;
            armed = 0;
        }
        return updateProgress;
    }

    /**
     * Set up with a Wi-Fi network, a password and the cloud's setup token: the camera joins the network
     * if it is in range on 2.4 GHz and the password opens it, shuts its own access point and registers
     * with the cloud. Tells whether it came online there.
     */
    public synchronized boolean join(String ssid, String password, String token) {
        setup.put("ssid", String.valueOf(ssid));
        setup.put("token", String.valueOf(token));
        WifiAir.Network network = WifiAir.find(ssid);
        if (network == null || network.camera != null || network.frequency >= 5000
                || (network.password != null && !network.password.equals(password))) {
            System.out.println("[camera] " + sn + " cannot join " + ssid);
            return false;
        }
        apName = ssid;
        online = true;
        if (accessPoint != null) {
            WifiAir.remove(accessPoint);
            accessPoint = null;
        }
        System.out.println("[camera] " + sn + " joined " + ssid);
        return PairingRoutes.register(token, sn);
    }

    /** The camera's lens reads a setup QR code: "T:token;S:ssid;P:password;U:user;A:host;C:channel;". */
    public boolean readQr(String text) {
        Map<String, String> fields = new java.util.HashMap<>();
        for (String field : text.split(";")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        System.out.println("[camera] " + sn + " read a setup code for " + fields.get("S"));
        setup.put("user", String.valueOf(fields.get("U")));
        setup.put("host", String.valueOf(fields.get("A")));
        return join(fields.get("S"), fields.get("P"), fields.get("T"));
    }
}
