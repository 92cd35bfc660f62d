/*
 * Shows the user id read from the shared preferences, formatted into the profile_user_id string;
 * when no id was ever stored, getUserID gives 0 and 0 is shown.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import raras.natura.enfermedades.AppData.SharedPreferenceData;

/**
 * Shows the user's id.
 */
public class ActivityProfile extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TextView tvUserId = findViewById(R.id.tv_user_id);
        tvUserId.setText(getString(R.string.profile_user_id, SharedPreferenceData.getUserID(this)));
    }
}
