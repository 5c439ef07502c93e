package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * This activity lets the user type some text and encode it as a barcode, as Create_Url does for a
 * URL. Create_phone and Create_mail are this form with their own layout, field and prefix.
 */
public class FreeText extends Activity {

private final int layout;
private final int field;
private final String prefix;
private final String message;

private Button encode;
private EditText edit;

public FreeText() {
  this(R.layout.free_text, R.id.editfreetext, "", "Please insert a text before try to encode it");
}

FreeText(int layout, int field, String prefix, String message) {
  this.layout = layout;
  this.field = field;
  this.prefix = prefix;
  this.message = message;
}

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
  setContentView(layout);

  encode = (Button) findViewById(R.id.encode);
  edit = (EditText) findViewById(field);
  encode.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
      if (edit.getText().toString().equals(""))
        Toast.makeText(FreeText.this, message, Toast.LENGTH_LONG).show();
      else
        encodeBarcode("TEXT_TYPE", prefix + edit.getText().toString());
    }
  });
}
}
