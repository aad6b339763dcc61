/*
 * A singleton Wi-Fi helper for joining a camera's own access point and setting it up over HTTP(S).
 * Three broadcast receivers feed three single-value replay streams: scan results, the current
 * SSID, and an internet-reachability flag. connectToWifi joins a network in one of three ways: it
 * is already joined, through saved configurations on the legacy path, or through a network request
 * on Android Q and later. It then waits for the SSID stream or the request callback, and can go on
 * to POST to the camera (apconfig, action, scanlist, setupconfig). Those POSTs share one cached
 * OkHttpClient, whose sockets are bound to a Wi-Fi network and which trusts a bundled CA
 * certificate.
 */
package com.jalvadex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import android.support.v4.app.ActivityCompat;

import com.jalvadex.common.R;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Every instance is built through the private constructor by the static factories below. The
 * constructor registers all receivers on the given context at once, so scan and connection events
 * flow as soon as an instance exists.
 */
public class WifiConnectionManager extends Activity {

    private static final String TAG = WifiConnectionManager.class.getSimpleName();
    /**
     * The shared instance. configure and getInstanceNew always replace it, and
     * getInstance(Context) creates it only when it is null.
     */
    private static WifiConnectionManager instance;

    /**
     * Builds a fresh instance each time it is called, so each call registers three more receivers
     * on the supplied context.
     */
    public static void configure(Context context) {
        instance = new WifiConnectionManager(context);
    }

