/*
 * Exercises account editing, registration errors, password change and logout through real screens,
 * against the service that AppTestBase starts. loggedIn runs after the base class setup, so every
 * test starts with one finished account and a location already set. Most tests reach a screen by
 * logging in and then choosing a menu item through fromMenu. The error tests feed several inputs
 * into one screen in turn and compare the result view with the expected string resource.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class AccountEditTest extends AppTestBase {

	@Before
	public void loggedIn() {
		// vLocation is static and the base class resets it to null before each test, so it has to
		// be set again here.
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
	}

	/**
	 * Clicks the menu item on the screen that login opened and returns whatever that click
	 * started; if the item starts nothing, next throws AssertionError.
	 */
	private static Activity fromMenu(int item) {
		Activity result = logIn("ann", "pw1");
		shadowOf(result).clickMenuItem(item);
		return next(result);
	}

	@Test
	public void editPhoneEmailTwoStepAndJoinCompany() {
		Activity edit = fromMenu(R.id.edit_account);
		assertEquals("ann@example.com", text(edit, R.id.email_entry));
		// Entered with brackets, spaces, a dash and an extension; after saving, the session user
		// holds 5552223333 X12, so the formatting is dropped while the extension stays.
		type(edit, R.id.telephone_entry, "(555) 222-3333 X12");
		type(edit, R.id.email_entry, "ann@acme.com");
		// Ticking two-step makes the next login ask for a code, which the second half of this test
		// relies on.
		click(edit, R.id.authen_checkbox);
		click(edit, R.id.corporate_checkbox);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.corp_name_entry).getVisibility());
		type(edit, R.id.corp_name_entry, "Acme");
		type(edit, R.id.corp_pwd_entry, "c1");
		click(edit, R.id.change_details_button);
		Activity done = next(edit);
		assertEquals("ann " + done.getString(R.string.succeed_edit), text(done, R.id.editAccountResultView));
		assertEquals("5552223333 X12", AbstractActivity.user.getTelephone());

		// The second login must open the code screen and send the code to the new email, which
		// shows that both edits reached the service.
		Activity code = logIn("ann", "pw1");
		assertTrue(code instanceof EnterAuthenCodeActivity);
		assertTrue(lastLine().startsWith("email to ann@acme.com"));
		type(code, R.id.secret_key, lastCode());
		click(code, R.id.enter_secret_key_button);
		// Entering the digits from the last message finishes the two-step login; the company
		// joined above is then expected on the session user.
		shadowOf(next(code)).clickMenuItem(R.id.edit_account);
		assertEquals("Acme", AbstractActivity.user.getCompanyName());
	}

	@Test
	public void existingCompanyShowsReadOnly() {
		// The company is joined directly through the service before the screen opens, so the edit
		// screen shows it filled and disabled, and saving with no changes still reaches the result
		// screen.
		call("EditAccount", "userName", "ann", "corpName", "Acme", "corpPwd", "c1");
		Activity edit = fromMenu(R.id.edit_account);
		assertEquals("Acme", text(edit, R.id.corp_name_entry));
		assertFalse(edit.findViewById(R.id.corp_name_entry).isEnabled());
		click(edit, R.id.change_details_button);
		assertTrue(next(edit) instanceof EditAccountResultActivity);
	}

	@Test
	public void editAccountErrorCodesShowTheirMessages() {
		// A second account provides a phone and an email already in use, and a company with the
		// password c1, so the duplicate and wrong-password cases have something to clash with.
		createAccount("bob", "pw", "bob@example.com", "5559999999", false);
		call("EditAccount", "userName", "bob", "corpName", "Acme", "corpPwd", "c1");
		Activity edit = fromMenu(R.id.edit_account);
		// Each row is telephone, email, company password, and row i must show messages[i]; e.g.
		// row 0 types the two-digit phone 12 and expects invalid_telephone, and an empty company
		// password also leaves the company name empty.
		String[][] cases = { { "12", "", "" }, { "", "not-an-email", "" }, { "5559999999", "", "" },
				{ "", "bob@example.com", "" }, { "", "", "wrong" } };
		int[] messages = { R.string.invalid_telephone, R.string.invalid_email, R.string.duplicate_telephone,
				R.string.duplicate_email, R.string.invalid_pwd_entry };
		// Ticked once before the loop so that the company fields are shown for every case.
		click(edit, R.id.corporate_checkbox);
		for (int i = 0; i < cases.length; i++) {
			type(edit, R.id.telephone_entry, cases[i][0]);
			type(edit, R.id.email_entry, cases[i][1]);
			type(edit, R.id.corp_name_entry, cases[i][2].isEmpty() ? "" : "Acme");
			type(edit, R.id.corp_pwd_entry, cases[i][2]);
			click(edit, R.id.change_details_button);
			assertEquals(edit.getString(messages[i]), text(edit, R.id.change_details_view));
		}
	}

	@Test
	public void registerErrorCodesShowTheirMessages() {
		RegisterActivity register = launch(RegisterActivity.class);
		// Rows are name, password, confirmation: a mismatch, an empty password, then the name
		// already taken in loggedIn.
		String[][] cases = { { "new", "a", "b" }, { "new", "", "" }, { "ann", "x", "x" } };
		int[] messages = { R.string.password_match, R.string.invalid_password, R.string.invalid_username };
		for (int i = 0; i < cases.length; i++) {
			type(register, R.id.new_user_name_entry, cases[i][0]);
			type(register, R.id.new_password_entry, cases[i][1]);
			type(register, R.id.confirm_password_entry, cases[i][2]);
			click(register, R.id.register_button);
			assertEquals(register.getString(messages[i]), text(register, R.id.register_results_view));
		}
	}

	@Test
	public void changePasswordFromMenu() {
		// With both fields left empty the screen must show invalid_password and stay open; a
		// matching pair then opens the login result, and the new password works for a fresh login.
		Activity change = fromMenu(R.id.change_password);
		click(change, R.id.change_password_button);
		assertEquals(change.getString(R.string.invalid_password), text(change, R.id.change_password_results_view));
		type(change, R.id.new_password_entry, "pw2");
		type(change, R.id.confirm_password_entry, "pw2");
		click(change, R.id.change_password_button);
		assertTrue(next(change) instanceof LoginResultActivity);
		assertTrue(logIn("ann", "pw2") instanceof LoginResultActivity);
	}

	@Test
	public void logOutFromMenu() {
		// The session is left on a VerifyActivity launched directly, so logout is tested from a
		// screen other than the login result.
		logIn("ann", "pw1");
		VerifyActivity verify = launch(VerifyActivity.class);
		shadowOf(verify).clickMenuItem(R.id.logout);
		Activity shown = next(verify);
		assertNull(AbstractActivity.user);
		assertNull(AbstractActivity.getLoginCookie());
		assertEquals(shown.getString(R.string.logout), text(shown, R.id.loginResultView));

		// A second logout, this time from the login result screen; afterwards the user type is
		// back to CONSUMER and productEntry is hidden in the menu of the screen shown.
		createAccount("valida", "pw1", "admin@example.com", "5550000000", false);
		Activity result = logIn("valida", "pw1");
		shadowOf(result).clickMenuItem(R.id.logout);
		shown = next(result);
		assertEquals(shown.getString(R.string.logout), text(shown, R.id.loginResultView));
		assertEquals(AbstractActivity.UserType.CONSUMER, AbstractActivity.userType);
		assertFalse(shadowOf(shown).getOptionsMenu().findItem(R.id.productEntry).isVisible());
	}
}
