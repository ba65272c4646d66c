/*
 * Exercises product entry and verification through Robolectric. The @Before step gives the test
 * account a corpName and corpPwd through an EditAccount call. productEntry logs in and opens the
 * entry screen from its menu, enter fills and submits that screen, and verify submits a serial and
 * key on VerifyActivity. The tests check the green, yellow and red verify results with their
 * colours, missing fields and location, scan results landing in the right fields, the survey and
 * its stored answers, each product-entry message, and loyalty points. Static AbstractActivity
 * fields (vLocation, user, userId) are changed directly to steer the cases.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.dorvelor.domain.ValidData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductTest extends AppTestBase {

	@Before
	public void companyUser() {
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		call("EditAccount", "userName", "ann", "corpName", "Acme", "corpPwd", "c1");
	}

	/**
	 * Logs in, picks productEntry from the options menu of the screen the login ended on, and
	 * returns the screen that the click started. This works only while that screen's menu offers
	 * productEntry.
	 */
	private Activity productEntry() {
		Activity result = logIn("ann", "pw1");
		shadowOf(result).clickMenuItem(R.id.productEntry);
		return next(result);
	}

	private static void enter(Activity entry, String name, String serial, String key) {
		type(entry, R.id.product_name_entry, name);
		type(entry, R.id.serial_entry, serial);
		type(entry, R.id.validation_key_entry, key);
		// The product code is always PC-1, so submissions differ only in name, serial and key, and
		// the clear test can show that this field is kept.
		type(entry, R.id.product_code_entry, "PC-1");
		click(entry, R.id.enter_product_button);
	}

	/**
	 * The same button later reads validate_again, so after a result it must be clicked once to
	 * reset the form before this is called again.
	 */
	private static void verify(Activity screen, String serial, String key) {
		type(screen, R.id.serialText, serial);
		type(screen, R.id.valKeyText, key);
		click(screen, R.id.button);
	}

	@Test
	public void enteredProductVerifiesGreenThenYellowAndUnknownPairRed() {
		enter(productEntry(), "Widget", "SN1", "K1");
		// The first verification of a newly entered pair is green. It lists product and vendor,
		// ends with the city and region (the country is left out), hides the inputs and relabels
		// the button validate_again.
		VerifyActivity screen = launch(VerifyActivity.class);
		verify(screen, "SN1", "K1");
		String shown = text(screen, R.id.resultsView);
		assertTrue(shown, shown.startsWith("\n" + screen.getString(R.string.Verify_return_green1)
				+ "\nProduct: Widget\nVendor: Acme\n http://www.Acme.com \n"));
		assertTrue(shown, shown.endsWith(" in Leeds, Yorkshire"));
		assertEquals(Color.GREEN, ((ColorDrawable) screen.findViewById(R.id.resultsView).getBackground()).getColor());
		assertEquals(screen.getString(R.string.validate_again), text(screen, R.id.button));
		assertEquals(View.GONE, screen.findViewById(R.id.serialText).getVisibility());

		// Clicking validate_again shows the inputs again; verifying the same pair a second time
		// gives the yellow result.
		click(screen, R.id.button);
		assertEquals(screen.getString(R.string.verify), text(screen, R.id.button));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.serialText).getVisibility());
		verify(screen, "SN1", "K1");
		shown = text(screen, R.id.resultsView);
		assertTrue(shown, shown.startsWith("\n" + screen.getString(R.string.Verify_return_yellow1)));
		assertTrue(shown, shown.endsWith(" in Leeds, Yorkshire"));
		assertEquals(Color.YELLOW, ((ColorDrawable) screen.findViewById(R.id.resultsView).getBackground()).getColor());

		// A known serial with an unknown key gives only the red text on a red background.
		click(screen, R.id.button);
		verify(screen, "SN1", "K2");
		assertEquals(screen.getString(R.string.Verify_return_red), text(screen, R.id.resultsView));
		assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.resultsView).getBackground()).getColor());

		// The default time zone is pinned so that the app and this assertion format the time in
		// the same zone, and it is restored in finally so later tests keep theirs.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try {
			// A product entered directly through call with a fixed creation time shows that time
			// in the result as a long date and time in the US locale format.
			Date summerNoon = new GregorianCalendar(2026, Calendar.JULY, 17, 12, 30).getTime();
			call("ProductEntry", "product", new ValidData("Gadget", "Acme", summerNoon, AbstractActivity.userId),
					"location", AbstractActivity.vLocation, "serialNum", "SN2", "valKey", "K2", "productCode", "PC-2");
			click(screen, R.id.button);
			verify(screen, "SN2", "K2");
			shown = text(screen, R.id.resultsView);
			assertTrue(shown, shown.contains(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US).format(summerNoon)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void verifyNeedsBothFieldsAndALocation() {
		// With no location, an empty key leaves the result view empty, while both fields filled
		// give no_location_found; the empty-field check therefore runs before the location check.
		AbstractActivity.vLocation = null;
		VerifyActivity screen = launch(VerifyActivity.class);
		verify(screen, "SN1", "");
		assertEquals("", text(screen, R.id.resultsView));
		verify(screen, "SN1", "K1");
		assertEquals(screen.getString(R.string.no_location_found), text(screen, R.id.resultsView));
	}

	@Test
	public void scanFillsTheFieldItsButtonNamed() {
		// Registers an activity that resolves the SCAN intent with the default category, so
		// clicking a scan button can start it for a result.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		VerifyActivity screen = launch(VerifyActivity.class);
		// Each pair is a scan button and the field it fills. The fake result "S" plus the button
		// id differs for each button, so a result written to the wrong field fails the check.
		int[][] buttons = { { R.id.serialBtn, R.id.serialText }, { R.id.valKeyBtn, R.id.valKeyText } };
		for (int[] pair : buttons) {
			click(screen, pair[0]);
			Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
			shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "S" + pair[0]));
			assertEquals("S" + pair[0], text(screen, pair[1]));
		}
		// A cancelled scan writes failed_scan to the results view.
		click(screen, R.id.serialBtn);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(screen.getString(R.string.failed_scan), text(screen, R.id.resultsView));

		// The entry screen's four scan buttons each fill their own field in the same way.
		Activity entry = productEntry();
		int[][] entryButtons = { { R.id.productNameBtn, R.id.product_name_entry }, { R.id.serialNumberBtn, R.id.serial_entry },
				{ R.id.validationKeyBtn, R.id.validation_key_entry }, { R.id.productCodeBtn, R.id.product_code_entry } };
		for (int[] pair : entryButtons) {
			click(entry, pair[0]);
			shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", "E" + pair[0]));
			assertEquals("E" + pair[0], text(entry, pair[1]));
		}
	}

	@Test
	public void reviewRecordsSurveyAnswersAndCancelShowsFailure() {
		enter(productEntry(), "Widget", "SN1", "K1");
		VerifyActivity screen = launch(VerifyActivity.class);
		verify(screen, "SN1", "K1");
		// The survey button starts SurveyActivity for a result. The survey is built from that same
		// intent, its first text field is answered and its first button, Finish, is pressed.
		click(screen, R.id.review);
		Intent surveyIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity survey = org.robolectric.Robolectric.buildActivity(com.androidadvance.androidsurvey.SurveyActivity.class, surveyIntent).setup().get();
		views(survey.getWindow().getDecorView(), EditText.class).get(0).setText("Corner shop");
		views(survey.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
		// The survey result is passed back to the verify screen. After idle(), exactly one survey
		// is stored: userId, the vendor and the JSON answers joined by "|".
		shadowOf(screen).receiveResult(surveyIntent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
		idle();
		assertEquals(1, service.surveys().size());
		assertTrue(service.surveys().get(0), service.surveys().get(0).startsWith(AbstractActivity.userId + "|Acme|{"));
		assertTrue(service.surveys().get(0).contains("\"Where did you buy this product?\":\"Corner shop\""));

		// Cancelling the survey shows failed_login_1 in the results view.
		click(screen, R.id.review);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(screen.getString(R.string.failed_login_1), text(screen, R.id.resultsView));
	}

	@Test
	public void productEntryResultCodesShowTheirMessagesAndClearEmptiesThreeFields() {
		Activity entry = productEntry();
		// The first entry succeeds with the key appended. The same serial again is a duplicate, an
		// empty key gives invalid_key with one character escape swapped for another, and an empty
		// serial gives failed_login_1.
		enter(entry, "Widget", "SN1", "K1");
		assertEquals(entry.getString(R.string.successful_entry) + " K1.", text(entry, R.id.entryResultsView));
		enter(entry, "Widget", "SN1", "K1");
		assertEquals(entry.getString(R.string.duplicate1) + " SN1 " + entry.getString(R.string.duplicate2), text(entry, R.id.entryResultsView));
		enter(entry, "Widget", "SN2", "");
		assertEquals(entry.getString(R.string.invalid_key).replace("\u26BF", "\uD83D\uDD11"), text(entry, R.id.entryResultsView));
		enter(entry, "Widget", "", "K3");
		assertEquals(entry.getString(R.string.failed_login_1), text(entry, R.id.entryResultsView));
		// Each later case keeps the earlier changes, so the results show the order of the checks:
		// a wrong userId is reported before a wrong company, and a wrong company before a blank
		// location.
		AbstractActivity.vLocation = location("", "", "");
		enter(entry, "Widget", "SN3", "K3");
		assertEquals(entry.getString(R.string.location_required), text(entry, R.id.entryResultsView));
		AbstractActivity.user.setCompanyName("Other");
		enter(entry, "Widget", "SN3", "K3");
		assertEquals(entry.getString(R.string.invalid_company), text(entry, R.id.entryResultsView));
		AbstractActivity.userId = 999;
		enter(entry, "Widget", "SN3", "K3");
		assertEquals(entry.getString(R.string.invalid_id), text(entry, R.id.entryResultsView));

		// Clear empties name, serial and key but keeps the product code.
		click(entry, R.id.clear_button);
		assertEquals("", text(entry, R.id.product_name_entry) + text(entry, R.id.serial_entry) + text(entry, R.id.validation_key_entry));
		assertEquals("PC-1", text(entry, R.id.product_code_entry));
	}

	@Test
	public void loyaltyPointsAfterALoggedInVerification() {
		// One logged-in verification gives the vendor one point. The table has two rows, and the
		// second holds the vendor and a count of 1.
		enter(productEntry(), "Widget", "SN1", "K1");
		VerifyActivity screen = launch(VerifyActivity.class);
		verify(screen, "SN1", "K1");
		shadowOf(screen).clickMenuItem(R.id.view_loyalty_points);
		Activity points = next(screen);
		TableLayout table = points.findViewById(R.id.loyaltyTable);
		assertEquals(2, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(1);
		assertEquals("Acme", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("1", ((TextView) row.getChildAt(1)).getText().toString());
	}

	/**
	 * Collects depth-first, in child order, the root and every descendant that is an instance of
	 * type. The survey's widgets are found this way because they are created without ids.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}
}
