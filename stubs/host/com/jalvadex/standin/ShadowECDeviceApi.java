// Stand-in for the camera and its native client library libdeviceControlJni (a device, not rebuilt):
// a Robolectric shadow of ECDeviceApi whose client keeps its state in this JVM, so what the app
// sets can be read back. The cameras it reaches are SimulatedCamera, one per serial number. Each call it
// answers is written to the client library's RPC log, logs/rpc.log in the folder clientInit is given.
package com.jalvadex.standin;

import com.jalvadex.ec.device.DeviceFileInfo;
import com.jalvadex.ec.device.DeviceInfo;
import com.jalvadex.ec.device.DeviceLiveStatus;
import com.jalvadex.ec.device.DeviceParamInfo;
import com.jalvadex.ec.device.DeviceStatus;
import com.jalvadex.ec.device.DeviceTunnelParam;
import com.jalvadex.ec.device.DeviceRssi;
import com.jalvadex.ec.device.AlertSound;
import com.jalvadex.ec.device.DeviceAlarmPlan;
import com.jalvadex.ec.device.DevicePirParam;
import com.jalvadex.ec.device.DeviceUpdateInfo;
import com.jalvadex.ec.device.DeviceUpdateRequestInfo;
import com.jalvadex.ec.device.DeviceUserInfo;
import com.jalvadex.ec.device.ECDeviceApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

@Implements(ECDeviceApi.class)
public class ShadowECDeviceApi {

    /** The folder clientInit was given, and the config it found there at that moment. */
    static File dataDir;
    static Properties config;
    static ECDeviceApi reporter;
    static String sessionUser;
    /**
     * The session each thread opened and has not closed: a thread keeps using its own session while
     * another thread opens or closes one (the app runs several open-call-close tasks at once).
     */
    static final Map<Thread, String> threadSessions = new ConcurrentHashMap<>();
    /** The client's open tunnels: name -> serial number of the camera at the other end. */
    static final Map<String, String> tunnels = new ConcurrentHashMap<>();
    /** What a camera that cannot be reached answers (a transport error of the client). */
    public static final int UNREACHABLE = DeviceStatus.ECStatus_NABTO_ERR_BASE + 5;
    /** The client's FTP connection (FtpDownloadCreate): the camera whose card it reads, and the folder files go to. */
    static String ftpCamera;
    static File ftpStore;
    /** FTP's "file unavailable" reply: no such file, or the user may not delete it. */
    public static final int FTP_FILE_UNAVAILABLE = 550;
    /** How many files getPlaybackFiles hands back at a time. */
    static final int PLAYBACK_PAGE = 20;

    public static File initialisedWith() {
        return dataDir;
    }

    public static Properties configAtInit() {
        return config;
    }

    public static String sessionUser() {
        return sessionUser;
    }

    @Resetter
    public static void reset() {
        dataDir = null;
        config = null;
        reporter = null;
        sessionUser = null;
        threadSessions.clear();
        tunnels.clear();
        ftpCamera = null;
        ftpStore = null;
        CameraTunnels.closeAll();
    }

    @Implementation
    protected int clientInit(String dataPath) {
        File file = new File(dataPath, "nabto_config.ini");
        Properties read = new Properties();
        try (Reader reader = new FileReader(file)) {
            read.load(reader);
        } catch (IOException e) {
            return DeviceStatus.FAILED;
        }
        dataDir = new File(dataPath);
        config = read;
        return DeviceStatus.OK;
    }

    @Implementation
    protected void clientDeinit() {
        dataDir = null;
        sessionUser = null;
        threadSessions.clear();
    }

    @Implementation
    protected void regNabtoCallBack(ECDeviceApi nabto) {
        reporter = nabto;
    }

    @Implementation
    protected int openSession(String deviceId, String clientUserName) {
        if (dataDir == null) {
            return DeviceStatus.ECStatus_Client_Not_Inited;
        }
        sessionUser = deviceId;
        threadSessions.put(Thread.currentThread(), deviceId);
        report("nabto://session/open", "{\"user\":\"" + deviceId + "\"}");
        return DeviceStatus.OK;
    }

