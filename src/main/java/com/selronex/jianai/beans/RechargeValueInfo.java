/*
 * Serializable pair of a recharge amount held as a double and an int title, with plain accessors
 * and no checks.
 */
package com.selronex.jianai.beans;

import java.io.Serializable;

public class RechargeValueInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private double rechargeValue;
	private int rechargeTitle;
	
	public int getRechargeTitle() {
		return rechargeTitle;
	}
	public void setRechargeTitle(int rechargeTitle) {
		this.rechargeTitle = rechargeTitle;
	}
	public double getRechargeValue() {
		return rechargeValue;
	}
	public void setRechargeValue(double rechargeValue) {
		this.rechargeValue = rechargeValue;
	}
	
}
