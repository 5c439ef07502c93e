/*
 * Shows a menu of nine barcode content types and opens the matching editor screen when a row is
 * tapped. Row 0 instead asks the system contact picker for a contact. onActivityResult then reads
 * that contact's name, phones, emails and postal addresses through the contacts provider, joins
 * each group into one string and passes them in a Bundle to EncodeActivity as CONTACT_TYPE. The
 * click sound player is prepared once in onCreate, rewound after each play by beepListener and
 * released in onDestroy. The beep switch is re-read from preferences on every resume, and the
 * banner refresh is switched on in onStart and onResume and off in onPause.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.smaato.SOMA.SOMABanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Create extends Activity {

    /**
     * Scratch map reused while building the menu rows; each new HashMap becomes one entry of data.
     */
    private HashMap<String, Object> personMap;
    /**
     * Backs the list adapter; a row's index here is the position that onItemClick switches on.
     */
    private ArrayList<HashMap<String, Object>> data;
    private SimpleAdapter adapter;
    private ListView list;
    /**
     * Never assigned, so it keeps the int default 0; that same 0 is sent with
     * startActivityForResult and matched in onActivityResult.
     */
    private int PICK_CONTACT;
    private String name;
    private String phone;
    private String email;
    private String postal;
    private Vibrator vibrator;
    private SOMABanner mBanner;
    /**
     * Set from the "beep" preference in onResume and read by playBeepSoundAndVibrate.
     */
    private boolean enabled;
    /**
     * Null when the click sound failed to load in onCreate; every use checks for that.
     */
    private MediaPlayer player;
    private static final float BEEP_VOLUME = 1.00f;

    /**
     * Starts EncodeActivity with the ENCODE action, the content type and a Bundle of fields as
     * extras.
     */
    private void encodeBarcode(String type, Bundle data) {
    	Intent intent = new Intent(this, EncodeActivity.class);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        intent.putExtra("ENCODE_TYPE", type);
        intent.putExtra("ENCODE_DATA", data);
        
        startActivity(intent);
    }
	
    /**
     * Reads every remaining row from the cursor's current position to its end. Each entry is the
     * formatted address plus the raw "data2" value as a number, so "12 Main St" with type 1 gives
     * "12 Main St, [1], ".
     */
    public ArrayList<String> getAddress(Cursor cur) {
        ArrayList<String> address = new ArrayList<String>();
        String addressString = "";
        
        int indexAddress  = cur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
        int indexType = cur.getColumnIndex("data2");
        
        while(cur.moveToNext()){
        	addressString += cur.getString(indexAddress) + ", [";
        	addressString += cur.getInt(indexType) + "], ";
        	address.add(addressString);
        	addressString = "";
        	
        }
        return address;
    }
	
    /**
     * Like getAddress, but each entry holds only the formatted address, with no type number or
     * separators.
     */
    public ArrayList<String> getAddress2(Cursor cur) {
        ArrayList<String> address = new ArrayList<String>();
        
        int indexAddress  = cur.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS);
        
        while(cur.moveToNext()){
        	address.add(cur.getString(indexAddress));
        	
        }
        return address;
    }
    
    /**
     * Prefixes each address with a label for its type. Rows whose type is not one of the four
     * listed cases, such as TYPE_MOBILE, are skipped, so the list can be shorter than the cursor.
     */
    public ArrayList<String> getEmails(Cursor cur) {
        ArrayList<String> emails = new ArrayList<String>();
               
        int indexEmail  = cur.getColumnIndex(Email.DATA);
        int indexType = cur.getColumnIndex(Email.TYPE);
        
        while(cur.moveToNext()){
    		String email = cur.getString(indexEmail);
        	int type = cur.getInt(indexType);
        	switch(type){
        		case Email.TYPE_CUSTOM:	{ emails.add("Email_Custom: " + email);break; }
        		case Email.TYPE_HOME: { emails.add("Email_Home: " + email); break; }
        		case Email.TYPE_WORK: { emails.add("Email_Work: " + email); break; }
        		case Email.TYPE_OTHER: { emails.add("Email_Other: " + email); break; }
        	}
        }
        return emails;
    }
	
    /**
     * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * when the display name column is absent.
     */
    public String getName(Cursor cur) {
        return cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
    }
	
    /**
     * Labels each number by type, for example "Phone_Mobile : 555" (note the space before the
     * colon). Types without a case, such as TYPE_WORK, are left out.
     */
    public ArrayList<String> getPhone(Cursor cur) {
        ArrayList<String> phones = new ArrayList<String>();
       
        int indexPhone  = cur.getColumnIndex(Phone.NUMBER);
        int indexType = cur.getColumnIndex(Phone.TYPE);
        
        while(cur.moveToNext()){
        	String number = cur.getString(indexPhone);
        	int type = cur.getInt(indexType);
        	
        	switch(type){
        		case Phone.TYPE_CUSTOM:	{ phones.add("Phone_Custom: " + number); break; }
        		case Phone.TYPE_HOME: { phones.add("Phone_Home: " + number); break; }
        		case Phone.TYPE_WORK_MOBILE: { phones.add("Work_Mobile: " + number); break; }
        		case Phone.TYPE_FAX_WORK: { phones.add("Fax_Work: " + number); break; }
        		case Phone.TYPE_FAX_HOME: { phones.add("Fax_home: " + number); break; }
        		case Phone.TYPE_OTHER: { phones.add("Phone_Other: " + number); break; }
        		case Phone.TYPE_MOBILE: { phones.add("Phone_Mobile : " + number); break; }
        	}
        }
        
        return phones;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
     
    	// A cancelled pick does nothing. Otherwise data.getData() is the URI of the picked
    	// contact.
    	if (requestCode == PICK_CONTACT) {
    		if (resultCode != Activity.RESULT_CANCELED) {
    			ContentResolver contentResolver = getContentResolver();
    			// managedQuery ties the cursor's lifecycle to this activity, so it is not closed
    			// here, unlike the three provider queries below.
    			Cursor cur = managedQuery(data.getData(), null, null, null, null);
    			
    			// Moves onto the single picked row before any column is read; getName depends on
    			// this.
    			cur.moveToNext();
    			// This contact _ID is the value matched against CONTACT_ID in the phone, email and
    			// postal queries.
    			String id = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));
    			name = getName(cur);
    			String has_phone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
    			// Without a phone number, phone stays empty; emails and addresses are read either
    			// way.
    			phone = "";
    			// HAS_PHONE_NUMBER comes back as text such as "0" or "1", so it is parsed before
    			// the comparison.
    			if(Integer.parseInt(has_phone)>0) {
    				// The id is put straight into the selection string; the helper consumes the
    				// cursor, and it is then closed.
    				Cursor c = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
    				ArrayList<String> phones = getPhone(c);
    				c.close();

    				// Each entry gets a trailing comma, so two numbers become "Phone_Home:
    				// 111,Phone_Mobile : 222,".
    				for(int i=0; i<phones.size(); i++){
    					phone+= phones.get(i) + ",";
    				}
    			}
    				
    				// Emails are queried whether or not the contact has a phone number.
    				Cursor cc = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + id, null, null);
    				ArrayList<String> emails = getEmails(cc);
    				cc.close();
    				email = "";
    				
    				for(int i=0; i<emails.size(); i++){
    					email+= emails.get(i) + ",";
    				}
    				
    				// getAddress is used rather than getAddress2, so each postal entry keeps its
    				// type number; one address joins to "12 Main St, [1], ,".
    				Cursor cs = getContentResolver().query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = " + id, null, null);
    				ArrayList<String> address = getAddress(cs);
    				cs.close();
    				postal = "";
    				
    				for(int i=0; i<address.size(); i++){
    					postal+= address.get(i) + ",";
    				}
    			// The keys are the contacts Insert extras, so the encoder receives name, phone,
    			// email and postal under the same keys the contacts app uses.
    			Bundle contentBundle = new Bundle();
        		
        		contentBundle.putString(ContactsContract.Intents.Insert.NAME, name);
        		contentBundle.putString(ContactsContract.Intents.Insert.PHONE, phone);
        		contentBundle.putString(ContactsContract.Intents.Insert.EMAIL, email);
        		contentBundle.putString(ContactsContract.Intents.Insert.POSTAL, postal);
        		
        		encodeBarcode("CONTACT_TYPE", contentBundle);
    			
    			
    		}
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Configures the ad banner view from the layout. Fetching and refreshing begin in onStart
        // and onResume.
        mBanner = (SOMABanner) findViewById(R.id.BannerView);
		mBanner.setPubID("YOUR_PUBLISHER_ID");
		mBanner.setAdID("YOUR_AD_SPACE_ID");
		mBanner.setSOMABackgroundColor(Color.BLACK);
		mBanner.setFontColor(Color.GRAY);
		mBanner.setHideWhenError(false);

        this.list = (ListView) findViewById(R.id.list);
        this.data = new ArrayList<HashMap<String,Object>>();
        
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The volume and completion listener are set before the data source; the listener rewinds
        // the sound so it can replay.
        player = new MediaPlayer();
		
		player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
		player.setOnCompletionListener(beepListener);
			
		// Once setDataSource holds the descriptor, the asset descriptor can be closed.
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
		try {
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			// prepare runs synchronously here, so a later start() can play at once.
			player.prepare();
		} catch (IOException e) {
			// On a load failure the player is dropped, and taps give vibration only.
			player = null;
		}
      
        // Nine rows are added in a fixed order: contact, phone, URL, email, application, location,
        // free text, bookmark, calendar. That order must match the cases in onItemClick.
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.contact);
        personMap.put("name", "AddressBook Contact");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Choose a contact");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.dialer);
        personMap.put("name", "Phone");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Phone Number");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.url);
        personMap.put("name", "URL");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Url");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.email);
        personMap.put("name", "Email");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Email");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.app);
        personMap.put("name", "Application");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Application");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.gps);
        personMap.put("name", "Location");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Location");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.text);
        personMap.put("name", "Free Text");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Free Text");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.bookmark);
        personMap.put("name", "Bookmark");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Bookmark");
        data.add(personMap);
        
        personMap = new HashMap<String, Object>();
        personMap.put("image", R.drawable.calendar);
        personMap.put("name", "Calendar Event");
        personMap.put("grade", R.drawable.arrow);
        personMap.put("soustext", "Encode Calendar Event");
        data.add(personMap);
        
        // Keys and view ids pair up by index, so "soustext" fills R.id.text2.
        String[] from = {"image","name","grade","soustext"};
        int[] to = {R.id.image,R.id.text, R.id.freccia, R.id.text2 };
        
        adapter = new SimpleAdapter(getApplicationContext(),data, R.layout.list_view,from,to);
        list.setAdapter(adapter);
        // Positions 0 to 8 follow the order in which rows were added to data. Inserting or moving
        // a row means changing these cases too.
        list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// A short 50 ms pulse on every tap, followed by the 100 ms vibration inside
				// playBeepSoundAndVibrate.
				vibrator.vibrate(50);
				switch(position){
					case(0):{
						playBeepSoundAndVibrate();
						// Opens the system contact list. The chosen contact comes back through
						// onActivityResult with request code PICK_CONTACT.
						Intent intent = new Intent(Intent.ACTION_PICK);
		    			intent.setType("vnd.android.cursor.dir/contact");
		    			startActivityForResult(intent, PICK_CONTACT);	
						break;
					}
					case(1):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_phone.class);
						startActivity(intent);
						break;
					}
					case(2):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_Url.class);
						startActivity(intent);
						break;
					}
					case(3):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_mail.class);
						startActivity(intent);
						break;
					}
					case(4):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_app.class);
						startActivity(intent);
						break;
					}
					case(5):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_gps.class);
						startActivity(intent);
						break;
					}
					case(6):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,FreeText.class);
						startActivity(intent);
						break;
					}
					case(7):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this,Create_Bookmarks.class);
						startActivity(intent);
						break;
					}
					case(8):{
						playBeepSoundAndVibrate();
						Intent intent = new Intent(Create.this, Create_calendar.class);
						startActivity(intent);
						break;
					}
				}
      		} 
        });
        
    }
    
    /** When the activity starts becoming visible on the screen, start the banner ads. */
	@Override
	protected void onStart()
	{		
	    super.onStart();
	    
	    // Enables automatic refresh without animation and requests the first ad on a background
	    // thread.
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
		// Stops ad refresh while the screen is hidden; onResume turns it back on.
		mBanner.setAutoRefresh(false);
	}
	
	/** This method is called when the activity is in the foreground. */
	@Override
	protected void onResume()
	{	
	    super.onResume();
	    mBanner.setAutoRefresh(true);
	    
	    // The default is true, so the beep plays until a "beep" value of false is saved under
	    // "save". Reading it on each resume picks up changes made on other screens.
	    SharedPreferences pref = getSharedPreferences("save", MODE_PRIVATE);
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
		
		// Works because the player was prepared in onCreate. The completion listener rewinds it so
		// the next start replays from the beginning. Without a loaded sound, only the vibration.
		if (enabled && player != null) { player.start(); }
	}
	
	/** Frees the sound player with the activity. */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the prepared player once the activity ends; it must not be used afterwards.
		if (player != null) { player.release(); }
	}
	
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener =
		new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Returns to the start so the next start() replays the whole click.
			mediaPlayer.seekTo(0);
		}
	};
}
