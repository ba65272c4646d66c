/*
 * Displays a contact-details screen by inflating its layout; this activity adds no input handling
 * of its own.
 */
package biz.dorvelor;

import android.os.Bundle;

public class ContactActivity extends AbstractActivity {
	
    /**
	 * Shows contact person details.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}
}
