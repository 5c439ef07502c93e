/*
 * Lists the device's launchable apps and turns the tapped one's package name into a barcode.
 * onCreate asks the PackageManager for launcher activities, fills two parallel lists (labels and
 * package names) in one loop, and shows the labels through a SimpleAdapter. A row tap clicks and
 * vibrates, then sends that row's package name to EncodeActivity. The click sound is loaded once
 * in onCreate, switched on or off in onResume from the "beep" preference, and released in
 * onDestroy.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This activity lists the launchable apps and encodes the package name of the chosen one as a barcode.
 */
public class Create_app extends Activity {

private static final float BEEP_VOLUME = 1.0f;

/**
 * Set in onResume from the "beep" preference (default true); it gates only the sound, never the
 * vibration.
 */
private boolean enabled;

private ListView lView;
private SimpleAdapter adapter;
private ArrayList<HashMap<String, Object>> data;
private HashMap<String, Object> personMap;
private List<ResolveInfo> list;
private ArrayList<String> results;
/**
 * Package names in the same order as results and data, so a list position indexes all three alike.
 */
private ArrayList<String> pack;

/**
 * Launches an intent to encode the text using the given format, if any.
 */
private void encodeBarcode(String contentsType, String contentsToEncode) {
  Intent intent = new Intent(this, EncodeActivity.class);
  // The action and the ENCODE_TYPE and ENCODE_DATA extras tell EncodeActivity what to encode; this
  // class always passes "TEXT_TYPE".
  intent.setAction("com.google.zxing.client.android.ENCODE");
  intent.putExtra("ENCODE_TYPE", contentsType);
  intent.putExtra("ENCODE_DATA", contentsToEncode);
  startActivity(intent);
}

private Vibrator vibrator;
private MediaPlayer player;

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  
  setContentView(R.layout.create_app);
  
  vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  player = new MediaPlayer();
  player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
  player.setOnCompletionListener(beepListener);

  AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
  try {
	player.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
	      file.getLength());
    file.close();
    player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
	player.prepare();
  } catch (IOException ioe) {
	// A failed load leaves player null, so playBeepSoundAndVibrate then only vibrates and
	// onDestroy skips release.
	player = null;
  }
  
  lView =(ListView) findViewById(R.id.list_app);
  
  data = new ArrayList<HashMap<String,Object>>();
   results = new ArrayList<String>();
   pack = new ArrayList<String>();
	
	 		final PackageManager pm = getPackageManager();
        //get a list of launchable apps.
        Intent pre_inte = new Intent(Intent.ACTION_MAIN, null);
        pre_inte.addCategory(Intent.CATEGORY_LAUNCHER);
        // Returns one ResolveInfo per matching launcher activity, so an app with two launcher
        // activities is listed twice.
        list = pm.queryIntentActivities(pre_inte, 0);
     
        for (ResolveInfo appInfo : list) {
             results.add(appInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
			 pack.add(appInfo.activityInfo.packageName);
        }
	
	// Each row map holds the same two drawable ids plus the app label; the ids feed the image
	// views.
	for(int i=0; i<results.size(); i++){
	personMap = new HashMap<String, Object>();
	personMap.put("image", R.drawable.app);
	personMap.put("name",results.get(i));
	personMap.put("grade", R.drawable.arrow);
	data.add(personMap);
	}
 
 
 	
	String[] from_col =new String[]{"image","name","grade"};
	// Paired by position with from_col: "image" to R.id.image, "name" to R.id.text, "grade" to
	// R.id.freccia.
	int[] to_col = new int[]{R.id.image,R.id.text,R.id.freccia};
	
	adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.list_classification_new, from_col, to_col);
	 lView.setAdapter(adapter);
 
  	
  lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

	  playBeepSoundAndVibrate();
	  // The clicked position is the index of the same entry in pack, because both lists were
	  // filled in one loop.
	  String contents = pack.get(position);
	  encodeBarcode("TEXT_TYPE", contents);
	}
  });
	
}

@Override
protected void onResume() {
  super.onResume();

  SharedPreferences prefs = getSharedPreferences("save", MODE_PRIVATE);//shared preferences
  boolean beep = prefs.getBoolean("beep", true);
  if (beep) {
	enabled = true;
  } else {
	enabled = false;
  }
}

private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
  public void onCompletion(MediaPlayer mediaPlayer) {
	// Rewinds after each play so the next start() plays the click from the beginning.
	mediaPlayer.seekTo(0);
  }
};

public void playBeepSoundAndVibrate() {
  // Vibrates for 100 ms on every call, whatever the preference says.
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
