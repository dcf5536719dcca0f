// Stand-in for the AMap location SDK (not served by any registry): hands requests on to Android's
// LocationManager and fills city, province and address from android.location.Geocoder.
package com.amap.api.location;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Passes requests to Android's LocationManager, one system listener per app listener, and
 * reverse-geocodes each fix into an AMapLocation; destory drops all updates and the cached
 * instance.
 */
public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private Context context;
	private LocationManager lm;
	private Geocoder geocoder;
	// 应用的监听 -> 系统监听
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(this.context);
	}

	// 每个进程一个实例 (应用换了则重建)
	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	// "lbs" 为网络定位, 其它为GPS
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener l = listeners.get(listener);
		if (l == null) {
			l = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(toAMapLocation(location));
				}
			};
			listeners.put(listener, l);
		}
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		lm.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
	}

	// 网络定位时无作用
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			lm.removeUpdates(l);
		}
	}

	// 停止全部定位, 下次getInstance重新创建
	public void destory() {
		for (LocationListener l : listeners.values()) {
			lm.removeUpdates(l);
		}
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	// 逆地理编码, 没有结果时城市等为空
	private AMapLocation toAMapLocation(Location location) {
		String city = "";
		String province = "";
		String desc = "";
		try {
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				city = a.getLocality() == null ? "" : a.getLocality();
				province = a.getAdminArea() == null ? "" : a.getAdminArea();
				desc = a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
			}
		} catch (IOException e) {
		}
		// The error code is always 0, even when geocoding fails; the AMap SDK reports failures
		// with nonzero codes.
		return new AMapLocation(location, city, province, desc, 0);
	}
}
