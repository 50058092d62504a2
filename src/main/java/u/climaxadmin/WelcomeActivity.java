/*
 * Shows a splash screen for three seconds, then opens LoginActivity when no "user_id" is stored in
 * the "MyPrefs" preferences, or AdminMainActivity when one is.
 */
package u.climaxadmin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {
    SharedPreferences loginData;
    String student_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Read only once in onCreate, so a value saved during the wait is not seen.
        student_id = loginData.getString("user_id", null);
        Thread thread=new Thread()
        {
            @Override
            public void run() {
                try {
                    super.run();
                    // The three-second wait runs on a separate thread, which keeps the UI thread
                    // free to draw the splash layout.
                    sleep(3000);
                }
                catch (Exception e) {
                    // an interrupted wait still moves on to the next screen
                } finally {
                    // The finally block still navigates after an interrupted sleep. The
                    // isFinishing check prevents a launch once this activity is already closing.
                    if (isFinishing()) return;
                    if (student_id == null){
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    else {
                        Intent intent = new Intent(WelcomeActivity.this, AdminMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

        };
        thread.start();

    }
}
