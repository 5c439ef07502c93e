/*
 * Reads a latitude and a longitude from two text fields and, on a button press, sends them as one
 * "geo:latitude,longitude" string to EncodeActivity, which draws the QR code; if either field is
 * empty a toast asks for both instead.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This activity lets the user type a latitude and a longitude and encode them as a barcode, as Create_Url does
 * for a URL.
 */
public class Create_gps extends Activity {

private Button encode;
private EditText edit;
private EditText edit2;

/**
 * Starts EncodeActivity with the zxing ENCODE action and the two extras it reads; TEXT_TYPE tells
 * it that ENCODE_DATA is a plain String.
 */
private void encodeBarcode(String contentsType, String contentsToEncode) {
  Intent intent = new Intent(this, EncodeActivity.class);
  intent.setAction("com.google.zxing.client.android.ENCODE");
  intent.putExtra("ENCODE_TYPE", contentsType);
  intent.putExtra("ENCODE_DATA", contentsToEncode);
  startActivity(intent);
}

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.create_gps);

  encode = (Button) findViewById(R.id.encode);
  edit = (EditText) findViewById(R.id.editLatitude);
  edit2 = (EditText) findViewById(R.id.editLongitude);
  encode.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
      // Only empty fields are rejected: the values are not checked as numbers, so "45.1" and "7.6"
      // give "geo:45.1,7.6" and any other text is passed on as typed.
      if (edit.getText().toString().equals("") || edit2.getText().toString().equals(""))
        Toast.makeText(Create_gps.this, "Please insert latitude and longitude before try to encode them", Toast.LENGTH_LONG).show();
      else
        encodeBarcode("TEXT_TYPE", "geo:" + edit.getText().toString() + "," + edit2.getText().toString());
    }
  });
}
}
