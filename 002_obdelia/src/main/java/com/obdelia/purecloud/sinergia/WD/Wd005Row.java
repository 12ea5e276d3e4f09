package com.obdelia.purecloud.sinergia.WD;

/**
 * One user's state: the label of the presence id in StatiAgente.STATI, or null when the id is unknown.
 */
public class Wd005Row {

	private String id;
	private String name;
	private String divisionName;
	private String stato;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}

	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}
}
