package com.jalvadex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a person would, under Robolectric: starts the launcher activity from the
 * manifest, follows every activity the app starts, and finds views by id name in the top window.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each started activity, the activity that started it and the intent it used. */
    private final java.util.Map<Activity, Object[]> startedBy = new java.util.HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the app asked other apps for (choosers, the browser, system settings), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * Robolectric runs every test in one JVM: statics that a real process would start without
     * (the router, the sign-in pool, the event bus, the signed-in user) are cleared here so that
     * each start is a fresh one.
     */
    private static void freshProcess() {
        try {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().destroy();
        } catch (RuntimeException notInitialised) {
            // nothing to clear
        }
        // A service of an earlier process may keep a thread that posts to the main looper, which
        // Robolectric keeps from test to test: its handlers are pointed at a looper that has quit.
        android.os.HandlerThread gone = new android.os.HandlerThread("ended process");
        gone.start();
        android.os.Looper ended = gone.getLooper();
        gone.quit();
        for (android.app.Service service : servicesOfEarlierProcesses) {
            for (java.lang.reflect.Field field : service.getClass().getDeclaredFields()) {
                if (field.getType() == android.os.Handler.class) {
                    field.setAccessible(true);
                    try {
                        field.set(service, new android.os.Handler(ended));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        servicesOfEarlierProcesses.clear();
        // So may an activity's window that an earlier test left up: a late reply of that process would lay
        // it out in this one, against statics cleared below. The windows come down, as with their process.
        for (Activity activity : activitiesOfEarlierProcesses) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                try { // a layout it had asked for went with the earlier test's message queue
                    java.lang.reflect.Field scheduled = android.view.ViewRootImpl.class.getDeclaredField("mTraversalScheduled");
                    scheduled.setAccessible(true);
                    scheduled.set(decor.getViewRootImpl(), false);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        activitiesOfEarlierProcesses.clear();
        setStatic(com.jalvadex.common.network.AppHelper.class, "userPool", null);
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        try { // the FileProvider keeps the folders of the process it first served
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.jalvadex.common.content.RunningContext.loginTelInfo = null;
        com.jalvadex.common.content.RunningContext.accessToken = "";
        if (com.jalvadex.common.PTCApplication.deviceApi != null) {
            com.jalvadex.common.PTCApplication.deviceApi.closeSession(); // the camera client's stand-in state is static
        }
        com.jalvadex.common.PTCApplication.isShouleUpdata = -1;
        setStatic(com.jalvadex.common.utils.ButtonUtils.class, "lastClickId", -1);
        setStatic(com.jalvadex.common.utils.GetWifiUtils.class, "sInstance", null);
        com.jalvadex.standin.RouteLog.requests.clear();
        com.jalvadex.standin.CameraTunnels.closeAll();
        // The app's debounces keep the clock of the last tap; a new process has none (the clock restarts).
        setStatic(com.jalvadex.common.utils.ButtonUtils.class, "lastRefreshTime", 0L);
        setStatic(com.jalvadex.common.utils.ButtonUtils.class, "lastClickTime", 0L);
        setStatic(com.jalvadex.common.utils.NoDoubleClickUtils.class, "lastClickTime", 0L);
        setStatic(com.jalvadex.common.utils.NoDoubleClickUtils.class, "lastNextClickTime", 0L);
        // nor the camera the last settings screen read
        com.jalvadex.common.content.DeviceStaustContext.mDeviceInfo = null;
        com.jalvadex.common.content.DeviceStaustContext.mParamInfo = null;
        com.jalvadex.common.content.DeviceStaustContext.mPir = null;
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's storage as the app finds it at start: its shared (external) storage is mounted, as on
     * a phone. Robolectric calls this before it creates the Application (the file
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin names it).
     */
    public static class PhoneStorage implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }
    }

    /** Every service the app started, so that a later test's process can cut it off. */
    private static final List<android.app.Service> servicesOfEarlierProcesses = new ArrayList<>();
    /** Every activity the app showed, so that a later test's process can take its window down. */
    private static final List<Activity> activitiesOfEarlierProcesses = new ArrayList<>();

    /** The Application whose process statics were last cleared. */
    private static Application processOf;

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as a person taps the app's icon. */
    public AppDriver start() {
        if (processOf != app) {
            freshProcess();
            processOf = app;
        }
        // A person uses the phone by touch: windows are in touch mode (no item is preselected).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // A spinner tells its listener of a new selection after the layout pass that shows it, as on a phone
        // (Robolectric's own spinner calls the listener at once, before the spinner has its view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        grantInstallTimePermissions();
        // The app's crash reporter ends the process on an exception no thread caught, and that would end every
        // test at once: the next wait fails this test with the exception instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("[app] crashed on " + thread.getName() + ":");
            e.printStackTrace(System.out);
            crash = e;
        });
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setClassName(app, found.get(0).activityInfo.name);
        awaitStartThread();
        launch(main);
        follow();
        return this;
    }

    /**
     * Waits (in real time, at most 10 s) until the app's start thread (PTCApplication's) has set up the device
     * client and its count of shown activities, and ended or waits in its Looper. On a phone that thread is done
     * while the first screen is shown for seconds; here the clock runs ahead of it, and a count set up after
     * the first screens came deinitialises the client in the middle of a sign-in.
     */
    private static void awaitStartThread() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().values().stream().anyMatch(frames ->
                java.util.Arrays.stream(frames).anyMatch(frame -> frame.getClassName().startsWith("com.jalvadex.common.PTCApplication$"))
                        && java.util.Arrays.stream(frames).noneMatch(frame -> frame.getClassName().equals("android.os.Looper")
                        && frame.getMethodName().equals("loop")))) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Leaves the app: every activity it shows is finished, as backing out of all of them does. */
    public AppDriver quit() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        follow();
        return waitFor(200);
    }

    /**
     * Signs in with email and password on the login screen and waits for the home screen; from
     * then on the app's navigations are logged (RouteLog).
     */
    public AppDriver signIn(String email, String password) {
        waitForActivity(com.jalvadex.user.LoginActivity.class, 10000);
        // a person types for more than the app's one-second debounce, which an earlier action may have started
        text("emil_edittext", email).text("password_emil", password).waitFor(1100).click("emil_login");
        if (!(waitForActivity(com.jalvadex.portablecamera.MainActivity.class, 60000) instanceof com.jalvadex.portablecamera.MainActivity)) {
            throw new IllegalStateException("no home screen after signing in: " + describe(top()) + ", toast: " + latestToast());
        }
        com.jalvadex.standin.RouteLog.install();
        return this;
    }

    /** Platform permissions of protection level "normal": Android grants them at install. */
    private static final List<String> NORMAL_PERMISSIONS = java.util.Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.GET_TASKS", "android.permission.VIBRATE", "android.permission.WAKE_LOCK");

    /** Grants what the manifest asks for that Android grants at install (the "normal" permissions). */
    private void grantInstallTimePermissions() {
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An exception that a thread of the app did not catch, not yet reported by a wait. */
    private static volatile Throwable crash;

    /** Runs the main looper and lets background work go on for ms of real time. */
    public AppDriver waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            Throwable crashed = crash;
            if (crashed != null) {
                crash = null;
                throw new AssertionError("the app crashed on another thread", crashed);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Waits until the top activity is of the given class, for at most ms. */
    public Activity waitForActivity(Class<? extends Activity> type, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && !type.isInstance(top())) {
            waitFor(50);
        }
        return top();
    }

    /** Runs the app until the condition holds, for at most ms; tells whether it held. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitFor(50);
        }
        return true;
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Running services by class, as the system runs at most one instance of each. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;

    /** Runs the services the app started and stops those it stopped, as the system does. */
    @SuppressWarnings("unchecked")
    private void followServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
                    servicesOfEarlierProcesses.add(services.get(name).get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("started service is not in the build: " + name, e);
                }
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
            lastStartIds.put(name, startId);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            org.robolectric.shadows.ShadowService service = shadowOf(services.get(name).get());
            // stopSelf() ends the service; stopSelf(id) only when id is its latest start
            if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name))) {
                services.remove(name).destroy();
            }
        }
    }

    /** The latest start id each running service was given. */
    private final java.util.Map<String, Integer> lastStartIds = new java.util.HashMap<>();

    /**
     * Delivers a push message with these data keys to the app's messaging service (the one the
     * manifest registers for "com.google.firebase.MESSAGING_EVENT"), as the push service does.
     */
    public AppDriver push(java.util.Map<String, String> data) {
        ResolveInfo receiver = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (receiver == null) {
            throw new IllegalStateException("no messaging service in the manifest");
        }
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, receiver.serviceInfo.name);
        for (java.util.Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        app.startService(message);
        return waitFor(100);
    }

    /** Starts what the app asked for and drops what it finished. */
    public void follow() {
        followServices();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
            } else {
                outside.add(next);
                System.out.println("[app] asks another app: " + next + " " + next.getExtras());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                // as Android does: the screen below comes back before the finished one stops, so
                // the app never has no started screen in between
                stack.remove(i);
                controller.pause();
                deliverResult(controller.get());
                Activity below = top();
                if (below != null && i == stack.size()) {
                    controllerOf(below).restart().start().resume();
                }
                controller.stop().destroy();
            }
        }
        showTopInRunningTasks();
    }

    /** Tells ActivityManager.getRunningTasks which activity is on top, as the system does. */
    private void showTopInRunningTasks() {
        Activity top = top();
        if (top != null) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
        }
    }

    /** Opens the screen of an ARouter path, as another module of the app does. */
    public AppDriver route(String path) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build(path).navigation();
        return waitFor(100);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("started activity is not in the build: " + intent.getComponent(), e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
        }
        // CLEAR_TOP: a running instance of the class and all above it end once the new one is up
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
            if (type.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                while (stack.size() > i) {
                    cleared.add(0, stack.remove(stack.size() - 1));
                }
                break;
            }
        }
        Activity current = cleared.isEmpty() ? top() : cleared.get(cleared.size() - 1).get();
        if (current != null) {
            (cleared.isEmpty() ? controllerOf(current) : cleared.get(cleared.size() - 1)).pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
        startedBy.put(started.get(), new Object[] {current, intent});
        stack.add(started.setup());
        activitiesOfEarlierProcesses.add(started.get());
        if (current != null && !current.isFinishing() && cleared.isEmpty()) {
            controllerOf(current).stop();
        }
        for (int i = cleared.size() - 1; i >= 0; i--) {
            cleared.get(i).get().finish();
            if (i == cleared.size() - 1) {
                cleared.get(i).stop();
            }
            cleared.get(i).destroy();
            startedBy.remove(cleared.get(i).get());
        }
    }

    /** Hands a finished activity's result to the activity that started it for a result. */
    private void deliverResult(Activity finished) {
        Object[] origin = startedBy.remove(finished);
        if (origin == null || origin[0] == null) {
            return;
        }
        try {
            shadowOf((Activity) origin[0]).receiveResult((Intent) origin[1],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result to hand back
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not on the stack: " + activity);
    }

    /** The windows a person sees, bottom first: the top activity's, then dialogs and popups. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<View> decors = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            decors.add(controller.get().getWindow().getDecorView());
        }
        Activity top = top();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && !decors.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Finds a shown view by its id name, searching the topmost window first. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalStateException("no shown view with id " + idName + " in " + describe(top()));
    }

    public AppDriver click(String idName) {
        View view = view(idName);
        if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        } else if (!view.hasOnClickListeners() && !view.isClickable() && !(view.getParent() instanceof View)) {
            tap(view); // a window's own root that takes touches, not clicks
        }
        return waitFor(100);
    }

    /** Touches the view at its middle and lets go, as a finger does; tells whether it took the touch. */
    private static boolean tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        boolean taken = view.dispatchTouchEvent(down) && view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return taken;
    }

    /**
     * Clicks the first row of a list (an AdapterView) whose row shows the text; in another view (a
     * RecyclerView, a calendar), the first view with a click listener that shows it.
     */
    public AppDriver item(String idName, String text) {
        if (!(view(idName) instanceof android.widget.AdapterView)) {
            View clickable = clickableShowing(view(idName), text);
            if (clickable == null) {
                throw new IllegalStateException("nothing clickable showing " + text + " in " + idName);
            }
            clickable.performClick();
            return waitFor(100);
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(idName);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (shows(row, text) && list instanceof Spinner) {
                // A finger on the spinner first: the app may tell a person's choice by that touch.
                long now = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
                list.setSelection(position);
                return waitFor(100);
            }
            if (shows(row, text)) {
                View clickable = clickableShowing(row, text);
                if (clickable != null) {
                    clickable.performClick();
                } else {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                }
                return waitFor(100);
            }
        }
        throw new IllegalStateException("no row showing " + text + " in " + idName);
    }

    /** Clicks the view of this id in the shown list row (a child of an AdapterView or RecyclerView) that shows the text. */
    public AppDriver tap(String idName, String rowText) {
        View view = inRow(idName, rowText);
        if (view == null) {
            throw new IllegalStateException("no shown " + idName + " in a row showing " + rowText);
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        if (!view.performClick() && row.getParent() instanceof android.support.v7.widget.RecyclerView) {
            row.performClick(); // a RecyclerView row takes the click itself
        }
        return waitFor(100);
    }

    /** The shown view of this id in the list row that shows the text, or null. */
    public View inRow(String idName, String rowText) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), id, found);
            for (View view : found) {
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)
                        && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                    row = (View) row.getParent();
                }
                if (view.isShown() && row.getParent() != null && shows(row, rowText)) {
                    return view;
                }
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    /** The outermost view with a click listener that shows the text, if any. */
    private static View clickableShowing(View view, String text) {
        if (view.hasOnClickListeners() && shows(view, text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drags a pull-to-refresh view down (refresh) or up (next page) far enough, and lets go. */
    public AppDriver pull(String idName, boolean down) {
        View view = view(idName);
        float x = view.getWidth() / 2f;
        float from = view.getHeight() / 2f;
        float dy = (down ? 300 : -300) * view.getResources().getDisplayMetrics().density;
        float[] ys = {from, from + dy / 3, from + dy, from + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + 50L * i, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        return waitFor(100);
    }

    /** The text of the QR code that the image view of this id shows, or null when it shows none. */
    public String qrText(String idName) {
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) view(idName)).getDrawable();
        if (!(shown instanceof android.graphics.drawable.BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) shown).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.BinaryBitmap code = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // the app draws the code alone on its bitmap: read it as such when the finder patterns are not found
        for (com.google.zxing.DecodeHintType hint : new com.google.zxing.DecodeHintType[] {com.google.zxing.DecodeHintType.TRY_HARDER, com.google.zxing.DecodeHintType.PURE_BARCODE}) {
            try {
                return new com.google.zxing.MultiFormatReader().decode(code, java.util.Collections.singletonMap(hint, Boolean.TRUE)).getText();
            } catch (com.google.zxing.NotFoundException e) {
                // the next way, or none
            }
        }
        return null;
    }

    /** Holds a picture of a QR code of the text up to the phone's camera, which the shown scanner reads. */
    public AppDriver scan(String text) {
        com.google.zxing.common.BitMatrix matrix;
        try { // one pixel a module; drawn below as 8 x 8 squares, so every module is whole
            matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int side = matrix.getWidth() * 8;
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                pixels[y * side + x] = matrix.get(x / 8, y / 8) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        if (((com.mylhyl.zxing.scanner.ScannerView) top().findViewById(app.getResources().getIdentifier("scanner_view", "id",
                app.getPackageName()))).decodeBitmap(picture) == null) {
            throw new IllegalStateException("the scanner read no code in " + text);
        }
        return waitFor(100);
    }

    /** Drags the view of this id by dx, dy pixels with a finger, in steps, inside its parent. */
    public AppDriver drag(String idName, int dx, int dy) {
        View view = view(idName);
        View parent = (View) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + step * 16, android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        parent.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return waitFor(100);
    }

    /** Moves the seek bar of this id to the value. */
    public AppDriver seek(String idName, int value) {
        ((android.widget.SeekBar) view(idName)).setProgress(value);
        return waitFor(100);
    }

    /**
     * The camera or gallery app answers the app's last request to it with a picture of this size:
     * the camera writes its photo where it was asked to, the gallery hands back the file it picked.
     */
    public AppDriver picture(int width, int height) throws IOException {
        Intent asked = outside.get(outside.size() - 1);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff9fd0ff);
        android.graphics.Paint face = new android.graphics.Paint();
        face.setColor(0xffff8c00);
        new Canvas(picture).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 5f, face);
        Intent answer = null;
        android.net.Uri into = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (into == null) {
            File picked = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/picked" + outside.size() + ".jpg");
            picked.getParentFile().mkdirs();
            into = android.net.Uri.fromFile(picked);
            answer = new Intent().setData(into);
        }
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(into)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, answer);
        return waitFor(100);
    }

    /**
     * Puts the phone on the Wi-Fi network of this name, and tells the app as the system does: the
     * sticky network-state and connectivity broadcasts, and a camera's network that a pending request asked for.
     */
    public AppDriver wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (android.net.ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            if (com.jalvadex.common.utils.CommonUtil.isCameraWIfiSSID(ssid)) { // the app requests only cameras' networks
                callback.onAvailable(connectivity.getActiveNetwork());
            }
        }
        return this;
    }

    /** The camera with this serial number is shown the QR code on the screen (its lens reads it). */
    public AppDriver showQr(String sn) {
        com.jalvadex.standin.SimulatedCamera.get(sn).readQr(qrText("twcord"));
        return waitFor(100);
    }

    /**
     * Sends what the pairing screens (another part of the app) broadcast once they have paired the
     * camera with this serial number and the cloud offered it a forced firmware upgrade.
     */
    public AppDriver paired(String sn) {
        com.jalvadex.standin.SimulatedCamera camera = com.jalvadex.standin.SimulatedCamera.get(sn);
        com.jalvadex.common.network.bean.DeviceItem item = new com.jalvadex.common.network.bean.DeviceItem();
        item.deviceSn = sn;
        item.deviceModel = camera.model;
        item.softVersion = camera.softVersion;
        java.util.Map<String, Object> firmware = com.jalvadex.standin.DeviceRoutes.firmware.get(camera.model);
        top().sendBroadcast(new Intent("add_device_success").putExtra("deviceSn", sn).putExtra("deviceModel", camera.model)
                .putExtra("revision", camera.softVersion).putExtra("updataType", 1).putExtra("DeviceItem", item)
                .putExtra("notes", firmware == null ? "" : (String) firmware.get("notes"))
                .putExtra("deviceBattery", (byte) camera.battery));
        return waitFor(100);
    }

    /**
     * Answers "allow" to the permissions the top activity asked for last, or, when the app last
     * opened the system's "draw over other apps" screen, switches that on there.
     */
    public AppDriver allow() {
        Intent asked = outside.isEmpty() ? null : outside.get(outside.size() - 1);
        if (asked != null && android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())
                && !android.provider.Settings.canDrawOverlays(app)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    android.app.AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                    app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            return waitFor(100);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return waitFor(100);
    }

    /** Another app (camera, gallery, crop) answers the last request the app sent it, as Android hands its result back. */
    public AppDriver answer(int resultCode, Intent data) {
        shadowOf(top()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
        return waitFor(100);
    }

    /**
     * The phone's gallery, camera or crop app answers the last request: the gallery hands back a
     * picture, the camera and the crop write one (96 x 96, blue) to the output the app named.
     */
    public AppDriver picture() throws IOException {
        Intent request = outside.get(outside.size() - 1);
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF4F78FE);
        android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            output = android.net.Uri.fromFile(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "picked.png"));
        }
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return answer(Activity.RESULT_OK, Intent.ACTION_PICK.equals(request.getAction()) ? new Intent().setData(output) : null);
    }

    public AppDriver text(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        return waitFor(50);
    }

    public AppDriver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The back key as the window delivers it, so a dialog's key listener sees it first.
            dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        return waitFor(100);
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The current activity, the texts and ids shown in every window, and the toasts. */
    public String dump() {
        StringBuilder out = new StringBuilder("activity: ").append(describe(top())).append('\n');
        for (View root : windows()) {
            out.append("window ").append(root.getClass().getSimpleName()).append('\n');
            dumpView(root, out, "  ");
        }
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification shown : shadowOf(notifications).getAllNotifications()) {
            out.append("notification \"").append(shown.tickerText).append("\": ").append(texts(shown)).append('\n');
        }
        if (ShadowToast.shownToastCount() > 0) {
            out.append("toasts shown: ").append(ShadowToast.shownToastCount())
                    .append(", latest: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** Taps the shown notification whose texts hold this text: what it was given to start, starts. */
    public AppDriver tapNotification(String text) {
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(notifications).getAllNotifications();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (texts(shown.get(i)).contains(text)) {
                try {
                    shown.get(i).contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return waitFor(100);
            }
        }
        throw new IllegalStateException("no notification showing " + text);
    }

    /** The texts a notification's own layout shows, and whether its picture is in. */
    public String texts(android.app.Notification notification) {
        android.widget.RemoteViews layout = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
        if (layout == null) {
            return String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        View shown = layout.apply(app, new android.widget.FrameLayout(app));
        StringBuilder out = new StringBuilder();
        dumpView(shown, out, "");
        for (android.widget.ImageView image : images(shown, new ArrayList<>())) {
            out.append(image.getDrawable() == null ? "(no picture) " : "(picture) ");
        }
        return out.toString().replace('\n', ' ').trim();
    }

    private static List<android.widget.ImageView> images(View view, List<android.widget.ImageView> into) {
        if (view instanceof android.widget.ImageView) {
            into.add((android.widget.ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                images(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private void dumpView(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 && (view.getId() >>> 24) != 0 ? safeName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (!name.isEmpty()) out.append(" #").append(name);
            if (!text.isEmpty()) out.append(" \"").append(text.replace('\n', ' ')).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpView(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    private String safeName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String describe(Activity activity) {
        return activity == null ? "(none)" : activity.getClass().getName();
    }

    /** Draws every shown window, bottom first, into target/screens/name.png. */
    public File shot(String name) throws IOException {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            throw new IllegalStateException("nothing shown");
        }
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
