/*
 * Builds a calendar event as text and hands it to EncodeActivity to be shown as a QR code. The
 * user fills the name, place and description fields and sets start and end dates and times through
 * one picker dialog, or fills everything from an existing event. To pick an event, the user
 * chooses one of the selected calendars from the Android calendar provider and then one of its
 * events. Both lists are shown in the same dialog d2 and share the data list, with ids kept
 * parallel to the calendar rows. Every button and list tap first beeps and vibrates.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Create_calendar extends Activity{
	
	/**
	 * v and v2 are two separate inflations of the same dialog layout, so the calendar list and the
	 * event list each get their own ListView, and d2 swaps between them.
	 */
	private View v;
	private View v2;
	
	// encodes the text into a QR code and switch to EncodeActivity  to display it.
	private void encodeBarcode(String contentsType, String contentsToEncode) {
	    Intent intent = new Intent(this, EncodeActivity.class);
	    intent.setAction("com.google.zxing.client.android.ENCODE");
	    intent.putExtra("ENCODE_TYPE", contentsType);
	    intent.putExtra("ENCODE_DATA", contentsToEncode);
	    startActivity(intent);
	  }  
	// Buttons used to set the date and time and to pick or encode the event
	
	private Button timefrom;
	private Button timeto;
	private Button datefrom;
	private Button dateto;
	private Button set;
	private Button set2;
	private Button cancel;
	private Button cancel2;
	private Button pick;
	private Button cancel3;
	private Button cancel4;
	private Button encode;
	
	
	// Used to show the list of Events or Calendars
	private ListView list;
	private ListView list2;
	
	// Used to set the Time and Date
	private DatePicker datap;
	private TimePicker  timep;
	private View view;
	private View view2;
	
	
	private EditText name;
	private EditText description;
	private EditText location;

	/**
	 * selected tells the date dialog which button to fill: 1 means the start button and any other
	 * value the end button; selected2 does the same for the time buttons. Each is set just before
	 * d is shown.
	 */
	private int selected;
	private int selected2;
	
	// Dialogs
	private Dialog d;
	private Dialog d2;
	
	private HashMap<String,Object> personMap;
	/**
	 * Rows of whichever list d2 shows: calendar rows after a pick, event rows once a calendar is
	 * opened. The keys image, name and grade are bound to the row's image, text and arrow views.
	 */
	private ArrayList<HashMap<String,Object>> data;
	
	/**
	 * Calendar ids in the same order as the calendar rows in data, so a tapped row's position is
	 * also the index of its id.
	 */
	private ArrayList<String> ids;
	
	private ContentResolver contentResolver;
	private Cursor cursor;
	/**
	 * Kept open after a calendar is opened so that the event tapped later can be read back by its
	 * row position.
	 */
	protected Cursor eventCursor;
    
	/**
	 * Copy of the beep preference, read again on each resume so that a change made elsewhere takes
	 * effect when this activity returns.
	 */
	private boolean enabled;
	
	private Vibrator vibrator;
	private MediaPlayer player;
	 /** When the beep has finished playing, rewind to queue up another one. */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
      public void onCompletion(MediaPlayer mediaPlayer) {
    	  mediaPlayer.seekTo(0);
      }
    };
    /**
     * Full volume on the MediaPlayer scale of 0 to 1, used for both channels.
     */
    private static final float BEEP_VOLUME = 1.0f;
    
    /**
     * Called first by every click handler. The 100 ms vibration always runs; the sound plays only
     * when beeping is enabled and the player was prepared.
     */
    public void playBeepSoundAndVibrate() {     
      vibrator.vibrate(100L);
      if (enabled && player != null)
      player.start();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Frees the sound player with the activity.
    	if (player != null)
    		player.release();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// The beep key defaults to true, so sound stays on until the preference is saved as false.
    	SharedPreferences preferences = getSharedPreferences("save",Context.MODE_PRIVATE);
        if (preferences.getBoolean("beep",true)) {
     	   enabled = true;
        } else {
     	   enabled = false;
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_calendar);
		
		// EditText
		name = (EditText) findViewById(R.id.editcalendar);
		location = (EditText) findViewById(R.id.editwhere);
		description = (EditText) findViewById(R.id.editdescription);
		// Buttons
		datefrom = (Button) findViewById(R.id.date);
		dateto = (Button) findViewById(R.id.date2);
		timefrom = (Button) findViewById(R.id.time);
		timeto = (Button) findViewById(R.id.time2);
		
		// The date and time picker views each carry their own set and cancel buttons. Both are
		// shown in the single dialog d, whose content view is swapped by the button that opens it.
		view = getLayoutInflater().inflate(R.layout.datapicker, null);
		view2 = getLayoutInflater().inflate(R.layout.time_picker, null);
		datap = (DatePicker) view.findViewById(R.id.datapicker);
		timep = (TimePicker) view2.findViewById(R.id.timepicker);
		set = (Button) view.findViewById(R.id.set);
		set2= (Button) view2.findViewById(R.id.set);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		cancel = (Button) view.findViewById(R.id.cancel);
		cancel2 =  (Button) view2.findViewById(R.id.cancel);
		pick = (Button) findViewById(R.id.pickcalendar);
		encode = (Button) findViewById(R.id.encodecalendar);
		
		data = new ArrayList<HashMap<String,Object>>();
		d2 = new Dialog(this, android.R.style.Theme_Light);
		//Query per le calendar
		contentResolver = getContentResolver();
		ids = new ArrayList<String>();
		d2.setCancelable(true);
		d2.setTitle("Calendars List");
		// Every key but Back is consumed. Back closes the dialog and empties data and ids, so the
		// next pick starts from an empty calendar list.
		d2.setOnKeyListener(	new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK)
					return true;
				data.clear();
				ids.clear();
				return false;
			}
		});
		v = getLayoutInflater().inflate(R.layout.dialog, null);
		v2 = getLayoutInflater().inflate(R.layout.dialog, null);
		list = (ListView) v.findViewById(R.id.list);
		list2 = (ListView) v2.findViewById(R.id.list);
		// d cannot be cancelled and its key listener consumes every key, so Back does not close
		// it; only the set and cancel buttons dismiss it.
		d = new Dialog(this);
		d.setTitle("Set Date");
		d.setCancelable(false);
		d.setOnKeyListener(	new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		
		
		player = new MediaPlayer();
        player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        player.setOnCompletionListener(beepListener);
        // The click sound is read from a raw resource. If setting up the player throws an
        // IOException, player becomes null, and beeps are then silent while vibration still runs.
        AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
        
        try {
          player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
          file.close();
          player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
          player.prepare();
        } catch (IOException ioe) {
          player = null;
        }
        datefrom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.setContentView(view);
				selected = 1;
				d.show();
			}
		});
        dateto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.setContentView(view);
				selected = 2;
				d.show();
			}
		});
        timefrom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.setContentView(view2);
				selected2 = 1;
				d.show();
			}
		});
        timeto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.setContentView(view2);
				selected2 = 2;
				d.show();
			}
		});
        set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				String day = String.valueOf(datap.getDayOfMonth());
				// DatePicker months count from 0, hence the +1: the 5th of March 2010 gives
				// "5/3/2010". No field is zero-padded.
				String month = String.valueOf(datap.getMonth() + 1);
				String year = String.valueOf(datap.getYear());
				if (selected==1)
				datefrom.setText(day +"/" + month + "/" + year);
				else
				dateto.setText(day +"/" + month + "/" + year);
				d.dismiss();
			}
		});
        set2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				// The hour and minute are joined without padding, so 9:05 gives "9:5".
				String hour = String.valueOf(timep.getCurrentHour());
				String minute = String.valueOf(timep.getCurrentMinute());
				if (selected2==1)
				timefrom.setText(hour + ":" + minute);
				else
				timeto.setText(hour + ":" + minute);
				d.dismiss();
			}
		});
        pick.setOnClickListener(new OnClickListener() {
        	private SimpleAdapter adapter;

			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				// Run query
				
				cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id", "displayName", "selected"}, "selected=1", null, null);
				try{
					// When no calendar matches, no dialog appears. The cursor is closed in finally
					// whether the listing succeeds or throws.
					if (cursor.getCount() > 0)
				{	while (cursor.moveToNext()) {
						// Get the field values
                    String name = cursor.getString(1);
                    personMap = new HashMap<String, Object>();
                    personMap.put("image", R.drawable.calendar);
                    personMap.put("name", name);
                    personMap.put("grade", R.drawable.arrow);
                    // Rows are appended to the shared data list, which is emptied when a
                    // calendar with events is opened, an event is chosen or Back closes the list.
                    data.add(personMap);
                    ids.add(cursor.getString(0));
				}
				String[]titleList = {"image","name","grade"};
					int[] caption = {R.id.image,R.id.text,R.id.freccia};
					// titleList and caption pair up by index, so each map key fills the view with
					// the same position in the row layout.
					adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.list_classification_new, titleList, caption);
					list.setAdapter(adapter);
					// The field has to be qualified here because the onClick parameter v hides it.
					d2.setContentView(Create_calendar.this.v);
					d2.show();
					}
				}catch (AssertionError e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (cursor != null)
						cursor.close();
				}
			}
		});
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.dismiss();
			}
		});
        cancel2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				d.dismiss();			
			}
		});
        encode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playBeepSoundAndVibrate();
				String what = name.getText().toString();
				String where = location.getText().toString();
				String about = description.getText().toString();
				String fromDate = datefrom.getText().toString();
				String toDate = dateto.getText().toString();
				String fromTime = timefrom.getText().toString();
				String toTime = timeto.getText().toString();
				// The three text fields must be non-empty, and none of the four date and time
				// buttons may still read "Select"; otherwise only a toast is shown.
				if (what.equals("")||where.equals("")||about.equals("")||fromDate.equals("Select")||toDate.equals("Select")||fromTime.equals("Select")||toTime.equals("Select"))
				{
					Toast.makeText(Create_calendar.this, "Please insert all the information required", Toast.LENGTH_LONG).show();
				}
				else
				{
					// For example, a meeting in Room 1 from 5/3/2010 at 9:5 to the same day at
					// 10:0 becomes five lines, starting "What: meeting" and "Where: Room 1", then
					// "When: From:5/3/2010,9:5", then an indented "To: 5/3/2010,10:0", then the
					// description line.
					String format = "What: " + what + "\n" +"Where: " + where + "\n" + "When: From:" + fromDate + "," + fromTime + "\n" + "      To: "+ toDate + ","+ toTime + "\n" + "Description: " + about;
					// TEXT_TYPE asks the encoder to encode the string as plain text.
					encodeBarcode("TEXT_TYPE", format);
				}
				
			}
		});
        list.setOnItemClickListener(new OnItemClickListener() {
			private SimpleAdapter adapter2;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					playBeepSoundAndVibrate();
					// The calendar id is the one listed at the tapped row; the previous calendar's
					// events are closed first.
					if (eventCursor != null)
						eventCursor.close();
					Uri.Builder builder = Uri.parse("content://com.android.calendar/events").buildUpon();
					// The calendar id is passed as a selection argument. Columns 3 and 4 hold the
					// start and end times as epoch milliseconds.
					eventCursor = contentResolver.query(builder.build(),new String[] {"title","description", "eventLocation", "dtstart", "dtend","calendar_id"}, "calendar_id=?", new String[]	{ids.get(position)},null);
					// With no events, data and d2 stay as they are and only a toast is shown.
					if (eventCursor.getCount()>0){
						data.clear();
						while (eventCursor.moveToNext()) {
							// Get the field values
			                final String title = eventCursor.getString(0);
			                final String description = eventCursor.getString(1);
			                final String location = eventCursor.getString(2);
							final Date startTime = new Date(eventCursor.getLong(3));
							final Date endTime = new Date(eventCursor.getLong(4));
							// The deprecated Date getters use the local time zone; getYear counts
							// from 1900 and getMonth from 0, hence the +1900 and +1. For example,
							// the 5th of March 2010 at 14:07 gives "5/3/2010 14:7".
							CharSequence start =  "" + (startTime.getDate()) + "/" + (startTime.getMonth() + 1) + "/" + (1900+startTime.getYear()) + " " + startTime.getHours() + ":" + startTime.getMinutes();
	                		CharSequence end = "" + (endTime.getDate()) + "/" + (endTime.getMonth() + 1) + "/" + (1900+endTime.getYear()) + " " + endTime.getHours() + ":" + endTime.getMinutes();
	                		String format = "What: " + title + "\n" + " Description: " + description + "\n" + "Where: " + location + "\n" + "When: " + start + "\n        " + end;
							personMap = new HashMap<String, Object>();
		                    personMap.put("image", R.drawable.calendar);
		                    personMap.put("name", format);
		                    personMap.put("grade", R.drawable.arrow);
		                    data.add(personMap);
		                    
			                
						}
						// The same dialog is closed and reopened with the event list and a new
						// title, so one dialog serves both steps.
						d2.cancel();
						d2.dismiss();
						String[]titleList = {"image","name","grade"};
						int[] caption = {R.id.image,R.id.text,R.id.freccia};
						adapter2 = new SimpleAdapter(getApplicationContext(), data, R.layout.list_classification_new, titleList, caption);
						// Rows in list2 follow eventCursor's row order because data was emptied
						// and refilled while walking that cursor.
						list2.setAdapter(adapter2);
						d2.setTitle("Events List");
						d2.setContentView(v2);
						d2.show();
						
					}else {
						

							Toast.makeText(Create_calendar.this, "No Events for the selected Calendar", Toast.LENGTH_LONG).show();
						
						
					}
				}
			
		});
        
       list2.setOnItemClickListener(new OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playBeepSoundAndVibrate();
				// The tapped row's position is also its row in eventCursor, so the event is read
				// straight from the cursor and not parsed back from the row text.
				eventCursor.moveToPosition(position);
				final String title = eventCursor.getString(0);
                final String description = eventCursor.getString(1);
                final String location = eventCursor.getString(2);
				final Date startTime = new Date(eventCursor.getLong(3));
				final Date endTime = new Date(eventCursor.getLong(4));
				CharSequence startDate =  "" + (startTime.getDate()) + "/" + (startTime.getMonth() + 1) + "/" + (1900+startTime.getYear());
	        	CharSequence endDate =  "" + (endTime.getDate()) + "/" + (endTime.getMonth() + 1) + "/" + (1900+endTime.getYear());
	        	CharSequence startHour =  "" + (startTime.getHours()) + ":" + (startTime.getMinutes());
	    		CharSequence endHour =  "" + (endTime.getHours()) + ":" + (endTime.getMinutes());
	        	// The date buttons get d/m/yyyy and the time buttons h:m, the same forms the
	        	// pickers write, so the encode check treats them as filled.
	        	// A column left null in the calendar gives an empty field.
	        	name.setText(title);
	        	Create_calendar.this.location.setText(location);
	        	Create_calendar.this.description.setText(description);
	        	datefrom.setText(startDate);
	        	dateto.setText(endDate);
	        	timefrom.setText(startHour);
	        	timeto.setText(endHour);
				d2.cancel();
				d2.dismiss();
				// Emptying data and ids here lets the next pick start from an empty calendar list.
				data.clear();
				ids.clear();
			}
        });
	}                                                                                                                          
}
