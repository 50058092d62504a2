package u.climaxadmin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import portal.PortalServer;

/** Runs the portal replacement of stubs/ on a free local port, with Config's link pointed at it. */
public abstract class PortalTestBase {
    PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = new PortalServer("stubs/portal/admins.txt");
        System.setProperty("portal.link", portal.link());
    }

    @After
    public void stopPortal() {
        portal.stop();
        System.clearProperty("portal.link");
    }

    /** Runs the main looper, where replies and other threads post their work, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
