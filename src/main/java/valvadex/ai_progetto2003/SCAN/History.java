/*
 * Reads every saved scan from Database into a list of maps and binds them to a ListView through a
 * SimpleAdapter, mapping "text" and "details" to the row's two text views. The data field is
 * shared: onResume rebuilds it, and the click listener looks up the tapped row by position in it
 * and passes that row's text to ViewHistory.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the saved scans, newest first, with their date and time. A tap shows the scan's text in
 * ViewHistory.
 */
public class History extends Activity {

	private ListView list;
	private ArrayList<HashMap<String,Object>> data;
	private HashMap<String,Object> scanMap;
	private SimpleAdapter adapter;
	private Database database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		list = (ListView) findViewById(R.id.listhistory);
		database = new Database(getApplicationContext());

		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(History.this, ViewHistory.class);
				// position indexes data in the order the adapter shows it, because onResume builds
				// the adapter from this same list; each reload replaces data and the adapter
				// together, which keeps them aligned.
				intent.putExtra("text", (String) data.get(position).get("text"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the list again each time the tab comes to the front, so new scans show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		data = new ArrayList<HashMap<String,Object>>();

		// The database is opened just for this read and closed once the cursor has been read to
		// the end and closed.
		database.open();
		Cursor cursor = database.fetchProducts();
		// The cursor starts before the first row, so moveToNext visits each row once; an empty
		// table leaves data empty and the list blank.
		while (cursor.moveToNext()) {
			scanMap = new HashMap<String,Object>();
			scanMap.put("text", cursor.getString(cursor.getColumnIndex("text")));
			scanMap.put("details", cursor.getString(cursor.getColumnIndex("details")));
			data.add(scanMap);
		}
		cursor.close();
		database.close();

		String[] from = new String[] {"text","details"};
		int[] to = new int[] {R.id.text,R.id.text2};
		adapter = new SimpleAdapter(getApplicationContext(),data,R.layout.list_view,from,to);
		list.setAdapter(adapter);
	}
}
