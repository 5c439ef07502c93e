/*
 * Chooses the handler that shows and acts on a decoded barcode. The raw ZXing result is first
 * parsed into a typed ParsedResult, and the type of that result picks one handler class. Each
 * handler gets the calling activity and the parsed result. The product and ISBN handlers also get
 * the raw result.
 */
package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
    private ResultHandlerFactory() {
    }

    /**
     * The checks run in order and the first match wins. Any type not listed here falls through to
     * the plain-text handler, so the method never returns null.
     */
    public static ResultHandler makeResultHandler(Activity activity, Result result) {
        ParsedResult parsedResult = parseResult(result);
        ParsedResultType type = parsedResult.getType();
        if (type.equals(ParsedResultType.ADDRESSBOOK)) {
            return new AddressBookResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
            return new EmailAddressResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.PRODUCT)) {
            // Product and ISBN handlers receive the unparsed Result as well, since they need the
            // raw scan alongside the parsed fields.
            return new ProductResultHandler(activity, parsedResult, result);
        }
        if (type.equals(ParsedResultType.URI)) {
            return new URIResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.WIFI)) {
            return new WifiResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.TEXT)) {
            return new TextResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.GEO)) {
            return new GeoResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.TEL)) {
            return new TelResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.SMS)) {
            return new SMSResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.CALENDAR)) {
            return new CalendarResultHandler(activity, parsedResult);
        }
        if (type.equals(ParsedResultType.ISBN)) {
            return new ISBNResultHandler(activity, parsedResult, result);
        }
        return new TextResultHandler(activity, parsedResult);
    }

    private static ParsedResult parseResult(Result rawResult) {
        // ZXing's ResultParser tries its known formats on the raw text and falls back to a text
        // result when none match.
        return ResultParser.parseResult(rawResult);
    }
}
