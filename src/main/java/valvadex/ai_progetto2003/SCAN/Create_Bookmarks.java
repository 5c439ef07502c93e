/*
 * Fills a text field with a browser bookmark and encodes that text as a TEXT_TYPE barcode. The
 * pick button queries bookmarked rows (title and URL), adds them to data and shows them in a
 * full-screen dialog. Tapping an entry runs the same query again, writes the row at that position
 * into the field as "title url", clears data and closes the dialog. The encode button sends the
 * field's text to EncodeActivity, or shows a toast if the field is empty. Sound, vibration,
 * preferences and banner follow the same lifecycle as the main menu.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.smaato.SOMA.SOMABanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Create_Bookmarks extends Activity {

	 	/**
	 	 * Full-screen dialog showing the bookmark list held in v.
	 	 */
	 	private Dialog d;
	    private ListView list;
	    /**
	     * Inflated once in onCreate. The same view is set as the dialog content on each pick.
	     */
	    private View v;
	    private Create create;
	    private Button pick;
	    private ArrayList<String> email;
	    private EditText edit;
	    /**
	     * Rows for the dialog list. They are appended on each pick and cleared only when an entry
	     * is tapped.
	     */
	    private ArrayList<HashMap<String, Object>> data;
	    private SimpleAdapter adapter;
	    private HashMap<String, Object> personMap;
	    private Button encode;
	    /**
	     * Shared by the pick and item-click handlers; each one queries, reads and closes it.
	     */
	    private Cursor cursor;
	    private Vibrator vibrator;
	    private boolean enabled;
	    private MediaPlayer player;
	    private SOMABanner mBanner;
	    
	    /**
	     * Index 0 and 1 follow the order of BOOKMARK_PROJECTION below.
	     */
	    private static final int TITLE_COLUMN = 0;
	    private static final int URL_COLUMN = 1;
	    private static final String[] BOOKMARK_PROJECTION = new String[] {
	            Browser.BookmarkColumns.TITLE,
	            Browser.BookmarkColumns.URL
	        };
	    private static final int[] TWO_LINE_VIEW_IDS = new int[] {
	        R.id.bookmark_title, R.id.bookmark_url
	    };
	    /**
	     * Keeps only rows flagged as bookmarks, leaving out plain history entries.
	     */
	    private static final String BOOKMARK_SELECTION =
	        Browser.BookmarkColumns.BOOKMARK + " = 1";
	    private static final float BEEP_VOLUME = 1.00f;
	    
	    
	    /**
	     * Same as the main menu's launcher, but the data is a plain String.
	     */
	    private void encodeBarcode(String type, String data) {
	        Intent intent = new Intent(this, EncodeActivity.class);
	        intent.setAction("com.google.zxing.client.android.ENCODE");
	        intent.putExtra("ENCODE_TYPE", type);
	        intent.putExtra("ENCODE_DATA", data);
	        
	        startActivity(intent);
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate( savedInstanceState );
	        setContentView(R.layout.create_bookmarks);
	        
	        mBanner = (SOMABanner) findViewById(R.id.BannerView);
			mBanner.setPubID("YOUR_PUBLISHER_ID");
			mBanner.setAdID("YOUR_AD_SPACE_ID");
			mBanner.setSOMABackgroundColor(Color.BLACK);
			mBanner.setFontColor(Color.GRAY);
			mBanner.setHideWhenError(false);
	        
	        create = new Create();
	        d = new Dialog(this, android.R.style.Theme_Light);
	        d.setCancelable(true);
	        d.setTitle("Bookmarks List");
	        // Returning true consumes every key, including back, so back does not close the
	        // dialog; the item click handler's dismiss closes it.
	        d.setOnKeyListener(new DialogInterface.OnKeyListener() { 

	            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {

	                return true; //pretend we've processed it

	            } 

	        });
	        
	        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        player = new MediaPlayer();
			
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			player.setOnCompletionListener(beepListener);
				
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
			try {
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				player.prepare();
			} catch (IOException e) {
				player = null;
			}

	        
	        pick = (Button) findViewById(R.id.pick);
	        encode = (Button) findViewById(R.id.encode);
	        edit = (EditText) findViewById(R.id.editbook);
	        
	        v = getLayoutInflater().inflate(R.layout.dialog, null);
	        
	        this.data = new ArrayList<HashMap<String,Object>>();
	        this.list = (ListView) v.findViewById(R.id.list);
	        list.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
					playBeepSoundAndVibrate();
					// The query is repeated with the same projection and selection, so rows come
					// in the same order used to build the list. Tapping position 2 therefore reads
					// the third bookmark row.
					cursor = getContentResolver().query(Browser.BOOKMARKS_URI, BOOKMARK_PROJECTION,
				                BOOKMARK_SELECTION, null, null);
					cursor.moveToPosition(position);
					edit.setText("");
					edit.setText(cursor.getString(TITLE_COLUMN) + " " + cursor.getString(URL_COLUMN));
					cursor.close();
					// Empties the rows so the next pick does not list every bookmark twice.
					data.clear();
					d.dismiss();
	      		} 
	        });
	        
	        encode.setOnClickListener(new View.OnClickListener(){
	           	public void onClick(View v){
	           		playBeepSoundAndVibrate();
	           		// An empty field only produces a toast; any other text is sent as-is.
	           		if(!edit.getText().toString().equals("")) {
		           		encodeBarcode("TEXT_TYPE", edit.getText().toString());
	           		}
	           		else {
	           			Toast.makeText(Create_Bookmarks.this, "Please insert a Bookmark before try to encode it", Toast.LENGTH_LONG).show();
	           		}
	           	}
	        });
	        
	      pick.setOnClickListener(new View.OnClickListener(){
	           	public void onClick(View v){
	           		playBeepSoundAndVibrate();
	           		cursor = getContentResolver().query(Browser.BOOKMARKS_URI, BOOKMARK_PROJECTION,
		                BOOKMARK_SELECTION, null, null);
	           		// getCount is checked before reading. The do-while reads the current row
	           		// first, so it needs at least one row.
	           		cursor.moveToFirst();
	           		if(cursor.getCount()!=0){
	           			do{
	    					personMap = new HashMap<String, Object>();
				        	personMap.put("image", R.drawable.bookmark);
				        	personMap.put("name", cursor.getString(TITLE_COLUMN));
				        	personMap.put("grade", R.drawable.arrow);
				        	personMap.put("sousgrade", cursor.getString(URL_COLUMN));
				        	data.add(personMap);
			            }while(cursor.moveToNext());
		        		
		        		String[] from = {"image","name","grade","sousgrade"};
	    				int[] to = {R.id.image,R.id.text, R.id.freccia, R.id.text2 };
	        					
	        			adapter = new SimpleAdapter(getApplicationContext(),data, R.layout.list_view,from,to);
	        			list.setAdapter(adapter);
	        			// The list's adapter is set before the view becomes the dialog content and
	        			// the dialog is shown.
	        			d.setContentView(Create_Bookmarks.this.v);
	        			d.show();
	        			cursor.close();
	           		}
	           		else {
	           			// With no bookmarks, the field is prefilled with "Bookmark: ", so encode
	           			// no longer treats it as empty.
	           			edit.setText("Bookmark: ");
	           			Toast.makeText(Create_Bookmarks.this, "No Bookmarks found", Toast.LENGTH_LONG).show();
	           			cursor.close();
	           		}       		
	           	}
	        });
	    }
	    
	    /** When the activity starts becoming visible on the screen, start the banner ads. */
		@Override
		protected void onStart()
		{		
		    super.onStart();
		    
		    mBanner.setAutoRefresh(true);
		    mBanner.setAnimationOn(false);
		    mBanner.fetchDrawableOnThread();
			mBanner.nextAd(60);
		}
		
		/** This method is called when the activity goes to the background. */
		@Override
		protected void onPause()
		{		
			super.onPause();
			mBanner.setAutoRefresh(false);
		}
		
		/** This method is called when the activity is in the foreground. */
		@Override
		protected void onResume()
		{	
		    super.onResume();
		    mBanner.setAutoRefresh(true);
		    
		    SharedPreferences pref = getSharedPreferences("save", MODE_PRIVATE);
			// The default is true; the value is re-read on every resume.
			if(pref.getBoolean("beep", true)) {
				enabled = true;
			}
			else {
				enabled = false;
			}
		}
		
		/**
		 * Vibrate, and play the beep sound if the beep preference
		 * is enabled.
		 */
		public void playBeepSoundAndVibrate() {
			
			// Always vibrate.
			vibrator.vibrate(100);
			
			// Plays only when the beep preference is on and the sound loaded; beepListener rewinds
			// it after each play.
			if (enabled && player != null) { player.start(); }
		}
		
		/** Frees the sound player with the activity. */
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// Releases the player prepared in onCreate, if it loaded.
			if (player != null) { player.release(); }
		}
		
		/**
		 * When the beep has finished playing, rewind to queue up another one.
		 */
		private final MediaPlayer.OnCompletionListener beepListener =
			new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Rewinds to the start so the next click replays the full sound.
				mediaPlayer.seekTo(0);
			}
		};
		
}
