/*
 * Fullscreen launch screen that writes a fresh random number under "id" in the pref_1 preferences.
 * After a short delay on the main thread, it hands over to the home screen and closes itself.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

import raras.natura.enfermedades.AppData.SharedPreferenceData;

public class ActivitySplash extends Activity {
    /**
     * Duracion del SplashScreen en milisegundos
     */
    private final int SPLASH_DISPLAY_LENGTH = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("aqui1","punto de partida");
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Preferences file "pref_1" opened in private mode. Every launch
        // overwrites "id" with a new random value.
        SharedPreferences sharedPreferences = getSharedPreferences("pref_1", MODE_PRIVATE);
        Random r = new Random();
        // nextInt(89999999) yields 0 to 89999998, so adding 10000000 gives an eight-digit ID from
        // 10000000 to 99999998.
        int id = r.nextInt(99999999 - 10000000) + 10000000;
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("id", id);//Agregar a las preferencias del sistema
        // commit writes synchronously on the main thread, so the value is stored before the
        // delayed hand-off runs.
        preferencesEditor.commit();

        Log.i("isLogged", String.valueOf(SharedPreferenceData.getIsLogged(getApplicationContext())));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // Both outcomes of the login check start ActivityHome and call finish, so pressing
                // back from home does not return to the splash.
                if(SharedPreferenceData.getIsLogged(getApplicationContext())){
                    Intent mainIntent = new Intent(ActivitySplash.this,ActivityHome.class);
                    ActivitySplash.this.startActivity(mainIntent);
                    ActivitySplash.this.finish();
                } else{
                    Intent mainIntent = new Intent(ActivitySplash.this,ActivityHome.class);
                    ActivitySplash.this.startActivity(mainIntent);
                    ActivitySplash.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
