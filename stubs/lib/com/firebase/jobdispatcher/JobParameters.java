// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served by Maven here): only the members this app calls.
package com.firebase.jobdispatcher;

/** What a JobService is told about the job it runs. */
public interface JobParameters {
    String getTag();

    /** Class name of the JobService that runs the job. */
    String getService();
}
