/*
 * Drives the login screens through Robolectric against the test `service`. Each test seeds an
 * account with createAccount or raw call(...) requests, types into views by id and clicks buttons.
 * It then follows next(...) to the activity that was started and checks result texts and the
 * static session state on AbstractActivity (user, userType, the login cookie). The cases are plain
 * and two-step login, resuming a part-done registration, renewing an expired password, and
 * password or user-name recovery through a security question. Codes the service sends are read
 * back with lastCode() and lastLine(), and answerTo maps the question on screen to the answer
 * createAccount seeded for it.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	/**
	 * Runs before each test so every screen launched here sees the same non-null location in the
	 * static AbstractActivity.vLocation.
	 */
	@Before
	public void located() {
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
	}

	/**
	 * A wrong password and an unknown name both give the same failed_login_2 text, so the message
	 * does not say which part was wrong. The second attempt retypes only the name, so it runs with
	 * the bad password still in its field.
	 */
	@Test
	public void wrongPasswordOrUnknownNameFailsAndRightOneLogsIn() {
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_name_entry, "ann");
		type(login, R.id.password_entry, "bad");
		click(login, R.id.login_button);
		assertEquals(login.getString(R.string.failed_login_2), text(login, R.id.login_results_view));
		type(login, R.id.user_name_entry, "nobody");
		click(login, R.id.login_button);
		assertEquals(login.getString(R.string.failed_login_2), text(login, R.id.login_results_view));
		type(login, R.id.user_name_entry, "ann");
		type(login, R.id.password_entry, "pw1");
		click(login, R.id.login_button);
		// A correct login moves on to LoginResultActivity and leaves a session cookie and the
		// CONSUMER user type in AbstractActivity's static state.
		assertTrue(next(login) instanceof LoginResultActivity);
		assertTrue(AbstractActivity.getLoginCookie().getValue().startsWith("session="));
		assertEquals(AbstractActivity.UserType.CONSUMER, AbstractActivity.userType);
	}

	/**
	 * With the last createAccount argument true, the right password alone opens the code screen
	 * with caller "login" and leaves AbstractActivity.user null; only the sent code completes the
	 * login.
	 */
	@Test
	public void twoStepLoginAsksForTheSentCode() {
		createAccount("ann", "pw1", "ann@example.com", "5551234567", true);
		Activity code = logIn("ann", "pw1");
		assertEquals("login", code.getIntent().getStringExtra("caller"));
		assertNull(AbstractActivity.user);
		type(code, R.id.secret_key, lastCode());
		click(code, R.id.enter_secret_key_button);
		assertTrue(next(code) instanceof LoginResultActivity);
		assertEquals("ann", AbstractActivity.user.getUserName());
	}

	/**
	 * Only the user name sets this account apart from the consumer accounts in the other tests,
	 * yet after login userType is ADMIN.
	 */
	@Test
	public void adminValidaGetsAdminType() {
		createAccount("valida", "pw1", "admin@example.com", "5550000000", false);
		logIn("valida", "pw1");
		assertEquals(AbstractActivity.UserType.ADMIN, AbstractActivity.userType);
	}

	@Test
	public void unfinishedRegistrationResumesAtItsStage() {
		// The Register and Disclaimer requests leave the account part-way through registration, so
		// logIn stops at EditAccountActivity instead of the result screen.
		call("Register", "userName", "cat", "password", "pw");
		call("Disclaimer", "userName", "cat");
		assertTrue(logIn("cat", "pw") instanceof EditAccountActivity);
		// The session is cleared and registrationStatus is set to STAGE_COMPLETE before
		// registering again with the same name and password. Saving the contact details then leads
		// to the security-question screen while the user is still not logged in.
		AbstractActivity.user = null;
		AbstractActivity.registrationStatus = AbstractActivity.STAGE_COMPLETE;
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.new_user_name_entry, "cat");
		type(register, R.id.new_password_entry, "pw");
		type(register, R.id.confirm_password_entry, "pw");
		click(register, R.id.register_button);
		AbstractActivity edit = (EditAccountActivity) next(register);
		type(edit, R.id.telephone_entry, "5557654321");
		type(edit, R.id.email_entry, "cat@example.com");
		click(edit, R.id.change_details_button);
		assertTrue(next(edit) instanceof EnterSecurityQuestionsActivity);
		assertFalse(edit.loggedIn());
	}

	@Test
	public void expiredPasswordIsRenewedWithASecretKey() {
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		// A zero password lifetime plus the short sleep leaves the stored password expired, so
		// logIn is routed to ChooseDeliveryMethodActivity instead of logging in.
		service.setPasswordLifetime(Duration.ZERO);
		sleepPastNow();
		Activity delivery = logIn("ann", "pw1");
		assertTrue(delivery instanceof ChooseDeliveryMethodActivity);
		click(delivery, R.id.delivery_method_button);
		Activity secret = next(delivery);
		type(secret, R.id.secret_key, lastCode());
		// The lifetime goes back to one day before the key is submitted, so the password renewed
		// by this step is still valid for the last logIn with the same password.
		service.setPasswordLifetime(Duration.ofDays(1));
		click(secret, R.id.enter_secret_key_button);
		assertTrue(next(secret) instanceof LoginActivity);
		assertTrue(logIn("ann", "pw1") instanceof LoginResultActivity);
	}

	@Test
	public void forgotPasswordSendsTemporaryPasswordThatMustBeChanged() {
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		LoginActivity login = launch(LoginActivity.class);
		// The forgot-password link opens the by-name retrieval screen; an unknown name keeps that
		// screen open with the no_account message.
		click(login, R.id.forgot_password);
		Activity byName = next(login);
		type(byName, R.id.instructions_entry, "nobody");
		click(byName, R.id.retrieval_info_button);
		assertEquals(byName.getString(R.string.no_account), text(byName, R.id.retrieval_info_view));
		type(byName, R.id.instructions_entry, "ann");
		click(byName, R.id.retrieval_info_button);
		Activity question = next(byName);
		// With allowableQuestions at 0, a fresh AnswerSecurityQuestionActivity built from the same
		// intent finishes at once. The question screen that is already open is still used
		// afterwards.
		AbstractActivity.allowableQuestions = 0;
		assertTrue(Robolectric.buildActivity(AnswerSecurityQuestionActivity.class, question.getIntent()).setup().get().isFinishing());
		type(question, R.id.answer, "wrong");
		click(question, R.id.answer_security_question_button);
		assertEquals(question.getString(R.string.answer_fail), text(question, R.id.answer_security_question_view));
		// answerTo reads which question the screen shows, since the test does not fix which one
		// appears.
		type(question, R.id.answer, answerTo(question));
		click(question, R.id.answer_security_question_button);
		assertTrue(next(question) instanceof LoginActivity);
		// The correct answer returns to login, and the last code the service sent is then the
		// temporary password.
		String temporary = lastCode();

		// The temporary password leads to ChangePasswordActivity. Mismatched new and confirm
		// entries give password_match; matching entries go on to LoginResultActivity, after which
		// the new password logs in normally.
		Activity change = logIn("ann", temporary);
		assertTrue(change instanceof ChangePasswordActivity);
		type(change, R.id.new_password_entry, "pw2");
		type(change, R.id.confirm_password_entry, "pw3");
		click(change, R.id.change_password_button);
		assertEquals(change.getString(R.string.password_match), text(change, R.id.change_password_results_view));
		type(change, R.id.confirm_password_entry, "pw2");
		click(change, R.id.change_password_button);
		assertTrue(next(change) instanceof LoginResultActivity);
		assertTrue(logIn("ann", "pw2") instanceof LoginResultActivity);
	}

	@Test
	public void twoStepForgotPasswordSendsACodeFirst() {
		// With two-step login on and the method switch turned off, the right answer leads to a
		// code screen with caller "lost", and the code goes out by SMS to the account's phone
		// rather than by email.
		createAccount("ann", "pw1", "ann@example.com", "5551234567", true);
		GetRetrievalInfoWithUserNameActivity byName = launch(GetRetrievalInfoWithUserNameActivity.class);
		type(byName, R.id.instructions_entry, "ann");
		((android.widget.Switch) byName.findViewById(R.id.method_switch2)).setChecked(false);
		click(byName, R.id.retrieval_info_button);
		Activity question = next(byName);
		type(question, R.id.answer, answerTo(question));
		click(question, R.id.answer_security_question_button);
		Activity code = next(question);
		assertEquals("lost", code.getIntent().getStringExtra("caller"));
		assertTrue(lastLine().startsWith("SMS to 5551234567: Your sign-in code"));
		// A wrong code keeps the screen and shows invalid_pwd_entry. The right code returns to
		// login, and the last code sent after it is a temporary password that leads to
		// ChangePasswordActivity.
		type(code, R.id.secret_key, "1");
		click(code, R.id.enter_secret_key_button);
		assertEquals(code.getString(R.string.invalid_pwd_entry), text(code, R.id.enter_secret_key_view));
		type(code, R.id.secret_key, lastCode());
		click(code, R.id.enter_secret_key_button);
		assertTrue(next(code) instanceof LoginActivity);
		assertTrue(logIn("ann", lastCode()) instanceof ChangePasswordActivity);
	}

	@Test
	public void expiredTemporaryPasswordAlertsThenRecoversByName() {
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		// The security question is answered directly through call with answer a2 for question 2,
		// matching answerTo's "a" + n pattern; useEmail true sends the temporary password by
		// email.
		call("AnswerSecurityQuestion", "userName", "ann", "useEmail", true, "answer", "a2", "questionNumber", 2);
		// A zero temporary-password lifetime plus the sleep makes that password already expired
		// when it is typed.
		service.setTempPasswordLifetime(Duration.ZERO);
		sleepPastNow();
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_name_entry, "ann");
		type(login, R.id.password_entry, lastCode());
		click(login, R.id.login_button);
		// The expiry is reported in an alert, and its neutral button leads to
		// GetRetrievalInfoWithUserNameActivity.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(next(login) instanceof GetRetrievalInfoWithUserNameActivity);
	}

	@Test
	public void forgotUserNameIsSentAfterTheQuestion() {
		// The forgot-username path takes the account's email address and asks a security question;
		// the right answer returns to login and emails the user name.
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.forgot_username);
		Activity byEmail = next(login);
		type(byEmail, R.id.instructions_entry, "ann@example.com");
		click(byEmail, R.id.retrieval_info_button);
		Activity question = next(byEmail);
		type(question, R.id.answer, answerTo(question));
		click(question, R.id.answer_security_question_button);
		assertTrue(next(question) instanceof LoginActivity);
		assertEquals("email to ann@example.com: Your user name is ann", lastLine());
	}

	/** The answer createAccount gave to the question the screen shows. */
	private static String answerTo(Activity question) {
		// Question n, counted from 1 in this array's order, has answer "a" + n. For example, a
		// screen whose question view shows question3's text yields "a3".
		int[] ids = { R.string.question1, R.string.question2, R.string.question3, R.string.question4, R.string.question5 };
		for (int i = 0; i < ids.length; i++) {
			if (question.getString(ids[i]).equals(text(question, R.id.question))) {
				return "a" + (i + 1);
			}
		}
		// Reached when the question view matches none of the five strings, for instance when it is
		// empty, which fails the test.
		throw new AssertionError("no question shown");
	}

	/**
	 * Sleeping 5 ms moves the clock past any expiry time set with a zero lifetime, so that time is
	 * strictly in the past when the next step checks it.
	 */
	private static void sleepPastNow() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than letting it continue without the time having
			// passed.
			throw new AssertionError(e);
		}
	}
}
