/*
 * Lists the three paid features, each marked "bought" or "not bought". Each line reads its own
 * shared-preferences file and key, both named by MainActiv constants.
 */
package app.ear.mate.hearthemate.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ear.mate.hearthemate.R;

import java.util.ArrayList;
import java.util.List;

public class Option extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activ);

		List<String> options = new ArrayList<>();
		options.add("No ads: " + state(MainActiv.PREFERENCE_AD, MainActiv.AD_KEY));
		options.add("Recording: " + state(MainActiv.PREFERENCE_RECORD, MainActiv.RECORD_PRO_KEY));
		options.add("Mic widget: " + state(MainActiv.PREFERENCE_MIC, MainActiv.MIC_PRO_KEY));
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options));
	}

	private String state(String preference, String key) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(preference, MODE_PRIVATE);
		// Only a stored string equal to "true", ignoring case, counts as bought. A missing key
		// gives null and, like "false", reads as "not bought".
		return "true".equalsIgnoreCase(pref.getString(key, null)) ? "bought" : "not bought";
	}
}
