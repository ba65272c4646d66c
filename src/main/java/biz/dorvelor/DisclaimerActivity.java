package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import biz.dorvelor.dao.WebService;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Provides the disclaimer text and related features.
 * 
 * Accepting leads on to editing the account, declining returns to the login page.
 */
public class DisclaimerActivity extends AbstractActivity {

	private Button accept;
	private Button decline;
	/**
	 * Whichever button was pressed last sets this; accept stores the next screen here before the
	 * call so onPostExecute can open it.
	 */
	private Intent intent;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        accept = (Button) findViewById(R.id.acceptBtn);
        decline = (Button) findViewById(R.id.declineBtn);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Create intent to go to next activity
				intent = new Intent(thisActivity, EditAccountActivity.class);
				
				// Start asynch processes
				AsyncWSCall asyncWS = new AsyncWSCall();				
				// A logged-in user is required, and the user name is the only value sent.
				asyncWS.execute(
						user.getUserName());
			}
		});
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Create intent to return user back to beginning
				intent = new Intent(thisActivity, LoginActivity.class);
				startActivity(intent);
			}
		});
    }
    
	// Prevent backward traversal
	public void onBackPressed() {
		// Back only shows a hint, so accept or decline are the only ways off this screen.
		Toast.makeText(getApplicationContext(), "Please choose to accept or decline.",
			   	Toast.LENGTH_SHORT).show();
	}
	
	class AsyncWSCall extends AsyncTask <String , String, Boolean> {
		
		boolean wsRet;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground (String... s) {
			
			WebService ws = new WebService();
			
			// Get arguments
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", s[0], String.class));
			
			// Make SOAP calls
			SoapObject result = (SoapObject) ws.invokeWebService("Disclaimer", thisActivity, properties);
			// On a null result the task is cancelled, and onCancelled here is empty, so the user
			// stays on this screen without a message.
			if (result == null) {
				cancel(true);
				return null;
			} else {
				wsRet = Boolean.parseBoolean(result.getPropertyAsString(0));
				return wsRet;
			}
		}
		
		/**
		 * If the server recorded the acceptance, proceed to edit the account.
		 */
		protected void onPostExecute(Boolean msg) {
			// A false reply also leaves the user here without a message; only true moves on.
			if (msg) {
				// EditAccountActivity checks for STAGE_DISCLAIMER to treat the user as a new
				// registration.
				registrationStatus = STAGE_DISCLAIMER;
				startActivity(intent);
			}
		}

		protected void onCancelled (Boolean msg) {
		}
	}	
}
