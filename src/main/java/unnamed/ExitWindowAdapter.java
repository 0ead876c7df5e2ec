/*
 * Ends the program when its window closes: the host is stopped, then destroyed, and the JVM exits
 * with status 0.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitWindowAdapter extends WindowAdapter {

    private final AppLifecycleHost host;

    ExitWindowAdapter(AppLifecycleHost host) {
        this.host = host;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        host.stop();
        host.destroy();
        System.exit(0);
    }
}
