/*
 * Drives the OTP screen, which checks the mobile with the local portal, asks PhoneAuthProvider for
 * a code and, once a code is accepted, opens the new-password screen. The provider logs each SMS
 * under its TAG, so the tests read the code from the log.
 */
package u.climaxadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendOtpActivityTest extends PortalTestBase {
    SendOtpActivity sendOtp;
    EditText mobile;

    /**
     * JUnit runs this after PortalTestBase's own setup, so each test starts on a fresh screen with
     * the server already up.
     */
    @Before
    public void open() {
        sendOtp = Robolectric.buildActivity(SendOtpActivity.class).setup().get();
        mobile = sendOtp.findViewById(R.id.send_mobile);
    }

    void sendCode(String number) {
        mobile.setText(number);
        sendOtp.findViewById(R.id.send_btn_mobile).performClick();
    }

    void verify(String code) {
        ((EditText) sendOtp.findViewById(R.id.send_otp)).setText(code);
        sendOtp.findViewById(R.id.send_btn_otp).performClick();
        // The sign-in task is already complete, but its listener runs on the main looper, so
        // idling lets the toast or next activity appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightCodeFromTheSmsOpensNewPassword() throws Exception {
        // First checks that the login screen's forgot link starts this screen, then goes on with
        // the instance built in open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_txt).performClick();
        assertEquals(SendOtpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        sendCode("9876543210");
        // The portal check and the posted onCodeSent both land on the main looper; a visible
        // verify layout means the code was sent.
        waitFor(() -> sendOtp.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sendOtp.findViewById(R.id.linear_send).getVisibility());
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag(PhoneAuthProvider.TAG);
        String message = sms.get(sms.size() - 1).msg;
        // The SMS went to the number with +91 in front, which passes the provider's check of + and
        // 8 to 15 digits.
        assertEquals("SMS to +919876543210", message.substring(0, message.indexOf(':')));
        // Keeps the six digits after the colon: a message ending ": 042817 is your verification
        // code." yields 042817.
        String code = message.replaceAll(".*: (\\d{6}) .*", "$1");

        // One more than the right code, wrapped and padded to six digits, so it always differs:
        // 042817 gives 042818, 999999 gives 000000.
        verify(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());
        verify(code);
        Intent next = shadowOf(sendOtp).getNextStartedActivity();
        assertEquals(ForgotPassActivity.class.getName(), next.getComponent().getClassName());
        // The extra holds the ten digits as typed, without the +91 prefix.
        assertEquals("9876543210", next.getStringExtra("mobile"));
    }

    @Test
    public void instantVerificationWithoutSmsOpensNewPassword() {
        mobile.setText("9876543210");
        // Calls the callbacks as an instant verification would, with no SMS and a null code.
        sendOtp.mCallbacks.onVerificationCompleted(PhoneAuthProvider.getCredential("instant", null));
        assertEquals(ForgotPassActivity.class.getName(), shadowOf(sendOtp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendIsOfferedAfterTheCountDown() throws Exception {
        sendCode("9876543210");
        waitFor(() -> sendOtp.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        TextView resend = sendOtp.findViewById(R.id.txt_resend_forgot);
        // Counts the SMS logged so far, so the check below sees only those from the resend clicks.
        int sent = ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).size();
        resend.performClick();
        // Advancing the clock 30 s runs the countdown out, after which the link reads Resend OTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Resend OTP", resend.getText().toString());
        resend.performClick();
        resend.performClick();
        // The three clicks together are expected to log exactly one new SMS.
        assertEquals(sent + 1, ShadowLog.getLogsForTag(PhoneAuthProvider.TAG).size());
    }

    @Test
    public void unregisteredMobileIsRefused() throws Exception {
        // A mobile the portal is expected not to know, so no code is requested and the verify
        // layout stays hidden.
        sendCode("9000000001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This Mobile Number Is Not Registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sendOtp.findViewById(R.id.linear_verify).getVisibility());
    }

    @Test
    public void emptyOrShortNumberSetsError() {
        // A lone space counts as empty; nine digits are refused as a wrong number.
        sendCode(" ");
        assertEquals("Please Enter Mobile Number.", mobile.getError().toString());
        sendCode("987654321");
        assertEquals("Incorrect Mobile Number, Please Check It And Try Again.", mobile.getError().toString());
    }
}
