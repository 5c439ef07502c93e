package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This activity lets the user type a phone number and encode it as a barcode, as Create_Url does for a URL.
 */
public class Create_phone extends Activity {

private Button encode;
private EditText edit;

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
  setContentView(R.layout.create_phone);

  encode = (Button) findViewById(R.id.encode);
  edit = (EditText) findViewById(R.id.editphone);
  encode.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
      if (edit.getText().toString().equals(""))
        Toast.makeText(Create_phone.this, "Please insert a phone number before try to encode it", 50000).show();
      else
        encodeBarcode("TEXT_TYPE", "tel:" + edit.getText().toString());
    }
  });
}
}
