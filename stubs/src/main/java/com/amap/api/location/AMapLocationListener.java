// Stand-in for the AMap location SDK (not served by any registry): the listener the app implements.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	// 定位结果回调
	void onLocationChanged(AMapLocation location);
}
