/*
 * Shows a list of preset names handed in by the caller and returns the one the user taps. The
 * caller puts a List<String> under "stringList". A tap sends back RESULT_OK with the name under
 * "preset" and its index under "position", then the activity closes.
 */
package app.ear.mate.hearthemate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ear.mate.hearthemate.R;

import java.util.List;

public class EqualiserPresets extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activ);

		// The adapter and the click handler share this one list, so a tapped position always
		// indexes the name that was shown for it.
		final List<String> stringList = (List<String>) getIntent().getSerializableExtra("stringList");
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stringList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("preset", stringList.get(position));
				data.putExtra("position", position);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}
