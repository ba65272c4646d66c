package biz.dorvelor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

public class LoginResultActivity extends AbstractActivity {
	private TextView results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_result);
		results = (TextView) findViewById(R.id.loginResultView);

		// A missing user or a blank user name is treated as logged out and shown as a consumer.
		if (user == null || user.getUserName() == null
				|| user.getUserName().isEmpty()) {
			userType = UserType.CONSUMER;
			results.setText(getString(R.string.logout));

		} else {
			// Only the exact, case-sensitive user name "valida" gets the admin type.
			if (user.getUserName().equals("valida")) {
				userType = UserType.ADMIN;
			} else {
				userType = UserType.CONSUMER;
			}

			// give GPS a bit of time to finish, off the UI thread so that location updates can
			// still arrive while it waits
			final String userName = user.getUserName();
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... args) {
					boolean done = false;
					int count = 0;
					// this will be returned if there is no Location anyway
					String location = "\n" + getString(R.string.no_location_found);
					// Polls at most 10 times, one second apart, so the wait is capped near ten
					// seconds. After that the no-location text is shown.
					while (!done && count < 10) {
						if (vLocation != null && vLocation.isValid()) {
							location = vLocation.toString();
							done = true;
						} else {
							try {
								Thread.sleep(1000);
								count++;
							} catch (Exception e) {
								// don't care
							}
						}
					}
					return location;
				}

				@Override
				protected void onPostExecute(String location) {
					results.setText(userName
							+ " "
							+ getString(R.string.succeed_login)
							+ location);
				}
			}.execute();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		//Don't return
	}	
}