    /**
     * The permission prompt is shown only when the context is an Activity; otherwise nothing
     * happens. The grant arrives asynchronously, so the caller's operation is abandoned rather
     * than resumed by this code.
     */
    private void requestLocationPermission() {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 116);
        }
    }

    /**
     * Returns null until configure, getInstance(Context) or getInstanceNew has run.
     */
    public static WifiConnectionManager getInstance() {
        return instance;
    }

    /**
     * Lazy creation: the context is used only on the first call, and later contexts are ignored
     * while an instance exists.
     */
    public static WifiConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConnectionManager(context);
        }
        return instance;
    }

    /**
     * Always discards the current instance, so any observables taken from the old one stop
     * receiving events from the new receivers.
     */
    public static WifiConnectionManager getInstanceNew(Context context) {
        instance = new WifiConnectionManager(context);
        return instance;
    }

    private WifiManager wifiManager;

    private Context context;
    private ConnectivityManager connectivityManager;

    private BroadcastReceiver wifiScanReceiver;
    private BroadcastReceiver wifiStatusReceiver;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Size-one replay subjects hand each new subscriber the latest value at once, which is how
     * late callers see the most recent scan, SSID or connectivity state.
     */
    private ReplaySubject<List<ScanResult>> scanSubject = ReplaySubject.createWithSize(1);
    private ReplaySubject<String> networkInfoSubject = ReplaySubject.createWithSize(1);
    private ReplaySubject<Boolean> connectivitySubject = ReplaySubject.createWithSize(1);

    private List<ScanResult> oldScanResult = new ArrayList<>();
    /**
     * Keeps non-camera networks with a non-empty SSID whose frequency in MHz starts with the digit
     * 2. For example, 2437 is kept and 5180 is dropped. A null or empty scan list maps to an empty
     * list.
     */
    private Observable<List<ScanResult>> camerasObservableWifi = scanSubject.asObservable().map(new Func1<List<ScanResult>, List<ScanResult>>() {
        @Override
        public List<ScanResult> call(List<ScanResult> scanResults) {
            List<ScanResult> cameras = new ArrayList<>();
            if (scanResults != null && scanResults.size() > 0) {
                LogUtil.d("---SelectWifi------>", "getAllWifiList: " + scanResults.size() + " results");
                for (ScanResult result : scanResults) {
                    if (!CommonUtil.isCameraWIfiSSID(result.SSID) && String.valueOf(result.frequency).startsWith("2")
                            && !TextUtils.isEmpty(result.SSID)) {
                        cameras.add(result);
                    }
                }
            }
            return cameras;
        }
    });
    /**
     * The complement view of the same scan stream: only results whose SSID
     * CommonUtil.isCameraWIfiSSID accepts, with no frequency check. resetCamera waits on this
     * stream.
     */
    private Observable<List<ScanResult>> camerasObservable = scanSubject.asObservable().map(new Func1<List<ScanResult>, List<ScanResult>>() {
        @Override
        public List<ScanResult> call(List<ScanResult> scanResults) {
            List<ScanResult> cameras = new ArrayList<>();
            if (scanResults != null && scanResults.size() > 0) {
                LogUtil.d("---SelectCamera------>", "getAllWifiList: " + scanResults.size() + " results");
                Log.d("TAG", "scan found " + scanResults.size() + " results");
                for (ScanResult result : scanResults) {
                    Log.d(TAG, "call: " + result.SSID);
                    if (CommonUtil.isCameraWIfiSSID(result.SSID)) {
                        cameras.add(result);
                    }
                }
                LogUtil.d("---SelectCamera------>", "getAllCameraList: " + cameras.size() + " results");
            }
            return cameras;
        }
    });

    /**
     * Last connected SSID that matched the camera pattern, recorded by the status receiver with
     * quotes already stripped.
     */
    private String originalWifi = null;
    /**
     * Cached HTTP client. connectToWifi sets it to null, so the next request builds a client bound
     * to whatever Wi-Fi network is current then.
     */
    private OkHttpClient okHttpClient;


    private String oldWifissid = "";// SSID the last WiFi configuration was added for; a different SSID gets a new configuration.

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Chooses how the legacy path enables a network. When false it calls WifiManager.enableNetwork
     * with the id directly; when true it calls enableNetwork(ssid), which also raises the
     * priority. It is flipped after a failed or empty SSID wait, so retries alternate between the
     * two methods.
     */
    private boolean isAPpar = true;
    /** The camera's address on its own access point: the setting camera.ap.address, 192.168.8.131 unless set. */
    private static final String AP_ADDRESS = System.getProperty("camera.ap.address", "192.168.8.131");
    /**
     * HTTPS base URL on port 8443, used for scanlist, apconfig and action, and for setupconfig
     * unless the device SSID selects serverNew.
     */
    private String server = "https://" + AP_ADDRESS + ":8443/";
    /**
     * Plain HTTP base URL on port 8080, chosen only by configCamera.
     */
    private String serverNew = "http://" + AP_ADDRESS + ":8080/";

    /**
     * Receivers are registered here rather than on demand, so each stream starts filling as soon
     * as the singleton exists.
     */
    private WifiConnectionManager(final Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Android sets EXTRA_RESULTS_UPDATED to false when the scan failed or was
                // throttled. Only a fresh result set is pushed to scanSubject.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    scanSuccess();
                } else {
                    scanFailure();
                }
            }
        };
        context.registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The SSID comes from WifiManager, not the intent, and is null unless the
                // supplicant state is COMPLETED. It is then cleared when the broadcast says the
                // network is not connected.
                String ssid = getCurrentSSID();
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!networkInfo.isConnected()) {
                    ssid = null;
                }
                if (ssid != null) {
                    // Removes the surrounding quotes WifiInfo puts on SSIDs, e.g. "\"Home\""
                    // becomes Home, so subscribers compare against the bare name.
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                Log.d(TAG, "current ssid=" + ssid);
                // A null SSID (disconnected) still reaches the subject below, letting waiters
                // observe the disconnect.
                if (CommonUtil.isCameraWIfiSSID(ssid)) {
                    originalWifi = ssid;
                }
                networkInfoSubject.onNext(ssid);
            }
        };
        context.registerReceiver(wifiStatusReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connectivity here means two things together: the active network reports
                // connected, and a public host name resolves. The DNS lookup blocks, so the check
                // runs on the io scheduler and the result is pushed from that thread.
                rx.Single.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        boolean isConnected;
                        isConnected = activeNetwork != null && activeNetwork.isConnected();
                        try {
                            InetAddress ipAddr = InetAddress.getByName("google.com");
                            if (ipAddr == null || TextUtils.isEmpty(ipAddr.toString())) {
                                isConnected = false;
                            }
                        } catch (UnknownHostException e) {
                            isConnected = false;
                        }
                        return isConnected;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isConnected) {
                        connectivitySubject.onNext(isConnected);
                    }
                }, new Action1<Throwable>() {
                    // Any unexpected error reports false rather than leaving subscribers with a
                    // stale true.
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.getMessage(), throwable);
                        throwable.printStackTrace();
                        try {
                            connectivitySubject.onNext(false);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        };
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Observable<List<ScanResult>> getCamerasObservableWifi() {
        return camerasObservableWifi;
    }

    public Observable<String> getCurrentWifiObservable() {
        return networkInfoSubject.asObservable();
    }

    /**
     * Recreates any subject that is null before returning the connectivity stream, so the returned
     * observable is never built on a null subject.
     */
    public Observable<Boolean> getConnectivityObservable() {
        if (scanSubject == null) {
            scanSubject = ReplaySubject.createWithSize(1);
        }
        if (networkInfoSubject == null) {
            networkInfoSubject = ReplaySubject.createWithSize(1);
        }
        if (connectivitySubject == null) {
            connectivitySubject = ReplaySubject.createWithSize(1);
        }
        return connectivitySubject.asObservable();
    }

    /**
     * WifiInfo returns the SSID wrapped in quotes when it is valid UTF-8, so callers compare
     * against the quoted form. A non-null value requires a completed association.
     */
    private String getCurrentSSID() {
        String ssid = null;
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null && connectionInfo.getSupplicantState() == SupplicantState.COMPLETED && !TextUtils.isEmpty(connectionInfo.getSSID())) {
            ssid = connectionInfo.getSSID();
        }
        return ssid;
    }

    /**
     * Reached only from the scan receiver after a successful scan. Requesting a scan is
     * startScan's job, and results arrive here later through the broadcast.
     */
    private void scanSuccess() {
        Log.d(TAG, "scanSuccess");
        List<ScanResult> results = wifiManager.getScanResults();
        scanSubject.onNext(results);
    }

    /**
     * Only logs. Subscribers to the scan streams simply receive no new list.
     */
    private void scanFailure() {
        Log.d(TAG, "scanFailure");
    }

    /**
     * Without fine-location permission this only triggers the prompt and removes nothing.
     * Otherwise it removes every saved configuration whose SSID the camera pattern accepts and
     * saves after each removal.
     */
    public void removeCameraAP() {
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            requestLocationPermission();
        } else {

            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            if (networks != null) {
                for (WifiConfiguration network : networks) {
                    if (network != null && network.SSID != null) {
                        if (CommonUtil.isCameraWIfiSSID(network.SSID)) {
                            Log.d(TAG, "remove network " + network.SSID);
                            wifiManager.removeNetwork(network.networkId);
                            wifiManager.saveConfiguration();
                        }
                    }
                }
            }
        }
    }


    /**
     * The three branches all finish by calling onSuccess, configAccesPoint or onError on the main
     * thread, with one exception. If permission is missing on the legacy path, neither callback
     * runs. When configRequired is true, SSIDs accepted by isShouldPasswordCameraWIfiSSID skip the
     * apconfig POST.
     */
    public void connectToWifi(String ssid, String password, final Action0 onSuccess, final Action1<Throwable> onError, final boolean
            configRequired) {
        Log.d(TAG, "connectToWifi " + ssid + " " + configRequired);
        // A stored value of 1 forces the legacy WifiConfiguration path even on Android Q and
        // later; any other value leaves the choice to the SDK level.
        int iLegacy = (int) ADSharedPreferences.get(context, "use_legacy_wifi", 0);

        // Dropping the cached client forces getClient to rebind to the Wi-Fi network that exists
        // after this switch.
        okHttpClient = null;
        if (!wifiManager.isWifiEnabled()) {//Take the initiative to open WiFi.
            wifiManager.setWifiEnabled(true);
        }
        // The raw WifiInfo SSID is quoted, so the target is compared in its quoted form, e.g. ssid
        // Cam matches "\"Cam\"".
        String currentSSID = wifiManager.getConnectionInfo().getSSID();// SSID of the network currently connected.
        if (currentSSID.equals("\"" + ssid + "\"")) {
            if (configRequired) {
                if (CommonUtil.isShouldPasswordCameraWIfiSSID(ssid)) {
                    actionOnUiThread(onSuccess);
                } else {
                    configAccesPoint(onSuccess, onError);
                }
            } else {
                actionOnUiThread(onSuccess);
            }
        } else if (iLegacy == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!("\"" + ssid + "\"").equals(getCurrentSSID())) {
                Log.d(TAG, "connect required");
                WifiConfiguration conf = null;
                boolean result = false;
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestLocationPermission();
                    return;
                }
                // When several saved entries share the SSID, the last one in the list wins.
                List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration c : configured != null ? configured : new ArrayList<WifiConfiguration>()) {
                    if (c.SSID.equals(String.format("\"%s\"", ssid))) {
                        conf = c;
                    }
                }
                int networkId;
                // A saved entry is reused only if this instance last added a configuration for the
                // same SSID. A first attempt, or a different SSID, always adds a new
                // configuration, even if one is already saved.
                if (conf != null && oldWifissid.equals(ssid)) {// use previous configuration.
                    networkId = conf.networkId;
                } else {
                    oldWifissid = ssid;
                    Log.d(TAG, "add wifi config");
                    WifiConfiguration newConf = new WifiConfiguration();
                    newConf.allowedAuthAlgorithms.clear();
                    newConf.allowedGroupCiphers.clear();
                    newConf.allowedKeyManagement.clear();
                    newConf.allowedPairwiseCiphers.clear();
                    newConf.allowedProtocols.clear();
                    newConf.SSID = String.format("\"%s\"", ssid);
                    // One above the highest saved priority, so the new entry outranks the others.
                    // getMaxPriority yields 0 without permission or entries, giving priority 1.
                    newConf.priority = getMaxPriority() + 1;
                    // A non-empty password means WPA-PSK with the passphrase quoted as
                    // WifiConfiguration requires; a null or empty password configures an open
                    // network.
                    if (password != null && !password.isEmpty()) {
                        newConf.preSharedKey = String.format("\"%s\"", password);
                        newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    } else {
                        newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    }
                    networkId = wifiManager.addNetwork(newConf);
                }

                // Both ways end with the OS trying this network. enableNetwork(ssid) also
                // disconnects first and bumps the priority, finding the entry by SSID rather than
                // by the id just obtained.
                if (!isAPpar) {
                    result = wifiManager.enableNetwork(networkId, true);// Set the automatic connection of this hotspot profile.
                    Log.d(TAG, "connectToWifi: result = " + result);
                } else {
                    enableNetwork(ssid);// Set the automatic connection of this hotspot profile.
                }
            }
            // The one-second delay gives the OS time to start switching before the SSID stream is
            // watched. Everything after it runs on io threads.
            rx.Observable.just(1).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).delay(1, TimeUnit.SECONDS).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    Log.d(TAG, "waiting for camera");
                    // Waits for the first SSID that is neither null nor the text "null", fails
                    // after 15 seconds, then holds it one more second. Because the subject replays
                    // its latest value, the first SSID tested may be one recorded before this
                    // call.
                    networkInfoSubject.asObservable().observeOn(Schedulers.io()).filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String currentSSID) {
                            // Empty or null SSIDs are skipped here but still flip the enabling
                            // method for the next attempt.
                            if (TextUtils.isEmpty(currentSSID)) {
                                isAPpar = !isAPpar;
                            }
                            return currentSSID != null && !"null".equals(currentSSID);
                        }
                    }).limit(1).timeout(15, TimeUnit.SECONDS).delay(1, TimeUnit.SECONDS).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            Log.d(TAG, "ssid=" + s);
                            // A mismatch also flips isAPpar. For example, after a wrong network
                            // with isAPpar true, the next attempt uses the direct
                            // enableNetwork(networkId).
                            if (TextUtils.isEmpty(s) || !ssid.equals(s)) {
                                isAPpar = !isAPpar;
                            }
                            // Only an exact match with the bare target SSID counts as connected;
                            // any other network is reported as a failure, not retried.
                            if (ssid.equals(s)) {
                                if (configRequired) {
                                    if (CommonUtil.isShouldPasswordCameraWIfiSSID(ssid)) {
                                        actionOnUiThread(onSuccess);
                                    } else {
                                        configAccesPoint(onSuccess, onError);
                                    }
                                } else {
                                    actionOnUiThread(onSuccess);
                                }
                            } else {
                                LogUtil.d("---SelectCamera------>", "Could not connect to camera");
                                exceptionOnUiThread(onError, new Throwable("Could not connect to camera"));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            exceptionOnUiThread(onError, throwable);
                        }
                    });
                }
            });
        } else {
            // Android Q and later: the app asks for a network matching the specifier instead of
            // editing saved configurations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // PATTERN_LITERAL makes the SSID match exactly. A WPA2 passphrase is added only
                // when a password is given; otherwise the request targets an open network.
                WifiNetworkSpecifier.Builder specifierBuilder =
                        new WifiNetworkSpecifier.Builder()
                                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL));
                if (password != null && !password.isEmpty()) {
                    specifierBuilder.setWpa2Passphrase(password);
                }
                NetworkSpecifier specifier = specifierBuilder.build();
                // Removing NET_CAPABILITY_INTERNET lets a Wi-Fi network without internet access,
                // such as a camera's access point, satisfy the request.
                NetworkRequest request =
                        new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(specifier)
                                .build();
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Kept in a field so unregisterNetworkCallback can release the request later.
                // onAvailable keeps it registered, while onUnavailable releases it itself.
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        if (configRequired) {
                            if (CommonUtil.isShouldPasswordCameraWIfiSSID(ssid)) {
                                actionOnUiThread(onSuccess);
                            } else {
                                configAccesPoint(onSuccess, onError);
                            }
                        } else {
                            actionOnUiThread(onSuccess);
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        LogUtil.d("---SelectCamera------>", "Could not connect to camera");
                        exceptionOnUiThread(onError, new Throwable("Could not connect to camera"));
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);
            }
        }
    }

    /**
     * Moves delivery of the error to the Android main thread, so onError handlers may touch views.
     */
    private void exceptionOnUiThread(final Action1<Throwable> action, final Throwable throwable) {
        rx.Single.just(throwable).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
    }

    /**
     * Same as above for success actions: the call runs on the main thread, after the current code
     * returns.
     */
    private void actionOnUiThread(final Action0 action) {
        rx.Single.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                action.call();
            }
        });
    }

    /**
     * A false return from WifiManager.startScan (for example when scans are throttled) only logs;
     * on success the results come later through the scan receiver.
     */
    public void startScan() {
        Log.d(TAG, "startScan");
        boolean success = wifiManager.startScan();
        if (!success) {
            scanFailure();
        }
    }

    public Observable<List<ScanResult>> getCamerasObservable() {
        return camerasObservable;
    }


    /**
     * Returns false when permission is missing or no saved entry has the quoted SSID. Otherwise it
     * returns WifiManager.enableNetwork's result with disableOthers set to true for the first
     * matching entry.
     */
    public boolean enableNetwork(String ssid) {
        boolean result = false;
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            requestLocationPermission();

        } else {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                if (list.size() > 0) {
                    for (WifiConfiguration i : list) {
                        if (i.SSID != null && i.SSID.equals(
                                convertToQuotedString(ssid))) {

                            // Disconnecting before raising the priority and enabling the entry
                            // makes the OS pick its next network again, now preferring this one.
                            wifiManager.disconnect();
                            // If the new priority would reach MAX_PRIORITY, all priorities are
                            // first renumbered 0..n-1 and n is used. For example, a highest
                            // priority of 999998 gives 999999, which triggers the renumbering.
                            int newPri = getMaxPriority() + 1;
                            if (newPri >= MAX_PRIORITY) {
                                newPri = shiftPriorityAndSave();
                            }
                            i.priority = newPri;
                            wifiManager.updateNetwork(i);
                            wifiManager.saveConfiguration();
                            int netId = i.networkId;
                            LogUtil.d("netId==>", netId+"");
                            // The entry's priority change is saved before enabling, so the
                            // ordering survives if enabling fails.
                            result = wifiManager.enableNetwork(i.networkId, true);
                            if (!wifiManager.isWifiEnabled()) {//Take the initiative to open WiFi.
                                wifiManager.setWifiEnabled(true);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Upper bound that triggers renumbering in enableNetwork.
     */
    private final static int MAX_PRIORITY = 999999;
    private final static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 100;
    /**
     * Highest priority among saved networks, or 0 when permission is missing or none are saved. It
     * asks for permission but does not wait.
     */
    private int getMaxPriority() {
        int pri = 0;
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            requestLocationPermission();
        } else {
            final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configurations != null ? configurations : new ArrayList<WifiConfiguration>()) {
                if (config.priority > pri) {
                    pri = config.priority;
                }
            }
        }
        return pri;

    }

    /**
     * Ascending by priority, so the index after sorting can become the new priority.
     */
    private void sortByPriority(final List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration object1, WifiConfiguration object2) {
                return object1.priority - object2.priority;
            }
        });
    }

    // Renumber all priorities from 0 in ascending order and save the configuration
    private int shiftPriorityAndSave() {
        int size = 0;
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            requestLocationPermission();
        } else {
            // Example: saved priorities 5, 999999 and 2 sort to 2, 5, 999999 and are renumbered 0,
            // 1, 2. The method returns 3, which then sits above every entry. Without permission it
            // returns 0 and changes nothing.
            final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            sortByPriority(configurations);
            size = configurations.size();
            for (int i = 0; i < size; i++) {
                final WifiConfiguration config = configurations.get(i);
                config.priority = i;
                wifiManager.updateNetwork(config);
            }
            wifiManager.saveConfiguration();
        }

        return size;
    }

    /**
     * Adds surrounding quotes unless both ends already hold a quote. For example, Cam becomes
     * "\"Cam\"" and "\"Cam\"" stays as it is; null or empty input returns an empty string.
     */
    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        final int lastPos = string.length() - 1;
        // lastPos > 0 needs at least two characters, so a lone quote character gets wrapped rather
        // than treated as already quoted.
        if (lastPos > 0 && string.charAt(0) == '"' && string.charAt(lastPos) == '"') {
            return string;
        }
        return "\"" + string + "\"";
    }

    /**
     * One network reported by the camera's scanlist. pass is not set by cameraScan and is filled
     * by the caller before configCamera.
     */
    public static class AccessPoint implements Comparable<AccessPoint> {
        public String ssid;
        public String pass;
        public int encType;
        public int rssi;

        @Override
        public String toString() {
            return ssid;
        }

        @Override
        public int compareTo(@NonNull AccessPoint o) {
            // Sorts by descending rssi, so stronger signals come first. For example, -40 sorts
            // before -70.
            return o.rssi - this.rssi;
        }
    }

    /**
     * Builds the client used for every camera request: sockets bound to a Wi-Fi network, no proxy,
     * 30-second timeouts and TLS trusting the bundled root certificate.
     */
    private OkHttpClient getClient() throws Exception {
        Log.d(TAG, "create client");
        Network wifiNetwork = null;
        // Keeps the last network whose type is Wi-Fi. When none is found, the default socket
        // factory is used and traffic follows the default route.
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiNetwork = network;
            }
        }
        SSLContext sslContext = sslContextForTrustedCertificates(this.context.getResources().openRawResource(R.raw.prov_srv_root_ca_cert));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Bypasses any configured proxy so requests go straight to the camera's local address.
        builder.proxy(Proxy.NO_PROXY);
        if (wifiNetwork != null) {
            // Binding the socket factory makes requests use the Wi-Fi network even when another
            // network, such as mobile data, is the default.
            builder.socketFactory(wifiNetwork.getSocketFactory());
        }

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.sslSocketFactory(sslContext.getSocketFactory());
        return builder.build();
    }


    /**
     * execute() blocks, so this must run off the main thread, where Android forbids network I/O.
     * It throws when the camera answers a non-zero errCode, and returns non-camera networks sorted
     * strongest first.
     */
    public List<AccessPoint> cameraScan() throws Exception {
        Log.d(TAG, "cameraScan");
        if (okHttpClient == null) {
            okHttpClient = getClient();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The scanlist endpoint is sent a JSON body whose only field, param, is empty.
        String json = "{\"param\":\"\"}";
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(server + "scanlist").post(body).build();
        Response response = okHttpClient.newCall(request).execute();
        String responseBody = response.body().string();
        JSONObject jsonObject = new JSONObject(responseBody);
        int errCode = jsonObject.getInt("errCode");
        String errMessage = jsonObject.getString("errMsg");
        // errMsg is read with getString here, so a reply without it fails with a JSONException
        // before errCode is checked.
        if (errCode != 0) {
            LogUtil.d("---getWifiScanList------>", "Error " + errCode + ": " + errMessage);
            throw new Exception("Error " + errCode + ": " + errMessage);
        }
        List<AccessPoint> aps = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("apList");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject obj = array.getJSONObject(i);
            String wifiSsid = obj.getString("ssid");
            // The camera's own and other camera SSIDs are left out so the user picks a regular
            // access point.
            if (!CommonUtil.isCameraWIfiSSID(wifiSsid)) {
                AccessPoint a = new AccessPoint();
                a.ssid = obj.getString("ssid");
                a.encType = obj.getInt("encType");
                a.rssi = obj.getInt("rssi");
                aps.add(a);
            }
        }
        Collections.sort(aps);
        LogUtil.d("---getWifiScanList------>", responseBody);
        LogUtil.d("---getWifiScanList------>", "size: " + aps.size() + " results");
        return aps;
    }

    /**
     * Sends the chosen network and account data to setupconfig and returns normally only when
     * errCode is 0. countryCode and LoginState are added only for device SSIDs that
     * isShouldPasswordCameraWIfiSSID accepts.
     */
    public void configCamera(final AccessPoint accessPoint, final String token, String DeviceSsid) throws Exception {
        Log.d(TAG, "configCamera " + accessPoint.ssid);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestObject = new JSONObject();
        requestObject.put("ssid", accessPoint.ssid);
        requestObject.put("encType", accessPoint.encType);
        if (CommonUtil.isShouldPasswordCameraWIfiSSID(DeviceSsid)) {
            requestObject.put("countryCode", CommonUtil.WifiCountryCode());
            int state = CommonUtil.isAddDeviceState(context, DeviceSsid);
            requestObject.put("LoginState", state);
        }
        requestObject.put("pass", accessPoint.pass);
        // Reads the logged-in user's aliasId from RunningContext, so a user must be logged in
        // before this call.
        requestObject.put("masterAccount", RunningContext.getLoginTelInfo().mUserInfo.aliasId);
        requestObject.put("token", token);
        requestObject.put("host", Content.BaseUrlType);
        RequestBody body = RequestBody.create(JSON, requestObject.toString());
        String postServer = server;
        // When CommonUtil.isShouldHttpsPost accepts the device SSID, the plain HTTP port-8080
        // address is used instead of the HTTPS one.
        if (CommonUtil.isShouldHttpsPost(DeviceSsid)) {
            postServer = serverNew;
        }
        Request request = new Request.Builder().url(postServer + "setupconfig").post(body).build();
        // Reuses the client created during connection setup, or builds one bound to the current
        // Wi-Fi network.
        if (okHttpClient == null) {
            okHttpClient = getClient();
        }
        Response response = okHttpClient.newCall(request).execute();
        String responseBody = response.body().string();
        Log.d(TAG, "responseBody=" + responseBody);
        JSONObject jsonObject = new JSONObject(responseBody);
        int errCode = jsonObject.getInt("errCode");
        String errMessage = jsonObject.optString("errMsg");
        if (errCode == 0) {
            Log.d(TAG, "errCode=0");
        } else {
            throw new Exception("Error " + errCode + ": " + errMessage);
        }
    }


    /**
     * Only meaningful after the Android Q and later branch of connectToWifi has registered a
     * request; releasing it lets the OS drop the camera network.
     */
    public void unregisterNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * Last camera SSID seen by the status receiver, or null if none has been seen.
     */
    public String getOriginalWifi() {
        return originalWifi;
    }

    /**
     * Called only from configAccesPoint after its apconfig POST returned a non-zero errCode. That
     * method has already created okHttpClient, which is used here without a null check.
     */
    private void resetCamera(final Action0 onSuccess, final Action1<Throwable> onError) throws Exception {
        Log.d(TAG, "resetCamera");
        // The camera's SSID is read before the reset so the camera can be rejoined under the same
        // name.
        final String cameraName = getCurrentSSID().replaceAll("\"", "");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestObject = new JSONObject();
        requestObject.put("action", 1);
        RequestBody body = RequestBody.create(JSON, requestObject.toString());
        Request request = new Request.Builder().url(server + "action").post(body).build();
        Response response = okHttpClient.newCall(request).execute();
        String responseBody = response.body().string();
        Log.d(TAG, "responseBody=" + responseBody);
        JSONObject jsonObject = new JSONObject(responseBody);
        int errCode = jsonObject.getInt("errCode");
        String errMessage = jsonObject.optString("errMsg");
        if (errCode == 0) {
            Log.d(TAG, "errCode=0");
            Log.d(TAG, "wait 15 seconds");
            // Blocks the calling thread for ten seconds while the camera restarts; the log line
            // gives a different figure than the sleep.
            Thread.sleep(10000);
            oldScanResult = new ArrayList<>();
            // Pushing an empty list replaces the replayed scan, so the wait below starts with no
            // result from before the reset.
            scanSubject.onNext(new LinkedList<ScanResult>());
            startScan();
            // Each scan without the camera starts another scan. The first match ends the wait and
            // triggers a rejoin with configRequired false, while 100 seconds without one reports
            // failure and records A1023.
            camerasObservable.filter(new Func1<List<ScanResult>, Boolean>() {
                @Override
                public Boolean call(List<ScanResult> scanResults) {
                    boolean found = false;
                    for (ScanResult result : scanResults) {
                        if (cameraName.contains(result.SSID)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        startScan();
                    }
                    return found;
                }
            }).limit(1).timeout(100, TimeUnit.SECONDS).subscribe(new Action1<List<ScanResult>>() {
                @Override
                public void call(List<ScanResult> scanResults) {
                    actionOnUiThread(new Action0() {
                        @Override
                        public void call() {
                            // configRequired false means a successful rejoin calls onSuccess
                            // directly, so a failed apconfig is not retried.
                            connectToWifi(cameraName, null, onSuccess, onError, false);
                        }
                    });
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtil.d("---SelectCamera------>", "Camera not found after reset");
                    exceptionOnUiThread(onError, new Exception("Camera not found after reset", throwable));
                    RunningContext.setApLogErre(context,"A1023");
                }
            });
        } else {
            LogUtil.d("---SelectCamera------>", "Error during reset " + errCode + ": " + errMessage);
            // Unlike the other failures, this error is delivered on the calling thread rather than
            // posted to the main thread.
            onError.call(new Exception("Error during reset " + errCode + ": " + errMessage));
            RunningContext.setApLogErre(context,"A1021");
        }
    }

    /**
     * POSTs the country code to apconfig. Success calls onSuccess on the main thread, and a
     * non-zero errCode hands over to resetCamera. It runs synchronously, so callers on the main
     * thread would block.
     */
    public void configAccesPoint(Action0 onSuccess, Action1<Throwable> onError) {
        Log.d(TAG, "configAccessPoint");
        try {
            if (okHttpClient == null) {
                okHttpClient = getClient();
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject requestObject = new JSONObject();
            // CommonUtil.WifiCountryCode is called twice, once for the request and once for the
            // log.
            requestObject.put("countryCode", CommonUtil.WifiCountryCode());
            Log.d(TAG, "countryCode=" + CommonUtil.WifiCountryCode());
            RequestBody body = RequestBody.create(JSON, requestObject.toString());
            Request request = new Request.Builder().url(server + "apconfig").post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            String responseBody = response.body().string();
            Log.d(TAG, "responseBody=" + responseBody);
            JSONObject jsonObject = new JSONObject(responseBody);
            int errCode = jsonObject.getInt("errCode");
            String errMessage = jsonObject.optString("errMsg");
            // errMsg is read with optString, so a missing message only leaves the text empty.
            if (errCode == 0) {
                Log.d(TAG, "errCode=0");
                actionOnUiThread(onSuccess);
            } else {
                resetCamera(onSuccess, onError);
            }
        } catch (Exception e) {
            // Catches network, JSON and TLS failures, and also errors thrown synchronously by
            // resetCamera. Each becomes one onError on the main thread and is logged as A1011.
            e.printStackTrace();
            LogUtil.d("---SelectCamera------>", "Error during config " + e.getMessage());
            exceptionOnUiThread(onError, new Exception("Error during config " + e.getMessage(), e));
            RunningContext.setApLogErre(context,"A1011");
        }
    }

    /**
     * Trust is limited to the certificates in the stream. The resulting SSLContext accepts servers
     * chaining to them rather than to the system CAs. GeneralSecurityException is rethrown
     * unchecked, and an empty certificate set is rejected.
     */
    public SSLContext sslContextForTrustedCertificates(InputStream in) throws Exception {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            // An empty set would yield a trust manager that accepts no server at all, so it is
            // refused early.
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }
            char[] password = "password".toCharArray();
            KeyStore keyStore = newEmptyKeyStore(password);
            int index = 0;
            for (Certificate certificate : certificates) {
                // Aliases are just the running index "0", "1", …, which keeps every certificate as
                // its own entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificate);
            }
            // The keystore holds only trusted certificates and no private keys, so the key
            // managers offer no client certificate. The same password is used when loading the
            // store and here.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a store of the platform default type with no entries. An IOException cannot come
     * from a null stream in practice, so it is turned into an AssertionError.
     */
    private KeyStore newEmptyKeyStore(char[] password) throws Exception {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null;
            // Passing a null stream to KeyStore.load initializes an empty keystore instead of
            // reading one.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
