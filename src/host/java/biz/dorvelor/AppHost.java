/*
 * Starts an EncryptionService, publishes its URL under the dorvelor.ws.url system property, then
 * builds the manifest's launcher activity and prints its action bar title, its visible text and
 * its visible menu items. start owns the service and stops it in finally, so it is stopped even
 * when the launch throws. print walks the content view tree depth first, and a hidden view ends
 * the walk for its whole subtree.
 */
package biz.dorvelor;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import soap.example.EncryptionService;

/**
 * Starts the app in its host, Robolectric: the stand-in web service on 127.0.0.1, then the
 * manifest's launcher activity, and prints what its first screen shows.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		EncryptionService service = new EncryptionService();
		service.start(0);
		// Set before the activity is built, so that any service call made during setup already
		// sees the URL.
		System.setProperty("dorvelor.ws.url", service.getUrl());
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
			System.out.println("== " + screen.getSimpleName() + " (web service: " + service.getUrl() + ")");
			System.out.println("[title] " + activity.getActionBar().getTitle());
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
			Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
			// getOptionsMenu can be null when the activity made no options menu; the loop
			// condition then prints no menu lines.
			for (int i = 0; menu != null && i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					System.out.println("[menu] " + item.getTitle());
				}
			}
		} finally {
			service.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is a TextView, so only an empty EditText falls back to its hint, e.g. an
			// empty field with hint Name prints (Name); other empty TextViews give an empty string
			// and are dropped just below.
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("[" + view.getClass().getSimpleName() + "] " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
