/*
 * Runs the capture owner's status loop: it signals the owner's waitStartOpenThread, sets
 * player_inst[0] to 1, then every 50 ms checks the owner's is_statePlayer_changed flag and turns
 * the current statePlayer into an OnCaptureStatus callback. Inside the loop only Opened, Started
 * and Stopped are reported; once finish is set or the thread is interrupted, a pending change to
 * Closed is reported as CAP_CLOSED and player_inst[0] goes back to 0.
 */
package veg.mediacapture.sdk;

class MediaCaptureWorker implements Runnable
{
    public static final int LOG_LEVEL = 2;
    MLog Log = new MLog(TAG, LOG_LEVEL);

    //================================================================
    private static final String TAG = "MediaPlayerWorker";
    //================================================================
    public long[] player_inst = new long[1];
    /**
     * Set from outside to stop the loop; volatile so the running thread sees it within one 50 ms
     * poll.
     */
    public volatile boolean finish = false;
    public boolean isPreview = false;

    private MediaCapture owner = null;

    //================================================================
    public MediaCaptureWorker(MediaCapture owner, boolean _isPreview)
    {
        player_inst[0] = 0;
        this.isPreview = _isPreview;
        this.owner = owner;
    }

    //================================================================
    @Override
    public void run()
    {
        Log.e("=>MediaCaptureWorker");

        // start read thread
        owner.waitStartOpenThread.notify("Notify start open thread... ");

        /////////////////////////////////
        player_inst[0] = 1;
        Log.e("=MediaCaptureWorker started");

        while (!finish)
        {
            // An interrupt is handled like a stop request.
            try { Thread.sleep(50); } catch (InterruptedException e) { finish = true; break; }

            if (owner.is_statePlayer_changed)
            {
                // The flag is cleared before the callback and only the state current at poll time
                // is read, so two changes within one poll give a single callback for the later
                // state; a change to any other state is consumed with no callback.
                owner.is_statePlayer_changed = false;
                if (owner.mCallback != null)
                {
                    switch (owner.statePlayer)
                    {
                        case Opened:
                            owner.mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_OPENED));
                            break;
                        case Started:
                            owner.mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_STARTED));
                            break;
                        case Stopped:
                            owner.mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_STOPPED));
                            break;
                    }
                }
            }
        }

        // A change still pending when the loop ends is reported only if the state is Closed; any
        // other state is dropped.
        if (owner.is_statePlayer_changed)
        {
            owner.is_statePlayer_changed = false;
            if (owner.mCallback != null)
            {
                if (owner.statePlayer == MediaCapture.CaptureState.Closed)
                    owner.mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(MediaCapture.CaptureNotifyCodes.CAP_CLOSED));
            }
        }

        Log.e("<=MediaCaptureWorker finish=" + finish);
        player_inst[0] = 0;
    }
}
