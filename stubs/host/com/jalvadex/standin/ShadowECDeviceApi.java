// Stand-in for the camera and its native client library libdeviceControlJni (a device, not rebuilt):
// a Robolectric shadow of ECDeviceApi whose client keeps its state in this JVM, so what the app
// sets can be read back.
package com.jalvadex.standin;

import com.jalvadex.ec.device.DeviceStatus;
import com.jalvadex.ec.device.ECDeviceApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

@Implements(ECDeviceApi.class)
public class ShadowECDeviceApi {

    /** The folder clientInit was given, and the config it found there at that moment. */
    static File dataDir;
    static Properties config;
    static ECDeviceApi reporter;
    static String sessionUser;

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
        report("nabto://session/open", "{\"user\":\"" + deviceId + "\"}");
        return DeviceStatus.OK;
    }

    @Implementation
    protected int openSessionCheckCert(String deviceId, String clientUserName) {
        int status = openSession(deviceId, clientUserName);
        if (status == DeviceStatus.OK && !checkUserCert(deviceId)) {
            sessionUser = null;
            return DeviceStatus.ECStatus_NO_ACCESS;
        }
        return status;
    }

    @Implementation
    protected void closeSession() {
        sessionUser = null;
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

    /** The client reports each call it makes to the registered callback, as the native library does. */
    static void report(String uri, String json) {
        if (reporter != null) {
            reporter.onNabtoCallBack(uri, json);
        }
    }
}
