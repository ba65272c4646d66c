package biz.dorvelor.dao;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Keeps one Baidu LocationClient for the activity that made it; its fixes go to that activity's
 * BDLocationListener.
 */
public class BaiduLocationRetrieval {

	private final Context context;
	private final BDLocationListener listener;
	private LocationClient locationClient;

	public <T extends Context & BDLocationListener> BaiduLocationRetrieval(T activity) {
		context = activity;
		listener = activity;
	}

	/**
	 * Starts the client on first use and asks it for a fix.
	 */
	public void getBaiduLocation() {
		if (locationClient == null) {
			locationClient = new LocationClient(context);
			locationClient.registerLocationListener(listener);
		}
		locationClient.start();
		locationClient.requestLocation();
	}

	public void stop() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
