/*
 * Checks the manual code entry screen, where each of four checkboxes picks a code type. A checked
 * box enables the text field with that type's length limit and input type, and the search button
 * opens a web search URL for the typed code. The field starts disabled, and unchecking the checked
 * box disables and empties it again.
 */
package valvadex.ai_progetto2003.SCAN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualInsertionTest {
    manual_insertion a;
    EditText edit;

    @Before
    public void setUp() {
        a = Robolectric.setupActivity(manual_insertion.class);
        edit = (EditText) a.findViewById(R.id.editext);
    }

    /**
     * A type box is clicked first, since the field takes text only once a type is chosen.
     */
    void type(int box, String code) {
        a.findViewById(box).performClick();
        assertTrue(edit.isEnabled());
        edit.setText(code);
    }

    /**
     * Returns the data URI of the intent the search button starts.
     */
    String search(int box, String code) {
        type(box, code);
        a.findViewById(R.id.button).performClick();
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    @Test
    public void codeTypesEnableTheFieldWithLimitAndInputType() {
        assertFalse(edit.isEnabled());
        // Sixteen digits are cut to the box's limit: eight for the first box, thirteen for the
        // second.
        type(R.id.one, "1234567890123456");
        assertEquals("12345678", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        type(R.id.two, "1234567890123456");
        assertEquals("1234567890123", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        // Checking a second box unchecks the first, so only one type is active at a time.
        assertFalse(((CheckBox) a.findViewById(R.id.one)).isChecked());
        type(R.id.three, "ab");
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        // The fourth box takes text and accepts all 21 characters here.
        type(R.id.four, "PALLET-2011-0042-BLUE");
        assertEquals("PALLET-2011-0042-BLUE", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        // Clicking the checked box again unchecks it, which disables and clears the field.
        a.findViewById(R.id.four).performClick();
        assertFalse(edit.isEnabled());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void searchOpensTheCodeTypesUrl() {
        String web = "http://www.google.com/m/search?q=";
        assertEquals(web + "12345678", search(R.id.one, "12345678"));
        assertEquals("http://www.google.com/m/products?q=1234567890123&source=desktop&hl=en", search(R.id.two, "1234567890123"));
        // The code is URL-encoded, with a space as %20 and a slash as %2F; the second type uses a
        // product search address instead.
        assertEquals(web + "A%20B", search(R.id.three, "A B"));
        assertEquals(web + "A%2FB", search(R.id.four, "A/B"));
    }

    @Test
    public void emptyFieldToasts() {
        // Search runs once with no type chosen and once with an empty code; both show a toast and
        // neither starts an activity.
        a.findViewById(R.id.button).performClick();
        type(R.id.one, "");
        a.findViewById(R.id.button).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please insert a code before search", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
