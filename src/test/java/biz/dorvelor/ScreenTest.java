/*
 * Checks behaviour shared across screens: language menu items restarting VerifyActivity in a new
 * locale, the contact screen, options-menu items that follow the login state and user type, and
 * the verify layout's orientation. After the session changes, the menu is re-evaluated by calling
 * onPrepareOptionsMenu by hand.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ScreenTest extends AppTestBase {

	@Test
	public void eachLanguageItemRestartsTheScreenInThatLanguage() {
		// The three arrays line up by index: menu item, expected default language and the verify
		// button text in that language. english comes last, so the run ends in the US locale.
		int[] items = { R.id.mandarin, R.id.german, R.id.spanish, R.id.french, R.id.portugeuse, R.id.arabic,
				R.id.russian, R.id.japanese, R.id.english };
		String[] languages = { "zh", "de", "es", "fr", "pt", "ar", "ru", "ja", "en" };
		String[] verify = { "验证", "Prüfen", "Verificar", "Vérifier", "Verificar", "تحقق", "Проверить", "確認", "Verify" };
		Activity screen = launch(VerifyActivity.class);
		for (int i = 0; i < items.length; i++) {
			// Each item finishes the current screen and changes the default Locale; next gives the
			// restarted screen, and the following item is clicked on it.
			shadowOf(screen).clickMenuItem(items[i]);
			assertTrue(screen.isFinishing());
			assertEquals(languages[i], Locale.getDefault().getLanguage());
			screen = next(screen);
			assertEquals(verify[i], text(screen, R.id.button));
		}
		assertEquals(Locale.US, AbstractActivity.getLocale());
	}

	@Test
	public void contactScreenFromMenu() {
		Activity screen = launch(VerifyActivity.class);
		shadowOf(screen).clickMenuItem(R.id.contact);
		Activity contact = next(screen);
		assertTrue(contact instanceof ContactActivity);
		// The contact text is the first child of the first view inside the content frame.
		ViewGroup content = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(contact.getString(R.string.contact_text), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void menuFollowsTheSession() {
		Activity screen = launch(VerifyActivity.class);
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertFalse(menu.findItem(R.id.logout).isVisible());
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		logIn("ann", "pw1");
		// Calling onPrepareOptionsMenu here makes the menu reflect the session that logIn changed
		// on other screens.
		screen.onPrepareOptionsMenu(menu);
		assertEquals("ann", menu.findItem(R.id.login).getTitle().toString());
		assertTrue(menu.findItem(R.id.productEntry).isVisible());
		assertTrue(menu.findItem(R.id.edit_account).isVisible());
		shadowOf(screen).clickMenuItem(R.id.logout);
		screen.onPrepareOptionsMenu(menu);
		assertEquals(screen.getString(R.string.login), menu.findItem(R.id.login).getTitle().toString());
		assertFalse(menu.findItem(R.id.view_loyalty_points).isVisible());
		// Even when logged out, an ADMIN userType makes productEntry visible.
		AbstractActivity.userType = AbstractActivity.UserType.ADMIN;
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.productEntry).isVisible());
	}

	@Test
	public void verifyLayoutFollowsOrientation() {
		ActivityController<VerifyActivity> controller = Robolectric.buildActivity(VerifyActivity.class).setup();
		LinearLayout layout = controller.get().findViewById(R.id.verifyLayout);
		// The same layout object is checked after each configuration change, so the running
		// activity changes the orientation of its existing view.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
	}
}
