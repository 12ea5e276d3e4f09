/*
 * Holds an agent's name with its PureCloud and Dynamics ids. The no-argument constructor sets all
 * three to empty strings, so the getters return "" rather than null until a value is set. The
 * three-argument constructor stores whatever it receives, null included.
 */
package com.obdelia.purecloud.sinergia.utils;

public class Agents {
	private String name;
	private String IDPureCloud;
	private String IDDynamics;


	public Agents() {
		name = "";
		IDPureCloud = "";
		IDDynamics = "";
	}
	
	public Agents(String name, String IDPureCloud, String IDDynamics) {
		this.name = name;
		this.IDPureCloud = IDPureCloud;
		this.IDDynamics = IDDynamics;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIDPureCloud() {
		return IDPureCloud;
	}
	public void setIDPureCloud(String iDPureCloud) {
		IDPureCloud = iDPureCloud;
	}
	public String getIDDynamics() {
		return IDDynamics;
	}
	public void setIDDynamics(String iDDynamics) {
		IDDynamics = iDDynamics;
	}
}
