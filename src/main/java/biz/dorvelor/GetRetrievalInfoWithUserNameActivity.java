/*
 * Reuses the retrieval screen to request a temporary password by user name. It hides the phone
 * field and lets a switch set useEmail. On Enter it records SEND_TEMP_PASSWORD, puts the user name
 * and useEmail into an intent for AnswerSecurityQuestionActivity, and runs the inherited
 * web-service task with only the user name filled in.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class GetRetrievalInfoWithUserNameActivity extends AbstractRetrievalInfoActivity {
	private boolean useEmail=true;
	private Switch method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instructions = (TextView) findViewById(R.id.method_question_text);
		instructions.setText(getString(R.string.temp_pwd_text1)+
				getString(R.string.temp_pwd_text2));
		findViewById(R.id.phone_entry).setVisibility(View.GONE);
		method = (Switch)findViewById(R.id.method_switch2);
		// Checked at start so the switch agrees with useEmail's initial true before the user
		// touches it.
		method.setChecked(true);
		method.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                useEmail = isChecked;
            }
        });
		enter.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				String userName = address.getText().toString();
				deliveryStatus = SEND_TEMP_PASSWORD;

				intent = new Intent(thisActivity, AnswerSecurityQuestionActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("useEmail", useEmail);
				AsyncWSCall asyncWS = new AsyncWSCall();
				// The user name goes in slot 0, with empty email and phone slots, keeping the
				// three-slot layout the email screen also uses.
				asyncWS.execute(new String[]{
					userName,
					"",
					""
				});	
			}
		});
	}

}
