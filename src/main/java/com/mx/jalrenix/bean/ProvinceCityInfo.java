/*
 * One entry of the list that XmlParseUtil builds: province entries leave city null, and city
 * entries carry their province's name and pId.
 */
package com.mx.jalrenix.bean;

/**
 * 省市信息，城市通过pId对应所属省份
 */
public class ProvinceCityInfo {
	private String province;
	private String city;
	private String pId;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}
}
