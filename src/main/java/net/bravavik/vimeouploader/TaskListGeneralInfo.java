/*
 * Fills the info panel of TaskListActivity with messages for a missing login token and an empty
 * upload queue, and opens settings when a row is tapped. initialize must run after the activity's
 * layout is set and before refreshInfoList, which rebuilds the rows from UploadJobManager state.
 */
package net.bravavik.vimeouploader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.bravavik.library.Strings;

public class TaskListGeneralInfo {
	
	private final TaskListActivity activity;
	private ArrayAdapter<String> infoListAdapter;
	
	public TaskListGeneralInfo(TaskListActivity activity) {
		this.activity = activity;
	}
	
	public void initialize() {
		// Created here rather than in the constructor because the activity is not ready for views
		// until its layout is set.
		infoListAdapter = new ArrayAdapter<String>(activity, R.layout.standard_list_row, R.id.standard_list_text);
		ListView infoList = (ListView)activity.findViewById(R.id.general_info_list);
		infoList.setAdapter(infoListAdapter);
		infoList.setOnItemClickListener(new TaskListGeneralInfoItemClickListener());
	}
	
	class TaskListGeneralInfoItemClickListener
		implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.showSettingsActivity();
		}
	}
	
	public void refreshInfoList() {
		infoListAdapter.clear();
		// An empty token together with zero jobs gives two rows.
		if(Strings.isEmpty(UploadJobManager.instance.prefs.getToken())) {
			infoListAdapter.add(activity.getString(R.string.please_log_in));
		}
		if(UploadJobManager.instance.getMetaDataCount() == 0) {
			infoListAdapter.add(activity.getString(R.string.no_uploads));
		}
		// The panel is hidden when neither message applies, and shown again when one does.
		activity.findViewById(R.id.general_info_panel).setVisibility(
			infoListAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
	}
	
}
