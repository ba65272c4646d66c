/*
 * Checks VerifyActivity as first launched: the verify button text, a key hint in which one
 * character escape is replaced by another, and an options menu in the logged-out state that still
 * offers the language items.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;

public class VerifyScreenTest extends AppTestBase {

	@Test
	public void launcherOpensVerifyScreenWithItsViewsAndMenu() {
		VerifyActivity screen = launch(VerifyActivity.class);
		assertEquals(screen.getString(R.string.verify), text(screen, R.id.button));
		String hint = ((EditText) screen.findViewById(R.id.valKeyText)).getHint().toString();
		assertTrue(hint.contains("\uD83D\uDD11"));
		assertFalse(hint.contains("\u26BF"));
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertNotNull(menu);
		assertEquals(screen.getString(R.string.login), menu.findItem(R.id.login).getTitle().toString());
		assertFalse(menu.findItem(R.id.productEntry).isVisible());
		assertNotNull(menu.findItem(R.id.japanese));
	}
}
