/*
 * Lets a logged-in user set a new password, entered twice. If the two entries match, the user name
 * and new password go to the EditAccount service together with the user's authentication stage;
 * phone and company fields are sent empty. A zero result opens LoginResultActivity and, when
 * registration is at the disclaimer stage, moves it on to the email stage. Three known error codes
 * each show a message, and the back button is disabled.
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

public class ChangePasswordActivity extends AbstractActivity {

    private EditText newPasswordEntry;
    private EditText confirmPasswordEntry;
    private Button changePwd;
    private TextView results;

    protected Intent intent;

    /**
     * An exact, case-sensitive comparison; two empty entries count as a match.
     */
    protected boolean validateInput(String pwd1, String pwd2) {
        return (pwd1.equals(pwd2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        newPasswordEntry = (EditText) findViewById(R.id.new_password_entry);
        confirmPasswordEntry = (EditText) findViewById(R.id.confirm_password_entry);
        changePwd = (Button) findViewById(R.id.change_password_button);
        results = (TextView) findViewById(R.id.change_password_results_view);

        changePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {

                // Built on each click, but started only after the service reports success.
                intent = new Intent(thisActivity, LoginResultActivity.class);

                // Check for match on new passwords
                boolean valid = validateInput(newPasswordEntry.getText().toString(),confirmPasswordEntry.getText().toString());

                if (!valid) {
                    displayOutput(getString(R.string.password_match));
                } else {
                    String password = newPasswordEntry.getText().toString();
                    AsyncWSCall asyncWS = new AsyncWSCall();
                    // Reads the shared user, so this screen expects a user to be set.
                    asyncWS.execute(user.getUserName(), password);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Keep the user on this screen
    }

    private void displayOutput(String msg) {
        results.setText(msg);
    }

    class AsyncWSCall extends AsyncTask<String, String, Integer> {

        private String name;
        private String password;
        private int wsRet;


        protected void onPreExecute() {
        }

        protected Integer doInBackground(String... strings) {
            WebService ws = new WebService();
            Vector<PropertyInfo> properties = new Vector<>();
            properties.add(addProperty("userName", strings[0], String.class));
            properties.add(addProperty("password", strings[1], String.class));
            // Phone, company name and company password are sent empty alongside the new password.
            properties.add(addProperty("phone", "", String.class));
            properties.add(addProperty("corpName", "", String.class));
            properties.add(addProperty("corpPwd", "", String.class));
            // The user's authentication stage is sent as a decimal string.
            properties.add(addProperty("authenStage", String.valueOf(user.getAuthenStage()), String.class));
            SoapObject response = (SoapObject) ws.invokeWebService("EditAccount", thisActivity,
                    properties);
            if (response == null) {
                cancel(true);
                return null;
            } else {
                // The first response property is the status code; name and password are stored
                // only when a response arrives.
                wsRet = Integer.parseInt(response.getPropertyAsString(0));
                name = strings[0];
                password = strings[1];
                return wsRet;
            }
        }

        @Override
        protected void onPostExecute(Integer msg) {

            // Result codes other than the four checked here leave the screen unchanged, with no
            // message.
            if (msg == NO_ERROR) {
                // A user at the disclaimer stage moves on to the email stage once the password is
                // changed.
                if (registrationStatus == STAGE_DISCLAIMER)
                    registrationStatus = STAGE_EMAIL;
                startActivity(intent);
            } else if (msg == INVALID_TELEPHONE) {
                displayOutput(getString(R.string.invalid_username));
            } else if (msg == INVALID_EMAIL) {
                displayOutput(getString(R.string.invalid_email));
            } else if (msg == INVALID_PASSWORD) {
                displayOutput(getString(R.string.invalid_password));
            }
        }

        @Override
        protected void onCancelled(Integer msg) {
            displayOutput(getString(R.string.internet_fail));
        }


    }
}
