package com.jalvadex.portablecamera.google_service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.jalvadex.common.utils.LogUtil;

/**
 * The job that MyFirebaseMessagingService.scheduleJob hands to the JobDispatcher; it has no
 * long-running work, so each job ends when it starts.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        LogUtil.d(TAG, "Performing long running task in scheduled job");
        // false: no work goes on after this returns, so the job is finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false: there is no unfinished work to reschedule.
        return false;
    }
}
