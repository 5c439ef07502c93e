/*
 * Reads ENCODE_TYPE and ENCODE_DATA from its intent and turns them into one string, building a
 * MECARD string for contacts. It then encodes that string with zxing's QRCodeWriter at a square
 * size derived from the screen and shows the result as a bitmap with the text under it. An unknown
 * type, empty contents or an encoding failure ends in a toast and finish, so no code is shown.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Shows the QR code of the ENCODE_DATA extra, with the encoded text under it. TEXT_TYPE data is a
 * String, CONTACT_TYPE data is a Bundle keyed by ContactsContract.Intents.Insert names.
 */
public class EncodeActivity extends Activity {

  /**
   * Opaque ARGB colours: set modules are drawn black, unset ones white.
   */
  private static final int WHITE = 0xFFFFFFFF;
  private static final int BLACK = 0xFF000000;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.encode);

    Intent intent = getIntent();
    String type = intent.getStringExtra("ENCODE_TYPE");
    String contents = null;
    // A missing or unknown ENCODE_TYPE leaves contents null, which the check below turns into a
    // toast and finish.
    if ("TEXT_TYPE".equals(type)) {
      contents = intent.getStringExtra("ENCODE_DATA");
    } else if ("CONTACT_TYPE".equals(type)) {
      contents = encodeContact(intent.getBundleExtra("ENCODE_DATA"));
    }

    if (contents == null || contents.length() == 0) {
      Toast.makeText(this, R.string.msg_encode_contents_failed, Toast.LENGTH_LONG).show();
      finish();
      // finish does not stop onCreate, so this return keeps it from trying to encode null
      // contents.
      return;
    }

    // The code fills 7/8 of the screen's smaller side.
    Display display = getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Example: a 480x800 screen gives 480 * 7 / 8 = 420 pixels a side; the multiplication comes
    // first, so integer division loses no more than one pixel.
    int smallerDimension = (width < height ? width : height) * 7 / 8;

    // zxing writes ISO-8859-1 by default; text that it can't hold is written as UTF-8.
    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
    // A string like "Città" fits ISO-8859-1 and gets no hint; one holding the euro sign does not,
    // so the UTF-8 hint is added.
    if (!Charset.forName("ISO-8859-1").newEncoder().canEncode(contents)) {
      hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    }

    try {
      // The same size is asked for on both sides, so the matrix and the bitmap built from it are
      // square.
      BitMatrix result = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE,
          smallerDimension, smallerDimension, hints);
      ImageView view = (ImageView) findViewById(R.id.image_view);
      view.setImageBitmap(toBitmap(result));
      TextView text = (TextView) findViewById(R.id.contents_text_view);
      text.setText(contents);
    } catch (WriterException e) {
      Toast.makeText(this, R.string.msg_encode_contents_failed, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Writes the contact as "MECARD:N:name;TEL:phone;EMAIL:email;ADR:address;;", leaving out the
   * empty fields. Returns null when there is nothing to encode.
   */
  private String encodeContact(Bundle bundle) {
    if (bundle == null) {
      return null;
    }
    // Example: a name "Ann" and a phone " 123 " give "MECARD:N:Ann;TEL:123;;": each value is
    // trimmed and ends with ';', and the extra ';' at the end closes the card.
    StringBuffer card = new StringBuffer("MECARD:");
    int fields = 0;
    String[] keys = {ContactsContract.Intents.Insert.NAME, ContactsContract.Intents.Insert.PHONE,
        ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.POSTAL};
    String[] prefixes = {"N:", "TEL:", "EMAIL:", "ADR:"};
    // keys and prefixes are parallel arrays; the same index pairs a Bundle key with its MECARD
    // field name.
    for (int i = 0; i < keys.length; i++) {
      String value = bundle.getString(keys[i]);
      if (value != null && value.trim().length() > 0) {
        card.append(prefixes[i]).append(value.trim()).append(';');
        fields++;
      }
    }
    // A Bundle whose four values are all missing or blank gives null, so onCreate shows the
    // failure toast.
    if (fields == 0) {
      return null;
    }
    return card.append(';').toString();
  }

  private static Bitmap toBitmap(BitMatrix matrix) {
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    // The pixels are stored row by row at y * width + x, which matches the stride of width passed
    // to setPixels.
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
      }
    }
    // ARGB_8888 keeps the full alpha and colour values of BLACK and WHITE.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
