// Stand-in for the AMap location SDK (not served by any registry): a fix with city, province and
// the address line as the "desc" extra.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private String city;
	private String province;
	private AMapException exception;

	AMapLocation(Location l, String city, String province, String desc, int errorCode) {
		super(l);
		this.city = city;
		this.province = province;
		this.exception = new AMapException(errorCode);
		Bundle b = new Bundle();
		b.putString("desc", desc);
		setExtras(b);
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
