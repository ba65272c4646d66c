package biz.dorvelor;

import android.os.Bundle;
import android.widget.TextView;

public class EditAccountResultActivity extends AbstractActivity {

    private TextView results;

	/**
	 * Simple activity intended to provide some output for editing user accounts.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account_result);
		results = (TextView) findViewById(R.id.editAccountResultView);
		// String.valueOf writes "null" for a missing name; the text is the name, a space, then the
		// success message.
		results.setText(
				new StringBuilder(String.valueOf(user.getUserName())).append(" ")
				.append(getString(R.string.succeed_edit)).toString()
				);
    }
    
    // Prevent backward traversal
	public void onBackPressed() {
		// Back does nothing, so the user cannot return to the edit form from here.
		;
	}
}
