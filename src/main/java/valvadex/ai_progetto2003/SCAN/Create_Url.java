package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.smaato.SOMA.SOMABanner;

import java.io.IOException;

/**
 * This activity lets the user type a URL and encode it as a barcode.
 *
 * This class uses the {@link com.smaato.SOMA.SOMABanner} class to show banner ads.
 */
public class Create_Url extends Activity {

private static final float BEEP_VOLUME = 1.0f;

private Button encode;
private EditText edit;
private boolean enabled;

private SOMABanner mBanner; // creo istanza per banner pubblicitario

/**
 * Launches an intent to encode the text using the given format, if any.
 */
private void encodeBarcode(String contentsType, String contentsToEncode) {
  // The explicit target means the ENCODE action string does not pick the activity; ENCODE_TYPE and
  // ENCODE_DATA carry the content.
  Intent intent = new Intent(this, EncodeActivity.class);
  intent.setAction("com.google.zxing.client.android.ENCODE");
  intent.putExtra("ENCODE_TYPE", contentsType);
  intent.putExtra("ENCODE_DATA", contentsToEncode);
  startActivity(intent);
}

private Vibrator vibrator;
private MediaPlayer player;

private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Rewinds after each beep so the next start() plays the click again from its beginning.
    mediaPlayer.seekTo(0);
  }
};

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.create_url);//collego la pagina grafica
  
  //prendo la banderole
  mBanner = (SOMABanner)findViewById(R.id.BannerView);
  mBanner.setPubID("923832914"); // set the publisher ID
  mBanner.setAdID("65740840"); // set the advertisement ID
  mBanner.setSOMABackgroundColor(Color.BLACK); // backgroud colore black
  mBanner.setFontColor(Color.GRAY); // font color grey
  mBanner.setHideWhenError(false); // il banner non viene nascosto in caso di errore
  
  vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  player = new MediaPlayer();
  player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
  player.setOnCompletionListener(beepListener);

  // The click is read from inside the package file using the descriptor's start offset and length.
  AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
  try {
	player.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
	      file.getLength());
    file.close();
    player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
	player.prepare();
  } catch (IOException ioe) {
	player = null;
  }
  
  
  encode = (Button) findViewById(R.id.encode);//collego bottone sulla home
  edit = (EditText) findViewById(R.id.editurl);
  encode.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
      // The vibration, and the beep when enabled, happen on every tap, including taps that end in
      // the toast below.
      playBeepSoundAndVibrate();
		
		// Only an exactly empty field is refused; text made only of spaces still gets encoded.
		if(!edit.getText().toString().equals(""))
		{
			String url = edit.getText().toString();//contenuto edttext
			
				encodeBarcode("TEXT_TYPE", url);
			
		}
		else
				Toast.makeText(Create_Url.this, "Please insert an URL before try to encode it", Toast.LENGTH_LONG).show();
		
    }	
  });
}

@Override
protected void onPause() {
	super.onPause();
	// Ad refresh is paused with the activity and turned back on in onResume.
	mBanner.setAutoRefresh(false);
}

@Override
protected void onResume() {
  super.onResume();
  mBanner.setAutoRefresh(true);

  SharedPreferences prefs = getSharedPreferences("save", MODE_PRIVATE);//shared preferences
  // Read on every resume so a changed setting applies on return to this screen; an unsaved key
  // means the sound is on.
  boolean beep = prefs.getBoolean("beep", true);//accendo o no suono
  if (beep) {
	enabled = true;
  } else {
	enabled = false;
  }
}

@Override
protected void onStart() {
  super.onStart();
  mBanner.setAutoRefresh(true); // enable autorefresh
  mBanner.setAnimationOn(false); // disable animation
  mBanner.fetchDrawableOnThread(); // force SOMABanner to fetch an ad
  mBanner.nextAd(60);
  
}

public void playBeepSoundAndVibrate() {
  // Vibration always happens for 100 ms; only the sound follows the beep preference.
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
