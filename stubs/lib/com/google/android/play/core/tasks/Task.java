// Stand-in for Play Core (com.google.android.play.core, not served by Maven here): only the members this app calls.
package com.google.android.play.core.tasks;

/** Result of an asynchronous call; listeners are called on the main thread. */
public abstract class Task<ResultT> {
    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
