/*
 * Turns each "type$$prob" entry into one text row, looking the name up in the "diseases"
 * string-array, and keeps the order in which the entries arrive.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The ranked diagnoses that ActivityChat passes as "topList", each "type$$prob", shown as the
 * disease's name and its percentage in the order given.
 */
public class ActivityTopDiagnoses extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String[] diseases = getResources().getStringArray(R.array.diseases);
        ArrayList<String> rows = new ArrayList<>();
        for (String entry : getIntent().getStringArrayListExtra("topList")) {
            // "$" is a regex anchor, so both are escaped; "5$$40.0" splits into "5" and "40.0".
            String[] typeAndProb = entry.split("\\$\\$");
            // Types start at 1, so type 5 reads diseases[4]; the probability text is kept exactly
            // as sent, giving rows such as "Myasthenia gravis: 40.0%".
            rows.add(diseases[Integer.parseInt(typeAndProb[0]) - 1] + ": " + typeAndProb[1] + "%");
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
