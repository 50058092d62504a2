/*
 * Drives the login screen against the local portal server. It covers a correct sign-in that stores
 * the profile and pushes the token, a wrong password, empty fields caught before any request, and
 * a stored session that skips the form.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends PortalTestBase {
    SharedPreferences loginData = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    /** Types the mobile and password and presses the Login button of the layout. */
    LoginActivity signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText passwordField = login.findViewById(R.id.student_dob);
        ((EditText) login.findViewById(R.id.mobile_no)).setText(mobile);
        passwordField.setText(password);
        ViewGroup form = (ViewGroup) passwordField.getParent();
        // The password goes into the view with id student_dob, and the button is taken as the view
        // right after it in the same parent, so reordering the layout breaks this helper.
        form.getChildAt(form.indexOfChild(passwordField) + 1).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresProfileAndOpensMainScreen() throws Exception {
        // The push token is put under regId in Config.SHARED_PREF first, so the sign-in can send
        // it and the portal records it against the admin's mobile, checked with tokenOf below.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE).edit().putString("regId", "push-token-1").commit();
        // Signing in by e-mail works because the portal's login also matches e-mail ignoring case;
        // the stored mobile_no comes from the reply.
        LoginActivity login = signIn("asha.patel@adminportal.example", "asha@123");
        waitFor(login::isFinishing);
        assertEquals(AdminMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", loginData.getString("user_id", null));
        assertEquals("Patel", loginData.getString("last_name", null));
        assertEquals("9876543210", loginData.getString("mobile_no", null));
        assertNull(loginData.getString("password", null));
        assertEquals("push-token-1", portal.tokenOf("9876543210"));
    }

    @Test
    public void wrongPasswordToastsServersMessage() throws Exception {
        // The toast text is the portal's own reply message, and nothing reaches MyPrefs.
        LoginActivity login = signIn("9876543210", "asha@124");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect Password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(loginData.getString("user_id", null));
    }

    @Test
    public void emptyFieldsToastWithoutAsking() {
        // No waitFor: both checks toast synchronously on click, and a password of only a space
        // counts as empty.
        signIn("", "asha@123");
        assertEquals("Please enter mobile Or Email.", ShadowToast.getTextOfLatestToast());
        signIn("9876543210", " ");
        assertEquals("Please Enter Password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInAdminGoesStraightOn() {
        // Only user_id is stored; its presence alone makes setup start the main screen with no
        // input.
        loginData.edit().putString("user_id", "1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AdminMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
