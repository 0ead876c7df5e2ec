/*
 * Serializable record of a choosable entry with a name, id and type, all strings stored as given
 * with no validation.
 */
package com.sf.myhome.bean;

import java.io.Serializable;

public class ChooseHouse implements Serializable {

	private String SUBNAME;
	private String SUBID;
	private String SUBTYPE;

	public String getSUBNAME() {
		return SUBNAME;
	}

	public void setSUBNAME(String sUBNAME) {
		SUBNAME = sUBNAME;
	}

	public String getSUBID() {
		return SUBID;
	}

	public void setSUBID(String sUBID) {
		SUBID = sUBID;
	}

	public String getSUBTYPE() {
		return SUBTYPE;
	}

	public void setSUBTYPE(String sUBTYPE) {
		SUBTYPE = sUBTYPE;
	}
	
}
