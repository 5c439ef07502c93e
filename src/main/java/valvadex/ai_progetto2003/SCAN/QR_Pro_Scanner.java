/*
 * Shows a six-entry menu that starts a camera scan, runs web, book and app-store searches on the
 * last scan result, opens manual entry, or opens an about screen. onCreate sets up the ad banner,
 * a click sound that follows the system sound-effects setting, the result dialog and the list
 * adapter. Each item click plays feedback and then acts by list position. A scan started by onScan
 * comes back through onActivityResult, which reads the decoded text from shared preferences, shows
 * it, and passes it with a timestamp to myThread. The search entries read scanResult, which holds
 * the literal text "null" until a scan returns.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.smaato.SOMA.SOMABanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class QR_Pro_Scanner extends Activity {
	
	private ListView list;
	/**
	 * Rows for the list adapter; each map holds the four keys bound through from and to.
	 */
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Scratch reference; a new map is made for each row before it is added to data.
	 */
	private HashMap<String,Object> personMap;
	private SimpleAdapter adapter;
	private Builder alert2;
	/**
	 * Whether the click sound plays. It stays false unless the settings row holds a nonzero value
	 * or the settings query throws.
	 */
	private boolean enabled;
	private ContentResolver contentResolver;
	private Cursor cursor;
	private SharedPreferences preferences;
	private Vibrator vibrator;
	/**
	 * Replaced by a new instance on every successful scan result.
	 */
	public static Database d;
	private SOMABanner mBanner;
	private myThread thread;
	private Uri uri;
	/**
	 * Rewinds after each playback so the next start plays the clip from its beginning.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
	    public void onCompletion(MediaPlayer mediaPlayer) {
	      mediaPlayer.seekTo(0);
	    }
	  };
	/**
	 * Null when the raw clip could not be prepared; playBeepSoundAndVibrate checks for this before
	 * playing.
	 */
	private MediaPlayer player;
	private static final float BEEP_VOLUME = 1.00f;
	/**
	 * Last decoded text, or the literal "null" before any scan. Search entries compare against
	 * that literal, not against a null reference.
	 */
	private String scanResult;
	private Editor edit;
	
	@Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 0, which onScan uses, with RESULT_OK is handled. A cancelled scan
        // leaves the previous scanResult in place.
        if (resultCode == RESULT_OK && requestCode == 0) {
        	SharedPreferences prefs = getSharedPreferences("result",Context.MODE_PRIVATE);
    		SharedPreferences save = getSharedPreferences("save",Context.MODE_PRIVATE);
    		Editor editor = save.edit();
    		// The text arrives through the "result" preferences, not through intent extras. If the
    		// key is missing, the fallback message becomes scanResult, so later searches run on
    		// that message.
    		scanResult = prefs.getString("result", "Impossible scan qr code");
    		editor.putString("save", "yes");
    		editor.commit();
    		alert2.setMessage(scanResult);
    		alert2.show();

    		Calendar cal = Calendar.getInstance();
    		int hour = cal.get(Calendar.HOUR_OF_DAY);
    		int minute = cal.get(Calendar.MINUTE);
    		int second = cal.get(Calendar.SECOND);
    		int day = cal.get(Calendar.DAY_OF_MONTH);
    		// Calendar months are zero-based, so January gives 0 and becomes 1 here.
    		int month = cal.get(Calendar.MONTH) + 1;
    		int year = cal.get(Calendar.YEAR);
    		d = new Database(getApplicationContext());
    		String date = day+"/"+month+"/"+year;
    		// Fields are not zero-padded: 9 h, 5 min and 3 s give "9:5:3".
    		String time = hour+":"+minute+":"+second;
    		String details = date+" "+time;
    		thread = new myThread(getApplicationContext(),scanResult,details);
    		// run() is called as a plain method, so it runs on the UI thread before this callback
    		// returns.
    		thread.run();
        }
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mBanner = (SOMABanner) findViewById(R.id.BannerView);
        mBanner.setPubID("923832914"); 
        mBanner.setAdID("65740840"); 
        mBanner.setSOMABackgroundColor(Color.BLACK);
        mBanner.setFontColor(Color.GRAY);
        // Keeps the banner visible even when an ad fails to load.
        mBanner.setHideWhenError(false);
        
        
        
        contentResolver = getContentResolver();
        preferences = getSharedPreferences("save",Context.MODE_PRIVATE);
        edit = preferences.edit();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        player = new MediaPlayer();
        player.setVolume(BEEP_VOLUME,BEEP_VOLUME);
        player.setOnCompletionListener(beepListener);

        // The descriptor is closed once the player has taken its data source.
        AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
        
        try {
          player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
          file.close();
          player.setVolume(BEEP_VOLUME,BEEP_VOLUME);
          player.prepare();
        } catch (IOException e) {
          // With player null, the click sound is skipped for the life of the activity.
          player = null;
        }
        
        // System setting that decides whether the click sound is played
        final String volumeUri = "content://settings/system/sound_effects_enabled";
        
        try
    	{
    		cursor = contentResolver.query(Uri.parse(volumeUri), null, null, null, null);
    		// With no row, enabled keeps its default false and the "beep" preference is not
    		// written.
    		if(cursor.getCount() > 0)
    		{
    			cursor.moveToFirst();
    			// Reads the third column (value) of the first row. A value of 0 turns the click
    			// off, and any other value turns it on.
    			int sound = cursor.getInt(2);
    			if(sound != 0)
    				enabled = true;
    			else
    				enabled = false;
    			edit.putBoolean("beep", enabled);
    			edit.commit();
    		}
    		cursor.close();
    	}
        catch(Exception e)
        {
        	// Any failure in the query or the read turns the sound on without saving a preference.
        	enabled = true;
        }
        
        // Sentinel meaning no scan has happened yet.
        scanResult = "null";
        
        list = (ListView)findViewById(R.id.list);
        data = new ArrayList<HashMap<String,Object>>();
        
    	alert2 = new Builder(this);
    	alert2.setTitle("Scan Result");
    	alert2.setIcon(R.drawable.info2);
    	alert2.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    	// Together with the key listener below, which consumes every key, the back key cannot
    	// close the dialog. Only OK dismisses it.
    	alert2.setCancelable(false);
    	alert2.setOnKeyListener(new OnKeyListener() {
    			
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				return true;
    			}
    		});
    	
    	
        // The order of the rows fixes positions 0 to 5, which the click switch uses.
        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.scanner);
        personMap.put("name", "Scan Barcode");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Start scanning with the camera");
        data.add(personMap);
        
        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.web);
        personMap.put("name", "Search for link");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Refine your Search");
        data.add(personMap);
        
        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.book);
        personMap.put("name", "Search for Book");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Refine your Search");
        data.add(personMap);
        
        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.market);
        personMap.put("name", "Search in Market");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Refine your Search");
        data.add(personMap);

        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.num);
        personMap.put("name", "Manual Key-in");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Manually type in barcode");
        data.add(personMap);
        
        personMap = new HashMap<String,Object>();
        personMap.put("image",R.drawable.info);
        personMap.put("name", "About");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "About Activity");
        data.add(personMap);
        
        String[] from = new String[] {"image","name","grade","soustext"};
        // Keys and view IDs pair up by index, so "grade" fills the freccia view.
        int[] to = new int[] {R.id.image,R.id.text,R.id.freccia,R.id.text2};
        adapter = new SimpleAdapter(getApplicationContext(),data,R.layout.list_view,from,to);
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new OnItemClickListener() {
        	@SuppressWarnings("deprecation")
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	
        		// Feedback runs for every entry, including ones that then only show a toast.
        		playBeepSoundAndVibrate();
        		
        		switch(position)
        		{
        			case 0:
        				onScan(parent);
        			break;
        			
        			case 1:
        				if(!scanResult.equals("null"))
        				{
        					// Text starting with "htt" or "www" is opened as a link, "www" with http://
        					// before it. Any other text becomes an encoded web search query.
        					if(scanResult.startsWith("htt") || scanResult.startsWith("www"))
		            			uri = Uri.parse(scanResult.startsWith("www") ? "http://" + scanResult : scanResult);
		            		else if(scanResult.startsWith("market://"))
		            		{
		            			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult));
		            			startActivity(goToMarket);
		            			break;
		            		}
		            		else
		            			uri = Uri.parse("http://www.google.com/m?q="+Uri.encode(scanResult));
		            		
		            		Intent web = new Intent(Intent.ACTION_VIEW,uri);
		            		startActivity(web);
        				}
        				else
        				{
        					Toast.makeText(QR_Pro_Scanner.this, "Please make a scan before search", Toast.LENGTH_LONG).show();
        				}
        			break;
        			
        			case 2:
        				if(!scanResult.equals("null"))
        				{
        					// The encoded scan text is placed in a books-only search query.
        					Intent book = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.google.it/search?tbm=bks&tbo=1&q="+Uri.encode(scanResult)+"&btnG=Cerca+nei+libri"));
        					startActivity(book);
        				}
        				else
        				{
        					Toast.makeText(QR_Pro_Scanner.this, "Please make a scan before search", Toast.LENGTH_LONG).show();
        				}
        			break;
        			
        			case 3:
        				if(!scanResult.equals("null"))
        				{
        					// The raw text is used as the package id without encoding; scanning
        					// "com.example.app" opens that app's store page.
        					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+scanResult));
        					startActivity(goToMarket);
        					
        				}
        				else
        				{
        					Toast.makeText(QR_Pro_Scanner.this, "Please make a scan before search", Toast.LENGTH_LONG).show();	
        				}
        			break;
        			
        			case 4:
        				// Manual entry opens its own activity without a result request, so
        				// scanResult is not changed here.
        				Intent insertmanually = new Intent(QR_Pro_Scanner.this, manual_insertion.class);
        				startActivity(insertmanually);
        			break;
        			
        			case 5:
        				Intent about = new Intent(QR_Pro_Scanner.this, About.class);
        				startActivity(about);
        			break;
        			
        			default:
        			break;
        		}
        	}
        });
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Ad refresh stops while paused and is turned back on in onResume.
    	mBanner.setAutoRefresh(false);
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	mBanner.setAutoRefresh(true);
    }
    
    public void onScan(View view) {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 0);
        
      }
    
    @Override
	protected void onStart() {
		super.onStart();
		// onStart also turns refresh on, fetches ad images on a background thread and requests the
		// next ad.
		mBanner.setAutoRefresh(true); 
		mBanner.setAnimationOn(false); 
		mBanner.fetchDrawableOnThread(); 
		mBanner.nextAd(60); 
	}
    
    

    public void playBeepSoundAndVibrate() {
    	// Vibration always happens; only the sound depends on enabled and on a prepared player.
    	vibrator.vibrate(100);
        if (enabled && player != null) {
          player.start();
        }
      }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Frees the sound player with the activity.
    	if (player != null) {
    		player.release();
    	}
    }
}