    @Implementation
    protected int openSessionCheckCert(String deviceId, String clientUserName) {
        int status = openSession(deviceId, clientUserName);
        if (status == DeviceStatus.OK && !checkUserCert(deviceId)) {
            closeSession();
            return DeviceStatus.ECStatus_NO_ACCESS;
        }
        return status;
    }

    @Implementation
    protected void closeSession() {
        sessionUser = null;
        threadSessions.remove(Thread.currentThread());
    }

    /** The user of the session this thread opened, else of the client's last open one. */
    private static String user() {
        String own = threadSessions.get(Thread.currentThread());
        return own != null ? own : sessionUser;
    }

    @Implementation
    protected boolean checkUserCert(String deviceId) {
        if (dataDir == null) {
            return false;
        }
        File users = new File(dataDir, config.getProperty("certificate_dir", "users"));
        return new File(users, deviceId + ".crt").exists() && new File(users, deviceId + ".key").exists();
    }

    /**
     * Makes the user's client identity: a key pair written to <certificate_dir>/<name>.key and .crt
     * (PEM), and returns its fingerprint, the MD5 of the public key in hex.
     */
    @Implementation
    protected String createUserFingerprint(String name, String access) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        File users = new File(dataDir, config.getProperty("certificate_dir", "users"));
        users.mkdirs();
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(users, name + ".key").toPath(), ("-----BEGIN PRIVATE KEY-----\n"
                + pem.encodeToString(pair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(users, name + ".crt").toPath(), ("subject=" + name + "\n-----BEGIN PUBLIC KEY-----\n"
                + pem.encodeToString(pair.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n").getBytes(StandardCharsets.US_ASCII));
        StringBuilder fingerprint = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(pair.getPublic().getEncoded())) {
            fingerprint.append(String.format("%02x", b));
        }
        report("nabto://client/createUserFingerprint", "{\"name\":\"" + name + "\"}");
        return fingerprint.toString();
    }

    /** The camera's answer, with the call (the calling method's name) written to the RPC log. */
    private static int reach(String sn) {
        int status = answer(sn);
        String call = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getMethodName)
                .filter(name -> !name.equals("reach") && !name.equals("change")).findFirst().orElse(""));
        log("nabto://" + sn + "/" + call + " -> " + status);
        return status;
    }

    /** OK when the session's user may use the camera, else the status the client answers. */
    private static int answer(String sn) {
        if (dataDir == null) {
            return DeviceStatus.ECStatus_Client_Not_Inited;
        }
        if (user() == null) {
            return DeviceStatus.ECStatus_Client_Session_Invalid;
        }
        SimulatedCamera camera = SimulatedCamera.get(sn);
        if (camera == null || !camera.online) {
            return UNREACHABLE;
        }
        return camera.user(user()) == null ? DeviceStatus.ECStatus_NO_ACCESS : DeviceStatus.OK;
    }

    /** The fingerprint (MD5 of the public key, hex) of a client identity kept in the certificate folder. */
    static String fingerprintOf(String name) {
        try {
            File crt = new File(new File(dataDir, config.getProperty("certificate_dir", "users")), name + ".crt");
            String pem = new String(Files.readAllBytes(crt.toPath()), StandardCharsets.US_ASCII);
            String key = pem.substring(pem.indexOf("-----BEGIN PUBLIC KEY-----") + 26, pem.indexOf("-----END PUBLIC KEY-----"));
            StringBuilder fingerprint = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Base64.getMimeDecoder().decode(key))) {
                fingerprint.append(String.format("%02x", b));
            }
            return fingerprint.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Pairs the camera with the user (no name: the account it was set up for): a camera nobody has paired yet takes the user as its owner. */
    @Implementation
    protected int pair(String deviceSn, String access, DeviceUserInfo userInfo) {
        if (dataDir == null || user() == null) {
            return dataDir == null ? DeviceStatus.ECStatus_Client_Not_Inited : DeviceStatus.ECStatus_Client_Session_Invalid;
        }
        SimulatedCamera camera = SimulatedCamera.get(deviceSn);
        if (camera == null || !camera.online) {
            return UNREACHABLE;
        }
        if (access.isEmpty() && camera.setup.containsKey("user")) {
            access = camera.setup.get("user"); // the account the camera was set up for (QR code or setupconfig)
        }
        if (!camera.users.isEmpty() && camera.user(access) == null) {
            return DeviceStatus.ECStatus_NO_ACCESS;
        }
        DeviceUserInfo user = camera.allow(access, fingerprintOf(access), SimulatedCamera.OWNER_PERMISSIONS);
        userInfo.name = user.name;
        userInfo.fingerprintHex = user.fingerprintHex;
        userInfo.permissions = user.permissions;
        report("nabto://" + deviceSn + "/pair", "{\"user\":\"" + access + "\"}");
        return DeviceStatus.OK;
    }

