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

    /** The client reports each call it makes to the registered callback, as the native library does. */
    static void report(String uri, String json) {
        if (reporter != null) {
            reporter.onNabtoCallBack(uri, json);
        }
    }
}
