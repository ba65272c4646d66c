/*
 * Reuses the retrieval screen to recover a user name from an email address or a phone number. It
 * relabels the address field for email input, shows the phone field and hides the method switch.
 * On Enter it records SEND_USERNAME, prepares an intent to AnswerSecurityQuestionActivity carrying
 * both values, and passes an empty user name plus the email and phone to the inherited web-service
 * task.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class GetRetrievalInfoWithEmailActivity extends AbstractRetrievalInfoActivity {
	
	private EditText phoneEntry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instructions = (TextView) findViewById(R.id.method_question_text);
		instructions.setText(getString(R.string.retrieve_user_name_text1));
		address.setHint(getString(R.string.email));
		address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		phoneEntry = (EditText)findViewById(R.id.phone_entry);
		findViewById(R.id.method_switch2).setVisibility(View.GONE);
		enter.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				String email = address.getText().toString(),
						phone = phoneEntry.getText().toString();
				deliveryStatus = SEND_USERNAME;

				intent = new Intent(thisActivity, AnswerSecurityQuestionActivity.class);
				intent.putExtra("email", email);
				intent.putExtra("phone", phone);
				// Email is chosen whenever any email text was typed, even if a phone number was
				// also given. An empty email means the phone is used.
				intent.putExtra("useEmail", !email.isEmpty());
				AsyncWSCall asyncWS = new AsyncWSCall();
				// Slot 0 is the user name, left empty here, followed by the email and the phone.
				asyncWS.execute(new String[]{
					"",
					email,
					phone
				});	
			}
		});
	}
}