    @Implementation
    protected int getDeviceInfo(String access, DeviceInfo info) {
        int status = reach(access);
        if (status == DeviceStatus.OK) {
            SimulatedCamera camera = SimulatedCamera.get(access);
            camera.progress(false);
            info.softVersion = camera.softVersion;
            info.major = camera.major();
            info.minor = camera.minor();
            info.deviceSN = camera.sn;
            info.deviceModel = camera.model;
            info.deviceMac = camera.mac;
            info.deviceApName = camera.apName;
            info.deviceBattery = (byte) camera.battery;
            info.deviceSdUsed = camera.sdUsedKb;
            info.deviceSdTotal = camera.sdTotalKb;
            info.updating = (byte) (camera.updatingTo != null ? 1 : 0);
        }
        return status;
    }

    @Implementation
    protected int getDeviceInfoExt(String access, DeviceInfo info) {
        return getDeviceInfo(access, info);
    }

    @Implementation
    protected int getParamInfo(String access, DeviceParamInfo info) {
        int status = reach(access);
        if (status == DeviceStatus.OK) {
            SimulatedCamera camera = SimulatedCamera.get(access);
            camera.progress(false);
            info.armed = camera.armed;
            info.smartDetect = camera.smartDetect;
            info.faceRecognition = camera.faceRecognition;
            info.flipType = camera.flipType;
            info.resolution = camera.resolution;
            info.bitsControl = camera.bitsControl;
            info.imgQuality = camera.imgQuality;
            info.pushaction = camera.pushAction;
            info.pir_sensitivity = camera.pirSensitivity;
            info.sirened = camera.sirenAction;
            info.ori_x = (short) camera.ptzX;
            info.ori_y = (short) camera.ptzY;
        }
        return status;
    }

    @Implementation
    protected int setArmedSwitch(String access, byte digit) {
        return change(access, camera -> camera.armed = digit);
    }

    @Implementation
    protected int setSmartDetect(String access, byte digit) {
        return change(access, camera -> camera.smartDetect = digit);
    }

    /** Lists the camera's users from index begin, at most nr of them. */
    @Implementation
    protected int getAllUsers(String access, int begin, int nr, List<DeviceUserInfo> users) {
        int status = reach(access);
        if (status == DeviceStatus.OK) {
            List<DeviceUserInfo> all = SimulatedCamera.get(access).users;
            for (int i = Math.max(0, begin); i < all.size() && i < begin + nr; i++) {
                DeviceUserInfo copy = new DeviceUserInfo();
                copy.name = all.get(i).name;
                copy.fingerprintHex = all.get(i).fingerprintHex;
                copy.permissions = all.get(i).permissions;
                users.add(copy);
            }
        }
        return status;
    }

    /** Only the owner adds users; 5 when the fingerprint is already one of the camera's users. */
    @Implementation
    protected int addUser(String access, DeviceUserInfo userInfo) {
        int status = reach(access);
        if (status != DeviceStatus.OK) {
            return status;
        }
        SimulatedCamera camera = SimulatedCamera.get(access);
        if (camera.user(user()).permissions != SimulatedCamera.OWNER_PERMISSIONS) {
            return DeviceStatus.ECStatus_NO_ACCESS;
        }
        for (DeviceUserInfo user : camera.users) {
            if (user.fingerprintHex != null && user.fingerprintHex.equals(userInfo.fingerprintHex)) {
                return 5;
            }
        }
        camera.allow(userInfo.name, userInfo.fingerprintHex, userInfo.permissions);
        return DeviceStatus.OK;
    }

