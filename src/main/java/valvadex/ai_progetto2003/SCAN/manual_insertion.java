/*
 * Lets the user type a code by hand after picking one of four code types, then opens a web search
 * for it in the browser. The four checkboxes behave as a radio group: checking one unchecks the
 * rest, swaps the sample image and reconfigures the text field. The first two types take only 8 or
 * 13 digits; the other two take free text. Unchecking a box disables and clears the field. The
 * search button picks a search URL by whichever box is checked. An ad banner is set up in
 * onCreate, and its refresh is switched on and off by the lifecycle methods.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.smaato.SOMA.SOMABanner;

public class manual_insertion extends Activity {

	private CheckBox one;
	private CheckBox two;
	private CheckBox three;
	private CheckBox four;
	private String result;
	private ImageView image;
	private EditText edit;
	private Button search;
	/**
	 * One shared array: the first two boxes replace its only element with their length cap, while
	 * the text boxes install a separate empty array instead.
	 */
	private InputFilter[] filters;
	private SOMABanner mBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_insertion);
		
		mBanner = (SOMABanner) findViewById(R.id.BannerView);
		
		 mBanner.setPubID("YOUR_PUB_ID");
		 mBanner.setAdID("YOUR_AD_ID"); 
		 mBanner.setSOMABackgroundColor(Color.BLACK);
		 mBanner.setFontColor(Color.GRAY);
		 mBanner.setHideWhenError(false);
		
		
		edit = (EditText) findViewById(R.id.editext);
		image = (ImageView) findViewById(R.id.image);
		one = (CheckBox) findViewById(R.id.one);
		two = (CheckBox) findViewById(R.id.two);
		three = (CheckBox) findViewById(R.id.three);
		four = (CheckBox) findViewById(R.id.four);
		search = (Button) findViewById(R.id.button);
		
		View main = findViewById(R.id.imageparent);
		main.setBackgroundColor(Color.WHITE);
		
		// holds the length filter of the numeric code types
		filters = new InputFilter[1];


		// disabling stuffs before use
		edit.setEnabled(false);
		edit.setFocusableInTouchMode(false);
		
		one.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The box is already checked here, so this call does not change its state and
					// does not fire this listener again.
					one.setChecked(true);
					// Unchecking a box that was checked fires that box's listener, which disables
					// and clears the field. That is why the field is only enabled further down,
					// after all the others are unchecked; enabling it first would undo the change.
					two.setChecked(false);
					three.setChecked(false);
					four.setChecked(false);
					image.setBackgroundResource(R.drawable.codeone);

					// set a limit to the edit text to 8
					// numbers
					filters[0] = new LengthFilter(8);
					edit.setFilters(filters);

					// input as integer numbers
					edit.setInputType(InputType.TYPE_CLASS_NUMBER);

					// enabling before use
					edit.setEnabled(true);
					edit.setFocusableInTouchMode(true);

				} else {
					// disabling the use
					edit.setFocusableInTouchMode(false);
					// This branch runs both when the user unchecks the box directly and when
					// another box's listener unchecks it. Clearing the text means a 13-digit entry
					// never carries over into the 8-digit type.
					edit.setFocusable(false);
					edit.setEnabled(false);
					edit.setText("");
				}
			}

		});

		two.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					two.setChecked(true);
					one.setChecked(false);
					three.setChecked(false);
					four.setChecked(false);
					image.setBackgroundResource(R.drawable.codetwo);

					// set a limit to the edit text to 13
					// numbers
					filters[0] = new LengthFilter(13);
					edit.setFilters(filters);

					// input as integer numbers
					edit.setInputType(InputType.TYPE_CLASS_NUMBER);

					// enabling before use
					edit.setEnabled(true);
					edit.setFocusableInTouchMode(true);

				} else {
					// disabling the use
					edit.setFocusableInTouchMode(false);
					edit.setFocusable(false);
					edit.setEnabled(false);
					edit.setText("");
				}
			}

		});

		three.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					three.setChecked(true);
					one.setChecked(false);
					two.setChecked(false);
					four.setChecked(false);
					image.setBackgroundResource(R.drawable.codethree);

					// input as text
					edit.setFilters(new InputFilter[0]);
					edit.setInputType(InputType.TYPE_CLASS_TEXT);

					// enabling before use
					edit.setEnabled(true);
					edit.setFocusableInTouchMode(true);

				} else {
					// disabling the use
					edit.setFocusableInTouchMode(false);
					edit.setFocusable(false);
					edit.setEnabled(false);
					edit.setText("");
				}
			}

		});

		four.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					four.setChecked(true);
					one.setChecked(false);
					three.setChecked(false);
					two.setChecked(false);
					image.setBackgroundResource(R.drawable.codefour);

					// input as text
					edit.setFilters(new InputFilter[0]);
					edit.setInputType(InputType.TYPE_CLASS_TEXT);

					// enabling before use
					edit.setEnabled(true);
					edit.setFocusableInTouchMode(true);

				} else {
					// disabling the use
					edit.setFocusableInTouchMode(false);
					edit.setFocusable(false);
					edit.setEnabled(false);
					edit.setText("");
				}
			}

		});

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				result = edit.getText().toString();
				
				// With no box checked, the field is disabled and empty, so the toast appears.
				// Whitespace-only text counts as non-empty and is searched.
				if (!result.equals("")) {
					if (one.isChecked()) {
						Intent internet = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com/m/search?q="
										+ Uri.encode(result)));
						startActivity(internet);
					} else if (two.isChecked()) {
						Intent internet = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com/m/products?q="
										+ Uri.encode(result)
										+ "&source=desktop&hl=en"));
						startActivity(internet);
					} else if (three.isChecked()) {
						Intent internet = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com/m/search?q="
										+ Uri.encode(result)));
						startActivity(internet);
					} else if (four.isChecked()) {
						Intent internet = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.google.com/m/search?q="
										+ Uri.encode(result)));
						startActivity(internet);
					}
				}else{
					Toast.makeText(manual_insertion.this, "Please insert a code before search", Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	
	//Auto refresh of banner
		@Override
		protected void onPause() {
			super.onPause();
			mBanner.setAutoRefresh(false);		
		}

		@Override
		protected void onResume() {
			super.onResume();
			mBanner.setAutoRefresh(true);		
		}

		@Override
		protected void onStart() {
			// onStart runs before onResume, so refresh is already on here. This method also loads
			// the first ad, which is fetched on a separate thread with animation off.
			super.onStart();
			mBanner.setAutoRefresh(true);		
			mBanner.setAnimationOn(false);
			mBanner.fetchDrawableOnThread();
			mBanner.nextAd(60);
		}

}
