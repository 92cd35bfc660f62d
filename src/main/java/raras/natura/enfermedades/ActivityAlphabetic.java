/*
 * Shows every disease name from the "diseases" string-array in one plain text list, sorted A to Z
 * each time the screen is created.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * The app's diseases from A to Z.
 */
public class ActivityAlphabetic extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String[] diseases = getResources().getStringArray(R.array.diseases);
        // Case-insensitive, so a name that starts in lower case sorts among its own letter and not
        // after all the capitalized names.
        Arrays.sort(diseases, String.CASE_INSENSITIVE_ORDER);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, diseases));
    }
}
