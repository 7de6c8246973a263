/*
 * Carries one dated double for a named contract; ConnectBloomberg fills it from server rows and
 * ContractDBSQL stores it keyed by cdate and name.
 */
package com.fe.data;

import java.util.Date;

/** One dated value of a named contract. */
public class Contract {
	private Date cdate;
	private String name;
	private double value;

	public Date getCdate() {
		return cdate;
	}

	public void setCdate(Date cdate) {
		this.cdate = cdate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
