/*
 * Checks the AccountFormat input filter on a bare EditText: a leading point gains a zero in front,
 * and a third decimal is dropped.
 */
package find.com.findyou.findyou.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The money fields (F2 advert cost, F6 wallet, G4 price) take at most two decimals. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormatTest {

	private EditText moneyField() {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.setFilters(new InputFilter[] { new AccountFormat() });
		return et;
	}

	@Test
	public void leadingPointBecomesZeroPoint() {
		EditText et = moneyField();
		et.append(".");
		assertEquals("0.", et.getText().toString());
	}

	@Test
	public void keepsTwoDecimalsAndDropsTheThird() {
		EditText et = moneyField();
		// Each character is appended on its own so that the filter judges every insertion against
		// the text so far.
		for (char c : "12.345".toCharArray()) {
			et.append(String.valueOf(c));
		}
		assertEquals("12.34", et.getText().toString());
	}
}
