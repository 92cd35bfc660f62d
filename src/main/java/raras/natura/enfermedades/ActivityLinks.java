/*
 * Lists the site addresses from the "links" string-array and, on a tap, hands the address at the
 * tapped position to whatever app can view it. The adapter and the click handler read the same
 * array, so a row's position is always its index in that array.
 */
package raras.natura.enfermedades;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Rare-disease sites; a tap opens one.
 */
public class ActivityLinks extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final String[] links = getResources().getStringArray(R.array.links);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, links));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is parsed as-is into the intent's data, so each array entry must be a
                // full address that a viewing app can open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
            }
        });
    }
}