    /** Only the owner removes users; the user of that fingerprint loses access (1 when there is none). */
    @Implementation
    protected int removeUser(String access, DeviceUserInfo userInfo) {
        int status = reach(access);
        if (status != DeviceStatus.OK) {
            return status;
        }
        SimulatedCamera camera = SimulatedCamera.get(access);
        if (camera.user(user()).permissions != SimulatedCamera.OWNER_PERMISSIONS) {
            return DeviceStatus.ECStatus_NO_ACCESS;
        }
        for (DeviceUserInfo user : camera.users) {
            if (user.permissions != SimulatedCamera.OWNER_PERMISSIONS && user.fingerprintHex != null
                    && user.fingerprintHex.equals(userInfo.fingerprintHex)) {
                camera.users.remove(user);
                return DeviceStatus.OK;
            }
        }
        return 1;
    }

    /** Starts the camera's stream service (0 live, 1 recordings; 10 stops it); busy while another user streams. */
    @Implementation
    protected int startDeviceServiceRunOnce(String access, byte serviceType) {
        int status = reach(access);
        if (status != DeviceStatus.OK) {
            return status;
        }
        SimulatedCamera camera = SimulatedCamera.get(access);
        try {
            Thread.sleep(camera.serviceReplyMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (camera) {
            if (serviceType == 10) {
                camera.service = -1;
                camera.serviceUser = null;
                return DeviceStatus.OK;
            }
            if (camera.service != -1 && !user().equals(camera.serviceUser)) {
                return DeviceStatus.ECStatus_DEVICE_BUSY;
            }
            camera.service = serviceType;
            camera.serviceUser = user();
        }
        return DeviceStatus.OK;
    }

    /** Turns the camera's speaker on (1) for the phone's talk, or off. */
    @Implementation
    protected int setSetTalkOnoff(String access, byte onOff) {
        return change(access, camera -> camera.talkOn = onOff == 1);
    }

    @Implementation
    protected int getLiveStatus(String access, DeviceLiveStatus liveStatus) {
        return change(access, camera -> {
            liveStatus.liveStatus = (byte) (camera.service == 0 ? 1 : 0);
            liveStatus.currentUsername = camera.serviceUser;
        });
    }

    /** Opens a tunnel from a local port to the camera's stream service, which must be running. */
    @Implementation
    protected int tunnelRun(String deviceId, DeviceTunnelParam tunnelInfo) {
        int status = reach(deviceId);
        if (status != DeviceStatus.OK) {
            return status;
        }
        SimulatedCamera camera = SimulatedCamera.get(deviceId);
        if (camera.service == -1) {
            return DeviceStatus.FAILED;
        }
        camera.tunnels.put(tunnelInfo.tunnelName, tunnelInfo.localPort);
        tunnels.put(tunnelInfo.tunnelName, deviceId);
        CameraTunnels.open(tunnelInfo.tunnelName, deviceId, tunnelInfo.localPort);
        System.out.println("[camera] " + deviceId + " tunnel " + tunnelInfo.tunnelName + " 127.0.0.1:" + tunnelInfo.localPort + " -> " + tunnelInfo.remotePort);
        return DeviceStatus.OK;
    }

    /** Closes a tunnel; a camera left with no tunnel stops its stream service. */
    @Implementation
    protected void tunnelClose(String tunnelName) {
        String sn = tunnels.remove(tunnelName);
        CameraTunnels.close(tunnelName);
        SimulatedCamera camera = SimulatedCamera.get(sn);
        if (camera != null) {
            camera.tunnels.remove(tunnelName);
            if (camera.tunnels.isEmpty()) {
                camera.service = -1;
                camera.serviceUser = null;
            }
        }
    }

    @Implementation
    protected void tunnelCloseAll() {
        for (String name : tunnels.keySet()) {
            tunnelClose(name);
        }
    }

    /**
     * Asks the camera to fetch and install the newest firmware the cloud offers for its model:
     * 2 when it already runs that version.
     */
    @Implementation
    protected int pleaseUpdate(String access, DeviceUpdateRequestInfo request) {
        int status = reach(access);
        if (status != DeviceStatus.OK) {
            return status;
        }
        if (request.server_name == null || request.server_name.isEmpty()) {
            return DeviceStatus.FAILED;
        }
        SimulatedCamera camera = SimulatedCamera.get(access);
        String offered = DeviceRoutes.firmwareRevision(camera.model);
        if (camera.updatingTo == null) {
            if (offered == null || DeviceRoutes.compareVersions(offered, camera.softVersion) <= 0) {
                return 2;
            }
            camera.startUpdate(offered);
        }
        return DeviceStatus.OK;
    }

    @Implementation
    protected int queryUpdateProgess(String access, DeviceUpdateInfo info) {
        int status = reach(access);
        if (status == DeviceStatus.OK) {
            info.progress = (short) SimulatedCamera.get(access).progress(true);
        }
        return status;
    }

    /** Runs a change on a reachable camera; answers the status reach gives. */
    private static int change(String access, java.util.function.Consumer<SimulatedCamera> change) {
        int status = reach(access);
        if (status == DeviceStatus.OK) {
            change.accept(SimulatedCamera.get(access));
        }
        return status;
    }

    @Implementation
    protected int setFaceRecognition(String access, byte digit) {
        return change(access, camera -> camera.faceRecognition = digit);
    }

    @Implementation
    protected int setFamilyPushAction(String access, byte onoff) {
        return change(access, camera -> camera.pushAction = onoff);
    }

    @Implementation
    protected int setImageFlip(String access, int flipType) {
        return change(access, camera -> camera.flipType = (short) flipType);
    }

    @Implementation
    protected int setVideoParam(String access, byte resolution, byte block, byte quality) {
        return change(access, camera -> {
            camera.resolution = resolution;
            camera.bitsControl = block;
            camera.imgQuality = quality;
        });
    }

    @Implementation
    protected int getPirParam(String access, DevicePirParam param) {
        return change(access, camera -> {
            param.percent = camera.pirPercent;
            param.user_env = camera.pirUserEnv;
        });
    }

    @Implementation
    protected int setPirParam(String access, byte percent, byte userEnv) {
        return change(access, camera -> {
            camera.pirPercent = percent;
            camera.pirUserEnv = userEnv;
        });
    }

    @Implementation
    protected int setPirSensitivity(String access, byte sensitivity) {
        return change(access, camera -> camera.pirSensitivity = sensitivity);
    }

    @Implementation
    protected int getPIRAlarmPlan(String access, DeviceAlarmPlan alarmPlan) {
        return change(access, camera -> {
            for (int day = 0; day < 7; day++) {
                alarmPlan.plan[day] = camera.alarmPlan[day].clone();
            }
        });
    }

    @Implementation
    protected int setPIRAlarmPlan(String access, DeviceAlarmPlan alarmPlan) {
        return change(access, camera -> {
            for (int day = 0; day < 7; day++) {
                camera.alarmPlan[day] = alarmPlan.plan[day].clone();
            }
        });
    }

    @Implementation
    protected int setSetSirenParam(String access, byte percent) {
        return change(access, camera -> camera.sirenPercent = percent);
    }

    @Implementation
    protected int setSetSirenAction(String access, byte action) {
        return change(access, camera -> camera.sirenAction = action);
    }

    @Implementation
    protected int getAlertSound(String access, AlertSound soundId) {
        return change(access, camera -> soundId.soundID = camera.alertSound);
    }

    @Implementation
    protected int setAlertSound(String access, byte soundId) {
        return change(access, camera -> camera.alertSound = soundId);
    }

    @Implementation
    protected int setPtzParam(String access, int hinit, int vinit) {
        return change(access, camera -> {
            camera.ptzX = hinit;
            camera.ptzY = vinit;
        });
    }

    @Implementation
    protected int getWifiRssi(String access, DeviceRssi deviceRssi) {
        return change(access, camera -> deviceRssi.rssi = camera.rssi);
    }

    /** Restores the camera's settings; its users stay. */
    @Implementation
    protected int setSetReset(String access) {
        return change(access, camera -> {
            camera.resets++;
            camera.armed = 1;
            camera.alarmPlan = SimulatedCamera.fullPlan();
            System.out.println("[camera] " + access + " reset");
        });
    }

    /** Factory reset with the cloud's device token: the camera forgets its users. */
    @Implementation
    protected int setFactoryReset(String access, String password) {
        if (password == null || password.isEmpty()) {
            return DeviceStatus.FAILED;
        }
        return change(access, camera -> {
            camera.factoryResetWith = password;
            camera.users.clear();
            System.out.println("[camera] " + access + " factory reset");
        });
    }

    /**
     * Lists the camera's recordings (".mp4" on its card) whose UTC time lies between startTime and
     * endTime ("yyyy-MM-dd HH:mm:ss"), a page from startIndex: 0 when more follow, 1 on the last page.
     */
    @Implementation
    protected int getPlaybackFiles(String deviceId, String startTime, String endTime, int startIndex, ArrayList<DeviceFileInfo> fileList) {
        int status = reach(deviceId);
        if (status != DeviceStatus.OK) {
            return -status;
        }
        String from = startTime.replaceAll("\\D", "");
        String to = endTime.replaceAll("\\D", "");
        List<String> found = new ArrayList<>();
        for (String name : SimulatedCamera.get(deviceId).cardFiles()) {
            String time = name.substring(0, name.lastIndexOf('.')).replaceAll("\\D", "");
            if (name.endsWith(".mp4") && time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
                found.add(name);
            }
        }
        for (int i = Math.max(0, startIndex); i < found.size() && i < startIndex + PLAYBACK_PAGE; i++) {
            DeviceFileInfo info = new DeviceFileInfo();
            info.fileName = found.get(i);
            fileList.add(info);
        }
        return startIndex + PLAYBACK_PAGE < found.size() ? 0 : 1;
    }

    /** Connects to the FTP server on the camera host (its serial number); fetched files go to the folder port. */
    @Implementation
    protected int FtpDownloadCreate(String host, String port, String name) {
        int status = reach(host);
        if (status != DeviceStatus.OK) {
            return -status;
        }
        ftpCamera = host;
        ftpStore = new File(port);
        ftpStore.mkdirs();
        return DeviceStatus.OK;
    }

    @Implementation
    protected int FtpDownloadClose() {
        ftpCamera = null;
        ftpStore = null;
        return DeviceStatus.OK;
    }

    /** Copies the card's file at the address's path into the connection's folder, as path. */
    @Implementation
    protected int FtpDownloadGetFile(String addr, String path) {
        SimulatedCamera camera = SimulatedCamera.get(ftpCamera);
        if (camera == null) {
            return -DeviceStatus.FAILED;
        }
        File file = camera.onCard(URI.create(addr).getPath());
        if (file == null) {
            return -FTP_FILE_UNAVAILABLE;
        }
        try {
            Files.copy(file.toPath(), new File(ftpStore, path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return -DeviceStatus.FAILED;
        }
        return DeviceStatus.OK;
    }

    /**
     * Deletes from the card every file whose name (less its extension) lies from fromName to toName,
     * a snapshot with its recording; 550 for a user who is not the owner, or when no file matched.
     */
    @Implementation
    protected int FtpDownloadDeleteFile(String addr, String fromName, String toName) {
        SimulatedCamera camera = SimulatedCamera.get(ftpCamera);
        if (camera == null || user() == null) {
            return -DeviceStatus.FAILED;
        }
        DeviceUserInfo user = camera.user(user());
        if (user == null || user.permissions != SimulatedCamera.OWNER_PERMISSIONS) {
            return FTP_FILE_UNAVAILABLE;
        }
        String low = fromName.compareTo(toName) <= 0 ? fromName : toName;
        String high = low == fromName ? toName : fromName;
        int deleted = 0;
        for (String name : camera.cardFiles()) {
            String base = name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.'));
            if (base.compareTo(low) >= 0 && base.compareTo(high) <= 0 && camera.onCard(name).delete()) {
                deleted++;
            }
        }
        System.out.println("[camera] " + ftpCamera + " deleted " + deleted + " card files " + low + " .. " + high);
        return deleted > 0 ? DeviceStatus.OK : FTP_FILE_UNAVAILABLE;
    }

    /** The client reports each call it makes to the registered callback, as the native library does. */
    static void report(String uri, String json) {
        log(uri + " " + json);
        if (reporter != null) {
            reporter.onNabtoCallBack(uri, json);
        }
    }

    /** The client's RPC log, logs/rpc.log in the folder clientInit was given: a line for each call it answers. */
    static synchronized void log(String line) {
        if (dataDir == null) {
            return;
        }
        File log = new File(dataDir, "logs/rpc.log");
        log.getParentFile().mkdirs();
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date());
        try {
            Files.write(log.toPath(), (time + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[camera] rpc log not written: " + e);
        }
    }
}
