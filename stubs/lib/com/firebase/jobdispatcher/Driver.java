// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served by Maven here): only the members this app calls.
package com.firebase.jobdispatcher;

/** Runs scheduled jobs; returns one of the FirebaseJobDispatcher.SCHEDULE_RESULT_* codes. */
public interface Driver {
    int schedule(Job job);
}
