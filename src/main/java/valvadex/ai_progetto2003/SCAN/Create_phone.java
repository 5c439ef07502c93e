package valvadex.ai_progetto2003.SCAN;

/**
 * This activity lets the user type a phone number and encode it as a "tel:" barcode.
 */
public class Create_phone extends FreeText {

public Create_phone() {
  super(R.layout.create_phone, R.id.editphone, "tel:", "Please insert a phone number before try to encode it");
}
}
