/*
 * Collects the five security answers for the current user and sends them, with the user name, to
 * the EnterSecurityQuestions web service on a background task. On a true reply the screen moves on
 * to choosing a delivery method. The click handler sets the delivery status and the target intent
 * before the task starts, because onPostExecute only reads that intent. A null service reply
 * cancels the task, so onCancelled shows a connection message and onPostExecute does not run.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class EnterSecurityQuestionsActivity extends AbstractActivity {

	private TextView answer1, answer2, answer3, answer4, answer5, results;
	private Button enter;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_security_questions);
		enter = (Button) findViewById(R.id.enter_security_questions_button);
		results = (TextView) findViewById(R.id.enter_security_questions_view);
		answer1 = (TextView) findViewById(R.id.answer1);
		answer2 = (TextView) findViewById(R.id.answer2);
		answer3 = (TextView) findViewById(R.id.answer3);
		answer4 = (TextView) findViewById(R.id.answer4);
		answer5 = (TextView) findViewById(R.id.answer5);
		
		enter.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Set before the task runs so the delivery screen knows a secret key is to be
				// sent, matching what forwardRegistrationStage sets for STAGE_QUESTIONS.
				deliveryStatus = SEND_SECRET_KEY;
				
				intent = new Intent(thisActivity, ChooseDeliveryMethodActivity.class);
				AsyncWSCall asyncWS = new AsyncWSCall();
				// Slot order is fixed: index 0 is the user name and indexes 1 to 5 are the
				// answers, matching the properties built in doInBackground.
				asyncWS.execute(new String[]{
					user.getUserName(),
					answer1.getText().toString(),
					answer2.getText().toString(),
					answer3.getText().toString(),
					answer4.getText().toString(),
					answer5.getText().toString()
				});
				
			}
		});
	}
	@Override
	public void onBackPressed() {
		//suppress back button 
	}
	private void displayOutput(String msg){
		results.setText(msg);
	}
	class AsyncWSCall extends AsyncTask<String, String, Boolean> {
		boolean wsRet;

		protected void onPreExecute() {
		}
		@Override
		protected Boolean doInBackground(String...strings) {
			WebService ws = new WebService();
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("userName", strings[0], String.class));
			properties.add(addProperty("a1", strings[1], String.class));
			properties.add(addProperty("a2", strings[2], String.class));
			properties.add(addProperty("a3", strings[3], String.class));
			properties.add(addProperty("a4", strings[4], String.class));
			properties.add(addProperty("a5", strings[5], String.class));
			SoapObject response = (SoapObject) ws.invokeWebService("EnterSecurityQuestions", thisActivity, properties);
			if (response == null) {
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
				// null result is never unboxed in the if test.
				cancel(true);
				return null;
			} else {
				// parseBoolean returns true only for the text "true", ignoring case, so "false",
				// "1" or an empty first property all count as failed answers.
				wsRet = Boolean.parseBoolean(response.getPropertyAsString(0));
				return wsRet;
			}
		}

		protected void onPostExecute(Boolean msg) {
			if(msg){
				// STAGE_QUESTIONS is the stage that forwardRegistrationStage maps to
				// ChooseDeliveryMethodActivity.
				registrationStatus= STAGE_QUESTIONS;
				startActivity(intent);
			} else {
				//failure
				displayOutput(getString(R.string.three_questions_fail));
			}
		}
		@Override
		protected void onCancelled(Boolean msg) {
			// not WS failure
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
