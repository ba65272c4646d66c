/*
 * Lets a user fill in a product's code, name, serial number and validation key, by typing or by
 * barcode scan, then sends them with the current location to the ProductEntry web service. Each
 * scan button stores which field it is for in scanType before launching the scanner, and
 * onActivityResult reads that value to place the returned text. The enter button builds a
 * ValidData from the name, the user's company, the current time and userId, shows a progress bar
 * and runs AsyncWSCall, whose integer reply picks the message shown.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.ValidData;
import biz.dorvelor.domain.ValidaLocation;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ProductEntryActivity extends GeocodingActivity {

	private EditText nameText;
	private EditText codeText;
	private EditText serialNumberText;
	private EditText validationKeyText;
	private Button enterProduct;
	private Button clear, codeBtn, nameBtn, serialNumBtn, validationKeyBtn;
	/**
	 * Rebuilt on every enter click, then passed to the web call as its first parameter.
	 */
	protected ValidData product;
	private String serialNumber, productCode;
	private String validationKey;
	/**
	 * Holds the field chosen by the scan button pressed last; onActivityResult uses it to decide
	 * which field receives the scan result.
	 */
	private ScanType scanType;
	/**
	 * Looked up only in enter(), which runs before AsyncWSCall starts, so onPostExecute and
	 * onCancelled can hide it.
	 */
	private ProgressBar progbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_entry);

		codeBtn = (Button) findViewById(R.id.productCodeBtn);
		nameBtn = (Button) findViewById(R.id.productNameBtn);
		serialNumBtn = (Button) findViewById(R.id.serialNumberBtn);
		validationKeyBtn = (Button) findViewById(R.id.validationKeyBtn);
		codeText = (EditText) findViewById(R.id.product_code_entry);
		nameText = (EditText) findViewById(R.id.product_name_entry);
		serialNumberText = (EditText) findViewById(R.id.serial_entry);
		validationKeyText = (EditText) findViewById(R.id.validation_key_entry);
		clear = (Button) findViewById(R.id.clear_button);
		enterProduct = (Button) findViewById(R.id.enter_product_button);
		results = (TextView) findViewById(R.id.entryResultsView);

		// Swaps the marker character in the hint for another one. The INVALID_KEY server message
		// gets the same substitution.
		String newKey = validationKeyText.getHint().toString()
				.replace("\u26BF", "\uD83D\uDD11");
		validationKeyText.setHint(newKey);

		// The four scan buttons differ only in the ScanType they store before starting the
		// scanner.
		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				scanType = ScanType.CODE;
				IntentIntegrator scanIntegrator = new IntentIntegrator(
						ProductEntryActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		nameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				scanType = ScanType.PRODUCT;
				IntentIntegrator scanIntegrator = new IntentIntegrator(
						ProductEntryActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		serialNumBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				scanType = ScanType.SERIAL;
				IntentIntegrator scanIntegrator = new IntentIntegrator(
						ProductEntryActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		validationKeyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				scanType = ScanType.KEY;
				IntentIntegrator scanIntegrator = new IntentIntegrator(
						ProductEntryActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		// Empties the name, serial and key fields; the product code field keeps its text.
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				nameText.setText("");
				serialNumberText.setText("");
				validationKeyText.setText("");

			}
		});
		// Reads all four fields at click time, so text edited after a scan is what gets sent, and
		// a serialNumber stored by a serial scan is replaced here by the field's text.
		enterProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vw) {
				product = new ValidData(nameText.getText().toString(),
						user.getCompanyName(), new Date(), userId);

				serialNumber = serialNumberText.getText().toString();
				validationKey = validationKeyText.getText().toString();
				productCode = codeText.getText().toString();
				enter();
			}
		});
	}

	boolean checkInput(ValidData product) {
		// check for some type of input validation.

		boolean isValid = true;
		return isValid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (scanType == ScanType.CODE) {
				// The scanner returns its text in the SCAN_RESULT extra.
				codeText.setText(intent.getStringExtra("SCAN_RESULT"));
			} else if (scanType == ScanType.PRODUCT) {
				nameText.setText(intent.getStringExtra("SCAN_RESULT"));
			} else if (scanType == ScanType.SERIAL) {
				// A serial scan also stores the value in serialNumber as well as showing it in the
				// field.
				serialNumber = intent.getStringExtra("SCAN_RESULT");
				serialNumberText.setText(serialNumber);
			} else if (scanType == ScanType.KEY) {
				validationKeyText.setText(intent.getStringExtra("SCAN_RESULT"));
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A scan that ends without a result comes here and shows the failed-scan message.
			displayOutput(this.getString(R.string.failed_scan));
		}
	}

	public void enter() {
		if (checkInput(product)) {
			progbar = (ProgressBar) findViewById(R.id.progbar);
			progbar.setVisibility(View.VISIBLE);
			AsyncWSCall asyncWS = new AsyncWSCall();
			// Argument order matters: doInBackground reads the product at index 0, serial at 1,
			// key at 2 and code at 3.
			asyncWS.execute(product, serialNumber, validationKey, productCode);
		}
	}

	class AsyncWSCall extends AsyncTask<Object, String, Integer> {
		int wsRet;

		@Override
		protected void onPreExecute() {
			displayOutput(getString(R.string.wait));
		}

		@Override
		protected Integer doInBackground(Object... products) {
			WebService ws = new WebService();
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			properties.add(addProperty("product", products[0], ValidData.class));
			// vLocation is read here on the background thread at send time, so the location sent
			// is whatever the activity holds at that moment, possibly null.
			properties.add(addProperty("location", vLocation,
					ValidaLocation.class));
			properties.add(addProperty("serialNum", products[1], String.class));
			properties.add(addProperty("valKey", products[2], String.class));
			properties.add(addProperty("productCode", products[3],
					String.class));

			SoapObject response = (SoapObject) ws.invokeWebService(
					"ProductEntry", thisActivity, properties);
			// A null response cancels the task, so onCancelled runs instead of onPostExecute and
			// shows the network failure message.
			if (response == null) {
				cancel(true);
				return null;
			} else {
				// The first property of the reply holds the status code as text; Integer.parseInt
				// throws NumberFormatException if it is not a whole number.
				wsRet = Integer.parseInt(response.getPropertyAsString(0));
				return wsRet;
			}
		}

		@Override
		protected void onPostExecute(Integer msg) {
			String output = "";
			// A code with no matching case leaves output empty, so an empty message is shown. For
			// example, NO_ERROR with a key of ABC gives the success text, a space, ABC and a full
			// stop.
			switch (msg) {
			case NO_ERROR:
				output = getString(R.string.successful_entry) + " "
						+ validationKey + ".";
				break;
			case UNEXPLAINED_ERROR:
				output = getString(R.string.failed_login_1);
				break;
			case DUPLICATE_ID:
				output = getString(R.string.duplicate1) + " " + serialNumber
						+ " " + getString(R.string.duplicate2);
				break;
			case LOCATION_REQUIRED:
				output = getString(R.string.location_required);
				break;
			case INVALID_COMPANY:
				output = getString(R.string.invalid_company);
				break;
			case INVALID_ID:
				output = getString(R.string.invalid_id);
				break;	
			case INVALID_KEY:
				// Same character swap as the key field's hint, so the message shows the same
				// marker the user sees in that field.
				output = getString(R.string.invalid_key).replace("\u26BF", "\uD83D\uDD11");
				break;	
			}
			progbar.setVisibility(View.GONE);
			displayOutput(output);
		}

		@Override
		protected void onCancelled(Integer msg) {
			// Runs in place of onPostExecute when doInBackground cancelled the task after a null
			// response.
			progbar.setVisibility(View.GONE);
			displayOutput(getString(R.string.internet_fail));
		}
	}
}
