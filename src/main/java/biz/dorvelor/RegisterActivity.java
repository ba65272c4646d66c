/*
 * Registers a new user name and password with the Register web service, then acts on the returned
 * code. A click first checks that the two password fields match, prepares an Intent for
 * DisclaimerActivity and runs AsyncWSCall off the UI thread. The reply code decides whether the
 * user is stored and sent to the disclaimer, handed to forwardRegistrationStage, or shown an error
 * message.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class RegisterActivity extends GeocodingActivity {

	private EditText newUserNameEntry;
	private EditText newPasswordEntry;
	private EditText confirmPasswordEntry;
	protected Intent intent;
	private Button register;

	/**
	 * Passwords must match exactly, case included; two empty fields also pass.
	 */
	protected boolean validateInput(String pwd1, String pwd2) {
		return pwd1.equals(pwd2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		newUserNameEntry = (EditText) findViewById(R.id.new_user_name_entry);
		newPasswordEntry = (EditText) findViewById(R.id.new_password_entry);
		confirmPasswordEntry = (EditText) findViewById(R.id.confirm_password_entry);
		register = (Button) findViewById(R.id.register_button);
		results = (TextView) findViewById(R.id.register_results_view);

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Built on every click before the check, so onPostExecute can start it once the
				// service accepts the user.
				intent = new Intent(thisActivity, DisclaimerActivity.class);

				if (validateInput(newPasswordEntry.getText().toString(),
						confirmPasswordEntry.getText().toString())) {
					String userName = newUserNameEntry.getText().toString();
					String password = newPasswordEntry.getText().toString();
					AsyncWSCall asyncWS = new AsyncWSCall();
					// The user name goes at index 0 and the password at 1, the order
					// doInBackground reads them in.
					asyncWS.execute(new String[] { userName, password });

				} else {
					displayOutput(getString(R.string.password_match));
				}
			}
		});
	}

	class AsyncWSCall extends AsyncTask<String, String, Integer> {
		/**
		 * Filled only after a non-null reply, which is the only case in which onPostExecute runs,
		 * so it always finds them set.
		 */
		String name;
		String password;
		int wsRet;

		@Override
		protected void onPreExecute() {
			displayOutput(getString(R.string.wait));
		}

		@Override
		protected Integer doInBackground(String... strings) {
			WebService ws = new WebService();
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", strings[0], String.class));
			properties.add(addProperty("password", strings[1], String.class));

			SoapObject response = (SoapObject) ws.invokeWebService("Register",
					thisActivity, properties);
			if (response == null) {
				// Cancelling makes onCancelled run in place of onPostExecute.
				cancel(true);
				return null;
			} else {
				// The first reply property carries the status code as text; a non-numeric value
				// throws NumberFormatException.
				wsRet = Integer.parseInt(response.getPropertyAsString(0));
				name = strings[0];
				password = strings[1];
				return wsRet;
			}
		}

		@Override
		protected void onPostExecute(Integer msg) {
			// Non-negative codes store the user, set registrationStatus to STAGE_REGISTER and go to
			// the disclaimer. Codes of STAGE_REGISTER and below store the user and that stage, and
			// are handed to forwardRegistrationStage. Codes -4 to -9 show nothing.
			if (msg > -1) {
				// The reply code itself is passed to setUser as its third argument, along with the
				// name and password entered.
				setUser(name, password, msg);
				registrationStatus = STAGE_REGISTER;
				startActivity(intent);
			} else if (msg <= STAGE_REGISTER) {
				setUser(name, password, msg);
				registrationStatus = msg;
				displayOutput(getString(R.string.forwarding));
				forwardRegistrationStage(msg, false);
			} else if (msg == UNEXPLAINED_ERROR) {
				displayOutput(getString(R.string.failed_login_1));
			} else if (msg == INVALID_PASSWORD) {
				displayOutput(getString(R.string.invalid_password));
			} else if (msg == INVALID_USERNAME) {
				displayOutput(getString(R.string.invalid_username));
			}
		}

		@Override
		protected void onCancelled(Integer msg) {
			// Reached after a null reply; no user is stored and registrationStatus is left
			// unchanged.
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
