package biz.dorvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.ValidaLocation;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soap.example.EncryptionService;

/**
 * Runs each test against a fresh stand-in web service on 127.0.0.1, with the app's session state
 * reset, and AsyncTask work done as soon as it is started so the main looper only has to idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected EncryptionService service;

	@Before
	public void startService() throws Exception {
		service = new EncryptionService();
		service.start(0);
		System.setProperty("dorvelor.ws.url", service.getUrl());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AbstractActivity.user = null;
		AbstractActivity.userId = -1;
		AbstractActivity.userType = AbstractActivity.UserType.CONSUMER;
		AbstractActivity.vLocation = null;
		AbstractActivity.registrationStatus = AbstractActivity.STAGE_COMPLETE;
		AbstractActivity.deliveryStatus = AbstractActivity.SEND_NONE;
		AbstractActivity.setLoginCookie(null);
		setStatic(AbstractActivity.class, "myLocale", Locale.US);
	}

	@After
	public void stopService() {
		service.stop();
		System.clearProperty("dorvelor.ws.url");
	}

	static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static ValidaLocation location(String town, String county, String country) {
		ValidaLocation location = new ValidaLocation();
		location.setLatitude("51.5");
		location.setLongitude("-0.12");
		location.setTown(town);
		location.setCounty(county);
		location.setCountry(country);
		return location;
	}

	static <T extends Activity> T launch(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the screen that the given one started last, as the system would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
			idle();
			return opened;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The last line of the stand-in's outbox: "email to ...: text" or "SMS to ...: text". */
	protected String lastLine() {
		List<String> outbox = service.outbox();
		return outbox.get(outbox.size() - 1);
	}

	/** The key, code or password in the last thing the stand-in sent. */
	protected String lastCode() {
		return lastLine().substring(lastLine().indexOf(": ") + 2).replaceAll("\\D", "");
	}

	/** One call through the app's WebService, parameters given as name, value pairs. */
	static SoapObject call(String method, Object... params) {
		Vector<PropertyInfo> properties = new Vector<>();
		for (int i = 0; i < params.length; i += 2) {
			PropertyInfo property = new PropertyInfo();
			property.setName((String) params[i]);
			property.setValue(params[i + 1]);
			properties.add(property);
		}
		return (SoapObject) new WebService().invokeWebService(method, RuntimeEnvironment.getApplication(), properties);
	}

	/** A finished account whose security answers are "a1" to "a5". */
	protected void createAccount(String name, String password, String email, String phone, boolean twoStep) {
		call("Register", "userName", name, "password", password);
		call("Disclaimer", "userName", name);
		call("EditAccount", "userName", name, "email", email, "phone", phone, "authenStage", twoStep ? "2" : "0");
		call("EnterSecurityQuestions", "userName", name, "a1", "a1", "a2", "a2", "a3", "a3", "a4", "a4", "a5", "a5");
		call("DeliverSecretKey", "userName", name, "useEmail", true);
		call("EnterSecretKey", "userName", name, "key", lastCode());
	}

	/** Logs in through the login screen and returns the screen that opened next. */
	static Activity logIn(String name, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_name_entry, name);
		type(login, R.id.password_entry, password);
		click(login, R.id.login_button);
		return next(login);
	}
}
