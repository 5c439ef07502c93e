package valvadex.ai_progetto2003.SCAN;

/**
 * This activity lets the user type an e-mail address and encode it as a "mailto:" barcode.
 */
public class Create_mail extends FreeText {

public Create_mail() {
  super(R.layout.create_email, R.id.editmail, "mailto:", "Please insert an e-mail address before try to encode it");
}
}
