// Stand-in for Play Core (com.google.android.play.core, not served by Maven here): only the members this app calls.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
