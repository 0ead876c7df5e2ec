/*
 * Finishes an activity after five minutes without a reset. Each resetTimer() cancels the pending
 * FinishActivityTask and schedules a new one on a single scheduler thread. shutdown() cancels the
 * pending task and stops the scheduler, after which resetTimer() can no longer schedule.
 */
package unnamed;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 无操作倒计时器，超时后执行 FinishActivityTask
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;
    /**
     * Daemon threads keep a pending timer from holding the JVM open.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private final Activity activity;
    private ScheduledFuture<?> pendingFinish = null;

    public InactivityTimer(final Activity activity) {
        this.activity = activity;
        resetTimer();
    }

    public void resetTimer() {
        cancelPending();
        pendingFinish = executor.schedule(new FinishActivityTask(activity),
                INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelPending() {
        if (pendingFinish != null) {
            // Passing true interrupts the task if it is already running.
            pendingFinish.cancel(true);
            pendingFinish = null;
        }
    }

    public void shutdown() {
        cancelPending();
        executor.shutdown();
    }


    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
