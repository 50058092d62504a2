/*
 * Login screen: on start it skips straight to AdminMainActivity when "MyPrefs" already holds a
 * user_id, otherwise it waits for the login button. StudentLogin reads the number and password,
 * attaches the stored messaging token if any, and posts them to the login endpoint. A successful
 * answer copies the returned profile into "MyPrefs" and opens AdminMainActivity; any other answer
 * only shows a toast. forgot_screen leads to SendOtpActivity, the start of password recovery.
 */
package u.climaxadmin;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Boolean request_status;
    EditText mobile_no,student_dob;
    DatePickerDialog datePickerDialog;
    Config apiObject=new Config();
    String baseUrl=apiObject.getLink();
    String url,student_id="";
    SharedPreferences loginData;
    /**
     * A field, not a local, so it persists between clicks; StudentLogin resets it to true when
     * both inputs are filled.
     */
    Boolean validate = true;
    String msg = "";
    public static final String StudentName = "studentnameKey";
    public static final String StudentId = "studentIdKey";
    public static final String RollNo = "rollnoKey";
    public static final String Standard = "standardKey";
    public static final String Division = "divisionKey";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile_no=findViewById(R.id.mobile_no);
        student_dob=findViewById(R.id.student_dob);
        // A stored user_id, written by a successful login here or in ForgotPassActivity, means the
        // session is already active.
        loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        student_id=loginData.getString("user_id",null);
        if(student_id!=null){
            Intent in = new Intent(getApplicationContext(),AdminMainActivity.class);
            startActivity(in);
            finish();
        }
        // finish() does not end onCreate, so this still runs after the redirect above.
        TextView txt=findViewById(R.id.forgot_txt);
        SpannableString content = new SpannableString("Forgot Password ?");
        // The span covers 0 to 17, the whole label, so the entire text is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt.setText(content);
    }
    /**
     * Takes a View so it can act as a click handler; the View itself is not used.
     */
    public void StudentLogin(View view) {
        final String MobileNo=mobile_no.getText().toString().trim();
        // The student_dob field holds the password typed by the user.
        final String password=student_dob.getText().toString().trim();
        loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        // Token saved by MyFirebaseMessagingService; null when none has been received yet.
        final String token = pref.getString("regId", null);
        if (MobileNo.isEmpty()) {
            validate = false;
            msg = "Please enter mobile Or Email.";
        } else if (password.isEmpty()) {
            validate = false;
            msg = "Please Enter Password.";
        } else {
            validate = true;
        }
        if (validate){
            RequestQueue queue = Volley.newRequestQueue(this);
            url = baseUrl + "api/login.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Each click builds its own queue, stopped once a response or error
                            // arrives.
                            queue.stop();
                            try {
                                JSONObject job = new JSONObject(response);
                                request_status =job.getBoolean("success");
                                msg=job.getString("message");
                                // The server message is shown for both success and failure before
                                // the status is checked.
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                if(request_status){
                                    JSONObject obj = job.getJSONObject("result");
                                    // If any profile key is missing, getString throws before
                                    // commit(), so nothing is saved and only the parser's message
                                    // is shown.
                                    SharedPreferences.Editor editor = loginData.edit();
                                    editor.putString("mobile", MobileNo);
                                    editor.remove("password");
                                    editor.putString("user_id", obj.getString("user_id"));
                                    editor.putString("first_name", obj.getString("first_name"));
                                    editor.putString("last_name", obj.getString("last_name"));
                                    editor.putString("mobile_no", obj.getString("mobile_no"));
                                    editor.putString("email_id", obj.getString("email_id"));
                                    editor.putString("status", obj.getString("status"));
                                    editor.putString("entry_date", obj.getString("entry_date"));
                                    editor.putString("updated_date", obj.getString("updated_date"));
                                    editor.commit();
                                    Intent in = new Intent(getApplicationContext(),AdminMainActivity.class);
                                    startActivity(in);
                                    finish();
                                }
                            } catch (JSONException e) {
                                // Also catches missing "success" or "message" keys, not just
                                // malformed text.
                                msg = e.getMessage();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            msg = error.getMessage();
                            // Concatenating with "" turns a null error message into text before
                            // the toast is built.
                            Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", MobileNo);
                    map.put("password", password);
                    map.put("role_id", "1");
                    // The token is sent only when one is stored, so the server sees no token field
                    // otherwise.
                    if(token!=null)
                        map.put("token", token);
                    return map;
                }
            };
            // No retry policy is set here, so Volley's default timeout and retries apply.
            queue.add(stringRequest);
        }
        else
        {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * This screen is not finished, so Back returns here from SendOtpActivity.
     */
    public void forgot_screen(View view) {
        Intent in = new Intent(this, SendOtpActivity.class);
        startActivity(in);
    }
}
