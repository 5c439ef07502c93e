/*
 * Handles a decoded contact card with one button: pressing it casts the parsed result to an
 * address book result and passes its names, numbers, e-mails, addresses, note, organisation and
 * title to the base class's addContact.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.AddressBookParsedResult;

/**
 * A contact card: its button adds it to the contacts.
 */
public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public int getButtonText(int index) {
		return R.string.button_add_contact;
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_address_book;
	}

	@Override
	public void handleButtonPress(int index) {
		// The cast holds only when this handler was built for an address book result; any other
		// parsed type throws ClassCastException here.
		AddressBookParsedResult contact = (AddressBookParsedResult) getResult();
		addContact(contact.getNames(), contact.getPhoneNumbers(), contact.getEmails(), contact.getAddresses(),
				contact.getNote(), contact.getOrg(), contact.getTitle());
	}
}
