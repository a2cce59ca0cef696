/*
 * The start command's host (not part of the app): runs the backend stand-in on a free local port,
 * points the app at it through the `snail.backend` setting, starts the app in Robolectric through
 * its manifest's MAIN/LAUNCHER intent, lets it run until the main screen is up, and prints each
 * screen reached with its visible texts (PNG of each in target/screens/).
 * Run: mvn -B -q test -Dtest=AppStart   (see README)
 */
package stub.host;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("snail.backend", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        driver.launch();
        Set<Activity> reported = new HashSet<>();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        int n = 0;
        while (System.currentTimeMillis() < end) {
            driver.run(100);
            Activity top = driver.top();
            if (top != null && reported.add(top)) {
                driver.run(300);
                AppDriver.report(top, (++n) + "-" + top.getClass().getSimpleName());
            }
        }
        Activity top = driver.top();
        if (top != null) AppDriver.report(top, "last-" + top.getClass().getSimpleName());
    }
}
