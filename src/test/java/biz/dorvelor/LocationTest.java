/*
 * Drives location lookup through VerifyActivity and LoginResultActivity using Robolectric's
 * LocationManager, its package manager and the DeviceGeocoder shadow. Each test installs the Play
 * services package or leaves it out, sets a last known fix for a provider, launches a screen, and
 * then runs by hand any FetchAddressIntentService start, because started services are only
 * recorded. device sets the geocoder answer used by every test unless the test replaces it.
 * Results are read from the static vLocation and from getMessage.
 */
package biz.dorvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import biz.dorvelor.dao.ChineseUtilities;
import biz.dorvelor.dao.FetchAddressIntentService;
import biz.dorvelor.domain.ValidaLocation;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Config(shadows = DeviceGeocoder.class)
public class LocationTest extends AppTestBase {

	private Application app;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		DeviceGeocoder.answer("10", "Downing St", "London", "Greater London", "SW1A 2AA", "United Kingdom");
	}

	/**
	 * Each call replaces the last known fix for that provider and timestamps it with the current
	 * time; tests call it again to move the device.
	 */
	private void fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
	}

	/**
	 * Whether this package is installed decides between the Play services path and the Baidu path
	 * in these tests.
	 */
	private void playServicesInstalled() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Runs the address service that the app started last, as the system would. */
	private boolean runAddressService() {
		// Robolectric only records the start, so the intent is taken here and its handler is run
		// on this thread; false means the app started no address lookup.
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
		return true;
	}

	@Test
	public void playServicesFixIsGeocodedAndShownAfterLogin() throws Exception {
		playServicesInstalled();
		fix(LocationManager.GPS_PROVIDER, 51.5034, -0.1276);
		launch(VerifyActivity.class);
		assertTrue(runAddressService());
		assertEquals("10 Downing St, London, Greater London, SW1A 2AA, United Kingdom", AbstractActivity.vLocation.toString());
		assertEquals("51.5034", AbstractActivity.vLocation.getLatitude());
		assertEquals(AbstractActivity.vLocation.toString(), AbstractActivity.getMessage());

		// The geocoded place is then expected at the end of the login result text.
		createAccount("ann", "pw1", "ann@example.com", "5551234567", false);
		assertTrue(text(logIn("ann", "pw1"), R.id.loginResultView).endsWith("10 Downing St, London, Greater London, SW1A 2AA, United Kingdom"));

		// With vLocation cleared and AsyncTask work moved to a background thread, the login result
		// screen has to wait for a location; the test sets one afterwards and polls up to 50
		// times, 100 ms apart, idling the main looper so that the posted result is applied.
		AbstractActivity.vLocation = null;
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		LoginResultActivity waiting = launch(LoginResultActivity.class);
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		for (int i = 0; i < 50 && text(waiting, R.id.loginResultView).isEmpty(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("ann " + waiting.getString(R.string.succeed_login) + "Leeds, Yorkshire, UK", text(waiting, R.id.loginResultView));
	}

	@Test
	public void withoutPlayServicesBaiduAndNetworkProviderFillTheLocation() {
		// The answer has an empty number and postcode, so toString leaves them out; without Play
		// services, the Baidu path and the network provider fill the location during setup.
		DeviceGeocoder.answer("", "Nanjing Rd", "Shanghai", "Shanghai", "", "China");
		fix(LocationManager.NETWORK_PROVIDER, 31.2304, 121.4737);
		ActivityController<VerifyActivity> first = Robolectric.buildActivity(VerifyActivity.class).setup();
		idle();
		assertEquals("Nanjing Rd, Shanghai, Shanghai, China", AbstractActivity.vLocation.toString());
		assertTrue(runAddressService());
		assertEquals("China", AbstractActivity.vLocation.getCountry());

		// a later screen gets its own Baidu fix, so it holds that fix for 15 minutes
		first.pause().stop().destroy();
		ActivityController<VerifyActivity> second = Robolectric.buildActivity(VerifyActivity.class).setup();
		idle();
		// A new network fix and a pause-resume cycle still leave the first latitude, 31.2304, in
		// place.
		fix(LocationManager.NETWORK_PROVIDER, 51.5034, -0.1276);
		second.pause().resume();
		idle();
		assertEquals("31.2304", AbstractActivity.vLocation.getLatitude());
	}

	@Test
	public void playServicesFixInsideChinaGoesToBaidu() {
		// A GPS fix inside China with Play services installed goes to the Baidu path, so no
		// address service is started.
		playServicesInstalled();
		DeviceGeocoder.answer("1", "Chang'an Ave", "Beijing", "Beijing", "", "China");
		fix(LocationManager.GPS_PROVIDER, 39.9042, 116.4074);
		launch(VerifyActivity.class);
		idle();
		assertEquals("1 Chang'an Ave, Beijing, Beijing, China", AbstractActivity.vLocation.toString());
		assertFalse(runAddressService());
	}

	@Test
	public void addressResultReplacesTheLocationEvenWithoutAnAddress() {
		// With an empty geocoder answer and an older location, the service still sends the
		// location back, now holding the fix's latitude with every address part cleared, so it is
		// no longer valid.
		DeviceGeocoder.addresses = new ArrayList<>();
		AbstractActivity.vLocation = location("Leeds", "Yorkshire", "UK");
		AbstractActivity.vLocation.setLatitude("");
		fix(LocationManager.NETWORK_PROVIDER, 48.85, 2.35);
		launch(VerifyActivity.class);
		idle();
		assertTrue(runAddressService());
		assertEquals("No address found", AbstractActivity.getMessage());
		assertEquals("48.85", AbstractActivity.vLocation.getLatitude());
		assertEquals("", AbstractActivity.vLocation.toString());
		assertFalse(AbstractActivity.vLocation.isValid());

		playServicesInstalled();
		DeviceGeocoder.answer("10", "Downing St", "London", "Greater London", "SW1A 2AA", "United Kingdom");
		fix(LocationManager.GPS_PROVIDER, 51.5034, -0.1276);
		launch(VerifyActivity.class);
		assertTrue(runAddressService());
		// The same clearing happens on the Play services path: a point with no address wipes the
		// parts left over from the previous result.
		DeviceGeocoder.addresses = new ArrayList<>();
		fix(LocationManager.GPS_PROVIDER, 0.5, -30.0);
		launch(VerifyActivity.class);
		assertTrue(runAddressService());
		assertEquals("No address found", AbstractActivity.getMessage());
		assertEquals("0.5", AbstractActivity.vLocation.getLatitude());
		assertEquals("", AbstractActivity.vLocation.toString());
	}

	@Test
	public void inChinaCountsItsEdgesAsInside() {
		ChineseUtilities china = new ChineseUtilities();
		// The inside points lie on the latitude edges 18.1977 and 53.5437 and on the longitude
		// edges 73.62 and 134.7609; each outside point lies just past one edge, e.g. latitude
		// 18.1976 against 18.1977.
		double[][] inside = { { 18.1977, 73.62 }, { 53.5437, 134.7609 }, { 39.9, 116.4 } };
		double[][] outside = { { 18.1976, 100 }, { 53.5438, 100 }, { 30, 73.619 }, { 30, 134.761 } };
		for (double[] point : inside) {
			assertTrue(china.inChina(at(point)));
		}
		for (double[] point : outside) {
			assertFalse(china.inChina(at(point)));
		}
	}

	@Test
	public void locationIsValidOnlyWithLatitudeLongitudeAndCountry() {
		// Town and county may be empty, and a longitude set to null is stored as empty, so it
		// fails the check.
		assertTrue(location("", "", "UK").isValid());
		assertFalse(location("Leeds", "Yorkshire", "").isValid());
		ValidaLocation noLongitude = location("Leeds", "Yorkshire", "UK");
		noLongitude.setLongitude(null);
		assertFalse(noLongitude.isValid());
	}

	private static Location at(double[] point) {
		Location location = new Location("test");
		location.setLatitude(point[0]);
		location.setLongitude(point[1]);
		return location;
	}
}
