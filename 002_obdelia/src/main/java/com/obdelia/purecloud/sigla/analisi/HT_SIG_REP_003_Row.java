/*
 * Holds one campaign's line of the outbound report. HT_SIG_REP_003.getData fills the id, the
 * display name and three counters: total attempts, conversations with talk time under 15 seconds,
 * and conversations at or over 15 seconds. A counter whose view or metric is absent from the
 * response keeps the int default 0. The class offers only plain getters and setters, and toString
 * prints every field.
 */
package com.obdelia.purecloud.sigla.analisi;

import java.sql.Timestamp;

public class HT_SIG_REP_003_Row {
    
	private String id;
	private String name;
	private Timestamp timeref;
	/**
	 * Count from the nOutboundAttempted metric.
	 */
	private int totTentativi;
	/**
	 * Counts from the two tTalkComplete range views; the boundary value of 15000 ms falls into the
	 * over-15 bucket.
	 */
	private int chInConvOver15;
	private int chInConvUnder15;
	
	@Override
	public String toString() {
		return "RT_SIG_REP_003_Row{" + "id=" + id + ", name=" + name + ", timeref=" + timeref + ", totTentativi=" + totTentativi + ", chInConvOver15=" + chInConvOver15 + ", chInConvUnder15=" + chInConvUnder15 + '}';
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

    public int getTotTentativi() {
        return totTentativi;
    }

    public void setTotTentativi(int totTentativi) {
        this.totTentativi = totTentativi;
    }
    
    public int getChInConvOver15() {
        return chInConvOver15;
    }

    public void setChInConvOver15(int chInConvOver15) {
        this.chInConvOver15 = chInConvOver15;
    }
	
	public int getChInConvUnder15() {
        return chInConvUnder15;
    }

    public void setChInConvUnder15(int chInConvUnder15) {
        this.chInConvUnder15 = chInConvUnder15;
    }
	
}
