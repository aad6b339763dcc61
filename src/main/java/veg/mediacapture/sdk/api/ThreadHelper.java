package veg.mediacapture.sdk.api;

/**
 * A restartable worker thread: start() runs runt() on a new thread and returns once it is marked
 * started; stop(timeout) clears the flag, interrupts and joins. runt() loops while is_started().
 */
public abstract class ThreadHelper implements Runnable {
    private volatile boolean started = false;
    private Thread thread = null;

    public abstract void runt();

    @Override
    public void run() {
        // The finally resets the flag even when runt() throws, so a later start() can launch a new
        // thread.
        try {
            runt();
        } finally {
            started = false;
        }
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void stop(int timeoutMs) {
        Thread t;
        synchronized (this) {
            started = false;
            t = thread;
            thread = null;
        }
        // A thread stopping itself only clears the flag; joining itself would block until the
        // timeout.
        if (t == null || t == Thread.currentThread()) return;
        // The interrupt ends a pending sleep() early, so the loop sees is_started() false without
        // waiting out the sleep.
        t.interrupt();
        try {
            t.join(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean is_started() {
        return started;
    }

    /** Sleeps; an interrupt ends the sleep early and is kept for the loop to see through is_started(). */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
