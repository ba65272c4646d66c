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
 * Checks the delivered secret key for the logged-in user.
 */
public class EnterSecretKeyActivity extends AbstractActivity {

    private Button enter;
    private EditText key;
    private TextView results;
    /**
     * Set on each click before the task starts, so onPostExecute always has the login page as its
     * target.
     */
    private Intent intent;

    /**
	 * Intended for use after user chooses the delivery option in ChooseDeliveryMethodActivity.
	 * When secret key is entered, user is moved to login page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_secret_key);
		enter = (Button) findViewById(R.id.enter_secret_key_button);
		key = (EditText) findViewById(R.id.secret_key);
		results = (TextView) findViewById(R.id.enter_secret_key_view);
		enter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Create an intent to proceed
				intent = new Intent(thisActivity, LoginActivity.class);
				
				// Start asynch processes
				AsyncWSCall asyncWS = new AsyncWSCall();
				// The session user's name, else the one the delivery screen handed on; the key is
				// sent exactly as typed.
				asyncWS.execute(user != null ? user.getUserName() : getIntent().getStringExtra("userName"),
						key.getText().toString());
			}
		});
	}

	// Prevent backward traversal
	public void onBackPressed() {
		;
	}
	
	private void displayOutput(String msg) {
		results.setText(msg);
	}
	
	/**
	 * If secret key entered is correct, user goes to login page.
	 * 
	 * If the server answers EXPIRED_PASSWORD, user is sent back to choose a delivery method again.
	 */
	class AsyncWSCall extends AsyncTask <String , String, Integer> {
		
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
			properties.add(addProperty("key", strings[1], String.class));
			
			// Make SOAP calls
			SoapObject result = (SoapObject) ws.invokeWebService("EnterSecretKey", thisActivity, properties);
			// No reply cancels the task, so onCancelled shows the connection message.
			if (result == null) {
				cancel(true);
				return null;
			} else {
				wsRet = Integer.parseInt(result.getPropertyAsString(0));
				return wsRet;
			}
		}
		
		protected void onPostExecute(Integer msg) {
			if (msg == NO_ERROR) {
				// Success records the registration step before opening the login page.
				registrationStatus = STAGE_ENTRY;
				startActivity(intent);
			} else if (msg == INVALID_PASSWORD) {
				displayOutput(getString(R.string.invalid_pwd_entry));
			} else if (msg == EXPIRED_PASSWORD) {
				// On EXPIRED_PASSWORD both statuses are set back before the delivery choice
				// reopens, so a new key can be requested.
				deliveryStatus = SEND_SECRET_KEY;
				registrationStatus = STAGE_QUESTIONS;
				startActivity(new Intent(thisActivity, ChooseDeliveryMethodActivity.class));
			} else {
				// Any other code shows the generic entry failure.
				displayOutput(getString(R.string.entry_fail));
			}
		}

		protected void onCancelled (Integer msg) {
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
