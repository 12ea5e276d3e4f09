/*
 * Holds the mutable counters for one report row, identified by a queue id or "Totale" and a time
 * slot. HT_MON_REP_006 increments them through the getters and setters.
 */
package com.obdelia.purecloud.monetica.analisi;

import java.sql.Timestamp;

/**
 * equals is not overridden, so list lookups match only the same instance. toString leaves out the
 * id.
 */
public class HT_MON_REP_006_Row {
	private String 		id;
	private String 		name;
	private Timestamp 	timeref;
	/**
	 * Counted from tIvr metrics, and only on total rows.
	 */
	private int entrate;
	private int 		offerte;
	private int 		gestite;
	/**
	 * Counted from tAbandon metrics on acd and agent sessions.
	 */
	private int 		abnInOrario;
	/**
	 * This and gestiteOver20 split gestite at a tAnswered value of 20000, inclusive on this side.
	 */
	private int 		gestiteUnder20;
	private int 		gestiteOver20;
	/**
	 * Counts IVR sessions that have a peer disconnect in the closing-hours flow, and only on total
	 * rows.
	 */
	private int 		abnFuoriOrario;
	
	@Override
	public String toString() {
		return  name + 
				", timeref=" + timeref + 
				", entrate=" + entrate + 
				", offerte=" + offerte + 
				", gestite=" + gestite + 
				", abnInOrario=" + abnInOrario + 
				", gestiteUnder20=" + gestiteUnder20 + 
				", gestiteOver20=" + gestiteOver20 + 
				", abnFuoriOrario=" + abnFuoriOrario;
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
	
	public int getEntrate() {
		return entrate;
	}
	public void setEntrate(int entrate) {
		this.entrate = entrate;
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
	public int getGestiteUnder20() {
		return gestiteUnder20;
	}
	public void setGestiteUnder20(int gestiteUnder20) {
		this.gestiteUnder20 = gestiteUnder20;
	}
	public int getGestiteOver20() {
		return gestiteOver20;
	}
	public void setGestiteOver20(int gestiteOver20) {
		this.gestiteOver20 = gestiteOver20;
	}
	public int getAbnFuoriOrario() {
		return abnFuoriOrario;
	}
	public void setAbnFuoriOrario(int abnFuoriOrario) {
		this.abnFuoriOrario = abnFuoriOrario;
	}
}
