/*
 * Runs the mobile-number step of password recovery: the number is checked against the server, then
 * confirmed by a Firebase phone OTP, and then the user moves on to ForgotPassActivity. Tapping the
 * mobile button calls check_mobile, and a positive server reply leads to sendVerificationCode.
 * Firebase answers through mCallbacks, which stores the verification id and resend token, swaps
 * the send panel for the verify panel and starts the resend countdown. The OTP button either
 * compares against a code Firebase read automatically or signs in with the typed code. Both paths
 * end in finel_step.
 */
package u.climaxadmin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOtpActivity extends AppCompatActivity {
    Config apiObject = new Config();
    /**
     * Built once, when the activity instance is created; check_mobile appends the API path to it.
     */
    String baseUrl = apiObject.getLink();
    EditText send_mobile, send_otp;
    Button send_btn_mobile, send_btn_otp;
    String msg = "";
    /**
     * code holds the SMS code from automatic verification, or stays empty when there is none.
     * codeSent is the verification id from onCodeSent, which is needed to turn a typed code into a
     * credential.
     */
    String code = "", codeSent;
    FirebaseAuth mAuth;
    /**
     * "1" allows a resend. It starts as "0" and only a countdown's onFinish sets it to "1", so
     * resend taps in the first 30 seconds do nothing.
     */
    String resend_status="0";
    LinearLayout linear_verify, linear_send, linear_otp_progress;
    String url;
    /**
     * Set in onCodeSent and passed to resendVerificationCode so Firebase can resend to the same
     * number.
     */
    PhoneAuthProvider.ForceResendingToken token;
    Boolean request_status;
    TextView txt_resend_forgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp);
        send_mobile = findViewById(R.id.send_mobile);
        send_btn_mobile = findViewById(R.id.send_btn_mobile);
        txt_resend_forgot = findViewById(R.id.txt_resend_forgot);


        send_btn_otp = findViewById(R.id.send_btn_otp);
        send_otp = findViewById(R.id.send_otp);

        linear_verify = findViewById(R.id.linear_verify);
        linear_send = findViewById(R.id.linear_send);
        linear_otp_progress = findViewById(R.id.linear_otp_progress);

        mAuth = FirebaseAuth.getInstance();

        send_btn_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before both checks. Empty input gets one error and fewer
                // than 10 characters gets another, so "12345" is rejected; 10 or more characters
                // pass, with no upper limit or digit check.
                if (send_mobile.getText().toString().trim().equals("")) {
                    send_mobile.setError("Please Enter Mobile Number.");
                } else if (send_mobile.getText().toString().trim().length() < 10) {
                    send_mobile.setError("Incorrect Mobile Number, Please Check It And Try Again.");
                } else {
                    // The progress panel is hidden again by check_mobile on failure, or by
                    // onCodeSent or onVerificationFailed.
                    linear_otp_progress.setVisibility(View.VISIBLE);
                    check_mobile();

                }
            }
        });
        txt_resend_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (resend_status.equals("1")) {

                    // The flag is cleared before resending, so further taps are ignored until this
                    // timer's onFinish sets it back.
                    resend_status="0";
                    resendVerificationCode(send_mobile.getText().toString(), token);
                    // Runs 30000 ms and ticks every 1000 ms, showing the remaining whole seconds
                    // counting down from about 30.
                    new CountDownTimer(30000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            txt_resend_forgot.setText(millisUntilFinished / 1000 + "");
                        }

                        public void onFinish() {
                            txt_resend_forgot.setText("Resend OTP!");
                            resend_status="1";
                        }
                    }.start();

                }
            }
        });
        send_btn_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (send_otp.getText().toString().equals("") ) {
                    send_otp.setError("Enter Valid Code");
                }
                else {
                    String code = send_otp.getText().toString().trim();
                    // This is the field filled by automatic verification, not the local typed
                    // code. When it is empty, the typed code and codeSent go to Firebase to sign
                    // in; otherwise a plain string comparison decides.
                    if (SendOtpActivity.this.code==null || SendOtpActivity.this.code.equals("")) {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(codeSent, code);
                        SigninWithPhone(credential);
                    } else {
                        if (SendOtpActivity.this.code.equals(code)) {
                            finel_step();
                        } else {
                            Toast.makeText(SendOtpActivity.this, "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });

    }


    /**
     * Posts the trimmed number to the server and starts the OTP flow only if the reply says it is
     * registered. Every failure path hides the progress panel and shows a toast.
     */
    public void check_mobile(){
        final String username=send_mobile.getText().toString().trim();

        // Each call creates a new queue, and both listeners stop it after the single reply.
        RequestQueue queue = Volley.newRequestQueue(this);
        url =baseUrl+"api/check_mobile.php";
        Log.e("ubm url", url+"?username="+username);
        queue.add(new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be JSON with a boolean "success" and a string
                            // "message". A missing key or a non-JSON body throws JSONException,
                            // which the catch below shows as a toast.
                            request_status = jsonObject.getBoolean("success");
                            msg = jsonObject.getString("message");
                            // Only true continues to sendVerificationCode. The progress panel then
                            // stays visible until a Firebase callback hides it.
                            if (request_status){
                                sendVerificationCode(username);

                            }else {
                                linear_otp_progress.setVisibility(View.GONE);
                                Toast.makeText(SendOtpActivity.this,"This Mobile Number Is Not Registered.",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            msg=e.getMessage();
                            linear_otp_progress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), " = " +msg, Toast.LENGTH_SHORT).show();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                linear_otp_progress.setVisibility(View.GONE);
                msg=error.getMessage();
                Toast.makeText(getApplicationContext(), " == " +msg, Toast.LENGTH_SHORT).show();

                Log.e("ubm url", " volletError " ,error);
            }
        }) {
            // Sent as form fields: the trimmed number as "mobile" and a fixed "role_id" of "1".
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("mobile", username);
                paramV.put("role_id", "1");
                return paramV;
            }
        });
    }

    private void sendVerificationCode(String number) {
        // this method is used for getting
        // OTP on user phone number.
        String phone = "+91" + number;
        // Prepends the fixed prefix +91 to the typed number. Sets a 60-second timeout, ties the
        // request to this activity, and reports results to mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, SendOtpActivity.this, mCallbacks);
    }

    // callback method is called on Phone auth provider.
    PhoneAuthProvider.OnVerificationStateChangedCallbacks
            mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // initializing our callbacks for on
        // verification callback method.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Called when Firebase verifies without the user typing. A non-null SMS code is stored
            // and filled into the field, so the OTP button compares against it. A null code means
            // no SMS code was supplied, so the flow goes straight to finel_step.
            code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                send_otp.setText(code);
            } else {
                finel_step();
            }
        }

        // below method is use to display Toast message.
        @Override
        public void onVerificationFailed(FirebaseException e) {
            // logging the firebase exception and displaying an error message.
            linear_otp_progress.setVisibility(View.GONE);
            // Turns touch input on the window back on, together with hiding the progress panel.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Log.e("ubm url", " = " + e.getMessage());
            Toast.makeText(SendOtpActivity.this, "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
        }

        // below method is used for getting OTP code which is sent in phone auth credentials.
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            linear_otp_progress.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Snackbar.make(linear_otp_progress, "SMS Send Successfull", Snackbar.LENGTH_LONG).show();
            // Kept for later: codeSent builds credentials from typed codes, and token feeds a
            // resend.
            codeSent = s;
            token = forceResendingToken;
            linear_send.setVisibility(View.GONE);
            linear_verify.setVisibility(View.VISIBLE);
            // Same 30-second countdown as the resend handler; only its onFinish enables the resend
            // link.
            new CountDownTimer(30000, 1000) {
                public void onTick(long millisUntilFinished) {
                    txt_resend_forgot.setText(millisUntilFinished / 1000 + "");
                }

                public void onFinish() {
                    txt_resend_forgot.setText("Resend OTP");
                    resend_status="1";
                }
            }.start();
        }
    };
    private void resendVerificationCode(String number, PhoneAuthProvider.ForceResendingToken token) {
        // this method is used for getting
        // OTP on user phone number.
        String phone = "+91" + number;
        // Same request as sendVerificationCode, but it passes the stored token so Firebase treats
        // it as a resend.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, SendOtpActivity.this, mCallbacks, token);
    }

    /**
     * Signs in with the credential asynchronously. Success goes to finel_step, and any failure,
     * including a wrong code, shows the same toast.
     */
    private void SigninWithPhone(PhoneAuthCredential credential) {
        // inside this method we are checking if
        // the code entered is correct or not.
        mAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // if the code is correct and the task is successful
                    // we are sending our user to new activity.
                    finel_step();
                } else {
                    // if the code is not correct then we are
                    // displaying an error message to the user.
                    Toast.makeText(SendOtpActivity.this, "Incorrect OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes the trimmed number as the "mobile" extra. finish removes this screen from the back
     * stack, so Back does not return to it.
     */
    public void finel_step() {
        Intent i = new Intent(SendOtpActivity.this, ForgotPassActivity.class);
        i.putExtra("mobile", send_mobile.getText().toString().trim());
        startActivity(i);
        finish();
    }




}
