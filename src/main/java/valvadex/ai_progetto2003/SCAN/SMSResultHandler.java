/*
 * Handles SMS barcodes. It shows the recipients, subject and body, and offers two actions: send as
 * SMS or send as MMS.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

public final class SMSResultHandler extends ResultHandler {
    /**
     * The position in this array is the button id passed to handleButtonPress: 0 is SMS and 1 is
     * MMS.
     */
    private static final int[] buttons = {R.string.button_sms, R.string.button_mms};

    public SMSResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return buttons.length;
    }

    @Override
    public int getButtonText(int index) {
        return buttons[index];
    }

    @Override
    public CharSequence getDisplayContents() {
        SMSParsedResult smsResult = (SMSParsedResult) getResult();
        // The 50 is only the starting capacity; the buffer grows as needed.
        StringBuffer stringBuffer = new StringBuffer(50);
        String[] numbers = smsResult.getNumbers();
        String[] formattedNumbers = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            formattedNumbers[i] = PhoneNumberUtils.formatNumber(numbers[i]);
        }
        // maybeAppend adds only non-empty values, each on a new line. The order is numbers, then
        // subject, then body.
        ParsedResult.maybeAppend(formattedNumbers, stringBuffer);
        ParsedResult.maybeAppend(smsResult.getSubject(), stringBuffer);
        ParsedResult.maybeAppend(smsResult.getBody(), stringBuffer);
        return stringBuffer.toString();
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_sms;
    }

    @Override
    public void handleButtonPress(int buttonId) {
        SMSParsedResult smsResult = (SMSParsedResult) getResult();
        switch (buttonId) {
            case 0:
                // Only the first recipient is used, and the subject is dropped because plain SMS
                // has none.
                sendSMS(smsResult.getNumbers()[0], smsResult.getBody());
                return;
            case 1:
                sendMMS(smsResult.getNumbers()[0], smsResult.getSubject(), smsResult.getBody());
                return;
            default:
                return;
        }
    }
}
