/*
 * Second step of password recovery: the screen checks a new password and its confirmation, posts
 * it with the mobile number passed in the launching Intent to the change-password endpoint, and on
 * success logs straight in with the same number and new password. The login response fills the
 * "MyPrefs" preferences and opens AdminMainActivity; failures hide the linear_forgot layout again
 * and show a toast. Each request builds its own Volley queue and stops it once a callback runs.
 * Fields such as msg, url and request_status are overwritten by whichever callback ran last.
 */
package u.climaxadmin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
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

public class ForgotPassActivity extends AppCompatActivity {
    Boolean request_status;
    Config apiObject=new Config();
    /**
     * Uses the plain link, not getBaseurl(), so endpoints resolve to link + "api/...".
     */
    String baseUrl=apiObject.getLink();
    String msg="";
    String url;
    LinearLayout linear_forgot;
    Button forgot_btn_submit;
    EditText forgot_edt_new_pass,forgot_edt_con_pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        linear_forgot=findViewById(R.id.linear_forgot);
        forgot_btn_submit=findViewById(R.id.forgot_btn_submit);
        forgot_edt_new_pass=findViewById(R.id.forgot_edt_new_pass);
        forgot_edt_con_pass=findViewById(R.id.forgot_edt_con_pass);
        // Checks run in order and only the first failing one marks its field, so a blank new
        // password never reaches the length or match checks.
        forgot_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgot_edt_new_pass.getText().toString().trim().equals("")) {
                    forgot_edt_new_pass.setError("Please Enter Password");
                } else if (forgot_edt_new_pass.getText().toString().trim().length()<6) {
                    forgot_edt_new_pass.setError("Please Enter At Least 6 Digit Log Password");
                } else if (forgot_edt_con_pass.getText().toString().trim().equals("")) {
                    forgot_edt_con_pass.setError("Please Confirm Password");
                } else if(!forgot_edt_con_pass.getText().toString().trim().equals(forgot_edt_new_pass.getText().toString().trim())){
                    forgot_edt_con_pass.setError("Your Both Password Not Matching Please Check It.");
                }else {
                    // linear_forgot is shown only while a request is in flight; every failure path
                    // below sets it back to GONE.
                    linear_forgot.setVisibility(View.VISIBLE);
                    forgot_pass();
                }
            }
        });
    }
    public void forgot_pass() {
        // The number comes from the Intent that started this screen; the same value is reused for
        // the automatic login.
        String mobile = getIntent().getStringExtra("mobile");
        String password = forgot_edt_new_pass.getText().toString().trim();
        RequestQueue queue = Volley.newRequestQueue(this);
        url = baseUrl + "api/change_password.php";
        Log.e("ubm url", url + "?mobile=" + mobile);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue was created just for this call, so it is stopped once any
                        // answer arrives.
                        queue.stop();
                        try {
                            JSONObject job = new JSONObject(response);
                            // getBoolean and getString throw JSONException when "success" or
                            // "message" is missing, sending control to the catch block.
                            request_status =job.getBoolean("success");
                            msg =job.getString("message");
                            // A successful password change chains into Login, which keeps
                            // linear_forgot visible until the login answer arrives.
                            if(request_status){
                                Login(mobile,password);
                            }else{
                                linear_forgot.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again Later.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // On malformed JSON the parser's message, not the server's, is what
                            // the user sees.
                            msg = e.getMessage();
                            linear_forgot.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        msg = error.getMessage();
                        linear_forgot.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again Later.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body; role_id is fixed at "1" for
                // both the change-password and login calls.
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                map.put("password", password);
                map.put("role_id", "1");
                return map;
            }
        };
        // 20000 ms per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }
    /**
     * Logs in with the number and freshly set password; on success it stores the returned profile
     * under "MyPrefs" and replaces this screen with AdminMainActivity.
     */
    public void Login(final String MobileNo, final String password) {
        Boolean validate = true;
        SharedPreferences loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // regId is written by MyFirebaseMessagingService.storeRegIdInPref; it is null until the
        // messaging service has received a token.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, MODE_PRIVATE);
        final String token = pref.getString("regId", null);
        // Only the first empty value is reported; an empty number hides an empty password.
        if (MobileNo.isEmpty()) {
            validate = false;
            msg = "Please enter mobile Or Email.";
        } else if (password.isEmpty()) {
            validate = false;
            msg = "Please Enter Password.";
        }
        if (validate){
            RequestQueue queue = Volley.newRequestQueue(this);
            url = baseUrl + "api/login.php";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            try {
                                // Hidden before parsing so the layout is cleared on every outcome
                                // of a received response.
                                linear_forgot.setVisibility(View.GONE);
                                JSONObject job = new JSONObject(response);
                                request_status =job.getBoolean("success");
                                msg=job.getString("message");
                                if(request_status){
                                    // If "result" or any profile key below is missing, a
                                    // JSONException skips commit(), so nothing is saved and the
                                    // user is sent to LoginActivity.
                                    JSONObject obj = job.getJSONObject("result");
                                    SharedPreferences.Editor editor = loginData.edit();
                                    editor.putString("mobile", MobileNo);
                                    // Any previously stored password entry is dropped; only
                                    // profile fields and the number remain.
                                    editor.remove("password");
                                    // LoginActivity treats a non-null "user_id" as a logged-in
                                    // session and skips its form on the next launch.
                                    editor.putString("user_id", obj.getString("user_id"));
                                    editor.putString("first_name", obj.getString("first_name"));
                                    editor.putString("last_name", obj.getString("last_name"));
                                    editor.putString("mobile_no", obj.getString("mobile_no"));
                                    editor.putString("email_id", obj.getString("email_id"));
                                    editor.putString("status", obj.getString("status"));
                                    editor.putString("entry_date", obj.getString("entry_date"));
                                    editor.putString("updated_date", obj.getString("updated_date"));
                                    // commit() writes synchronously, so the values are on disk
                                    // before AdminMainActivity starts.
                                    editor.commit();
                                    Intent in = new Intent(getApplicationContext(),AdminMainActivity.class);
                                    startActivity(in);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                msg = e.getMessage();
                                linear_forgot.setVisibility(View.GONE);
                                // A response that cannot be parsed falls back to the normal login
                                // screen instead of staying here.
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            msg = error.getMessage();
                            linear_forgot.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Something Went Wrong, Please Try Again Later.", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", MobileNo);
                    map.put("password", password);
                    map.put("role_id", "1");
                    // The token field is left out entirely rather than sent empty when no token
                    // has been stored yet.
                    if(token!=null)
                        map.put("token", token);
                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        }
        else
        {
            // Reached only when validation fails, so no request was sent and the layout must be
            // hidden here.
            linear_forgot.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
