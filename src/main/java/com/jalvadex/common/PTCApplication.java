/*
 * Application entry point that, on each process start, sets up crash reporting,
 * WifiConnectionManager and feature modules on the main thread. A separate worker thread sets up
 * routing, the locale, image loading, device identifiers, the device client's config file and the
 * device client itself. Whether a last login is saved in the "config" preferences decides the
 * rest: with one, the device session is opened; without one, device callbacks are wired to upload
 * reports, AppHelper is initialised and foreground/background tracking is registered. That
 * tracking shuts the device client down when the last started activity stops, and rebuilds it when
 * an activity starts again. Much state is shared through public static fields read elsewhere.
 */
package com.jalvadex.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalvadex.common.aroute.IComponentApplication;
import com.jalvadex.common.aroute.ModuleConfig;
import com.jalvadex.common.baseActivity.PermissionBaseActivity;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.netapi.MainPageApi;
import com.jalvadex.common.network.AppHelper;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.interceptors.BaseCallback;
import com.jalvadex.common.utils.ADSharedPreferences;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.DeviceUtils;
import com.jalvadex.common.utils.ECDeviceApiHelpUitls;
import com.jalvadex.common.utils.LogUtil;
import com.jalvadex.common.utils.SharedPrefConfig;
import com.jalvadex.common.utils.WifiConnectionManager;
import com.jalvadex.ec.device.ECDeviceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PTCApplication extends BaseApplication {

    /**
     * Single device client shared by the whole app; it is created in onCreate before the worker
     * thread starts, so the thread and the lifecycle callbacks both use this object.
     */
    public static ECDeviceApi deviceApi;
    /**
     * Filled in by the worker thread started in onCreate, so uniqueId and version stay null until
     * that thread has reached them.
     */
    public static String uniqueId;
    public static String version;
    public static String mlocal;
    public static String systemModel;
    public static String systemVersion;

    private Handler handler;
    public static PTCApplication instance;
    public final static String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    Intent serviceIntent;
    private SharedPrefConfig mSpConfig = new SharedPrefConfig();
    public static int isShouleUpdata = -1;
    /**
     * Both are touched only by the lifecycle callbacks; appCount is the number of started
     * activities minus stopped ones.
     */
    private boolean isRunInBackground;private int appCount = 0;
    public static List<Integer> list = new ArrayList<Integer>();
    public static boolean isHomeLoaded = false;
    public static String UserName = "";
    public static String Password = "";
    /**
     * Normally returns the object stored by onCreate.
     */
    public synchronized static PTCApplication getInstance() {
        if (instance == null) {
            instance = new PTCApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, used throughout the worker thread, returns this running
        // Application.
        instance = this;
        deviceApi = new ECDeviceApi();
        // The lifecycle callbacks are registered only when no last login is saved at start-up;
        // with one saved, they are not registered for the life of this process.
        SharedPrefConfig loginConfig = new SharedPrefConfig();
        loginConfig.open(this, "config");
        if (TextUtils.isEmpty(loginConfig.getString("last_login", ""))) {
            initBackgroundCallBack();
        }
        new Thread() {

            public void run() {
                // Prepares a Looper so Handlers can be created on this thread; the loop is entered
                // only in the no-login branch below, so in the login branch the thread ends after
                // opening the session.
                Looper.prepare();
                //init arouter
                ARouter.openLog();     // 打印日志
                ARouter.openDebug();   // 开启调试模式
                ARouter.init(instance); // 尽可能早，推荐在Application中初始化
                // Applies the saved or system-derived locale to the app resources before the rest
                // of start-up runs.
                changeUserlangugate();
                LogUtil.v("tag_2", "1");
                instance.initImageLoader(getApplicationContext());
                LogUtil.v("tag_2", "2");
                LogUtil.v("tag_2", "3");
                uniqueId = DeviceUtils.getUniqueId(getApplicationContext());
                LogUtil.v("tag_2", "4");
                version = CommonUtil.getAPPVersionName(getApplicationContext());
                ADSharedPreferences.put(getApplicationContext(), "version", version);
                LogUtil.v("tag_2", "6");
                // The config file is copied into the files directory before clientInit is handed
                // that same directory below.
                doCopyAss();
                LogUtil.v("tag_2", "7");
                deviceApi.clientInit(PTCApplication.getInstance().getFilesDir().getAbsolutePath());
                mSpConfig.open(PTCApplication.getInstance(), "config");
                String login = mSpConfig.getString("last_login", "");
                // With a saved login the session is opened directly and none of the listeners,
                // lifecycle callbacks or AppHelper init are set up on this path.
                if (!TextUtils.isEmpty(login)){
                    ECDeviceApiHelpUitls.openSessionT();
                }else {
                    doListdent();
                    LogUtil.e("PTCApplication",PTCApplication.getInstance().getFilesDir().getAbsolutePath());
                    LogUtil.v("tag_2", "8");
                    LogUtil.v("tag_2", "10");
                    LogUtil.v("tag_2", "11");
                    AppHelper.init(PTCApplication.this.getApplicationContext());
                    // Blocks here processing messages, keeping the thread alive so Handlers
                    // created on it during the calls above can receive work.
                    Looper.loop();
                }
            }

        }.start();
        // These run on the main thread without waiting for the worker thread, so they may finish
        // before it does.
        doBugly();
        WifiConnectionManager.configure(getApplicationContext());
        modulesApplicationInit();
        LogUtil.v("tag_2", "12");
    }
    /**
     * Instantiates each class named in ModuleConfig.MODULESLIST by reflection and passes the base
     * application to its onCreate, letting feature modules run their own start-up.
     */
    private void modulesApplicationInit(){
        Log.d(EventBus.TAG, "onCreate: UserApplicationLike 开始1");
        for (String impl : ModuleConfig.MODULESLIST){
            try{
                // Each name must be a class with an accessible no-argument constructor; a missing
                // class or failed construction is printed and the loop moves on to the next name.
                Class<?> cl =  Class.forName(impl);;
                Object obj = cl.newInstance();
                // Objects that don't implement IComponentApplication are created and then dropped.
                if (obj instanceof IComponentApplication){
                    ((IComponentApplication) obj).onCreate(BaseApplication.getInstance());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded by everything onCreate touches.
        MultiDex.install(this);
    }

    /**
     * Registers the device API as its own callback target and installs a reporter: each callback
     * uploads its uri/json pair, then retries any stored AP error log. Called from the worker
     * thread and again from back2App when no login is saved.
     */
    private void doListdent() {
        deviceApi.regNabtoCallBack(deviceApi);
        deviceApi.SetNabtoReport(new ECDeviceApi.InabtoReportor() {
            @Override
            public void NabtoCallBack(String uri, String json) {
                doAddLog(uri, json);
                doUppostApLog();
            }
        });
    }

    private void doUppostApLog() {
        // Sends nothing when no AP error JSON is stored or the network check fails, leaving the
        // stored log for the next report.
        String apLogErre = RunningContext.getApLogErreJson(getInstance());
        if (!TextUtils.isEmpty(apLogErre)) {
            if (CommonUtil.isNetworkConnected(PermissionBaseActivity.instanced)) {
                MainPageApi homeApi = RetrofitUtils.getInstance().create(MainPageApi.class);
                homeApi.addApLog(apLogErre).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseCallback<ApiModel>() {

                            @Override
                            public void _onNext(ApiModel apiModel) {
                                // The stored log is cleared only after a successful upload, so a
                                // failed upload keeps it for the next attempt.
                                ADSharedPreferences.remove(getInstance(), Content.APP_AP_ERRE_LOG);
                            }

                            @Override
                            public void _onError(String error) {
                            }
                        });
            }
        }
    }

    private void doAddLog(String uri, String json) {
        // Current time in milliseconds since the epoch, sent as text alongside the report.
        String startDate = new Date().getTime() + "";
        MainPageApi homeApi = RetrofitUtils.getInstance().create(MainPageApi.class);
        // Both outcomes are ignored, so a failed upload is not retried.
        homeApi.addrpc(uri,json,startDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCallback<ApiModel>() {

            @Override
            public void _onNext(ApiModel apiModel) {

            }

            @Override
            public void _onError(String error) {

            }
        });

    }
    /**
     * Tracks whether any activity is visible. Example: A starts (count 1), B starts (2), A stops
     * (1), B stops (0), and only then does leaveApp run; the next onActivityStarted sees
     * isRunInBackground and calls back2App.
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                appCount ++;
                if (isRunInBackground) {
                    back2App(activity);
                }
            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
                appCount --;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    /**
     * Reverses leaveApp: re-initialises the device client, then either reopens the session and
     * requests the user's Cognito session in the background, with results going to
     * authenticationHandler, or, with no login, reinstalls the device callbacks.
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
        deviceApi.clientInit(getInstance().getFilesDir().getAbsolutePath());
        // The preferences are read again because a login may have been saved since start-up.
        mSpConfig.open(this, "config");
        String login = mSpConfig.getString("last_login", "");
        if (!TextUtils.isEmpty(login)){
            ECDeviceApiHelpUitls.openSessionT();
            AppHelper.getPool().getUser(RunningContext.getUserName()).getSessionInBackground(authenticationHandler);
        }else {
            doListdent();
        }
    }

    private void leaveApp(Activity activity) {
        // Setting the flag makes the next started activity call back2App to rebuild the client.
        isRunInBackground = true;
        deviceApi.clientDeinit();
    }


    /**
     * Copies the bundled debug config asset to the files directory as nabto_config.ini. It copies
     * only when that file doesn't exist yet and only when external storage reports mounted; an
     * existing file is kept as is.
     */
    private void doCopyAss() {
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            if (sdCardExist) {
                File file0 = new File(PTCApplication.getInstance().getFilesDir().getAbsolutePath());
                if (!file0.exists()) {
                    file0.mkdir();
                }
                File file = new File(PTCApplication.getInstance().getFilesDir().getAbsolutePath() + "/nabto_config.ini");
                if (!file.exists()) {
                    InputStream ins;
                    String mFileName = "nabto_config_debug.ini";
                    ins = getApplicationContext().getAssets().open(mFileName);// 通过管理器打开文件并读取
                    FileOutputStream fos = new FileOutputStream(file);
                    int l;
                    byte[] bytes = new byte[1024];
                    // read returns -1 at the end of the asset; each pass writes only the l bytes
                    // actually read, so a final chunk shorter than 1024 bytes is copied exactly.
                    while ((l = ins.read(bytes)) != -1) {
                        fos.write(bytes, 0, l);
                    }
                    fos.flush();
                    fos.close();
                    ins.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crash reports are uploaded only from the process whose name equals the package name; other
     * processes of the app get setUploadProcess(false). A null name, when it can't be read, counts
     * as the main process.
     */
    private void doBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "BUGLY_APP_ID", true, strategy);
    }

    /**
     * Reads the process name from /proc/<pid>/cmdline. That file is NUL-separated, and trim
     * removes the trailing NULs because it strips every character up to space. Any failure is
     * printed and gives null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Initialises the global ImageLoader, which must happen before any image is loaded through it.
     * It uses 3 threads at priority 3 (NORM_PRIORITY 5 minus 2), a FIFO queue, an 8 MB
     * frequency-limited memory cache, a 50 MB disk cache of up to 100 hash-named files, and 15 s
     * connect / 20 s read timeouts.
     */
    private void initImageLoader(Context context) {
        //UniversalImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(8 * 1024 * 1024)
                .memoryCacheSizePercentage(10)
                .diskCacheSize(50 * 1024 * 1024) // 缓存到sd卡的容量
                .diskCacheFileCount(100) // 缓存的文件数量
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 15 * 1000, 20 * 1000))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Receives the background session request made in back2App. On success, the session, its
     * username and the JWT access token are stored in AppHelper, the preferences and
     * RunningContext, so later requests use the new token.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice cognitoDevice) {
            //得到会话
            AppHelper.setCurrSession(cognitoUserSession);
            ADSharedPreferences.put(instance, "aws_uuid_username", cognitoUserSession.getUsername());
            RunningContext.accessToken = cognitoUserSession.getAccessToken().getJWTToken();
            ADSharedPreferences.put(instance, "token", RunningContext.accessToken);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username) {
            Locale locale = Locale.getDefault();
            locale.setDefault(Locale.US);
            AuthenticationDetails authenticationDetails = new AuthenticationDetails(RunningContext.getUserName(), RunningContext.getPassword(), null);
            authenticationDetails.setAuthenticationType("USER_PASSWORD");
            authenticationContinuation.setAuthenticationDetails(authenticationDetails);
            authenticationContinuation.continueTask();
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {

        }

        @Override
        public void onFailure(Exception e) {

        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
        }
    };

    //切换用户语言
    public void changeUserlangugate() {
        SharedPrefConfig mSpConfig = new SharedPrefConfig();
        mSpConfig.open(this, "config");
        String userName = mSpConfig.getString("last_login", "");
        // Switches to the per-user file "<last_login>_config", which the putInt calls below write
        // to; with no login the file name is "_config".
        mSpConfig.open(this, userName + "_config");
        mSpConfig.getInt("language", 0);



        DisplayMetrics dm = PTCApplication.this.getResources().getDisplayMetrics();
        Configuration config = PTCApplication.this.getResources().getConfiguration(); // 获取设置对象
        int language = (Integer) ADSharedPreferences.get(getApplicationContext(), Content.LANGUAGE_TYPE_T, 0);
        if (language == 0) {
            String currentLanguate = CommonUtil.getLangueString(PTCApplication.getInstance());
            if (currentLanguate.equals("zh_CN")) {
                mlocal = "zh_CN";
                config.locale = Locale.SIMPLIFIED_CHINESE;
                ADSharedPreferences.put(PTCApplication.getInstance(), Content.LANGUAGE_TYPE_T, 2);
            } else if (currentLanguate.equals("ja_JP")) {
                mlocal = "ja_JP";
                config.locale = Locale.JAPAN;
                ADSharedPreferences.put(PTCApplication.getInstance(), Content.LANGUAGE_TYPE_T, 3);
            } else {
                mlocal = "en_US";
                config.locale = Locale.ENGLISH;
                ADSharedPreferences.put(PTCApplication.getInstance(), Content.LANGUAGE_TYPE_T, 1);
            }


        } else if (language == 2) {
            mSpConfig.putInt("language", 2);
            mlocal = "zh_CN";
            config.locale = Locale.SIMPLIFIED_CHINESE;

        } else if (language == 1) {
            config.locale = Locale.ENGLISH;
            mSpConfig.putInt("language", 1);
            mlocal = "en_US";
        } else if (language == 3) {
            mSpConfig.putInt("language", 3);
            mlocal = "ja_JP";
            config.locale = Locale.JAPAN;
        }
        // Applies the chosen locale so resource lookups through this Application use it.
        PTCApplication.this.getResources().updateConfiguration(config, dm);
    }
    /**
     * Sets mlocal to en_US and stores it under LANGUAGE_TYPE; it does not touch LANGUAGE_TYPE_T or
     * the resources' configuration.
     */
    public static void changeUserLanguateFromSystem() {
        mlocal = "en_US";
        ADSharedPreferences.put(PTCApplication.getInstance(), Content.LANGUAGE_TYPE, mlocal);
    }

    @Override
    public void onTerminate() {
        // Notifications are cleared before the superclass tears down.
        CommonUtil.doClearNotification(getApplicationContext());
        super.onTerminate();
    }
}
