/*
 * Holds the mutable counters of one report row, keyed by id and the bucket start in timeref. The
 * report's getData finds rows by those two fields and raises counters through the get/set pairs.
 * The counters start at 0. equals and hashCode are not overridden, so list contains checks use
 * object identity.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.sql.Timestamp;

public class HT_MON_REP_007_Row {

	/**
	 * Queue id that getData matches together with timeref to find an existing row.
	 */
	private String id;
	private String name;
	private Timestamp timeref;
	private int offerte;
	private int gestite;
	private int abnInOrario;
	private int gestiteUnder30;
	private int gestiteOver30;
	private int abnUnder10;
	
	
	/**
	 * Leaves out id, so two rows with the same name and bucket print the same.
	 */
	@Override
	public String toString() {
		return name +
				", timeref=" + timeref +
				", offerte=" + offerte +
				", gestite=" + gestite +
				", abnInOrario=" + abnInOrario +
				", gestiteUnder30=" + gestiteUnder30 +
				", gestiteOver30=" + gestiteOver30 +
				", abnUnder10=" + abnUnder10;
	}
	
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
	public Timestamp getTimeref() {
		return timeref;
	}
	public void setTimeref(Timestamp timeref) {
		this.timeref = timeref;
	}
	public int getOfferte() {
		return offerte;
	}
	public void setOfferte(int offerte) {
		this.offerte = offerte;
	}
	public int getGestite() {
		return gestite;
	}
	public void setGestite(int gestite) {
		this.gestite = gestite;
	}
	public int getAbnInOrario() {
		return abnInOrario;
	}
	public void setAbnInOrario(int abnInOrario) {
		this.abnInOrario = abnInOrario;
	}
	public int getGestiteUnder30() {
		return gestiteUnder30;
	}
	public void setGestiteUnder30(int gestiteUnder30) {
		this.gestiteUnder30 = gestiteUnder30;
	}
	public int getGestiteOver30() {
		return gestiteOver30;
	}
	public void setGestiteOver30(int gestiteOver30) {
		this.gestiteOver30 = gestiteOver30;
	}
	public int getAbnUnder10() {
		return abnUnder10;
	}
	public void setAbnUnder10(int abnUnder10) {
		this.abnUnder10 = abnUnder10;
	}


}
