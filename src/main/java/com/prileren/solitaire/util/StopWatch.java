/*
 * Elapsed-time clock with stopped, running and paused states. The time field holds milliseconds
 * already banked, and mark holds when the current running span began. timeMillis adds the live
 * span only while running, so pause folds that span into time.
 */
package com.prileren.solitaire.util;

public class StopWatch {
    private final static int STOPPED = 0;
    private final static int RUNNING = 1;
    private final static int PAUSED  = 2;

    private int  state = STOPPED;
    private long time;
    private long mark;

    public synchronized void start() {
        state = RUNNING;
        // The state is set first so that setMillis takes a fresh mark.
        setMillis(0);
    }

    public synchronized void pause() {
        if (state == RUNNING) {
            time += currentTimeMillis() - mark;
            state = PAUSED;
        }
    }

    public synchronized void resume() {
        // Has no effect after stop, because stop leaves the state STOPPED; only start runs the
        // clock again.
        if (state == PAUSED) {
            mark = currentTimeMillis();
            state = RUNNING;
        }
    }

    public synchronized void stop() {
        pause();
        state = STOPPED;
    }

    public synchronized void reset() {
        setMillis(0);
    }

    public synchronized void setMillis(long millis) {
        time = millis;
        if (state == RUNNING) {
            // When the clock is running, it re-marks so the new base counts forward from now
            // instead of adding the old span.
            mark = currentTimeMillis();
        }
    }

    public boolean isStarted() {
        return state != STOPPED;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    public boolean isStopped() {
        return state == STOPPED;
    }

    public int time() {
        // Truncates to whole seconds.
        return (int) (timeMillis() / 1000);
    }

    public synchronized long timeMillis() {
        if (state == RUNNING) {
            return time + (currentTimeMillis() - mark);
        } else {
            return time;
        }
    }

    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
