/*
 * Plain holder for one device row: its MAC, its Bluetooth name, and a temperature and nickname for
 * each of three custom heating slots. When a status frame reports custom index D1, D2 or D3,
 * BleUtil.parseData reads nick1, nick2 or nick3 from this object, so slot n's temperature and
 * nickname must stay in the fields with the same number.
 */
package com.mx.jalrenix.bean;

/**
 * 设备信息：mac、蓝牙名称，以及三个自定义档位的温度和名称
 */
public class DeviceInfo {
	private String mac;
	private String name;
	/**
	 * Slot temperatures that were never set read as 0.
	 */
	private int temp1;
	private int temp2;
	private int temp3;
	private String nick1;
	private String nick2;
	private String nick3;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTemp1() {
		return temp1;
	}

	public void setTemp1(int temp1) {
		this.temp1 = temp1;
	}

	public int getTemp2() {
		return temp2;
	}

	public void setTemp2(int temp2) {
		this.temp2 = temp2;
	}

	public int getTemp3() {
		return temp3;
	}

	public void setTemp3(int temp3) {
		this.temp3 = temp3;
	}

	public String getNick1() {
		return nick1;
	}

	public void setNick1(String nick1) {
		this.nick1 = nick1;
	}

	public String getNick2() {
		return nick2;
	}

	public void setNick2(String nick2) {
		this.nick2 = nick2;
	}

	public String getNick3() {
		return nick3;
	}

	public void setNick3(String nick3) {
		this.nick3 = nick3;
	}
}
