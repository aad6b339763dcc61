// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served by Maven here): only the members this app calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Service that runs jobs started by GooglePlayDriver. onStartJob runs on the main thread; it
 * returns true when work goes on in the background. The service stops itself when no job is
 * left; jobs still running when it is destroyed get onStopJob.
 */
public abstract class JobService extends Service {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    private final Set<String> runningJobs = new HashSet<>();
    private int lastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            String tag = intent.getStringExtra(EXTRA_TAG);
            runningJobs.add(tag);
            // With no jobFinished here, unlike the library, a job returning true stays listed
            // until the service is destroyed.
            if (!onStartJob(new Params(tag, getClass().getName()))) {
                runningJobs.remove(tag);
            }
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (String tag : new ArrayList<>(runningJobs)) {
            onStopJob(new Params(tag, getClass().getName()));
        }
        runningJobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopIfIdle() {
        if (runningJobs.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private static final class Params implements JobParameters {
        private final String tag;
        private final String service;

        Params(String tag, String service) {
            this.tag = tag;
            this.service = service;
        }

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public String getService() {
            return service;
        }
    }
}
