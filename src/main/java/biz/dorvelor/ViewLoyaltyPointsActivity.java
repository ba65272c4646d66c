/*
 * Shows the current user's loyalty points per company in a table. onCreate starts AsyncWSCall with
 * the user id. Its background step calls the ViewLoyaltyPoints web service and turns each child of
 * the reply into a result holding a company name and a points value. onPostExecute hands that list
 * to displayTable, which adds one row for each entry.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.ViewLoyaltyPointsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class ViewLoyaltyPointsActivity extends AbstractActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_loyalty_points);
		AsyncWSCall asyncWS = new AsyncWSCall();
		// The id is sent as a string, matching the String property type used in the request.
		asyncWS.execute(String.valueOf(userId));

	}

	protected Intent intent;

	private void displayTable(List<ViewLoyaltyPointsResult> result) {

		// Rows are appended after whatever the table already holds.
		TableLayout loyaltyTable = (TableLayout) findViewById(R.id.loyaltyTable);

		for (int i = 0; i < result.size(); i++) {

			// Populate the table.
			TableRow row = new TableRow(this);
			TextView company = new TextView(this);
			TextView loyaltyPoints = new TextView(this);

			company.setText((String) result.get(i).getProperty(ViewLoyaltyPointsResult.COMPANYNAME));
			loyaltyPoints.setText(
					result.get(i).getProperty(ViewLoyaltyPointsResult.POINTS).toString());

			// Add some padding to stop it all merging together.
			final float scale = getResources().getDisplayMetrics().density;
			// Converts 25 dp to pixels with rounding: at density 2.0, 25 * 2.0 + 0.5 = 50.5, which
			// truncates to 50.
			int pixels = (int) (25 * scale + 0.5f);
			loyaltyPoints.setPadding(pixels, 0, 0, 0);

			row.addView(company);
			row.addView(loyaltyPoints);

			loyaltyTable.addView(row);

		}
	}

	/**
	 * Async task that fetches the user's loyalty points per company.
	 */
	class AsyncWSCall extends AsyncTask<String, String, List<ViewLoyaltyPointsResult>> {
		String phone;
		String email;
		String name;
		String password;
		String errorMessage;

		protected void onPreExecute() {

		}

		@Override
		protected List<ViewLoyaltyPointsResult> doInBackground(String... strings) {
			// Create object for WebService
			WebService ws = new WebService();

			// Create list of properties to send to web service
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

			properties.add(addProperty("userId", strings[0], String.class));

			// Do Web Service call
			SoapObject response = (SoapObject) ws.invokeWebService("ViewLoyaltyPoints",
					thisActivity, properties);
			List<ViewLoyaltyPointsResult> wsRet = null;

			// Check for SoapObject
			if (response == null) {
				// Cancelling makes onCancelled run, which does nothing, so no table rows are
				// added.
				cancel(true);
			} else {
				wsRet = new ArrayList<ViewLoyaltyPointsResult>();
				for (int i = 0; i < response.getPropertyCount(); i++) {
					// Each child is read by position: index 0 is the company name and index 1 the
					// points, both taken as strings.
					SoapObject sObj = (SoapObject) response.getProperty(i);
					ViewLoyaltyPointsResult loyaltyPoints = new ViewLoyaltyPointsResult();
					loyaltyPoints.setProperty(ViewLoyaltyPointsResult.COMPANYNAME,
							sObj.getPropertyAsString(0));
					loyaltyPoints.setProperty(ViewLoyaltyPointsResult.POINTS,
							sObj.getPropertyAsString(1));
					wsRet.add(loyaltyPoints);
				}
			}

			// Return to onPostExecute
			return wsRet;
		}

		@Override
		protected void onCancelled(List<ViewLoyaltyPointsResult> msg) {
			// TODO if internet connection not available
		}

		@Override
		protected void onPostExecute(List<ViewLoyaltyPointsResult> msg) {
			displayTable(msg);
		}
	}

}
