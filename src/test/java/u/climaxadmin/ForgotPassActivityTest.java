/*
 * Drives the new-password screen against the local portal server that PortalTestBase starts. The
 * screen is opened with the mobile extra that the OTP screen passes on. The tests cover a change
 * that succeeds and signs in, one the portal refuses, one made while the portal is down, and the
 * field checks that run before any request.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest extends PortalTestBase {
    ForgotPassActivity forgot;
    EditText newPass, confirm;

    void open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPassActivity.class).putExtra("mobile", mobile);
        forgot = Robolectric.buildActivity(ForgotPassActivity.class, intent).setup().get();
        newPass = forgot.findViewById(R.id.forgot_edt_new_pass);
        confirm = forgot.findViewById(R.id.forgot_edt_con_pass);
    }

    void submit(String password, String confirmation) {
        newPass.setText(password);
        confirm.setText(confirmation);
        forgot.findViewById(R.id.forgot_btn_submit).performClick();
    }

    @Test
    public void matchingPasswordIsSetAndSignsIn() throws Exception {
        open("9123456780");
        submit("fresh-pass", "fresh-pass");
        // The change and the sign-in after it go over HTTP and return on the main looper, so
        // waitFor idles it until the screen finishes; the password is expected never to reach
        // MyPrefs.
        waitFor(forgot::isFinishing);
        assertEquals(AdminMainActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences loginData = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("2", loginData.getString("user_id", null));
        assertNull(loginData.getString("password", null));
    }

    @Test
    public void refusedChangeToasts() throws Exception {
        // A mobile the portal is expected to refuse, so change_password answers success false and
        // the screen shows its generic error toast.
        open("9000000001");
        submit("fresh-pass", "fresh-pass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something Went Wrong, Please Try Again Later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachablePortalToastsAndHidesProgress() throws Exception {
        open("9123456780");
        // Stopping the server before the click makes the request fail to connect, which must give
        // the same toast and hide the linear_forgot progress layout.
        portal.stop();
        submit("fresh-pass", "fresh-pass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something Went Wrong, Please Try Again Later.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forgot.findViewById(R.id.linear_forgot).getVisibility());
        // Clearing the toast lets the wait below see only the one from calling Login directly,
        // which with the portal down must toast without finishing.
        ShadowToast.reset();
        forgot.Login("9123456780", "fresh-pass");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void badPasswordsSetTheFieldsError() {
        open("9123456780");
        submit("", "");
        assertEquals("Please Enter Password", newPass.getError().toString());
        // The checks run in order: empty, under six characters (five here), empty confirmation,
        // then mismatch; all are synchronous, so no waitFor is needed.
        submit("short", "short");
        assertEquals("Please Enter At Least 6 Digit Log Password", newPass.getError().toString());
        submit("fresh-pass", "");
        assertEquals("Please Confirm Password", confirm.getError().toString());
        submit("fresh-pass", "fresh-past");
        assertEquals("Your Both Password Not Matching Please Check It.", confirm.getError().toString());
    }
}
