/*
 * Write-only pair of a MAC and a millisecond timestamp; it declares no getters.
 */
package com.mx.jalrenix.bean;

/**
 * 连接记录：mac和最后更新时间（毫秒）
 */
public class RecordInfo {
	private String mac;
	private long time;

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
