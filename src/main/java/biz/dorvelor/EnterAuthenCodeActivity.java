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

/**
 * Calls LoginActivity's onCreate first, then replaces the content view with the secret-key layout.
 */
public class EnterAuthenCodeActivity extends LoginActivity {

    private Button enter;
    private EditText key;

	/**
	 * Enter authentication code.
	 * 
	 * User arrives here either from logging in or from a lost password request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_secret_key);
		enter = (Button) findViewById(R.id.enter_secret_key_button);
		key = (EditText) findViewById(R.id.secret_key);
		// Points results at this layout's view, so messages appear on this screen.
		results = (TextView) findViewById(R.id.enter_secret_key_view);
		enter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Assemble intent
				Bundle extras = getIntent().getExtras();
				// The extras must carry "caller"; any value other than "login" or "lost" makes the
				// button do nothing.
				String caller = extras.getString("caller");
				// Both paths return to the login page when the code is accepted.
				intent = new Intent(thisActivity, LoginActivity.class);
				
				// Different AsyncWSCall is invoked based on where user comes from
				if (caller.equals("login")) {
					
					AsyncWSCall asyncWS = new AsyncWSCall();
					// authenType is set before execute because doInBackground reads it from the
					// background thread.
					authenType = AUTHEN_TYPE_LOGIN;
					String userName = extras.getString("userName");
					String password = extras.getString("password");
					asyncWS.execute(userName, password, key.getText().toString());
				
				} else if (caller.equals("lost")) {
					
					AsyncLostCredentialsWSCall asyncWS = new AsyncLostCredentialsWSCall();
					// SEND_USERNAME selects AUTHEN_TYPE_USERID; any other status selects
					// AUTHEN_TYPE_PWD.
					if (deliveryStatus == SEND_USERNAME) {
						authenType = AUTHEN_TYPE_USERID;
					} else {
						authenType = AUTHEN_TYPE_PWD;
					}
					String userName = extras.getString("userName");
					String email = extras.getString("email");
					String phone = extras.getString("phone");
					// A missing phone or email is sent as an empty string, so every property has a
					// value.
					if (phone == null) {
						phone = "";
					}
					if (email == null) {
						email = "";
					}
					asyncWS.execute(userName, phone, email, key.getText().toString());
				}
			}
		});
	}

	// Prevent backward traversal
	public void onBackPressed() {
		;
	}
	
	/**
	 * Used for lost password requests.
	 * 
	 * Goes to the login page if the authentication code is accepted.
	 */
	class AsyncLostCredentialsWSCall extends AsyncTask <String , String, Integer> {
		
		int wsRet;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground (String... strings) {
			
			WebService ws = new WebService();
			
			// Get arguments
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", strings[0], String.class));
			properties.add(addProperty("phone", strings[1], String.class));
			properties.add(addProperty("email", strings[2], String.class));
			properties.add(addProperty("key", strings[3], String.class));
			// Read from the field when the task runs and sent as an int, unlike the string
			// arguments.
			properties.add(addProperty("authenType", authenType, int.class));
			
			// Make SOAP calls
			SoapObject result = (SoapObject) ws.invokeWebService("EnterAuthenCode", thisActivity, properties);
			if (result == null) {
				cancel(true);
				return null;
			} else {
				wsRet = Integer.parseInt(result.getPropertyAsString(0));
				return wsRet;
			}
		}
		
		protected void onPostExecute(Integer msg) {
			// NO_ERROR means accepted; INVALID_PASSWORD and EXPIRED_PASSWORD have their own
			// messages, and any other code shows the generic entry failure.
			if (msg == NO_ERROR) {
				startActivity(intent);
			} else if (msg == INVALID_PASSWORD) {
				displayOutput(getString(R.string.invalid_pwd_entry));
			} else if (msg == EXPIRED_PASSWORD) {
				displayOutput(getString(R.string.failed_login_4));
			} else {
				displayOutput(getString(R.string.entry_fail));
			}
		}

		protected void onCancelled (Integer msg) {
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
