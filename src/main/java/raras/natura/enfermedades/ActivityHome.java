/*
 * Home menu screen without a title bar. Each button handler opens one section of the app
 * (alphabetic list, chat history, profile, links) as a new activity on top of it.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.Locale;

import raras.natura.enfermedades.AppData.SharedPreferenceData;

public class ActivityHome extends Activity {

    /**
     * Set in onCreate to the display name of the device's default language.
     */
    String telLanguage;
    static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        context = this;
        telLanguage = Locale.getDefault().getDisplayLanguage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //Botones
    public void alpha(View v){
        // Public methods that take a single View are the form Android requires for click handlers
        // named in layout XML.
        Intent intent = new Intent(this, ActivityAlphabetic.class);
        startActivity(intent);
    }

    public void chat_(View v){
        Intent intent = new Intent(this, ActivityChatHistory.class);
        startActivity(intent);
    }

    public void perfil(View v){
        Intent intent = new Intent(this, ActivityProfile.class);
        startActivity(intent);
    }
    public void links(View v)
    {
        Intent intent = new Intent(this,ActivityLinks.class);
        startActivity(intent);
    }

    /**
     * Clears the stored session data through SharedPreferenceData.
     */
    private void logOut() {
        SharedPreferenceData.resetData(getApplicationContext());
    }
}
