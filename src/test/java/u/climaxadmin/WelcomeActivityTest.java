/*
 * Checks where the splash screen leads: to login without a stored session, to the main screen when
 * MyPrefs holds a user_id.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    String screenAfterSplash() throws InterruptedException {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // No portal is needed, so the helper is called statically; it idles the main looper until
        // the splash finishes, and the intent it started names the next screen.
        PortalTestBase.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutSessionOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withStoredSessionOpensMainScreen() throws Exception {
        // Only user_id is written; the splash needs nothing else to treat the session as stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("user_id", "1").commit();
        assertEquals(AdminMainActivity.class.getName(), screenAfterSplash());
    }
}
