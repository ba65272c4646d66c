/*
 * Walks a new account through every registration screen, from login to the secret key, and then
 * logs in with it; a second test checks that declining the disclaimer returns to login. Each step
 * types into the current screen, clicks, and opens the screen that click started through next.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class AccountTest extends AppTestBase {

	@Test
	public void registerFromLoginThroughEveryStageThenLogIn() {
		// Needed because the base class clears vLocation, and the login result text checked at the
		// end ends with this place.
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.register);
		Activity register = next(login);
		type(register, R.id.new_user_name_entry, "ann");
		type(register, R.id.new_password_entry, "pw1");
		type(register, R.id.confirm_password_entry, "pw1");
		click(register, R.id.register_button);
		Activity disclaimer = next(register);
		assertTrue(disclaimer instanceof DisclaimerActivity);
		click(disclaimer, R.id.acceptBtn);
		Activity edit = next(disclaimer);
		type(edit, R.id.telephone_entry, "555-123-4567");
		type(edit, R.id.email_entry, "ann@example.com");
		click(edit, R.id.change_details_button);
		Activity questions = next(edit);
		assertTrue(questions instanceof EnterSecurityQuestionsActivity);
		type(questions, R.id.answer1, "rex");
		type(questions, R.id.answer2, "york");
		// With only two answers the screen shows three_questions_fail and stays open; adding a
		// third answer is enough to move on.
		click(questions, R.id.enter_security_questions_button);
		assertEquals(questions.getString(R.string.three_questions_fail), text(questions, R.id.enter_security_questions_view));
		type(questions, R.id.answer5, "rice");
		click(questions, R.id.enter_security_questions_button);
		Activity delivery = next(questions);
		click(delivery, R.id.delivery_method_button);
		// The first outbox entry is the secret key, sent by email because that delivery method was
		// chosen.
		assertTrue(service.outbox().get(0).startsWith("email to ann@example.com: Your secret key is "));
		Activity secret = next(delivery);
		// The wrong key 000 must show invalid_pwd_entry; lastCode then takes the digits from the
		// sent message, which finishes registration and returns to login.
		type(secret, R.id.secret_key, "000");
		click(secret, R.id.enter_secret_key_button);
		assertEquals(secret.getString(R.string.invalid_pwd_entry), text(secret, R.id.enter_secret_key_view));
		type(secret, R.id.secret_key, lastCode());
		click(secret, R.id.enter_secret_key_button);
		assertTrue(next(secret) instanceof LoginActivity);

		Activity result = logIn("ann", "pw1");
		assertTrue(text(result, R.id.loginResultView).startsWith("ann " + result.getString(R.string.succeed_login) + "Leeds, Yorkshire, UK"));
		// The phone typed as 555-123-4567 is stored as digits only.
		assertEquals("5551234567", AbstractActivity.user.getTelephone());
	}

	@Test
	public void declineGoesBackToLogin() {
		// The account exists on the service but its registration is unfinished, and the session
		// user is set by hand because the disclaimer screen is launched directly.
		call("Register", "userName", "bob", "password", "pw");
		AbstractActivity.user = new biz.dorvelor.domain.User();
		AbstractActivity.user.setUserName("bob");
		DisclaimerActivity disclaimer = launch(DisclaimerActivity.class);
		click(disclaimer, R.id.declineBtn);
		assertTrue(next(disclaimer) instanceof LoginActivity);
	}
}
