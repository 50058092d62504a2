/*
 * Checks that the main screen shows the stored first and last name joined by one space.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminMainActivityTest {
    @Test
    public void showsSignedInAdminsName() {
        // commit writes synchronously, so the names are in MyPrefs before onCreate reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("first_name", "Asha").putString("last_name", "Patel").commit();
        // setup runs create, start and resume, so the name view is already filled when the
        // assertion reads it.
        AdminMainActivity main = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        assertEquals("Asha Patel", ((TextView) main.findViewById(R.id.admin_name)).getText().toString());
    }
}
