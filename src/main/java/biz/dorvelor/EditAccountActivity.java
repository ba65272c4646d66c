package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.dorvelor.dao.WebService;

import java.util.Locale;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Edits the telephone, email, two-step setting and optional corporate details, then saves them
 * through the EditAccount service.
 */
public class EditAccountActivity extends AbstractActivity {

    /**
     * Marks the start of an extension. It is matched against a lower-cased copy, so " X" matches
     * too, and the leading space must be present.
     */
    private static final String PHONE_EXT = " x";
	private TextView countryCode;
    private EditText telephoneEntry;
    private EditText emailEntry;
    private CheckBox authenCheckBox;
    private Button changeDetails;
    private TextView results;
    private CheckBox corpCheckBox;
    private TextView corpId;
    private TextView corpPwd;
    private EditText corpIdEntry;
    private EditText corpPwdEntry;
    
    private Intent intent;

    /**
	 * Edit account details and save it.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Close this activity if no user is logged in
        if (user == null) {
        	finish();
        }
        
        // Set up UI elements
        setContentView(R.layout.activity_edit_account);
        telephoneEntry = (EditText) findViewById(R.id.telephone_entry);
        countryCode = (TextView) findViewById(R.id.country_code);
        emailEntry = (EditText) findViewById(R.id.email_entry);
        changeDetails = (Button) findViewById(R.id.change_details_button);
        results = (TextView) findViewById(R.id.change_details_view);
        corpCheckBox = (CheckBox) findViewById(R.id.corporate_checkbox);
        corpId = (TextView) findViewById(R.id.corp_name);
		corpIdEntry = (EditText) findViewById(R.id.corp_name_entry);
		corpPwd = (TextView) findViewById(R.id.corp_pwd);
		corpPwdEntry = (EditText) findViewById(R.id.corp_pwd_entry);
		authenCheckBox = (CheckBox) findViewById(R.id.authen_checkbox);
		
		// Hide corporation fields here
		corpId.setVisibility(View.INVISIBLE);
		corpIdEntry.setVisibility(View.INVISIBLE);
		corpPwd.setVisibility(View.INVISIBLE);
		corpPwdEntry.setVisibility(View.INVISIBLE);
        
		// Show country code
		Locale current = getResources().getConfiguration().locale;
		// Only an exact match with the US locale shows the prefix; other locales keep the layout's
		// text.
		if (current.equals(Locale.US)) {
			countryCode.setText(getString(R.string.country_code));
		}

        // Accepts user's changes to account and update server
        changeDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Return if no user is logged in
				if (user == null) {
					return;
				}

				// New registrations go on to the security questions
				if (registrationStatus != STAGE_DISCLAIMER) {
					intent = new Intent(thisActivity, EditAccountResultActivity.class);
				} else {
					intent = new Intent(thisActivity, EnterSecurityQuestionsActivity.class);
				}
				
				// Update information according to user's modifications
				user.setTelephone( formatTelephoneForStorage(telephoneEntry.getText().toString()) );
				user.setEmail(emailEntry.getText().toString());
				// Checked stores AUTHEN_USING and unchecked AUTHEN_NOT_USING; the same value is
				// sent below as a string.
				user.setAuthenStage(authenCheckBox.isChecked() ? AUTHEN_USING : AUTHEN_NOT_USING);
				
				// Start asynch processes
				AsyncWSCall asyncWS = new AsyncWSCall();
				// The order must match the six properties read by index in doInBackground. The
				// corporate fields are sent whether they are visible or not.
				asyncWS.execute(
						user.getUserName(),
						user.getEmail(),
						user.getTelephone(),
						corpIdEntry.getText().toString(),
						corpPwdEntry.getText().toString(),
						authenCheckBox.isChecked() ? String.valueOf(AUTHEN_USING)
								: String.valueOf(AUTHEN_NOT_USING));
			}
		});
        
        // Shows corporation related items only when button is checked
        corpCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Determine view
				int view = (((CheckBox) v).isChecked()) ? View.VISIBLE : View.INVISIBLE;
				
				// Set visibility
				corpId.setVisibility(view);
				corpIdEntry.setVisibility(view);
				corpPwd.setVisibility(view);
				corpPwdEntry.setVisibility(view);
				
				// An existing company is shown read-only, with the name filled in and both
				// corporate entries locked.
				if (view == View.VISIBLE && user.getCompanyName() != null) {
					corpIdEntry.setText(user.getCompanyName());
					corpIdEntry.setEnabled(false);
					corpPwdEntry.setEnabled(false);
				}
			}
		});
        
        /* Displays user details for editing */
        if (user != null) {
        	telephoneEntry.setText(formatTelephoneForDisplay(user.getTelephone()));
        	emailEntry.setText(user.getEmail());
        	// Any stage above AUTHEN_NOT_USING shows as checked, so saving turns it into
        	// AUTHEN_USING.
        	authenCheckBox.setChecked(user.getAuthenStage() > AUTHEN_NOT_USING);
        	if (user.getCompanyName() != null) {
        		// performClick both checks the box and runs its listener, which reveals and fills
        		// the corporate fields.
        		corpCheckBox.performClick();
        	}
        }
    }
    
    private String formatTelephoneForDisplay(String str) {
    	// A missing number shows as an empty field.
    	return str == null ? "" : PhoneNumberUtils.formatNumber(str);
    }
    
    // Strips separators from the number, keeping any extension as entered
    private String formatTelephoneForStorage(String str) {
    	if (str == null) return "";
    	// Example: "555-1234 X12" splits at index 8, keeps " X12" as typed, and stores "5551234
    	// X12".
    	int extPos = str.toLowerCase().indexOf(PHONE_EXT);
    	String ext = "";
    	if (extPos >= 0) {
    		ext = str.substring(extPos);
    		str = str.substring(0, extPos);
    	}
    	str = PhoneNumberUtils.stripSeparators(str);
    	return str + ext;
    }
    
    private void displayOutput(String msg) {
    	results.setText(msg);
    }
    
    // Prevent going backwards during registration
	public void onBackPressed() {
		// Back works normally except during registration (STAGE_DISCLAIMER), when it only shows a
		// message.
		if (registrationStatus != STAGE_DISCLAIMER) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(), "Going backwards is not allowed here.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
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
			properties.add(addProperty("email", strings[1], String.class));
			properties.add(addProperty("phone", strings[2], String.class));
			properties.add(addProperty("corpName", strings[3], String.class));
			properties.add(addProperty("corpPwd", strings[4], String.class));
			// Sent as a string, although the user object holds the stage as a byte.
			properties.add(addProperty("authenStage", strings[5], String.class));

			// Make SOAP calls
			SoapObject result = (SoapObject) ws.invokeWebService("EditAccount", thisActivity, properties);
			if (result == null) {
				cancel(true);
				return null;
			} else {
				wsRet = Integer.parseInt(result.getPropertyAsString(0));
				return wsRet;
			}
		}
		
		/**
		 * Different error messages shown for different error codes.
		 */
		protected void onPostExecute(Integer msg) {
			// NO_ERROR is success. Only a new registration advances the status to STAGE_EMAIL, so
			// edits made outside registration leave it unchanged.
			if (msg == NO_ERROR) { 
				if (registrationStatus == STAGE_DISCLAIMER) {
					registrationStatus = STAGE_EMAIL;
				}
				startActivity(intent);
			} else if (msg == INVALID_TELEPHONE) {
				displayOutput(getString(R.string.invalid_telephone));
			} else if (msg == INVALID_EMAIL) {
				displayOutput(getString(R.string.invalid_email));
			} else if (msg == INVALID_PASSWORD) {
				displayOutput(getString(R.string.invalid_password));
			} else if (msg == DUPLICATE_TELEPHONE) {
				displayOutput(getString(R.string.duplicate_telephone));
			} else if (msg == DUPLICATE_EMAIL) {
				displayOutput(getString(R.string.duplicate_email));
			} else if (msg == INVALID_CORPPWD) {
				displayOutput(getString(R.string.invalid_pwd_entry));
			} else {
				// Any code not listed above falls back to the generic message.
				displayOutput(getString(R.string.failed_login_1));
			}
		}
		
		protected void onCancelled (Integer msg) {
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
