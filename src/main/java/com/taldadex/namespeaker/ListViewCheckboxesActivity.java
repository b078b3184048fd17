/*
 * Shows the fixed battery levels as a multi-select checklist. It pre-checks the levels stored
 * under a preference key as a hyphen-separated string, and rewrites that string from the checked
 * rows on every tap.
 */
package com.taldadex.namespeaker;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldadex.utils.ApplicationUtils;

import java.util.Arrays;
import java.util.List;

public class ListViewCheckboxesActivity extends ListActivity {
	private static final String[] LEVELS = { "5", "10", "15", "20", "25", "30", "40", "50", "60", "70", "80", "90" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, LEVELS));
		ListView list = getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// With nothing saved yet, the default "20" leaves only that row checked.
		String saved = ApplicationUtils.getStringPreferences(this, getString(R.string.pref_battery_alert_interval_key), "20");
		List<String> levels = Arrays.asList(LEVELS);
		// Saved strings end with "-", and split drops the trailing empty piece, so "10-20-" gives
		// ["10", "20"]; tokens not in LEVELS are skipped.
		for (String level : saved.split("-")) {
			if (levels.contains(level))
				list.setItemChecked(levels.indexOf(level), true);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SparseBooleanArray checked = l.getCheckedItemPositions();
		String levels = "";
		// Output follows LEVELS order, not tap order: checking 15 then 5 saves "5-15-". With
		// nothing checked the empty string is saved, which checks no rows on the next load.
		for (int i = 0; i < LEVELS.length; i++) {
			if (checked.get(i))
				levels += LEVELS[i] + "-";
		}
		ApplicationUtils.saveStringPreferences(this, getString(R.string.pref_battery_alert_interval_key), levels);
	}
}
