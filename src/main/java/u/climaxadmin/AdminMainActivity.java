/*
 * Shows the signed-in admin's name, read from the MyPrefs preferences as first and last name
 * joined by a space.
 */
package u.climaxadmin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AdminMainActivity extends AppCompatActivity {
    SharedPreferences loginData;
    TextView admin_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_main);
        admin_name = findViewById(R.id.admin_name);
        loginData = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Missing keys read as empty, so with no stored name the view shows a single space.
        admin_name.setText(loginData.getString("first_name", "") + " " + loginData.getString("last_name", ""));
    }
}
