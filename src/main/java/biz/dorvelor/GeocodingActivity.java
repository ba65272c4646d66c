/*
 * Base screen that keeps the inherited vLocation fresh and holds the registration-stage routing
 * its subclasses use. On each resume it checks whether the location is missing, invalid or older
 * than fifteen minutes. If so, it asks Google Play location services for the last fix, or falls
 * back to Baidu and the network provider when Play services are absent, the fix is null or the fix
 * lies in China. Fixes outside China go to FetchAddressIntentService, whose reply through
 * AddressResultReceiver replaces vLocation and message. Baidu fixes arrive in onReceiveLocation,
 * which fills in the address and stops the Baidu client once the location is valid.
 */
package biz.dorvelor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.TextView;

import biz.dorvelor.dao.BaiduLocationRetrieval;
import biz.dorvelor.dao.FetchAddressIntentService;
import biz.dorvelor.domain.User;
import biz.dorvelor.domain.ValidaLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class GeocodingActivity extends AbstractActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BDLocationListener {
	protected TextView results;
	private GoogleApiClient mGoogleApiClient;
	private BaiduLocationRetrieval baidu;
	/**
	 * Time of the last accepted fix in epoch milliseconds. It starts at 0, so the first freshness
	 * check always counts as stale.
	 */
	private long lastLocationTime;
	//we will update our location every 15min 
	public static long FIFTEEN_MIN_MS = 1000*60*15;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume(){
		super.onResume();
		startGeolocationService();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The Baidu client keeps reporting to this screen until it is stopped.
		if(baidu!=null){
			baidu.stop();
		}
	}
	protected void displayOutput(String msg){
		results.setText(msg);
	}
	
	/**
	 * Maps a server registration stage from STAGE_REGISTER to STAGE_ENTRY to the screen where the
	 * user resumes. Any other value starts nothing.
	 */
	protected void forwardRegistrationStage(int registrationStatus, boolean existingUser){
		switch(registrationStatus){
		case STAGE_REGISTER:
			startActivity(new Intent(thisActivity, DisclaimerActivity.class));
			break;
		case STAGE_DISCLAIMER:
			startActivity(new Intent(thisActivity, EditAccountActivity.class));
			break;
		case STAGE_EMAIL:
			startActivity(new Intent(thisActivity, EnterSecurityQuestionsActivity.class));
			break;
		case STAGE_QUESTIONS:
			// The delivery screen relies on deliveryStatus, so it is set before the activity
			// starts.
			deliveryStatus = SEND_SECRET_KEY;
			startActivity(new Intent(thisActivity, ChooseDeliveryMethodActivity.class));
			break;
		case STAGE_DELIVERY:
			startActivity(new Intent(thisActivity, EnterSecretKeyActivity.class));
			break;
		case STAGE_ENTRY:
			if(existingUser){
				startActivity(new Intent(thisActivity, LoginResultActivity.class));
			} else {
				startActivity(new Intent(thisActivity, LoginActivity.class));
			}
			break;
		}
	}
	/**
	 * Builds a fresh User, which drops any earlier phone, email or company. setUserProperties
	 * writes into this object, so setUser must be called first.
	 */
	protected void setUser(String userName, String password, int id){
		user = new User();
		user.setUserName(userName);
		user.setPassword(password);
		userId = id;
	}
	protected void setUserProperties(String phone, String email, String companyName, byte authenStage){
		user.setTelephone(phone);
		user.setEmail(email);
		user.setCompanyName(companyName);
		user.setAuthenStage(authenStage);
	}
	private synchronized void startGeolocationService(){
		// A refresh runs when any of the three conditions holds. For example, with a valid
		// location fixed 20 minutes ago, the elapsed 1,200,000 ms exceeds 900,000 ms, so a new
		// lookup starts.
		if(vLocation==null || !vLocation.isValid() || (System.currentTimeMillis()-lastLocationTime)>FIFTEEN_MIN_MS){
			if(checkGooglePlayServices()){
				// A new client is built on each refresh, and the one before it is disconnected;
				// onConnected receives the result.
				if(mGoogleApiClient!=null){
					mGoogleApiClient.disconnect();
				}
				mGoogleApiClient = new GoogleApiClient.Builder(this).
			        addConnectionCallbacks(this).addOnConnectionFailedListener(this).
			        addApi(LocationServices.API).build();
				mGoogleApiClient.connect();
			} else {
				//device has no Google Play Store support
				determineAlternateProvider();
			}
		} 
	}
	private boolean checkGooglePlayServices(){
		// Only SUCCESS counts. Any other result code, such as a missing or outdated Play services
		// install, sends the screen to the Baidu path.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if( result == ConnectionResult.SUCCESS){
			return true;
		} else {
			return false;
		}
	}
	public void determineAlternateProvider() {
		Location networkLocation = null; 
		// Each screen has its own Baidu helper, so its fixes come back to that screen.
		if(baidu==null){
			baidu = new BaiduLocationRetrieval(this);
		}
		baidu.getBaiduLocation();
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    // This may return null when there is no cached network fix. In that case only Baidu's
	    // later callback supplies coordinates.
	    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Created even without a network fix, so vLocation may exist without coordinates until
        // Baidu reports.
        if(vLocation==null){
        	vLocation=new ValidaLocation();
        }
        if(networkLocation!=null){
			vLocation.setLatitude(String.valueOf(networkLocation.getLatitude()));
			vLocation.setLongitude(String.valueOf(networkLocation.getLongitude()));
			Intent intent = new Intent(this, FetchAddressIntentService.class);
			// With a null handler, onReceiveResult runs on whatever thread delivers the result,
			// not on the main thread.
			intent.putExtra(FetchAddressIntentService.RECEIVER, new AddressResultReceiver(null));
			intent.putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, vLocation);
			startService(intent);
		}
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		// Returns the cached fused fix without waiting for a new one, and this can be null.
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
	            mGoogleApiClient);
        //check for reasonable values
        if (mLastLocation != null) {
            // Uses the fix's own time, not the current time, so a cached fix that is already old
            // is refreshed again on the next resume.
            lastLocationTime = mLastLocation.getTime();
            if(vLocation==null){
            	vLocation = new ValidaLocation();
            }
            vLocation.setLatitude(String.valueOf(mLastLocation.getLatitude()));
            vLocation.setLongitude(String.valueOf(mLastLocation.getLongitude()));
            // Fixes inside China skip geocoding here and are handed to Baidu by the check below.
            if(!chineseUtilities.inChina(mLastLocation)){
	            Intent intent = new Intent(this, FetchAddressIntentService.class);
	            intent.putExtra(FetchAddressIntentService.RECEIVER, new AddressResultReceiver(null));
	            intent.putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, vLocation);
	            startService(intent);
            }
        } 

        //if value was null or in China, use Baidu
        if(mLastLocation == null || chineseUtilities.inChina(mLastLocation)){
        	determineAlternateProvider();
        }
        
    }
	 private class AddressResultReceiver extends ResultReceiver {
	        public AddressResultReceiver(Handler handler) {
	            super(handler);
	        }

	        @Override
	        protected void onReceiveResult(int resultCode, Bundle resultData) {
	            // resultCode is not checked. If the key is absent, message becomes null, and
	            // vLocation is replaced by whatever parcel the service returned.
	            message = resultData.getString(FetchAddressIntentService.RESULT_DATA_KEY);
	            vLocation = resultData.getParcelable(FetchAddressIntentService.RESULT_STORABLE);
	        }
	    }
	/**
	 * A suspended or failed connection starts no fallback, and vLocation keeps its previous value
	 * until the next resume triggers a refresh.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if(vLocation==null){
        	vLocation=new ValidaLocation();
        }
		vLocation.setLatitude(String.valueOf(location.getLatitude()));
        vLocation.setLongitude(String.valueOf(location.getLongitude()));
        // With a street number, the number and street are joined by a space, so "12" and "Main St"
        // give "12 Main St". Otherwise only the street is used, or an empty string.
        if(location.getStreetNumber()!=null&&location.getStreetNumber().length()>0){
        	vLocation.setAddress1(location.getStreetNumber()+" "+location.getStreet());
        } else {
        	vLocation.setAddress1(location.getStreet()==null?"":location.getStreet());
        }
        vLocation.setTown(location.getCity()==null?"":location.getCity());
        vLocation.setCounty(location.getProvince()==null?"":location.getProvince());
        // Baidu supplies no postcode here, so the field is always blank on this path.
        vLocation.setPostcode("");
        vLocation.setCountry(location.getCountry()==null?"":location.getCountry());
        
        //if bad, isValid will return false
        if(vLocation.isValid()){
	        baidu.stop();
	        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = formatter.parse(location.getTime());
				lastLocationTime=date.getTime();
			} catch (ParseException e) {
				// When Baidu's time text does not match the pattern, the current time is recorded
				// instead, so the fix still counts as fresh for fifteen minutes.
				lastLocationTime=System.currentTimeMillis();
			}
        }
	}
}
