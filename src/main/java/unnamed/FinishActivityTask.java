/*
 * Runnable that closes the Activity it was built with once it runs.
 */
package unnamed;

import android.app.Activity;

/**
 * 超时后关闭扫描界面（InactivityTimer 调度）
 */
final class FinishActivityTask implements Runnable {
    private final Activity activity;

    FinishActivityTask(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on whatever thread the scheduler uses; finish only asks Android to end the
        // Activity.
        activity.finish();
    }
}
