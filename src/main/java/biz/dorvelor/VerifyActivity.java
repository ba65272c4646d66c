/*
 * Lets a user type or scan a serial number and a validation key, sends both with the current
 * location to a web service, and shows the verdict with colour, text, logo and video. The two text
 * fields feed the serial and valKey fields through text watchers, while scans set them through
 * onActivityResult, routed by scanType. The main button switches on buttonReady: in the entry
 * state it calls validate(), which starts AsyncWSCall, and once a result is shown it restores the
 * entry views. The review button opens a survey whose answers AsyncSurveyWSCall sends to the
 * server.
 */
package biz.dorvelor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.ValidData;
import biz.dorvelor.domain.ValidaLocation;

import com.androidadvance.androidsurvey.SurveyActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class VerifyActivity extends GeocodingActivity {

	private Button serialBtn;
	private Button btnReview;
	private EditText serialText;
	private EditText valKeyText;
	private Button valKeyBtn;
	private Button btnVal;
	/**
	 * Set by whichever scan button was pressed, so that onActivityResult knows which field the
	 * scanned text belongs to; it is not reset after a scan.
	 */
	private AbstractActivity.ScanType scanType;
	private boolean buttonReady = true; //used to disable buttons during validate process
	private TextView productInfo;
	private TextView productInfoLabel;
	private ImageView logo;
	private ProgressBar progbar;

	/**
	 * Kept in step with serialText on every edit and every scan result; null until the first edit
	 * or scan.
	 */
	protected String serial;
	protected String valKey;

	private VideoView video;
	
	/**
	 * Request code passed to startActivityForResult for the survey, so that onActivityResult can
	 * tell the survey result apart from scan results.
	 */
	private static final int SURVEY_REQUEST = 1337;  // The request code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		serialBtn = (Button) findViewById(R.id.serialBtn);
		valKeyBtn = (Button) findViewById(R.id.valKeyBtn);
		serialText = (EditText) findViewById(R.id.serialText);
		valKeyText = (EditText) findViewById(R.id.valKeyText);
		btnReview = (Button) findViewById(R.id.review);
		btnVal = (Button) findViewById(R.id.button);
		results = (TextView) findViewById(R.id.resultsView);
		productInfoLabel = (TextView) findViewById(R.id.productInfoLabel);
		productInfo = (TextView) findViewById(R.id.productInfo);
		
		video = (VideoView) findViewById(R.id.videoView);
		logo = (ImageView) findViewById(R.id.logoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);

		video.setMediaController(mediaController);

		String newKey = valKeyText.getHint().toString().replace("\u26BF", "\uD83D\uDD11");// the character referenced by the (Unicode) code point U+26BF.
		valKeyText.setHint(newKey);
		
		serialBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The scan type has to be set before the scan starts, because the result arrives
				// later in onActivityResult and is routed by it.
				scanType = ScanType.SERIAL;
				//initiate scan
				IntentIntegrator scanIntegrator = new IntentIntegrator(VerifyActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		valKeyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanType = ScanType.KEY;
				//initiate scan
				IntentIntegrator scanIntegrator = new IntentIntegrator(VerifyActivity.this);
				scanIntegrator.initiateScan();
			}
		});
		serialText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Updating on each change keeps serial current without reading the field on click;
				// setText from a scan result also triggers this watcher.
				serial = s.toString();
			}
		});
		valKeyText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				valKey = s.toString();
			}
		});
		btnReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, SurveyActivity.class);
				String json = loadSurveyJson("example_survey_1.json");
				intent.putExtra("json_survey",json);
				startActivityForResult(intent, SURVEY_REQUEST);
			}
		});
		
		btnVal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In the entry state a click validates only when both serial and key are
				// non-empty; otherwise it does nothing.
				if (buttonReady) {
					if (serial != null && serial.length() > 0 && valKey != null && valKey.length() > 0)
						validate();
				} else {
					// A result is on screen here, so this branch restores the entry views, hides
					// the review button, video and logo, and returns the button to validate mode.
					serialBtn.setVisibility(View.VISIBLE);
					valKeyBtn.setVisibility(View.VISIBLE);
					serialText.setVisibility(View.VISIBLE);
					valKeyText.setVisibility(View.VISIBLE);
					btnReview.setVisibility(View.GONE);
					btnVal.setText(getString(R.string.verify));
					buttonReady = true;
					video.setVisibility(View.GONE);
					logo.setVisibility(View.GONE);
				}
			}
		});

	}
	
	boolean checkInput(String text, String valkey) {
		// TODO can be used if the format of input is known, currently disabled
		return true;
	}

    @Override
    protected void displayOutput(String msg) {
        super.displayOutput(msg);

        // Set after the base display so that any link spans in the results view respond to taps.
        results.setMovementMethod(LinkMovementMethod.getInstance());
    }

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; returns
	 * null if opening or reading fails.
	 */
	private String loadSurveyJson(String filename) {
		String json = null;
		try {
			InputStream is = getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
            return null;
		}
		return json;
	}

	/**
	 * Switches the layout orientation to match the screen orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the base context's current configuration: landscape lays the
		// panel out horizontally, portrait vertically, and any other value leaves it as it was.
		int orientation = this.getBaseContext().getResources()
				.getConfiguration().orientation;
		LinearLayout verifyLayout = (LinearLayout) findViewById(R.id.verifyLayout);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			verifyLayout.setOrientation(LinearLayout.HORIZONTAL);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				verifyLayout.setOrientation(LinearLayout.VERTICAL);

		}
		// Requests a new layout pass so the changed orientation takes effect.
		verifyLayout.requestLayout();
	}

	// Handles results of the scan and of the survey
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scan result is routed by scanType, which was set when the scan started.
		if (requestCode == SURVEY_REQUEST) {
			// the survey's result is no scan; it is handled below
		} else if (resultCode == RESULT_OK) {
			// A scan fills both the field and its backing variable; if scanType is unset, neither
			// changes.
			if (scanType == ScanType.SERIAL) {
				serial = intent.getStringExtra("SCAN_RESULT");
				serialText.setText(serial);
			} else if (scanType == ScanType.KEY) {
				valKey = intent.getStringExtra("SCAN_RESULT");
				valKeyText.setText(valKey);
			}
		} else if (resultCode == RESULT_CANCELED) {
			displayOutput(getString(R.string.failed_scan));
		}
		
		// Only a successful survey sends its answers; any other result code shows an error
		// message.
		if (requestCode == SURVEY_REQUEST) {
			if (resultCode == RESULT_OK) {
				String answers_json = intent.getExtras().getString("answers");
				AsyncSurveyWSCall asyncWS = new AsyncSurveyWSCall();
				asyncWS.execute(answers_json);
			} else {
				displayOutput(getString(R.string.failed_login_1));
				// TODO: Add user feedback
			}
		}
	}

	/**
	 * Stops at the first failing check: the input format, then a known location with a non-empty
	 * country; only then does it show the progress bar and start the "Verify" call with serial and
	 * key.
	 */
	public void validate() {
		if (!checkInput(serial, valKey)) {
			displayOutput(getString(R.string.failed_number_enter));
		} else {
			if (vLocation == null || vLocation.getCountry().isEmpty()) {
				displayOutput(getString(R.string.no_location_found));
			} else {
				// The progress bar is stored in a field here so that AsyncWSCall can hide it in
				// both onPostExecute and onCancelled.
				progbar = (ProgressBar) findViewById(R.id.progbar);
				progbar.setVisibility(View.VISIBLE);

				AsyncWSCall asyncWS = new AsyncWSCall();
				asyncWS.execute(serial, valKey, "Verify");
			}
		}
	}

	/**
	 * Sends the survey answers for the current user together with a company name; a returned
	 * status of 0 counts as success and anything else shows an error.
	 */
	class AsyncSurveyWSCall extends AsyncTask<String, String, Integer> {
		String errorMessage;
		String phone;
		String email;
		String name;
		String password;

		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... strings) {
			// Create object for WebService
			WebService ws = new WebService();

			String companyName = "";
			// The company name stays an empty string when no user is set.
			if (user != null) companyName = user.getCompanyName();

			// Create list of properties to send to web service
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

			properties.add(addProperty("userId", Integer.valueOf(userId),
					String.class));
			properties.add(addProperty("companyName", companyName,
					String.class));
			properties.add(addProperty("answer", strings[0],
					String.class));

			// Do Web Service call
			SoapObject response = (SoapObject) ws.invokeWebService("RecordSurvey",
					thisActivity, properties);
			Integer wsRet = null;

			// Check for SoapObject
			if (response == null) {
				// Cancelling makes onCancelled run instead of onPostExecute, and that handler does
				// nothing, so a missing reply gives no message.
				cancel(true);
			} else {
				// The first property of the reply is parsed as the integer status code.
				wsRet = Integer.parseInt(response.getPropertyAsString(0));
			}

			// Return to onPostExecute
			return wsRet;
		}

		@Override
		protected void onCancelled(Integer msg) {
		}

		@Override
		protected void onPostExecute(Integer msg) {
			if (msg!=0)
				displayOutput(getString(R.string.failed_login_1));
		}
	}

	/**
	 * Calls the named verify method and gathers the reply into this task's fields on the
	 * background thread; onPostExecute then colours the results view by the message value, with
	 * GREEN, YELLOW and anything else treated as red.
	 */
	class AsyncWSCall extends AsyncTask<String, String, String> {
		String wsRet;
		/**
		 * Holds the raw MESSAGE value; its text picks the branch in both doInBackground and
		 * onPostExecute.
		 */
		StringBuilder color = new StringBuilder();
		StringBuilder registrationTime = new StringBuilder();
		String infoUrl;
		String imageUrl;
		String mediaUrl;
		String logoUrl;
		Bitmap logoBitmap;
		StringBuilder productInfoOutput = new StringBuilder("");

		protected void onPreExecute() {
			displayOutput(getString(R.string.wait));
		}

		@Override
		protected String doInBackground(String... strings) {
			// Create object for WebService
			WebService ws = new WebService();

			// Create list of properties to send to web service
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

			properties.add(addProperty("serialNum", strings[0], String.class));
			properties.add(addProperty("valKey", strings[1], String.class));
			// Sends the same location object that validate checked for a non-empty country.
			properties.add(addProperty("location", vLocation, ValidaLocation.class));

			String methodName = strings[2];

			// Do Web Service call for validate command
			SoapObject verify = (SoapObject) ws.invokeWebService(methodName, thisActivity, properties);
			if (verify != null) {
				ValidData val = new ValidData();
				// Copies each reply property into ValidData at the same index, skipping nulls and
				// any property whose text is exactly "anyType{}", so those indexes stay unset.
				for(int i = 0; i < verify.getPropertyCount();i++){
					//TODO: handle other data-types
					if(verify.getProperty(i) != null){
						String temp = verify.getProperty(i).toString();
						if(!temp.equals("anyType{}")){
							val.setProperty(i, temp);
						}
					}
				}
				String c = "";
				if(val.getProperty(ValidData.MESSAGE)!= null){
					c = val.getProperty(ValidData.MESSAGE).toString();
				}
				// Any message other than RED adds the vendor and a web address built by putting
				// the ownership value between a www prefix and a .com suffix, plus the manufacture
				// date; a RED reply shows only the product name.
				if(!c.equals("RED")){
					// Company website string.
					String compWebsite = (String) val.getProperty(ValidData.OWNERSHIP);
					wsRet = "Product: " + val.getProperty(ValidData.PRODUCTNAME) + "\n"
							+ "Vendor: " + compWebsite + "\n"
							+ " http://www." + compWebsite + ".com \n"
							+ val.getProperty(ValidData.MANUFACTUREDATE);
				}else{
					wsRet = "Product: " + val.getProperty(ValidData.PRODUCTNAME) + "\n";
				}

				// If MESSAGE is unset, append(null) writes the text "null", which matches no known
				// colour, so the red branch is taken.
				color.append(val.getProperty(ValidData.MESSAGE));
				// Likewise, a missing registration date makes this text start with "null".
				registrationTime.append(val.getProperty(ValidData.REGISTRATIONDATE));

				//append location and time details
				if (color.toString().equals("GREEN")) {
					// Adds the location's town and county, giving "<time> in <town>, <county>".
					registrationTime.append(" in " + vLocation.getProperty(ValidaLocation.TOWN)+", "
							+vLocation.getProperty(ValidaLocation.COUNTY));
				} else if (color.toString().equals("YELLOW")) {
					// For YELLOW, the server's registration location is appended directly with no
					// separator, and only when it is present.
					if (val.getProperty(ValidData.REGISTRATIONLOCATION) != null)
						registrationTime.append(val.getProperty(ValidData.REGISTRATIONLOCATION));
				}
				infoUrl = (String) val.getProperty(ValidData.INFOURL);
				imageUrl = (String) val.getProperty(ValidData.IMAGEURL);
				mediaUrl = (String) val.getProperty(ValidData.MEDIAURL);
				logoUrl = (String) val.getProperty(ValidData.LOGOURL);

				// The logo is downloaded here, off the UI thread; a malformed URL or an I/O error
				// leaves logoBitmap null.
				if(logoUrl != null) {
					try {
						URL url = new URL(logoUrl);
						InputStream logoStream = url.openConnection().getInputStream();
						logoBitmap = BitmapFactory.decodeStream(logoStream);
						logoStream.close();
					} catch (MalformedURLException mfe) {
						mfe.printStackTrace();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}

			} else {
				// With no reply the task is cancelled, so onCancelled hides the progress bar and
				// reports an internet failure.
				cancel(true);
			}
			return wsRet;
		}

		@Override
		protected void onPostExecute(String msg) {

			progbar.setVisibility(View.GONE);
			if (color.toString().equals("GREEN")) {
				results.setBackgroundColor(Color.GREEN);
				results.setTextColor(Color.BLACK);
				results.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green,
						0, 0, 0);
				// The shown text puts wsRet between two localized strings and ends with the
				// registration details; the red branch replaces all of it with one message.
				wsRet = "\n"+getString(R.string.Verify_return_green1) + "\n"
						+ wsRet + "\n"
						+ getString(R.string.Verify_return_green2)
						+ registrationTime;

			} else if (color.toString().equals("YELLOW")) {
				results.setBackgroundColor(Color.YELLOW);
				results.setTextColor(Color.BLACK);
				results.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.yellow, 0, 0, 0);
				wsRet = "\n"+getString(R.string.Verify_return_yellow1) + "\n"
						+ wsRet + "\n"
						+ getString(R.string.Verify_return_yellow2)
						+ registrationTime;
			} else {
				results.setBackgroundColor(Color.RED);
				results.setTextColor(Color.WHITE);
				results.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red,
						0, 0, 0);
				wsRet = getString(R.string.Verify_return_red);
			}
			displayOutput(wsRet);

			// set product info fields
            // TODO output to screen here should be improved
			boolean hasInfoUrl = infoUrl != null && !infoUrl.isEmpty();
			boolean hasImageUrl = imageUrl != null && !imageUrl.isEmpty();
			// The label is visible when at least one of the info and image URLs is non-empty.
			if (!hasInfoUrl && !hasImageUrl)
				productInfoLabel.setVisibility(View.INVISIBLE);
			else
				productInfoLabel.setVisibility(View.VISIBLE);
			if (hasInfoUrl)
				productInfoOutput.append(getString(R.string.instructions)+"\t"+infoUrl+"\n");
			if (hasImageUrl)
                productInfoOutput.append(getString(R.string.image)+"\t"+imageUrl);
			productInfo.setText(productInfoOutput.toString());

			// Hiding the entry views and setting buttonReady to false turns the main button into
			// the reset action handled in onCreate.
			serialBtn.setVisibility(View.GONE);
			valKeyBtn.setVisibility(View.GONE);
			serialText.setVisibility(View.GONE);
			valKeyText.setVisibility(View.GONE);
			btnReview.setVisibility(View.VISIBLE);
			btnVal.setText(getString(R.string.validate_again));
			buttonReady = false;

			//start the video
			video.setVisibility(View.VISIBLE);
			// video validation - using android video view; a reply with no media URL has no video
			if (mediaUrl != null) {
				video.setVideoPath(mediaUrl);
				video.start();
			}
			logo.setVisibility(View.VISIBLE);
			// A null bitmap, from no logo URL or a failed download, leaves the now visible view
			// without an image.
			logo.setImageBitmap(logoBitmap);
		}

		@Override
		protected void onCancelled(String msg) {
			progbar.setVisibility(View.GONE);
			displayOutput(getString(R.string.internet_fail));
		}
	}

}
