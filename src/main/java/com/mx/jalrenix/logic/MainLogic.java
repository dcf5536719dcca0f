/*
 * Holds app-wide runtime state in one lazily created instance. That state covers the device list,
 * the current device and its index, the Bluetooth characteristic, the heartbeat count, the status,
 * the connection and registration flags and a nickname. Callers read and write it through plain
 * getters and setters, and destroy() drops the instance so the next getIns() starts fresh.
 */
package com.mx.jalrenix.logic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.mx.jalrenix.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MainLogic {

	private static MainLogic ins;
	// 设备列表
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	// 存放读写特征回调
	private BluetoothGattCharacteristic myCharacteristic = null;
	// 当前连接设备
	private DeviceInfo curDeviceInfo;
	// 当前连接设备索引
	private int index;
	// 心跳次数
	private int heartCount;

	private int status;
	// 临时
	private int temp = 18;
	// 临时
	private int temp2;
	// 连接状态
	private boolean isConnect;
	// 是否注册状态中
	private boolean isReging;
	// 昵称
	private String nick;
	
	/**
	 * Creation is not synchronized, so the first call should come from one thread.
	 */
	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public String getNick() {
		return nick;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getHeartCount() {
		return heartCount;
	}

	public void setHeartCount(int heartCount) {
		this.heartCount = heartCount;
	}

	public void handleDevices(DeviceInfo di) {
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter the shared state.
	 */
	public List<DeviceInfo> getDevices() {
		return devices;
	}

	public BluetoothGattCharacteristic getMyCharacteristic() {
		return myCharacteristic;
	}

	public void setMyCharacteristic(
			BluetoothGattCharacteristic myCharacteristic) {
		this.myCharacteristic = myCharacteristic;
	}

	public DeviceInfo getCurDeviceInfo() {
		return curDeviceInfo;
	}

	public void setCurDeviceInfo(DeviceInfo curDeviceInfo) {
		this.curDeviceInfo = curDeviceInfo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getTemp2() {
		return temp2;
	}

	public void setTemp2(int temp2) {
		this.temp2 = temp2;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public boolean isReging() {
		return isReging;
	}

	public void setReging(boolean isReging) {
		this.isReging = isReging;
	}
	
	/**
	 * Empties the list before dropping it, so anyone still holding the list from getDevices sees
	 * it empty.
	 */
	private void clear() {
		if (devices != null) {
			devices.clear();
			devices = null;
		}
	}
	
	/**
	 * Afterwards getIns() builds a new instance with an empty list, default fields and temp back
	 * at 18.
	 */
	public static void destroy() {
		if (null != ins) {
			ins.clear();
		}
		ins = null;
	}
	
}
