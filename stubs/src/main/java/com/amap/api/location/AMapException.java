// Stand-in for the AMap location SDK (not served by any registry): the error carried by a fix, 0 = 成功.
package com.amap.api.location;

public class AMapException {

	private int errorCode;

	AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
