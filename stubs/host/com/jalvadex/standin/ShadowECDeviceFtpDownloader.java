// Stand-in for the camera's file transfer (the native libftpDownloaderJni behind ECDeviceFtpDownloader,
// a device's part, not rebuilt): a Robolectric shadow that copies a file from a SimulatedCamera's card
// and reports the bytes copied to the downloader as the native code does.
package com.jalvadex.standin;

import com.jalvadex.ec.device.ECDeviceFtpDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

@Implements(ECDeviceFtpDownloader.class)
public class ShadowECDeviceFtpDownloader {

    /** The port of the camera's FTP server as the client reaches it; any other port is a tunnel's local port. */
    static final int FTP_PORT = 2021;
    static final int CHUNK = 16 * 1024;

    /**
     * Fetches the card file at strUrl's path from the camera the address leads to (the FTP connection's
     * camera, or the camera at the other end of the tunnel on that local port) into outDir/outFileName
     * (outFileName alone when it is a full path); nothing is reported when there is no such file.
     */
    @Implementation
    protected void ftpDownload(ECDeviceFtpDownloader downloader, String strUrl, String outDir, String outFileName, String userPasswd) {
        URI uri = URI.create(strUrl);
        SimulatedCamera camera = SimulatedCamera.get(uri.getPort() == FTP_PORT ? ShadowECDeviceApi.ftpCamera : tunnelCamera(uri.getPort()));
        File from = camera == null ? null : camera.onCard(uri.getPath());
        if (from == null) {
            System.out.println("[camera] no card file for " + strUrl);
            return;
        }
        File to = new File(outFileName).isAbsolute() ? new File(outFileName) : new File(outDir, outFileName);
        to.getParentFile().mkdirs();
        int total = (int) from.length();
        int done = 0;
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
                done += read;
                downloader.progressReport(done, total);
            }
        } catch (IOException e) {
            System.out.println("[camera] download of " + strUrl + " broke off: " + e);
        }
    }

    private static String tunnelCamera(int localPort) {
        for (SimulatedCamera camera : SimulatedCamera.cameras.values()) {
            if (camera.tunnels.containsValue(localPort)) {
                return camera.sn;
            }
        }
        return null;
    }
}
