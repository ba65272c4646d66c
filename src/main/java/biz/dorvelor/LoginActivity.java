/*
 * Login screen that sends the user name, password, an authentication type and a key to the Login
 * web service, then routes the user by the returned status. The background task reads the reply by
 * position into LoginResults and keeps the name, password, phone and email in its own fields for
 * onPostExecute. Success leads to the code-entry screen or the result screen, a temporary password
 * to the change-password screen, a registration stage back through forwardRegistrationStage, and
 * expired passwords to renewal screens. A null reply cancels the task and shows a connection
 * message.
 */
package biz.dorvelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.LoginResults;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends GeocodingActivity {

	private Button login;
	private EditText userNameEntry, passwordEntry;
	protected Intent intent;

	private TextView registerClick, forgotPasswordClick, forgotUserNameClick;	
	protected byte authenType;
		
	/**
	 * True only on an exact, case-sensitive match. A null password throws NullPointerException.
	 */
	protected boolean validateInput(String password, String repeat){
		return (password.equals(repeat));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userNameEntry = (EditText) findViewById(R.id.user_name_entry);
		passwordEntry = (EditText) findViewById(R.id.password_entry);
		login = (Button) findViewById(R.id.login_button);
		results = (TextView) findViewById(R.id.login_results_view);
		registerClick = (TextView) findViewById(R.id.register);
		forgotPasswordClick = (TextView) findViewById(R.id.forgot_password);
		forgotUserNameClick = (TextView) findViewById(R.id.forgot_username);
		
		login.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				String userName = userNameEntry.getText().toString(),
						password = passwordEntry.getText().toString();
				AsyncWSCall asyncWS = new AsyncWSCall();
				// AUTHEN_TYPE_NONE marks a plain password login. onPostExecute skips the code entry
				// screen only when this is AUTHEN_TYPE_LOGIN.
				authenType = AUTHEN_TYPE_NONE;
				// The key slot stays empty for a plain password login.
				asyncWS.execute(new String[] { userName, password, ""});

			}
		});
		registerClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(thisActivity, RegisterActivity.class);
				startActivity(intent);
			}
		});
		forgotPasswordClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(thisActivity, GetRetrievalInfoWithUserNameActivity.class);
				startActivity(intent);
			}
		});
		forgotUserNameClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(thisActivity, GetRetrievalInfoWithEmailActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume(){
		super.onResume();
		// Re-evaluated on every resume, so the links stop responding to clicks while loggedIn()
		// reports true.
		forgotPasswordClick.setClickable(!loggedIn());
		registerClick.setClickable(!loggedIn());
		forgotUserNameClick.setClickable(!loggedIn());
	}
	class AsyncWSCall extends AsyncTask<String, String, LoginResults> {
		String name, password, email, phone;
		String errorMessage;
		
		protected void onPreExecute() {
			displayOutput(getString(R.string.wait));
		}
		@Override
		protected LoginResults doInBackground(String...strings) {
			WebService ws = new WebService();
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", strings[0], String.class));
			properties.add(addProperty("password", strings[1], String.class));
			// authenType is read from the outer field when the task runs. Integer.TYPE marks the
			// value as a primitive int.
			properties.add(addProperty("authenType", Integer.valueOf(authenType), Integer.TYPE));
			properties.add(addProperty("key", strings[2], String.class));
			SoapObject response = (SoapObject) ws.invokeWebService("Login", thisActivity, properties);
			if (response == null) {
				cancel(true);
				return null;
			} else {
				LoginResults wsRet = new LoginResults();
				// Fields are read by position: 0 is the user id, 1 the status, 2 the phone, 3 the
				// email and 4 the company id. Non-numeric text makes parseInt throw, and nothing
				// here catches it.
				wsRet.setProperty(LoginResults.USERID,
						Integer.parseInt(response.getPropertyAsString(0)));
				wsRet.setProperty(LoginResults.STATUS,
						Integer.parseInt(response.getPropertyAsString(1)));
				phone = response.getPropertyAsString(2);
				wsRet.setProperty(LoginResults.PHONE, phone);
				email = response.getPropertyAsString(3);
				wsRet.setProperty(LoginResults.EMAIL, email);
				wsRet.setProperty(LoginResults.COMPANYID,
						Integer.parseInt(response.getPropertyAsString(4)));
				// A reply with more than six properties carries a company name at 5 and the stage
				// at 6. For example, seven properties put the stage at index 6, while six put it
				// at index 5 with no company name.
				if(response.getPropertyCount()>6){
					wsRet.setProperty(LoginResults.COMPANYNAME, response.getPropertyAsString(5));
					wsRet.setProperty(LoginResults.AUTHENSTAGE,
							Byte.parseByte(response.getPropertyAsString(6)));
				} else {
					wsRet.setProperty(LoginResults.AUTHENSTAGE,
							Byte.parseByte(response.getPropertyAsString(5)));
				}
				// Kept on the task because onPostExecute does not receive the input strings.
				name = strings[0];
				password = strings[1];
				
				return wsRet;
			}
		}
		protected void onPostExecute(LoginResults msg) {
			// NO_ERROR means the login succeeded.
			if(msg.getStatus()==NO_ERROR){
				registrationStatus = STAGE_COMPLETE;
				//if user is not logged into secondary authen, then forward to textpage
				if(msg.getAuthenStage()==AUTHEN_USING&&authenType!=AUTHEN_TYPE_LOGIN){
					intent = new Intent(thisActivity, EnterAuthenCodeActivity.class);
					intent.putExtra("caller", "login");
					intent.putExtra("userName", name);
					intent.putExtra("password", password);
				} else {
					setUser(name, password, msg.getUserId());
					setUserProperties(phone, email, msg.getCompanyName(), msg.getAuthenStage());
					intent = new Intent(thisActivity, LoginResultActivity.class);
				}
				startActivity(intent);
			} else if(msg.getStatus()==TEMP_PASSWORD) {
				//time for user to change password
				setUser(name, password, msg.getUserId());
				setUserProperties(phone, email, msg.getCompanyName(), msg.getAuthenStage());
				registrationStatus = STAGE_COMPLETE;
				intent = new Intent(thisActivity, ChangePasswordActivity.class);
				startActivity(intent);
			} else if(msg.getStatus()<=STAGE_REGISTER&&msg.getStatus()>=STAGE_COMPLETE) {
				//send this user back to where they stopped
				displayOutput(getString(R.string.forwarding));
				setUser(name, password, msg.getStatus());
				registrationStatus = msg.getStatus();
				// Passing true makes STAGE_ENTRY open LoginResultActivity instead of returning to
				// login.
				forwardRegistrationStage(msg.getStatus(), true);
			}else if(msg.getStatus()==EXPIRED_PASSWORD) {
				displayOutput(getString(R.string.failed_login_4));
				// Set before starting the delivery screen, as the other routes there do. The user
				// name goes as an extra because no user was set on this path.
				deliveryStatus = SEND_SECRET_KEY;
				intent = new Intent(thisActivity, ChooseDeliveryMethodActivity.class);
				intent.putExtra("userName", name);
				startActivity(intent);
			}else if(msg.getStatus()==EXPIRED_TEMP_PASSWORD) {
				deliveryStatus = SEND_TEMP_PASSWORD;
				intent = new Intent(thisActivity, GetRetrievalInfoWithUserNameActivity.class);
				
				// For EXPIRED_TEMP_PASSWORD the next screen starts only after OK is pressed.
				AlertDialog alertDialog = new AlertDialog.Builder(thisActivity).create();
				alertDialog.setTitle("Alert");
				alertDialog.setMessage(getString(R.string.failed_login_4));
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(intent);
					}
				});
				alertDialog.show();  
			}else {
				// INVALID_PASSWORD and INVALID_USERNAME share a message. Any other status leaves
				// errorMessage as it was, so the earlier text, or none, is shown.
				switch(msg.getStatus()){
				case INVALID_USERNAME:
					errorMessage=getString(R.string.failed_login_2);
					break;
				case INVALID_PASSWORD:
					errorMessage=getString(R.string.failed_login_2);
					break;
				case UNEXPLAINED_ERROR:
					errorMessage=getString(R.string.failed_login_1);
					break;
				}
				displayOutput(errorMessage);
			}
		}
		@Override
		protected void onCancelled(LoginResults msg) {
			// not WS failure
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
