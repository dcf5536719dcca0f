/*
 * Heating slot value made of index, temperature and name, made Serializable so it can travel as an
 * Intent extra.
 */
package com.mx.jalrenix.bean;

import java.io.Serializable;

/**
 * 加热档位：序号、温度和名称，通过Intent传递
 */
public class SelfDefineInfo implements Serializable {
	/**
	 * A fixed UID keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int index;
	private int temp;
	private String name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
