package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A class that handles delivery method choices.
 * 
 * The user chooses how the secret key is delivered, then moves on to enter it.
 */
public class ChooseDeliveryMethodActivity extends AbstractActivity {

	protected Button enter;
	protected TextView instructions;
	private Switch method;
	private TextView results;
	/**
	 * Starts true to match the switch, which onCreate checks before attaching the listener, so
	 * that first setChecked never reaches the listener.
	 */
	protected boolean useEmail = true;
	protected Intent intent;

	/**
	 * Normal entry method, sets up basic view.
	 * 
	 * In this view, user can choose between SMS and email as the delivery method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_method);
		enter = (Button) findViewById(R.id.delivery_method_button);
		enter.setOnClickListener(new EnterListener());
		instructions = (TextView) findViewById(R.id.method_question_text);
		method = (Switch) findViewById(R.id.method_switch);
		results = (TextView) findViewById(R.id.delivery_method_view);
		
		// Post a message
		instructions.setText(getString(R.string.method_question_text));
		
		// Default toggle is email
		method.setChecked(true);
		
		// Set listener to monitor changes in toggle
		method.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switch on means email and off means SMS; the value is read only when the button
				// is clicked.
				useEmail = isChecked;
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
	 * Sends the secret key to the user by the chosen delivery method.
	 */
	class AsyncWSCall extends AsyncTask <Object , String, Boolean> {
		
		boolean wsRet;
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground (Object... args) {
			
			WebService ws = new WebService();
			
			// Get arguments
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", args[0], String.class));
			properties.add(addProperty("useEmail", args[1], boolean.class));
			
			// Make SOAP calls
			SoapObject result = (SoapObject) ws.invokeWebService("DeliverSecretKey", thisActivity, properties);
			// A null result means the call got no reply; cancelling sends the outcome to
			// onCancelled, which shows the connection message, instead of onPostExecute.
			if (result == null) {
				cancel(true);
				return null;
			} else {
				// Only a first property reading "true", in any case, counts as delivered; any
				// other text means failure.
				wsRet = Boolean.parseBoolean(result.getPropertyAsString(0));
				return wsRet;
			}
		}
		
		/**
		 * If request proceeds to this stage, the secret key has been delivered to user.
		 * Can proceed to enter the secret key now.
		 */
		protected void onPostExecute(Boolean msg) {
			if (msg) {
				// Records that the key was sent before moving on to the entry screen.
				registrationStatus = STAGE_DELIVERY;
				startActivity(intent);
			} else {
				displayOutput(getString(R.string.delivery_fail));
			}
		}
		
		protected void onCancelled (Boolean msg) {
			displayOutput(getString(R.string.internet_fail));
		}
	}
	
	class EnterListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			
			// Start asynch processes
			AsyncWSCall asyncWS = new AsyncWSCall();
			
			// Get bundle
			intent = new Intent(thisActivity, EnterSecretKeyActivity.class);
			Bundle extras = getIntent().getExtras();
			String userName = user != null ? user.getUserName() : extras.getString("userName");
			// Without a session user (expired password) the key screen needs the name too.
			intent.putExtra("userName", userName);
			asyncWS.execute(userName, useEmail);
			// This is reset as soon as the request is started, without waiting for the server's
			// answer.
			deliveryStatus = SEND_NONE;
		}
	}
}
